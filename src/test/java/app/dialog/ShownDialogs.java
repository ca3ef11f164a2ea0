package app.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

/**
 * For tests: runs a call that shows modal dialogs on a thread of its own, and finds, reads and
 * answers the dialogs it shows as a user would.
 */
public final class ShownDialogs {

    /**
     * A cached pool gives each started call its own thread, so several calls blocked in modal
     * dialogs can wait at once.
     */
    private static final ExecutorService CALLER = Executors.newCachedThreadPool();

    private ShownDialogs() {
    }

    public static <T> Future<T> start(Callable<T> call) {
        // An exception thrown by the call comes back through Future.get.
        return CALLER.submit(call);
    }

    /** The first dialog shown (within 20 s) whose own type or text matches. */
    public static Dialog await(Predicate<Dialog> match) throws InterruptedException {
        // 200 × 100 ms = 20 s. Window.getWindows also lists hidden and disposed windows, hence
        // isShowing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && match.test((Dialog) w)) {
                    return (Dialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such dialog shown");
    }

    /** Waits until the condition holds (within a minute). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 × 100 ms = 60 s; the check after the loop still passes a condition met during the
        // last sleep.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    public static Dialog awaitText(String text) throws InterruptedException {
        // The match is on a substring of all the texts joined, so it can span lines.
        return await(d -> texts(d).contains(text));
    }

    /** All texts the dialog shows: labels, buttons, text components, option pane messages. */
    public static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
        // Components of other types add nothing; a null text is appended as "null".
        for (Component c : all(root, Component.class)) {
            if (c instanceof javax.swing.JLabel) {
                sb.append(((javax.swing.JLabel) c).getText()).append('\n');
            } else if (c instanceof AbstractButton) {
                sb.append(((AbstractButton) c).getText()).append('\n');
            } else if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The texts of the report the JRViewer in this window shows (kept in a field without a getter). */
    public static List<String> printed(Container window) throws Exception {
        // getDeclaredField finds only a field declared in JRViewer itself; if the field is absent,
        // NoSuchFieldException ends the test.
        Field shown = JRViewer.class.getDeclaredField("jasperPrint");
        shown.setAccessible(true);
        // The first JRViewer in depth-first order is used.
        return texts((JasperPrint) shown.get(all(window, JRViewer.class).get(0)));
    }

    /** All texts of a filled report, frames included. */
    public static List<String> texts(JasperPrint print) {
        List<String> texts = new ArrayList<>();
        for (JRPrintPage page : print.getPages()) {
            collect(page.getElements(), texts);
        }
        return texts;
    }

    /**
     * Frames can nest, so they are searched recursively; elements that are neither text nor frame
     * add nothing.
     */
    private static void collect(List<JRPrintElement> elements, List<String> texts) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                texts.add(((JRPrintText) element).getFullText());
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), texts);
            }
        }
    }

    /**
     * The search is depth first, with each parent before its children, and leaves out the root
     * itself.
     */
    public static <C> List<C> all(Container root, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** The text of the OK button of an option pane shown now. */
    public static String ok() {
        // The text is read from the UIManager defaults, so it matches the button a JOptionPane
        // builds from the same defaults.
        return javax.swing.UIManager.getString("OptionPane.okButtonText");
    }

    /** The text of the cancel button of an option pane shown now. */
    public static String cancel() {
        return javax.swing.UIManager.getString("OptionPane.cancelButtonText");
    }

    /**
     * Clicks the button with this text on the event thread, without waiting: the click may show a
     * modal dialog of its own.
     */
    public static void click(Container root, String text) throws Exception {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            // isShowing skips a hidden button that has the same text.
            if (text.equals(b.getText()) && b.isShowing()) {
                // invokeAndWait would not return while a modal dialog opened by the click stays
                // open, so the click is only queued.
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(root));
    }

    /** The first button with this action command. */
    public static AbstractButton button(Container root, String command) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            // With no action command set, AbstractButton gives its text instead; hidden buttons
            // are found here too.
            if (command.equals(b.getActionCommand())) {
                return b;
            }
        }
        throw new AssertionError("no button " + command);
    }

    /** Chooses the file in the file chooser shown next, as the user does. */
    public static void choose(File file) throws Exception {
        // The chooser is taken from the first showing dialog that holds one.
        JFileChooser chooser = all(await(d -> !all(d, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as an approval, as the Open or Save button does.
            chooser.approveSelection();
        });
    }

    public static void onEdt(Runnable r) throws Exception {
        // Executors.callable wraps the Runnable so that it returns null.
        onEdt(Executors.callable(r));
    }

    /** Runs the call on the event thread and gives its result once the events it fired have arrived. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The FutureTask catches the call's exception itself, so invokeAndWait does not throw one;
        // it comes from task.get.
        SwingUtilities.invokeAndWait(task);
        // An empty second pass runs after the events the call queued, so they are handled before
        // this returns.
        SwingUtilities.invokeAndWait(() -> { });
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // call can throw only an Exception or an Error, so the cast holds.
            throw (Exception) e.getCause();
        }
    }
}

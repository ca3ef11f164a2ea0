package app.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * For tests: runs a call that shows modal dialogs on a thread of its own, and finds, reads and
 * answers the dialogs it shows as a user would.
 */
public final class ShownDialogs {

    private static final ExecutorService CALLER = Executors.newCachedThreadPool();

    private ShownDialogs() {
    }

    public static <T> Future<T> start(Callable<T> call) {
        return CALLER.submit(call);
    }

    /** The first dialog shown (within 20 s) whose own type or text matches. */
    public static Dialog await(Predicate<Dialog> match) throws InterruptedException {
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

    public static Dialog awaitText(String text) throws InterruptedException {
        return await(d -> texts(d).contains(text));
    }

    /** All texts the dialog shows: labels, buttons, text components, option pane messages. */
    public static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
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
            if (text.equals(b.getText()) && b.isShowing()) {
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(root));
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}

// Plain stand-in for the commercial JIDE class com.jidesoft.wizard.WizardDialog, which no package
// registry serves. It has only the members this project calls (app.calibration.CalibrationWizard,
// cert.wizard.CertificationWizard, cert.wizard.CertificationDialogs, license.LicenseWizardWorker);
// pages, page list, button panel and page/button events come from jide-oss (com.jidesoft.dialog).
package com.jidesoft.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;

/**
 * A dialog that shows the pages of a {@link PageList} one at a time, with a list of the steps on
 * the left, the page title and description on top and Back / Next / Finish / Cancel buttons
 * (named "BACK", "NEXT", "FINISH", "CANCEL") at the bottom.
 * <p>
 * Before Back or Next leaves a page, the page gets a {@link PageEvent#PAGE_CLOSING} event whose
 * source is the pressed button; it stays if a listener calls {@code setAllowClosing(false)}. A
 * page that is shown gets {@link PageEvent#PAGE_OPENED}; while it is shown, its button events
 * ({@code fireButtonEvent}) enable, disable or focus the buttons by name.
 */
public class WizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** Result after Finish. Equal to JOptionPane.OK_OPTION, which app.calibration.CalibrationDialog compares against. */
    public static final int RESULT_AFFIRMED = 0;
    /** Result after Cancel or closing the window. */
    public static final int RESULT_CANCELLED = -1;

    private int dialogResult = RESULT_CANCELLED;
    private PageList pageList = new PageList();
    private AbstractDialogPage currentPage;
    private Action finishAction;
    private Action cancelAction;

    private final JLabel titleLabel = new JLabel();
    private final JLabel descriptionLabel = new JLabel();
    private final JPanel pageHolder = new JPanel(new BorderLayout());
    private final StepsPane stepsPane = new StepsPane();
    private final ButtonPanel buttonPanel = new ButtonPanel();
    private final JButton backButton = new JButton("< Back");
    private final JButton nextButton = new JButton("Next >");
    private final JButton finishButton = new JButton("Finish");
    private final JButton cancelButton = new JButton("Cancel");

    public WizardDialog() {
        this(null, false);
    }

    public WizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
        buildLayout();
    }

    private void buildLayout() {
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel header = new JPanel(new BorderLayout(0, 4));
        header.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        header.add(titleLabel, BorderLayout.NORTH);
        header.add(descriptionLabel, BorderLayout.CENTER);

        JScrollPane stepsScroll = new JScrollPane(stepsPane);
        stepsScroll.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));

        pageHolder.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

        backButton.setName(ButtonNames.BACK);
        nextButton.setName(ButtonNames.NEXT);
        finishButton.setName(ButtonNames.FINISH);
        cancelButton.setName(ButtonNames.CANCEL);
        buttonPanel.addButton(backButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(finishButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

        backButton.addActionListener(e -> step(-1));
        nextButton.addActionListener(e -> step(+1));
        finishButton.addActionListener(this::finish);
        cancelButton.addActionListener(this::cancel);

        JComponent root = (JComponent) getContentPane();
        root.setLayout(new BorderLayout());
        root.add(header, BorderLayout.NORTH);
        root.add(stepsScroll, BorderLayout.WEST);
        root.add(pageHolder, BorderLayout.CENTER);
        root.add(buttonPanel, BorderLayout.SOUTH);

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "wizard.cancel");
        getRootPane().getActionMap().put("wizard.cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });
    }

    public int getDialogResult() {
        return dialogResult;
    }

    public void setDialogResult(int result) {
        this.dialogResult = result;
    }

    /** Each showing starts with the result RESULT_CANCELLED until Finish sets another one. */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            dialogResult = RESULT_CANCELLED;
            if (currentPage == null && pageList.getPageCount() > 0) {
                showPage(pageList.getPage(0));
            }
        }
        super.setVisible(visible);
    }

    /**
     * Sets the pages. The current page stays if it is still in the list; otherwise the first page
     * is shown.
     */
    public void setPageList(PageList pageList) {
        this.pageList = pageList == null ? new PageList() : pageList;
        stepsPane.setPageList(this.pageList);
        if (currentPage != null && indexOf(currentPage) >= 0) {
            showPage(currentPage);
        } else if (this.pageList.getPageCount() > 0) {
            showPage(this.pageList.getPage(0));
        } else {
            currentPage = null;
            pageHolder.removeAll();
            updateDefaultButtons();
        }
    }

    public AbstractDialogPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the given page. With {@code askCurrentPage} true the current page is first asked to
     * close (as if Next or Back was pressed) and the call does nothing if it refuses.
     */
    public void setCurrentPage(AbstractDialogPage page, boolean askCurrentPage) {
        if (page == null) {
            return;
        }
        if (askCurrentPage && currentPage != null && page != currentPage) {
            JButton direction = indexOf(page) < indexOf(currentPage) ? backButton : nextButton;
            if (!closeCurrentPage(direction)) {
                return;
            }
        }
        showPage(page);
    }

    /**
     * Sends PAGE_CLOSING, with the given button as source, to the current page and tells whether
     * the page allows closing. The parameter is a Component because callers pass
     * {@code getButtonPanel().getButtonByName(..)}.
     */
    public boolean closeCurrentPage(Component button) {
        if (currentPage == null) {
            return true;
        }
        currentPage.firePageEvent(button != null ? button : cancelButton, PageEvent.PAGE_CLOSING);
        return currentPage.allowClosing();
    }

    /** Called by the Finish button instead of the default (close with RESULT_AFFIRMED). */
    public void setFinishAction(Action action) {
        this.finishAction = action;
        applyName(finishButton, action);
    }

    /** Called by the Cancel button and Escape instead of the default (close with RESULT_CANCELLED). */
    public void setCancelAction(Action action) {
        this.cancelAction = action;
        applyName(cancelButton, action);
    }

    public ButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    /** The list of steps on the left. */
    public StepsPane getStepsPane() {
        return stepsPane;
    }

    /** When on, clicking a step in the steps pane moves to that page. */
    public void setStepsPaneNavigable(boolean navigable) {
        stepsPane.navigable = navigable;
    }

    private static void applyName(JButton button, Action action) {
        Object name = action == null ? null : action.getValue(Action.NAME);
        if (name != null) {
            button.setText(name.toString());
        }
    }

    private int indexOf(AbstractDialogPage page) {
        for (int i = 0; i < pageList.getPageCount(); i++) {
            if (pageList.getPage(i) == page) {
                return i;
            }
        }
        return -1;
    }

    private void step(int delta) {
        int target = indexOf(currentPage) + delta;
        if (target < 0 || target >= pageList.getPageCount()) {
            return;
        }
        if (closeCurrentPage(delta < 0 ? backButton : nextButton)) {
            showPage(pageList.getPage(target));
        }
    }

    private void finish(ActionEvent e) {
        if (finishAction != null) {
            finishAction.actionPerformed(e);
        } else if (closeCurrentPage(finishButton)) {
            setDialogResult(RESULT_AFFIRMED);
            setVisible(false);
        }
    }

    private void cancel(ActionEvent e) {
        if (cancelAction != null) {
            cancelAction.actionPerformed(e);
        } else {
            setDialogResult(RESULT_CANCELLED);
            setVisible(false);
        }
    }

    private void showPage(AbstractDialogPage page) {
        AbstractDialogPage old = currentPage;
        if (old != null) {
            old.removeButtonListener(buttonPanel);
            if (old != page) {
                old.firePageEvent(PageEvent.PAGE_CLOSED);
            }
        }
        currentPage = page;
        page.initialize();
        pageHolder.removeAll();
        pageHolder.add(page, BorderLayout.CENTER);
        titleLabel.setText(page.getTitle());
        descriptionLabel.setText(page.getDescription());
        stepsPane.select(indexOf(page));

        updateDefaultButtons();
        page.addButtonListener(buttonPanel);
        if (old != page) {
            page.firePageEvent(PageEvent.PAGE_OPENED);
        }
        if (page instanceof AbstractWizardPage) {
            ((AbstractWizardPage) page).setupWizardButtons();
        }
        pageHolder.revalidate();
        pageHolder.repaint();
    }

    /** Back and Next follow the position in the list; Finish and Cancel are enabled. */
    private void updateDefaultButtons() {
        int index = indexOf(currentPage);
        backButton.setEnabled(index > 0);
        nextButton.setEnabled(index >= 0 && index < pageList.getPageCount() - 1);
        finishButton.setEnabled(currentPage != null);
        cancelButton.setEnabled(true);
    }

    /** The list of page titles shown on the left of a {@link WizardDialog}. */
    public class StepsPane extends JList<String> {

        private static final long serialVersionUID = 1L;

        private final DefaultListModel<String> titles = new DefaultListModel<>();
        private PageList steps = new PageList();
        private boolean navigable = false;
        private boolean updating = false;

        StepsPane() {
            setModel(titles);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 8));
            addListSelectionListener(e -> {
                if (updating || e.getValueIsAdjusting()) {
                    return;
                }
                int index = getSelectedIndex();
                if (navigable && index >= 0 && index < steps.getPageCount()) {
                    setCurrentPage(steps.getPage(index), true);
                }
                // Keep showing the page that is actually current (navigation may be refused).
                select(indexOf(currentPage));
            });
        }

        /** Lists the titles of the given pages. */
        public void setPageList(PageList pageList) {
            updating = true;
            try {
                steps = pageList == null ? new PageList() : pageList;
                titles.clear();
                for (int i = 0; i < steps.getPageCount(); i++) {
                    titles.addElement(steps.getPage(i).getTitle());
                }
            } finally {
                updating = false;
            }
            select(indexOf(currentPage));
        }

        /** Marks the page with the given full title as the current step. */
        public void setSelectedPage(String fullTitle) {
            select(steps.getPageIndexByFullTitle(fullTitle));
        }

        void select(int index) {
            updating = true;
            try {
                if (index >= 0 && index < titles.size()) {
                    setSelectedIndex(index);
                } else {
                    clearSelection();
                }
            } finally {
                updating = false;
            }
        }
    }
}

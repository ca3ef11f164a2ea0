// Plain stand-in for the commercial JIDE class com.jidesoft.pane.CollapsiblePane, which no package
// registry serves. It has only the members this project calls (AlertCollapsiblePane and its
// subclasses WorkshopReportPanel, FocusDelegateComponent, CalibrationPanel, CalibrationPanel2,
// VehicleIdPanel; CalibrationWizard calls setCollapsed).
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with a title bar on top and a content pane below. Clicking the arrow on the right of the
 * title bar (shown while the pane is collapsible), or the whole title when collapse-on-title-click
 * is on, collapses or expands the pane. A collapsed pane shows the top part of its content pane,
 * the collapsed percentage of its height (none at 0).
 * <p>
 * Like a JFrame's content pane, {@code setLayout} and {@code add} on this pane go to the content
 * pane, so subclasses lay out their children as if the pane were a plain panel.
 */
public class CollapsiblePane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JPanel titlePane;
    private final JLabel titleLabel;
    private final JLabel arrowLabel;
    private JComponent titleLabelComponent;
    private Container contentPane;

    private boolean collapsed = false;
    private boolean collapsible = true;
    private boolean collapseOnTitleClick = true;
    private int collapsedPercentage = 0;

    /** Toggles the pane when its arrow or its title bar is clicked. */
    private final MouseListener titleClickListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (collapsible && isEnabled()) {
                try { setCollapsed(!collapsed); } catch (java.beans.PropertyVetoException ex) { }
            }
        }
    };

    public CollapsiblePane() {
        super(new BorderLayout()); // contentPane is still null here, so this sets our own layout
        titleLabel = new JLabel();
        titleLabelComponent = titleLabel;
        arrowLabel = new JLabel();
        titlePane = new JPanel(new BorderLayout(4, 0));
        titlePane.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
        titlePane.add(titleLabelComponent, BorderLayout.CENTER);
        titlePane.add(arrowLabel, BorderLayout.EAST);
        titlePane.addMouseListener(titleClickListener);
        arrowLabel.addMouseListener(titleClickListener);
        super.addImpl(titlePane, BorderLayout.NORTH, -1);

        JPanel content = new JPanel(new BorderLayout());
        content.setOpaque(false);
        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        contentPane = content;
        super.addImpl(contentPane, BorderLayout.CENTER, -1);
        updateArrow();
    }

    /** Sets the layout of the content pane (of the pane itself while it is being constructed). */
    @Override
    public void setLayout(LayoutManager mgr) {
        if (contentPane == null) {
            super.setLayout(mgr);
        } else {
            contentPane.setLayout(mgr);
        }
    }

    /** Children added to the pane go to the content pane. */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (contentPane == null) {
            super.addImpl(comp, constraints, index);
        } else {
            contentPane.add(comp, constraints, index);
        }
    }

    /** Removes a child from the title bar or the content pane, wherever it was added. */
    @Override
    public void remove(Component comp) {
        if (comp == null) {
            return;
        }
        if (comp.getParent() == titlePane) {
            titlePane.remove(comp);
            if (comp == titleLabelComponent) {
                titleLabelComponent = null;
            }
            titlePane.revalidate();
            titlePane.repaint();
        } else if (contentPane != null && comp.getParent() == contentPane) {
            contentPane.remove(comp);
        } else {
            super.remove(comp);
        }
    }

    /** Replaces the content pane; it is shown below the title bar. */
    public void setContentPane(Container content) {
        if (contentPane != null) {
            super.remove(contentPane);
        }
        contentPane = content;
        if (content != null) {
            super.addImpl(content, BorderLayout.CENTER, -1);
            showContent();
        }
        revalidate();
        repaint();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    /** Replaces the default title label (icon and title text) with another component. */
    public void setTitleLabelComponent(JComponent component) {
        if (titleLabelComponent != null && titleLabelComponent.getParent() == titlePane) {
            titlePane.remove(titleLabelComponent);
        }
        titleLabelComponent = component;
        if (component != null) {
            titlePane.add(component, BorderLayout.CENTER);
        }
        titlePane.revalidate();
        titlePane.repaint();
    }

    public JComponent getTitleLabelComponent() {
        return titleLabelComponent;
    }

    public void setTitlePaneOpaque(boolean opaque) {
        titlePane.setOpaque(opaque);
        titlePane.repaint();
    }

    /** An emphasized pane shows its default title in bold. */
    public void setEmphasized(boolean emphasized) {
        Font font = titleLabel.getFont();
        if (font != null) {
            titleLabel.setFont(font.deriveFont(emphasized ? Font.BOLD : Font.PLAIN));
        }
    }

    /** The part (0 to 100) of the content pane's height that a collapsed pane still shows. */
    public void setCollapsedPercentage(int percentage) {
        this.collapsedPercentage = percentage;
        showContent();
        revalidate();
    }

    /**
     * This stub never throws PropertyVetoException and fires no vetoable change, so no listener
     * can stop a collapse or expand here; in the JIDE class, collapsed is a constrained property
     * that a listener can veto.
     */
    public void setCollapsed(boolean collapsed) throws java.beans.PropertyVetoException {
        boolean old = this.collapsed;
        this.collapsed = collapsed;
        showContent();
        updateArrow();
        revalidate();
        repaint();
        firePropertyChange("collapsed", old, collapsed);
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        updateArrow();
    }

    /**
     * When off, clicks on the title bar do not collapse the pane (the arrow still does); the title
     * bar then has no mouse listener of its own, so the clicks reach the mouse listeners of this
     * pane.
     */
    public void setCollapseOnTitleClick(boolean collapseOnTitleClick) {
        this.collapseOnTitleClick = collapseOnTitleClick;
        titlePane.removeMouseListener(titleClickListener);
        if (collapseOnTitleClick) {
            titlePane.addMouseListener(titleClickListener);
        }
        updateArrow();
    }

    /** A collapsed pane is as high as its title bar and the collapsed percentage of its content. */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (collapsed && contentPane != null && contentPane.isVisible()) {
            size.height -= contentPane.getPreferredSize().height * (100 - collapsedPercentage) / 100;
        }
        return size;
    }

    /**
     * A collapsed content pane keeps its full height, so the pane cuts it off below rather than
     * squeezing it.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        if (collapsed && contentPane != null && contentPane.isVisible()) {
            contentPane.setSize(contentPane.getWidth(), contentPane.getPreferredSize().height);
        }
    }

    private void showContent() {
        if (contentPane != null) {
            contentPane.setVisible(!collapsed || collapsedPercentage > 0);
        }
    }

    private void updateArrow() {
        if (arrowLabel == null) {
            return;
        }
        arrowLabel.setVisible(collapsible);
        arrowLabel.setText(collapsed ? "\u25B8" : "\u25BE");
    }
}

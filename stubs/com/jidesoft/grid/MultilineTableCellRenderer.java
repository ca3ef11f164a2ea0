// Plain stand-in for the commercial JIDE class com.jidesoft.grid.MultilineTableCellRenderer, which
// no package registry serves. The project calls only its no-argument constructor
// (app.ui.BreachOverviewPanel) and hands it to a table as a renderer.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's text wrapped at word boundaries over as many lines as the column width needs,
 * so a table that fits its rows to the renderers (SortableTable.setRowAutoResizes) shows it all.
 */
public class MultilineTableCellRenderer extends JTextArea implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public MultilineTableCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder")
                : BorderFactory.createEmptyBorder(1, 2, 1, 2));
        setText(value == null ? "" : value.toString());
        // Wrap at the column's width, so the preferred height counts the wrapped lines.
        setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
        return this;
    }
}

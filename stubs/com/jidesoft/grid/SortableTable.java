// Plain stand-in for the commercial JIDE class com.jidesoft.grid.SortableTable, which no package
// registry serves. It has only the members this project calls beyond JTable's own
// (app.ui.BreachOverviewPanel): setRowAutoResizes, setDefaultCellRenderer, sortColumn.
package com.jidesoft.grid;

import java.awt.Component;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable whose rows are sorted by a row sorter (clicking a column header sorts by that column).
 * With row auto-resizing on, each row is as high as its tallest rendered cell.
 */
public class SortableTable extends JTable {

    private static final long serialVersionUID = 1L;

    private boolean rowAutoResizes = false;

    public SortableTable() {
        // Sorting here uses Swing's row sorter over the plain model. JIDE instead wraps the model
        // in a SortableTableModel, and that wrapper is what getModel returns.
        setAutoCreateRowSorter(true);
    }

    /** When on, each row's height follows the preferred height of its cells' renderers. */
    public void setRowAutoResizes(boolean rowAutoResizes) {
        this.rowAutoResizes = rowAutoResizes;
        revalidate();
    }

    /** The renderer for cells whose column class has no renderer of its own. */
    public void setDefaultCellRenderer(TableCellRenderer renderer) {
        setDefaultRenderer(Object.class, renderer);
    }

    /** Sorts the rows by the given column (a model column index). */
    public void sortColumn(int column, boolean ascending) {
        RowSorter<?> sorter = getRowSorter();
        if (sorter != null && column >= 0 && column < getModel().getColumnCount()) {
            sorter.setSortKeys(Collections.singletonList(
                    new RowSorter.SortKey(column, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
        }
    }

    /** Lays out the columns, then fits the row heights to the new column widths. */
    @Override
    public void doLayout() {
        super.doLayout();
        if (!rowAutoResizes) {
            return;
        }
        for (int row = 0; row < getRowCount(); row++) {
            int height = 1;
            for (int column = 0; column < getColumnCount(); column++) {
                Component cell = prepareRenderer(getCellRenderer(row, column), row, column);
                height = Math.max(height, cell.getPreferredSize().height);
            }
            if (getRowHeight(row) != height) {
                setRowHeight(row, height);
            }
        }
    }
}

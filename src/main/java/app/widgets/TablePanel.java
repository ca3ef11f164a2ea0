/*
 * Panel that holds one JTable and rebuilds it from an ObjectTableModel. Every create method
 * funnels into setupTable, which builds a new JTable, sorted through a SortableTableModel when
 * requested. setupTable then installs per-column editors, renderers, fixed or hidden widths and
 * header renderers before putting the table into the scroll pane's viewport. Because each build
 * replaces the table field, listeners added through addSelectionListener, addMouseListener or
 * addMouseMotionListener attach only to the current table and must be added again after a rebuild.
 */
package app.widgets;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.prideria.ColorScheme;
import translation.ResourceTranslator;
import tablesort.SortableTableModel;

public class TablePanel extends JPanel
{
	static final long	serialVersionUID	= -6803159439231523479L;

	protected ResourceTranslator translation;
	protected JTable table = new JTable();
	protected JScrollPane scrollPane = new JScrollPane();

	public TablePanel(ResourceTranslator translationInterface)
	{
		setName(getClass().getName());
		translation = translationInterface;
		setBackground(ColorScheme.panelBackground);
	}

	public void addSelectionListener(ListSelectionListener listSelectionListener)
	{
		table.getSelectionModel().addListSelectionListener(listSelectionListener);
	}

	@Override
	public void addMouseListener(MouseListener mouseListener)
	{
		table.addMouseListener(mouseListener);
	}

	@Override
	public void addMouseMotionListener(MouseMotionListener mouseMotionListener)
	{
		table.addMouseMotionListener(mouseMotionListener);
	}

	public Object getSelectedValue(int column)
	{
		int rowSelected = table.getSelectedRow();
	
		// A selected row of -1 means nothing is selected and yields null. The value comes from the
		// table's own model, which is the SortableTableModel rather than the given
		// ObjectTableModel when sorting is on.
		if ( (rowSelected >= 0) && (rowSelected < table.getRowCount() ) && (column < table.getModel().getColumnCount() ) )
		{
			return table.getModel().getValueAt(rowSelected, column);
		}
		return null;
	}
	
	public JTable getTable()
	{
		if (table == null)
			return new JTable();
		return table;
	}
	
	public void selectRow(int rowCount)
	{
		// Replaces any current selection with the single row at this view index.
		table.getSelectionModel().setSelectionInterval(rowCount, rowCount);
	}	
	
	public void createTable(ObjectTableModel tv)
	{
		// Defaults: sorted ascending on column 0, no renderers or column sizes, row height 24 via
		// createTableWithOptions.
		createTableWithOptions(tv, 50, true, 0, true, null, null);
	}

	public void createTableWithRenderers(ObjectTableModel tv, TableCellRenderer[] cellRenderer, int[] colSizes)
	{
		createTableWithOptions(tv, 50, true, 0, true, cellRenderer, colSizes);
	}

	public void createSortedTable(ObjectTableModel tv, int sortingColumn, boolean ascending,
			TableCellRenderer[] cellRenderer, int[] colSizes)
	{
		createTableWithOptions(tv, 50, true, sortingColumn, ascending, cellRenderer, colSizes);
	}

	public void createSortedTableWithMinWidth(ObjectTableModel tv, int minWidth, int sortingColumn, boolean ascending,
			TableCellRenderer[] cellRenderer, int[] colSizes)
	{
		createTableWithOptions(tv, minWidth, true, sortingColumn, ascending, cellRenderer, colSizes);
	}

	public void createTableWithOptions(ObjectTableModel tv, int minWidth, boolean sort, int sortingColumn,
			boolean ascending, TableCellRenderer[] cellRenderer, int[] colSizes)
	{
		configureTable(tv, minWidth, sort, sortingColumn, ascending, cellRenderer, colSizes, 24);
	}

	public void configureTable(ObjectTableModel tv, int minWidth, boolean sort, int sortingColumn, boolean ascending,
			TableCellRenderer[] cellRenderer, int[] colSizes, int rowHeight)
	{
		TableCellRenderer[] colHeaderRenderer = new TableCellRenderer[tv.getColumnCount()];
		for (int i = 0; i < colHeaderRenderer.length; i++)
		{
			// One HeaderRenderer per model column, so every column gets its header drawn from
			// tv.getHeader in setupTable.
			colHeaderRenderer[i] = new HeaderRenderer();
		}
		setupTable(tv, minWidth, sort, sortingColumn, ascending, cellRenderer, colSizes, rowHeight, colHeaderRenderer, null);
	}

	public void createEditableTable(ObjectTableModel tv, TableCellRenderer[] cellRenderer, TableCellEditor[] tableCellEditor)
	{
		
		TableCellRenderer[] colHeaderRenderer = new TableCellRenderer[tv.getColumnCount()];
		for (int i = 0; i < colHeaderRenderer.length; i++)
		{
			colHeaderRenderer[i] = new HeaderRenderer();
		}
		// Editable tables are never sorted and keep default column widths.
		setupTable(tv, 50, false, 0, true, cellRenderer, null, 24, colHeaderRenderer, tableCellEditor);
	}

	private void setupTable(ObjectTableModel tv, int minWidth, boolean sort, int sortingColumn, boolean ascending,
			TableCellRenderer[] cellRenderer, int[] colSizes, int rowHeight, TableCellRenderer[] colHeaderRenderer, TableCellEditor[] tableCellEditor)
	{
		if (sort)
		{
			// Sorting happens once here, before the JTable is built on top of the wrapper.
			SortableTableModel stm = new SortableTableModel(tv);
			stm.sortByColumn(sortingColumn, ascending);
			table = new JTable(stm);
		}
		else
			table = new JTable(tv);

		// Editor and renderer arrays are indexed by column, and null entries keep the default. An
		// array longer than the column count makes getColumn throw.
		if ( (tableCellEditor != null) && (tableCellEditor.length > 0))
		{
			TableColumnModel tcm = table.getColumnModel();
			for (int i = 0; i < tableCellEditor.length; i++)
			{
				if (tableCellEditor[i] != null)
				{
					TableColumn tc = tcm.getColumn(i);
					tc.setCellEditor(tableCellEditor[i]);
				}
			}
		}

		if ((cellRenderer != null) && (cellRenderer.length > 0))
		{
			TableColumnModel tcm = table.getColumnModel();
			for (int i = 0; i < cellRenderer.length; i++)
			{
				if (cellRenderer[i] != null)
				{
					TableColumn tc = tcm.getColumn(i);
					tc.setCellRenderer(cellRenderer[i]);
				}
			}
		}
		
		// Widths are applied only when the model has rows; an empty model keeps default widths.
		if ( (tv.getRowCount() > 0) && (colSizes != null) )
		{
			int maxColWidth = 0;
			
			// columns with size 0 are hidden
			for (int i = 0; i < colSizes.length; i++)
			{
				TableColumn column = table.getColumnModel().getColumn(i);
				
				// A size of 0 hides the column by pinning all its widths to 0; its values stay in
				// the model and can still be read with getSelectedValue.
				if (colSizes[i] == 0)
				{
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
					column.setWidth(0);
				}
			}
			
			for (int i = 0; i < colSizes.length; i++)
			{
				TableColumn column = table.getColumnModel().getColumn(i);
				if (colSizes[i] < 0)
				{
					column.setPreferredWidth(maxColWidth);
					column.setMinWidth(maxColWidth);
				}
				else
				{
					// A positive size fixes the column: equal minimum, maximum and preferred
					// widths keep auto-resizing and dragging from changing it. For example, {0,
					// 80} hides column 0 and fixes column 1 at 80 pixels.
					if ( (colSizes[i] > 0) && (colSizes[i] != -1) )
					{
						column.setWidth(colSizes[i]);
						column.setMaxWidth(colSizes[i]);
						column.setMinWidth(colSizes[i]);
						column.setPreferredWidth(colSizes[i]);
					}
				}
			}
		}
		table.repaint();
		table.setColumnSelectionAllowed(false);
		table.setDragEnabled(false);
		table.setRowSelectionAllowed(true);
		table.setRowHeight(rowHeight);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		if ((colHeaderRenderer != null) && (colHeaderRenderer.length > 0))
		{
			TableColumnModel tcm = table.getColumnModel();
			for (int i = 0; i < colHeaderRenderer.length; i++)
			{
				if (colHeaderRenderer[i] != null)
				{
					tcm.getColumn(i).setHeaderRenderer( colHeaderRenderer[i] );				
					// The header value is the raw header object from the model, not the string
					// from getColumnName, so a HeaderRenderer receives it unconverted.
					tcm.getColumn(i).setHeaderValue( tv.getHeader(i) );				
				}
			}
		}
		
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setBackground(ColorScheme.tableHeaderBackground);
		table.getTableHeader().setOpaque(false);
		// Non-opaque table, viewport and scroll pane let the panel background show through.
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		table.setOpaque(false);
		scrollPane.getViewport().add(table);
		// The viewport asks for the table's full preferred size, so the scroll pane requests room
		// for every row.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
	}

	protected void setFieldText(JTextField textField, String value)
	{
		if ( value != null)
			textField.setText(value);
		else
			textField.setText("");

		// Moving the caret to 0 keeps the start of long text in view.
		textField.setCaretPosition(0);
	}
}

package tablesort;

import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/*
 * SortableTableModel implements a sortable table model wrapped around an existing TableModel.
 * The values of the sort column are put into an internal TreeSet and the resulting
 * order is used as index array from displayed rows to model rows.
 * 
 */
public class SortableTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = -7922396188137178596L;
	protected TableModel model;
	/**
	 * Maps displayed row to model row; null means unsorted and rows pass through unchanged.
	 */
	protected int[] sortedRows;

	/*
	 * Constructor 'wraps' the SortableTableModel around the specified TableModel
	 *
	 * @param TableModel The TableModel you want to wrap
	 */
	public SortableTableModel(TableModel model)
	{
		this.model = model;
		model.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// rows added or removed in the inner model make the index array stale
				if (sortedRows != null && (e.getType() != TableModelEvent.UPDATE || sortedRows.length != SortableTableModel.this.model.getRowCount()))
					clearSort();
			}
		});
	}

	/*
	 * These must be implemented in order to satisfy the abstract methods of the base class
	 */
	public int getRowCount()
	{
		return model.getRowCount();
	}

	public int getColumnCount()
	{
		return model.getColumnCount();
	}

	public Object getValueAt(int row, int column)
	{
		if (sortedRows != null) // if sorted then displayed row is different from the inner model row
			row = toModelRow(row);
		return model.getValueAt(row, column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (sortedRows != null) // if sorted then displayed row is different from the inner model row
			row = toModelRow(row);
		model.setValueAt(value, row, column);
	}

	public boolean isCellEditable(int row, int column)
	{
		if (sortedRows != null) // if sorted then displayed row is different from the inner model row
			row = toModelRow(row);
		return model.isCellEditable(row, column);
	}

	public String getColumnName(int column)
	{
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return model.getColumnClass(column);
	}

	/**
	 * Returns -1 when unsorted, so callers must check sortedRows before using the result as an
	 * index.
	 */
	public int toModelRow(int index)
	{
		if (sortedRows != null)
			return sortedRows[index];
		else
			return -1;
	}

	public void sortByColumn(int column, boolean ascending)
	{
		// IndexedValue never compares equal to another holder, so every row stays in the set even
		// when values repeat.
		TreeSet sortedList = new TreeSet();
		int count = getRowCount();
		for (int i = 0; i < count; i++)
		{
			IndexedValue holder = new IndexedValue(model.getValueAt(i, column), i);
			sortedList.add(holder);
		}
		// The array size equals the set size only because no holder is dropped as a duplicate.
		sortedRows = new int[count];
		Iterator it = sortedList.iterator();
		// Descending fills from the end. Example: with count 3, the smallest value goes to index 2
		// and the largest to index 0.
		int index = ascending ? 0 : count - 1;
		while (it.hasNext())
		{
			IndexedValue holder = (IndexedValue) it.next();
			sortedRows[index] = holder.position;
			index += ascending ? 1 : -1;
		}
		notifyChanged();
	}

	public void clearSort()
	{
		sortedRows = null;
		notifyChanged();
	}

	public void notifyChanged()
	{
		fireTableDataChanged();
	}
}
// end of SortableTableModel.java

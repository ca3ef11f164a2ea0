package app.widgets;

import javax.swing.table.DefaultTableModel;

/**
 * Table model backed by a two-dimensional array of cell objects.
 * 
 */
public class ObjectTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 662461014618251054L;
	
	/**
	 * The cell contents
	 */
	private Object[][] cells;
	/**
	 * The table headers
	 */
	private Object[] headers;
	/**
	 * The number of rows in the table.
	 */
	private int rowCount = 0;
	/**
	 * Is the column editable?
	 */
	private boolean[] editable = new boolean[0];
	/**
	 * The number of columns
	 */
	private int columnCount = 0;
	/**
	 * The classes of columns
	 */
	@SuppressWarnings("rawtypes")
	private Class[] columnClasses;

	/**
	 * Constructor, sets the table data, the headers and the editable flags.
	 * 
	 * @param cellContents
	 *            data rows
	 * @param cellHeaders
	 *            column headers
	 * @param editable
	 *            editable flag per column, or null
	 */
	public ObjectTableModel(Object[][] cellContents, Object[] cellHeaders, boolean[] editable)
	{
		initialize(cellContents, cellHeaders, editable);
	}
	
	public ObjectTableModel(Object[][] cellContents, Object[] cellHeaders)
	{
		this(cellContents, cellHeaders, null);
	}

	/**
	 * Sets the cells, headers, editable flags and column classes.
	 */
	private void initialize(Object[][] cellContents, Object[] cellHeaders, boolean[] editable)
	{
		// Find the row count
		this.rowCount = cellContents.length;
		if (this.rowCount > 0)
		{
			// The column count comes from the first row only; shorter later rows cause index
			// errors when they are read.
			this.columnCount = cellContents[0].length;
		}
		else
		{
			this.columnCount = 0;
		}

		if(editable == null)
		{
			// No editable parameter given, then no cell is editable
			this.editable = new boolean[this.columnCount];
			for(int i = 0; i < this.editable.length; i++)
			{
				this.editable[i] = false;
			}
		}
		else
		{
			this.editable = new boolean[editable.length];
			for(int i = 0; i < editable.length; i++)
			{
				this.editable[i] = editable[i];
			}			
		}
		// Find the data cells
		this.cells = cellContents;
		// Make the headers
		this.headers = cellHeaders;

		// Make the column classes
		this.columnClasses = new Class[this.columnCount];

		// Take the column classes from the first row
		for (int i = 0; i < this.columnCount; i++)
		{
			if (this.cells[0][i] != null)
			{
				this.columnClasses[i] = this.cells[0][i].getClass();
			}
			else
				this.columnClasses[i] = Object.class;
		}
	}

	/**
	 * Returns the number of columns.
	 * 
	 * @return the number of columns in the model
	 */
	@Override
	public int getColumnCount()
	{
		return this.columnCount;
	}

	/**
	 * Returns the number of rows.
	 * 
	 * @return the number of rows in the model
	 */
	@Override
	public int getRowCount()
	{
		return this.rowCount;
	}

	/**
	 * Returns the value at the cell.
	 * 
	 * @param rowIndex
	 *            the row whose value is to be queried
	 * @param columnIndex
	 *            the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return this.cells[rowIndex][columnIndex];
	}

	/**
	 * Returns whether the cell is editable
	 * 
	 * @param row
	 *            the row of the cell
	 * @param col
	 *            the column of the cell
	 * @return true if the cell is editable
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Columns past the end of the editable array count as editable. This only applies when an
		// array shorter than the column count was passed, since a null array covers every column.
		if(col >= this.editable.length)
		{
			// Column not configured, its cells are then editable
			return true;
		}
		return this.editable[col];
	}

	/**
	 * Sets the value for cell at row and col to newValue.
	 * 
	 * @param newValue
	 *            the new value
	 * @param row
	 *            the row of the cell
	 * @param col
	 *            the column of the cell
	 */
	@Override
	public void setValueAt(Object newValue, int row, int col)
	{
		this.cells[row][col] = newValue;
	}

	/**
	 * Returns the class of the data in each column
	 * 
	 * @param column
	 *            the index of column
	 * @return the column class
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class getColumnClass(int column)
	{
		return this.columnClasses[column];
	}

	/**
	 * Gets the name of column (if set at the creation of the model)
	 * 
	 * @param column
	 *            the index of column
	 * @return the column name
	 */
	@Override
	public String getColumnName(int column)
	{
		if (this.headers == null || this.headers[column] == null)
		{
			return "";
		}
		return this.headers[column].toString();
	}

	/**
	 * Gets the header of column
	 * 
	 * @param column
	 *            the index of column
	 * @return the column header object
	 */
	public Object getHeader(int column)
	{
		return this.headers[column];
	}
	
	/**
	 * Gets the content of all cells
	 * 
	 * @return the cell contents
	 */
	public Object[][] getCells()
	{
		return this.cells;
	}
}

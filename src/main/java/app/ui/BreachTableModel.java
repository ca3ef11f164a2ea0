package app.ui;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import app.breach.BreachItem;
import app.prideria.AppConfig;
import values.FormattedDate;

/**
 * The breaches of one code: start time, short description and, in the hidden third column, the
 * breach item itself.
 */
class BreachTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The list passed in, not a copy; every element must be a BreachItem.
	 */
	private ArrayList breaches;

	BreachTableModel(ArrayList breaches) {
		this.breaches = breaches;
	}

	@Override
	public int getRowCount() {
		return breaches.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Class getColumnClass(int column) {
		return column == 0 ? FormattedDate.class : column == 1 ? String.class : Object.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		BreachItem item = (BreachItem) breaches.get(row);
		switch (column) {
			case 0:
				// The start time is in seconds and is multiplied by 1000 for Date.
				return new FormattedDate(new Date(item.getStartTime() * 1000L), FormattedDate.DEFAULT,
						AppConfig.getInstance().getLocale());
			case 1:
				return item.getShortDescription();
			default:
				// Column 2 yields the item itself for the hidden column.
				return item;
		}
	}
}

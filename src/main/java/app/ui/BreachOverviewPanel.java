/*
 * Shows a breach check result as two stacked panels: an upper table that groups breaches by code
 * with a count and a translated description, and a lower pair of tabs for the breaches of the
 * selected code. buildLayout shows only an information text when there are no breaches. Otherwise
 * it fills the inherited table through createTables, registers this panel as the selection
 * listener and selects row 0, which at once runs valueChanged. valueChanged filters the breaches
 * by the selected code, fills the breach table and asks the parent panel for the procedure view of
 * the first match. Both methods derive a breach's code the same way, which keeps the lookup
 * consistent.
 */
package app.ui;

import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.MultilineTableCellRenderer;
import com.jidesoft.grid.SortableTable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import app.breachcheck.BreachChecking;
import app.breach.BreachItem;
import app.report.QuickCheckPanel;
import app.prideria.ColorScheme;
import app.valrotix.model.TachoOverviewBlock;
import app.widgets.HeaderRenderer;
import app.widgets.ObjectTableModel;
import app.widgets.TablePanel;
import downloadapi.Download;
import translation.ResourceTranslator;
import values.FormattedDate;

public class BreachOverviewPanel extends TablePanel implements ListSelectionListener {

	private static final long serialVersionUID = -3600790911467504071L;

	private JPanel topPanel = ColorScheme.createPanel();

	private JPanel bottomPanel = ColorScheme.createPanel();

	private TitledBorder border = new TitledBorder("");
	/**
	 * Lower table listing the breaches of the selected code; its model is replaced on each
	 * selection change.
	 */
	private SortableTable breachTable = new SortableTable();
	private JScrollPane tableScroll = new JScrollPane(breachTable);
	private JTabbedPane tabs = new JTabbedPane();
	/**
	 * Replaced on each selection by the pane the parent builds.
	 */
	private JComponent detailView = new JEditorPane();
	private JScrollPane detailScroll = new JScrollPane(detailView);
	private ListSelectionModelGroup selectionGroup = new ListSelectionModelGroup();

	/**
	 * May be null, in which case buildLayout adds no content to the two panels.
	 */
	private BreachChecking breachChecking;
	private QuickCheckPanel parent;

	public BreachOverviewPanel(QuickCheckPanel parent, ResourceTranslator translation) {
		this(parent, translation, null);
	}

	public BreachOverviewPanel(QuickCheckPanel parent, ResourceTranslator translation, BreachChecking breachChecking) {

		super(translation);

		this.breachChecking = breachChecking;
		this.parent = parent;
		buildLayout();
	}

	private void buildLayout() {
		JComponent infoComponent = null;
		Insets insets = null;

		// Clears any earlier content, so layout can be rebuilt on this panel.
		this.removeAll();

		border = ColorScheme.createTitledBorder("WORKSHOP.CALIBRATION.BREACH_PANEL_TITLE_OVERVIEW");
		border.setTitle(this.translation.translate("WORKSHOP.CALIBRATION.BREACH_PANEL_TITLE_OVERVIEW"));

		insets = new Insets(10, 10, 10, 10);

		this.setBorder(border);
		this.setLayout(new GridBagLayout());

		this.setOpaque(true);
		this.setBackground(ColorScheme.backgroundColor);

		this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		this.add(bottomPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

		this.topPanel.setOpaque(true);
		this.topPanel.setBackground(ColorScheme.panelColor);
		this.bottomPanel.setOpaque(true);
		this.bottomPanel.setBackground(ColorScheme.backgroundColor);
		this.table.setOpaque(false);
		this.table.setBackground(ColorScheme.panelColor);
		this.scrollPane.setOpaque(true);
		this.scrollPane.setBackground(ColorScheme.panelColor);
		this.scrollPane.getViewport().setBackground(ColorScheme.panelColor);
		this.tableScroll.setOpaque(true);
		this.tableScroll.setBackground(ColorScheme.panelColor);
		this.tableScroll.getViewport().setBackground(ColorScheme.panelColor);
		this.breachTable.setOpaque(true);
		this.breachTable.setBackground(ColorScheme.panelColor);

		if (this.breachChecking != null) {
			if (this.breachChecking.getAllBreaches().size() == 0) {
				infoComponent = createInformationArea();
				this.topPanel.add(infoComponent, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			} else {

				// The table and tabs sit flush in their panels; only the two outer panels keep the
				// 10-pixel inset.
				insets = new Insets(0, 0, 0, 0);

				this.topPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
				this.bottomPanel.add(tabs, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

				createTables(false, true);
				// The listener is added before row 0 is selected, so valueChanged fills the detail
				// tabs during layout.
				table.getSelectionModel().addListSelectionListener(this);
				table.getSelectionModel().setSelectionInterval(0, 0);

				tabs.add(this.translation.translate("WORKSHOP.CALIBRATION.BREACH_DETECTED_DESCRIPTION2"), tableScroll);
				tabs.add(this.translation.translate("WORKSHOP.CALIBRATION.BREACH_DETECTED_ACTION"), detailScroll);
			}

		}

		this.validate();
		this.repaint();
	}

	/** show an informational area which informs, that no breach occured
	 *
	 * @return a TextArea containing a message that no breach occured. */
	private JComponent createInformationArea() {
		String description = null;
		JTextArea information = null;
		Download deviceMaster = breachChecking.getMassMemory();
		// The minimum downloadable period serves as both start values and the maximum as all three
		// end values in the message.
		long startOfLastActivity = deviceMaster.getOverview().getMinDownloadablePeriod();
		long endOfLastActivity = deviceMaster.getOverview().getMaxDownloadablePeriod();
		description = translation.translate("WORKSHOP.CALIBRATION.INFORMATION_I00");
		description = BreachItem.formatDescription(description, startOfLastActivity, startOfLastActivity, endOfLastActivity, endOfLastActivity, endOfLastActivity, false);
		information = new JTextArea(description);
		information.setLineWrap(true);
		information.setOpaque(false);
		return information;
	}

	public ObjectTableModel[] createTables(boolean print, boolean setDataValues) {

		int colSize = 3;
		Object[][] values = null;
		String[] colHeaders = new String[colSize];

		colHeaders[0] = translation.translate("WORKSHOP.CALIBRATION.BREACH_CODE"); // Code
		colHeaders[1] = translation.translate("WORKSHOP.CALIBRATION.BREACH_CNT"); // Count
		colHeaders[2] = translation.translate("WORKSHOP.CALIBRATION.BREACH_DETECTED_DESCRIPTION"); // Description

		int i = 0;
		BreachItem breach = null;
		Hashtable breachCnt = new Hashtable();
		BreachSummaryItem shortBreachItem = null;

		// A nonzero type becomes the key as two hex digits (type 26 gives "1A"); a zero type keeps
		// the item's code. Two items of type 26 thus give one row "1A" with count 2.
		for (Iterator itBreach = this.breachChecking.getAllBreaches().iterator(); itBreach.hasNext();) {

			breach = (BreachItem) itBreach.next();
			long type = breach.getType();
			String code = breach.getCode();

			if (type != 0) {
				code = String.format("%02X", type);
			}

			if (breachCnt.containsKey(code)) {

				shortBreachItem = (BreachSummaryItem) breachCnt.get(code);

			} else {

				shortBreachItem = new BreachSummaryItem();
				shortBreachItem.code = code;
				// The description is translated only when a code is first seen; later items with
				// the same code only raise the count.
				shortBreachItem.description = translation.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.Description." + code);
				breach.getTitle();

			}

			shortBreachItem.count++;
			breachCnt.put(code, shortBreachItem);

		}

		values = new Object[breachCnt.size()][colSize];

		// Row order follows the Hashtable's value iteration, not the order of the breaches.
		for (Iterator itShortBreachItem = breachCnt.values().iterator(); itShortBreachItem.hasNext(); i++) {
			shortBreachItem = (BreachSummaryItem) itShortBreachItem.next();

			values[i][0] = shortBreachItem.code;
			values[i][1] = shortBreachItem.count;
			values[i][2] = shortBreachItem.description;

		}

		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
		int[] columnSizes = new int[colSize];

		tableCellRenderers[0] = new HeaderFontRenderer();
		tableCellRenderers[1] = new HeaderFontRenderer();
		tableCellRenderers[2] = null;

		columnSizes[0] = 150;
		columnSizes[1] = 150;
		columnSizes[2] = -1;

		ObjectTableModel[] tableModels = { new ObjectTableModel(values, colHeaders) };

		if (setDataValues) {

			// Only when setDataValues is true is the model shown in the inherited table; otherwise
			// it is only returned.
			configureTable(tableModels[0], 50, true, 1, false, tableCellRenderers, columnSizes, 30);

		}

		return tableModels;

	}

	@Override
	public void valueChanged(final ListSelectionEvent lse) {

		Download deviceMaster = breachChecking.getMassMemory();

		TachoOverviewBlock technicalDataBlock = deviceMaster.getTechnicalData();

		int manufacturerCode = technicalDataBlock.getVuManufacturerCode();

		// Column 0 of the summary holds the code key, so a null means no row is selected.
		String code = (String) getSelectedValue(0);
		if (code == null) {
			return;
		}

		Collection colEventsFaults = breachChecking.getAllBreaches();

		ArrayList breaches = new ArrayList();

		BreachItem breachItem = null;

		for (Iterator it = colEventsFaults.iterator(); it.hasNext();) {

			breachItem = (BreachItem) it.next();

			String brCode = breachItem.getCode();
			long type = breachItem.getType();

			// Must derive the key exactly as createTables does; otherwise no breach matches and
			// breaches.get(0) below fails on an empty list.
			if (type != 0) {
				brCode = String.format("%02X", type);
			}

			if (brCode.equals(code)) {
				breaches.add(breachItem);
			}

		}

		// The loop body is empty; its update step clears the selected flag on each matching
		// breach.
		for (Iterator breachIt = breaches.iterator(); breachIt.hasNext(); ((BreachItem) breachIt.next()).setSelected(false)) { }

		Object[] cellHeader = { translation.translate("WORKSHOP.CALIBRATION.BREACH_START_OF_BREACH"), translation.translate("WORKSHOP.CALIBRATION.BREACH_SHORT_DESCR"), "" };

		// A width of -1 leaves the column free to size; 150 and 0 are fixed, so the third column
		// is kept at zero width.
		int[] colSizes = { 150, -1, 0 };

		int selected = tabs.getSelectedIndex();
		if (selected < 0) {
			selected = 0;
		}

		// The procedure view is built only for the first matching breach, with the vehicle unit's
		// manufacturer code.
		detailView = parent.createProcedurePane(((BreachItem) breaches.get(0)), manufacturerCode);
		detailScroll.getViewport().add(detailView);

		BreachTableModel tableModel = new BreachTableModel(breaches);

		breachTable.setModel(tableModel);

		breachTable.setRowAutoResizes(true);
		breachTable.setDefaultRenderer(String.class, new MultilineTableCellRenderer());
		breachTable.setDefaultRenderer(FormattedDate.class, new MultilineTableCellRenderer());
		breachTable.setDefaultCellRenderer(new MultilineTableCellRenderer());

		for (int i = 0; i < colSizes.length; i++) {

			TableColumn column = breachTable.getColumnModel().getColumn(i);
			column.setHeaderRenderer(new HeaderRenderer());
			column.setHeaderValue(cellHeader[i]);

			if (colSizes[i] != -1) {

				column.setWidth(colSizes[i]);
				column.setMaxWidth(colSizes[i]);
				column.setMinWidth(colSizes[i]);
				column.setPreferredWidth(colSizes[i]);

			}

		}

		breachTable.setColumnSelectionAllowed(false);
		breachTable.setDragEnabled(false);
		breachTable.setRowSelectionAllowed(true);
		breachTable.getTableHeader().setReorderingAllowed(false);

		this.selectionGroup.add(breachTable.getSelectionModel());
		// Sorts by the start column in ascending order.
		breachTable.sortColumn(0, true);
	}

	/**
	 * Centres the cell text in the table header's font; a null value shows as empty text.
	 */
	class HeaderFontRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -2883637001729701030L;

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

			JTableHeader header;

			if (table != null) {

				header = table.getTableHeader();
				if (header != null) {
					setFont(header.getFont());
				}

			}

			setText((value == null) ? "" : value.toString());
			setHorizontalAlignment(SwingConstants.CENTER);
			return this;

		}

	}

	public BreachChecking getBreachChecking() {
		return this.breachChecking;
	}

}

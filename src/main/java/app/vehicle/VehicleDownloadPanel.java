/*
 * Shows the data of a vehicle download as read-only fields in four titled sections laid out in a
 * 2×2 grid, followed by a company-locks section that holds the inherited table and a
 * control-activity section that holds a second table. buildComponents creates the borders,
 * assembles the layout and then calls updateTexts and makeTransparent in that order. updateTexts
 * rewrites titles on the same border objects, so it can be run again to relabel the panel. Callers
 * fill the fields through the setters and may hide sections. They build the second table through
 * configureTable2 or buildResultTable, and each call swaps a new JTable into the control-activity
 * scroll pane.
 */
package app.vehicle;

import app.prideria.ColorScheme;
import app.widgets.HeaderRenderer;
import app.widgets.ObjectTableModel;
import app.widgets.TablePanel;
import tablesort.SortableTableModel;
import translation.ResourceTranslator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VehicleDownloadPanel extends TablePanel {

	private static final long serialVersionUID = -5844023520410171799L;

	private JPanel mainPanel = new JPanel();

	private JPanel vehicleIdentPanel = new JPanel();

	private JPanel downloadPeriodPanel = new JPanel();

	private JPanel downloadActivityPanel = new JPanel();

	private JPanel otherPanel = new JPanel();

	private JTextField vehicleIdentNumberField = new JTextField();

	private JTextField vehicleRegNationField = new JTextField();

	private JTextField vehicleRegNumberField = new JTextField();

	private JTextField minDownloadablePeriodField = new JTextField();

	private JTextField maxDownloadablePeriodField = new JTextField();

	private JTextField downloadingTimeField = new JTextField();

	private JTextField cardEquipmentTypeField = new JTextField();

	private JTextField cardNumberExtraField = new JTextField();

	private JTextField companyNameField = new JTextField();

	private JTextField currentDateTimeField = new JTextField();

	private JTextField cardSlotsStatusField = new JTextField();

	private JTextField cardNumberField = new JTextField();

	/**
	 * These "" borders are replaced by ColorScheme borders in buildComponents before any of them
	 * is attached to a panel.
	 */
	private TitledBorder vehicleIdentBorder = new TitledBorder("");

	private JLabel vehicleIdentNumberLabel = new JLabel();

	private JLabel vehicleRegNationLabel = new JLabel();

	private JLabel vehicleRegNumberLabel = new JLabel();

	private TitledBorder downloadPeriodBorder = new TitledBorder("");

	private JLabel minDownloadablePeriodLabel = new JLabel();

	private JLabel maxDownloadablePeriodLabel = new JLabel();

	private TitledBorder downloadActivityBorder = new TitledBorder("");

	private JLabel downloadingTimeLabel = new JLabel();

	private JLabel cardEquipmentTypeLabel = new JLabel();

	private JLabel cardNumberLabel = new JLabel();

	private JLabel companyNameLabel = new JLabel();

	private TitledBorder otherBorder = new TitledBorder("");

	private JLabel currentDateTimeLabel = new JLabel();

	private JLabel cardSlotsStatusLabel = new JLabel();

	private TitledBorder companyLocksBorder = new TitledBorder("");

	/**
	 * Created in buildComponents; it holds the inherited scrollPane and its table.
	 */
	private JPanel companyLocksPanel;

	private TitledBorder controlActivityBorder = new TitledBorder("");

	/**
	 * Its viewport always shows the table that buildResultTable built last.
	 */
	private JScrollPane resultScrollPane = new JScrollPane();

	private JPanel controlActivityPanel;

	/**
	 * This starts as an empty table and is replaced on every buildResultTable call; selectRow3
	 * always acts on the current instance.
	 */
	private JTable resultTable = new JTable();

	/**
	 * An invisible filler in row 4 of mainPanel, made visible only by hideControlActivity or
	 * hideCompanyLocks.
	 */
	private JPanel placeholderPanel = new JPanel();

	public VehicleDownloadPanel(ResourceTranslator translationInterface) {
		super(translationInterface);

		buildComponents();
	}

	private void buildComponents() {

		// The borders must be created before the setBorder calls below, because setBorder attaches
		// these exact objects, and updateTexts later changes the titles on the same instances.
		vehicleIdentBorder = ColorScheme.createTitledBorder(translation.translate("TITLE_VEHICLE_IDENTIFICATION"));
		downloadPeriodBorder = ColorScheme.createTitledBorder(translation.translate("TITLE_DOWNLOADABLE_PERIOD"));
		downloadActivityBorder = ColorScheme.createTitledBorder(translation.translate("TITLE_DOWNLOAD_ACTIVITY_DATA"));
		otherBorder = ColorScheme.createTitledBorder(translation.translate("TITLE_OTHER"));
		companyLocksBorder = ColorScheme.createTitledBorder(translation
				.translate("TITLE_COMPANY_LOCKS"));
		controlActivityBorder = ColorScheme.createTitledBorder(translation
				.translate("TITLE_CONTROL_ACTIVITY"));

		this.setLayout(new GridBagLayout());

		mainPanel.setLayout(new GridBagLayout());

		// Border
		vehicleIdentPanel.setBorder(vehicleIdentBorder);
		downloadPeriodPanel.setBorder(downloadPeriodBorder);
		downloadActivityPanel.setBorder(downloadActivityBorder);
		otherPanel.setBorder(otherBorder);

		// Layout
		vehicleIdentPanel.setLayout(new GridBagLayout());
		downloadPeriodPanel.setLayout(new GridBagLayout());
		downloadActivityPanel.setLayout(new GridBagLayout());
		otherPanel.setLayout(new GridBagLayout());

		vehicleIdentNumberField.setEditable(false);
		vehicleRegNationField.setEditable(false);
		vehicleRegNumberField.setEditable(false);

		minDownloadablePeriodField.setEditable(false);
		maxDownloadablePeriodField.setEditable(false);

		companyLocksPanel = new JPanel(new GridBagLayout());
		companyLocksPanel.setBorder(companyLocksBorder);

		controlActivityPanel = new JPanel(new GridBagLayout());
		controlActivityPanel.setBorder(controlActivityBorder);

		downloadingTimeField.setEditable(false);
		cardEquipmentTypeField.setEditable(false);
		cardNumberExtraField.setEditable(false);
		companyNameField.setEditable(false);

		currentDateTimeLabel.setName("");
		currentDateTimeField.setEditable(false);
		cardSlotsStatusField.setEditable(false);
		cardNumberField.setEditable(false);

		// The inherited table goes into the inherited scroll pane, which is placed in the
		// company-locks section further down.
		scrollPane.getViewport().add(table);

		resultScrollPane.getViewport().add(resultTable);

		// GridBagLayout skips invisible components, so while it is hidden the placeholder takes
		// neither space nor vertical weight.
		placeholderPanel.setVisible(false);

		// Add

		/* Vehicle Identification */

		vehicleIdentPanel.add(vehicleIdentNumberLabel,
	            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		// The first row of each section uses a top inset of -2, which pulls it 2 pixels closer to
		// the border title; the rows below use 2.
		vehicleIdentPanel.add(vehicleRegNationLabel,
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		vehicleIdentPanel.add(vehicleRegNumberLabel,
	            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// Col 2 - align : set name fields

		vehicleIdentPanel.add(vehicleIdentNumberField,
	            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		vehicleIdentPanel.add(vehicleRegNationField,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
		           ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		vehicleIdentPanel.add(vehicleRegNumberField,
	            new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		/* Downloadable Period */

		downloadPeriodPanel.add(minDownloadablePeriodLabel,
	            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		downloadPeriodPanel.add(maxDownloadablePeriodLabel,
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		downloadPeriodPanel.add(minDownloadablePeriodField,
	            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		downloadPeriodPanel.add(maxDownloadablePeriodField,
	            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		/* Download Activity Data */

		downloadActivityPanel.add(downloadingTimeLabel,
	            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		downloadActivityPanel.add(cardEquipmentTypeLabel,
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		downloadActivityPanel.add(cardNumberLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		           ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		downloadActivityPanel.add(companyNameLabel,
	            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// The download-activity fields span columns 1 and 2, except in the card-number row, where
		// two fields share that width.
		downloadActivityPanel.add(downloadingTimeField,
	            new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		downloadActivityPanel.add(cardEquipmentTypeField,
	            new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		downloadActivityPanel.add(companyNameField,
				new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
		           ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		// With single-column weights of 0.5 and 9.5, extra width splits 1:19; for example, 200
		// spare pixels give 10 to the card number and 190 to the extra field. The weight of 1.0 on
		// the spanning fields adds nothing, because 0.5 + 9.5 already exceeds it.
		downloadActivityPanel.add(cardNumberField,
				new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0
		           ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		downloadActivityPanel.add(cardNumberExtraField,
				new GridBagConstraints(2, 2, 1, 1, 9.5, 0.0
		           ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		/* Other */

		otherPanel.add(currentDateTimeLabel,
	            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		otherPanel.add(cardSlotsStatusLabel,
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		otherPanel.add(currentDateTimeField,
	            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(-2, 4, 2, 4), 0, 0));

		otherPanel.add(cardSlotsStatusField,
	            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
	               ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		
		// The inherited scroll pane fills the company-locks section in both directions.
		companyLocksPanel.add(scrollPane,
	            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	               ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		controlActivityPanel.add(resultScrollPane,
	            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	               ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

		  
	  
		/*
		 * grid constraints: column, row, width, height, weight x, weight y,
		 * anchor, fill
		 */

		
		mainPanel.add(vehicleIdentPanel, new GridBagConstraints(0, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		
		mainPanel.add(downloadActivityPanel, new GridBagConstraints(1, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 4, 2, 4), 0, 0));
		mainPanel.add(downloadPeriodPanel, new GridBagConstraints(0, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		mainPanel.add(otherPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 2, 4), 0, 0));
		
		// The four sections above have weighty 0 and keep their preferred height. Extra height
		// goes to company locks (7) and control activity (3), so 500 spare pixels give 350 and
		// 150. Once the placeholder is visible, its weight of 3 joins the split.
		mainPanel.add(companyLocksPanel, new GridBagConstraints(0, 2, 2, 1,
				1.0, 7.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));		
		mainPanel.add(controlActivityPanel, new GridBagConstraints(0, 3, 2, 1, 1.0,
				3.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						2, 4, 2, 4), 0, 0));
		mainPanel.add(placeholderPanel, new GridBagConstraints(0, 4, 2, 1, 1.0,
				3.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						2, 4, 2, 4), 0, 0));

		// mainPanel fills the whole panel, so the weights above govern how space inside it is
		// shared.
		this.add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						2, 4, 2, 4), 0, 0));

		updateTexts();
		makeTransparent();
	}

	/**
	 * setOpaque(false) on the fields, panels, scroll panes, viewports and tables lets the
	 * enclosing background show through. Any table made later by buildResultTable needs the same
	 * treatment, because it is a new instance.
	 */
	private void makeTransparent() {

		vehicleIdentNumberField.setOpaque(false);
		vehicleRegNationField.setOpaque(false);
		vehicleRegNumberField.setOpaque(false);

		minDownloadablePeriodField.setOpaque(false);
		maxDownloadablePeriodField.setOpaque(false);

		downloadingTimeField.setOpaque(false);
		cardEquipmentTypeField.setOpaque(false);
		cardNumberExtraField.setOpaque(false);
		companyNameField.setOpaque(false);

		currentDateTimeField.setOpaque(false);
		cardSlotsStatusField.setOpaque(false);
		cardNumberField.setOpaque(false);

		mainPanel.setOpaque(false);
		vehicleIdentPanel.setOpaque(false);
		downloadPeriodPanel.setOpaque(false);
		downloadActivityPanel.setOpaque(false);
		otherPanel.setOpaque(false);
		scrollPane.setOpaque(false);
		resultScrollPane.setOpaque(false);
		table.setOpaque(false);		
		resultTable.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		resultScrollPane.getViewport().setOpaque(false);
		companyLocksPanel.setOpaque(false);
		controlActivityPanel.setOpaque(false);

		placeholderPanel.setOpaque(false);

	}

	public void updateTexts() {
		// Without a translator, each border and label shows its key text instead.
		if (translation != null) {

			otherBorder.setTitle(translation.translate("TITLE_OTHER"));
			downloadActivityBorder.setTitle(translation
					.translate("TITLE_DOWNLOAD_ACTIVITY_DATA"));
			downloadPeriodBorder.setTitle(translation
					.translate("TITLE_DOWNLOADABLE_PERIOD"));
			vehicleIdentBorder.setTitle(translation
					.translate("TITLE_VEHICLE_IDENTIFICATION"));
			companyLocksBorder.setTitle(translation
					.translate("TITLE_COMPANY_LOCKS"));
			controlActivityBorder.setTitle(translation
					.translate("TITLE_CONTROL_ACTIVITY"));
			
			vehicleIdentNumberLabel.setText(translation
					.translate("VEHICLE_IDENT_NUMBER2"));
			vehicleRegNationLabel.setText(translation.translate("VEHICLE_REG_NATION"));
			vehicleRegNumberLabel.setText(translation.translate("VEHICLE_REG_NUMBER"));

			minDownloadablePeriodLabel.setText(translation
					.translate("MIN_DOWNLOADABLE_PERIOD"));
			maxDownloadablePeriodLabel.setText(translation
					.translate("MAX_DOWNLOADABLE_PERIOD"));

			downloadingTimeLabel.setText(translation.translate("DOWNLOADING_TIME"));
			cardEquipmentTypeLabel.setText(translation
					.translate("CARD_EQUIPMENT_TYPE"));
			cardNumberLabel.setText(translation.translate("CARD_NUMBER"));
			companyNameLabel.setText(translation.translate("COMPANY_NAME"));

			currentDateTimeLabel.setText(translation.translate("CURRENT_DATE_TIME"));
			cardSlotsStatusLabel.setText(translation.translate("CARD_SLOTS_STATUS"));

		} else {

			otherBorder.setTitle("TITLE_OTHER");
			downloadActivityBorder.setTitle("TITLE_DOWNLOAD_ACTIVITY_DATA");
			downloadPeriodBorder.setTitle("TITLE_DOWNLOADABLE_PERIOD");
			vehicleIdentBorder.setTitle("TITLE_VEHICLE_IDENTIFICATION");
			companyLocksBorder.setTitle("TITLE_COMPANY_LOCKS");
			controlActivityBorder.setTitle("TITLE_CONTROL_ACTIVITY");
			
			vehicleIdentNumberLabel.setText("VEHICLE_IDENT_NUMBER");
			vehicleRegNationLabel.setText("VEHICLE_REG_NATION");
			vehicleRegNumberLabel.setText("VEHICLE_REG_NUMBER");

			minDownloadablePeriodLabel.setText("MIN_DOWNLOADABLE_PERIOD");
			maxDownloadablePeriodLabel.setText("MAX_DOWNLOADABLE_PERIOD");

			downloadingTimeLabel.setText("DOWNLOADING_TIME");
			cardEquipmentTypeLabel.setText("CARD_EQUIPMENT_TYPE");
			cardNumberLabel.setText("CARD_NUMBER");
			companyNameLabel.setText("COMPANY_NAME");
			currentDateTimeLabel.setText("CURRENT_DATE_TIME");
			cardSlotsStatusLabel.setText("CARD_SLOTS_STATUS");
		}
	}

	/**
	 * Each setter passes its own field to the inherited setFieldText.
	 */
	public void setVehicleIdentNumber(String text) {
		setFieldText(vehicleIdentNumberField, text);
	}

	public void setVehicleRegNation(String text) {
		setFieldText(vehicleRegNationField, text);
	}

	public void setVehicleRegNumber(String text) {
		setFieldText(vehicleRegNumberField, text);
	}

	public void setMinDownloadablePeriod(String text) {
		setFieldText(minDownloadablePeriodField, text);
	}

	public void setMaxDownloadablePeriod(String text) {
		setFieldText(maxDownloadablePeriodField, text);
	}

	public void setDownloadingTime(String text) {
		setFieldText(downloadingTimeField, text);
	}

	public void setCardEquipmentType(String text) {
		setFieldText(cardEquipmentTypeField, text);
	}

	public void setCardNumberExtra(String text) {
		setFieldText(cardNumberExtraField, text);
	}

	public void setCompanyName(String text) {
		setFieldText(companyNameField, text);
	}

	public void setCurrentDateTime(String text) {
		setFieldText(currentDateTimeField, text);
	}

	public void setCardSlotsStatus(String text) {
		setFieldText(cardSlotsStatusField, text);
	}

	public void setCardNumber(String text) {
		setFieldText(cardNumberField, text);
	}

	/**
	 * Shows or hides the download-activity section; because GridBagLayout ignores hidden
	 * components, the layout closes the gap.
	 */
	public void setDownloadActivityVisible(boolean enable) {
		downloadActivityPanel.setVisible(enable);
	}

	/**
	 * The placeholder is shown only if companyLocksPanel.isValid() returns false. That method
	 * reports layout validity, not visibility, so the outcome depends on whether the other section
	 * has been laid out since it last changed.
	 */
	public void hideControlActivity() {
		controlActivityPanel.setVisible(false);

		if (!companyLocksPanel.isValid()) {
			placeholderPanel.setVisible(true);
		}
	}

	/**
	 * This mirrors hideControlActivity, with the roles of the two table sections swapped.
	 */
	public void hideCompanyLocks() {
		companyLocksPanel.setVisible(false);

		if (!controlActivityPanel.isValid()) {
			placeholderPanel.setVisible(true);
		}
	}

	/**
	 * Makes a one-row selection, with anchor and lead both at the given index, in whichever result
	 * table is current.
	 */
	public void selectRow3(int rowCount) {
		resultTable.getSelectionModel().setSelectionInterval(rowCount, rowCount);
	}

	/**
	 * Builds one HeaderRenderer for each model column, so every header gets one, then delegates to
	 * buildResultTable.
	 */
	public void configureTable2(ObjectTableModel tableModel, int nTableWidth,
			boolean isSortable, int sortCol, boolean sortOrder,
			TableCellRenderer[] cellRenderers, int[] sizes, int rowHeight) {

		TableCellRenderer[] headerRenderers2 = new TableCellRenderer[tableModel
				.getColumnCount()];

		for (int i = 0; i < headerRenderers2.length; i++)
			headerRenderers2[i] = new HeaderRenderer();

		buildResultTable(tableModel, nTableWidth, isSortable, sortCol,
				sortOrder, cellRenderers, sizes, rowHeight, headerRenderers2);
	}

	/**
	 * Each call discards the previous table and builds a new one. The cellRenderers, sizes and
	 * headerRenderer arrays must not be longer than the model's column count, because getColumn is
	 * called for every index they hold.
	 */
	public void buildResultTable(ObjectTableModel tm, int nWidth,
			boolean isSortable, int sortCol, boolean sortOrder,
			TableCellRenderer[] cellRenderers, int[] sizes, int rowHeight,
			TableCellRenderer[] headerRenderer) {

		// When sortable, the model is wrapped and sorted immediately by sortCol in sortOrder; all
		// the column indices used below then refer to the wrapping model.
		if (isSortable) {
			SortableTableModel sortableModel = new SortableTableModel(tm);
			sortableModel.sortByColumn(sortCol, sortOrder);

			resultTable = new JTable(sortableModel);
		} else
			resultTable = new JTable(tm);

		// Set column renderer
		if (cellRenderers != null && cellRenderers.length > 0) {
			TableColumnModel cm = resultTable.getColumnModel();
			for (int i = 0; i < cellRenderers.length; i++) {
				// A null entry keeps that column's default renderer.
				if (cellRenderers[i] != null) {
					TableColumn col = cm.getColumn(i);
					col.setCellRenderer(cellRenderers[i]);

				}
			}
		}

		// Set column widths
		if (sizes != null) {
			// Only whether a size is zero matters; the actual values are ignored. A zero size
			// hides its column by pinning the max, min, preferred and current widths to 0, with
			// max set first so that a min of 0 stays within bounds.
			int averageSize = 0;
			for (int i = 0; i < sizes.length; i++) {

				TableColumn column = resultTable.getColumnModel().getColumn(i);
				if (sizes[i] == 0) {
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
					column.setWidth(0);

				}

			}

			// Example: with nWidth 600 and sizes {80, 0, 120, 50}, visibleCount is 3, so columns
			// 0, 2 and 3 each get 200 and column 1 stays at 0.
			int visibleCount = 0;
			for (int i = 0; i < sizes.length; i++) {
				if (sizes[i] != 0)
					visibleCount++;
			}
			// If every size is zero, averageSize stays 0 and the loop below changes nothing, which
			// avoids a division by zero.
			if (visibleCount > 0)
				averageSize = nWidth / visibleCount;

			for (int i = 0; i < sizes.length; i++) {

				if (sizes[i] != 0) {
					TableColumn column = resultTable.getColumnModel().getColumn(i);
					column.setPreferredWidth(averageSize);
					// The share is also the minimum width, so under AUTO_RESIZE_ALL_COLUMNS a
					// visible column can grow but never shrink below nWidth / visibleCount.
					column.setMinWidth(averageSize);
				}
			}

		}

		resultTable.repaint();

		// Behaviour
		resultTable.setColumnSelectionAllowed(false);
		resultTable.setDragEnabled(false);
		resultTable.setRowSelectionAllowed(true);
		resultTable.setRowHeight(rowHeight);
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Set header renderers
		if (headerRenderer != null && headerRenderer.length > 0) {
			TableColumnModel cm = resultTable.getColumnModel();
			for (int i = 0; i < headerRenderer.length; i++) {
				if (headerRenderer[i] != null) {
					cm.getColumn(i).setHeaderRenderer(headerRenderer[i]);
					// Header text comes from getHeader on the original model tm, not from the
					// sorting wrapper.
					cm.getColumn(i).setHeaderValue(tm.getHeader(i));

				}
			}
		}

		// Set header coloring
		resultTable.getTableHeader().setReorderingAllowed(false);
		resultTable.getTableHeader().setBackground(ColorScheme.tableHeaderBackground);
		resultTable.getTableHeader().setOpaque(false);
	

		// Set transparent table
		resultScrollPane.getViewport().setOpaque(false);
		resultScrollPane.setOpaque(false);
		resultTable.setOpaque(false);

		// Set ScrollPane
		resultScrollPane.getViewport().add(resultTable);
		// The scrollable viewport size is set to the table's full preferred size, so the scroll
		// pane asks for room for every column and row.
		resultTable.setPreferredScrollableViewportSize(resultTable
				.getPreferredSize());
	}
}

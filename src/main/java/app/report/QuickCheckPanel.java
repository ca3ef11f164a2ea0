/*
 * Shows the QuickCheck downloads of a selected container one at a time, each with the results of
 * its breach checks. handleEvent collects every download of type QUICKCKECK, and loadEquipment
 * parses the file, runs the checks with date limits and rebuilds the layout from the navigation,
 * checking and footer panels. Back and forward move currentIndex through quickCheckEquipment and
 * reload the chosen download. Toolbar commands print the check report, print procedure texts built
 * by getProcedureText, open a cached signature viewer in a dialog, or fill a PrintData dialog
 * whose result is saved in dataStore.
 */
package app.report;

import calibration2.CustomerData;

import app.autocomplete.BaseReportPanel;

import app.offline.OnlineReport;

import valrotix.download.DownloadSet;

import app.ui.BreachOverviewPanel;
import app.ui.DownloadProgressPanel;


import app.search.SearchEvent;

import app.viewer.BaseViewer;
import app.viewer.WorkshopPanel;
import app.viewer.WorkshopSignatureCheck;

import app.report3.ReportDocument;
import app.report3.ReportPrinter;

import app.prideria.AppConfig;
import app.prideria.ColorScheme;
import app.prideria.TachoDescriptions;

import translation.WorkshopReportBundle;

import valnovia.ValnoViaManager;

import app.settings.Configuration;
import app.settings.ComponentId;

import download.DownloadFactory;

import downloadapi.Download;

import container.ContainerRecord;

import calibration5.CalibrationRecord;

import app.tacho.TachoFile;

import app.vu.VuOverviewBlock;

import view.DescriptorView;

import app.valrotix.model.TachoOverviewBlock;
import app.valrotix.model.WorkshopCardRecord;

import app.printdata.PrintData;
import app.printdata.PrintDataDialog;

import app.card.CardNumberFormatter;

import app.breachcheck.BreachChecking;
import app.breachcheck.BreachCheckingFactory;

import app.breach.BreachItem;

import valrotix.download.DownloadInfo;
import valrotix.download.FileType;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * handleAction receives the toolbar commands, while actionPerformed receives the navigation
 * commands and PRINT_ACTIONS.
 */
public class QuickCheckPanel extends BaseReportPanel implements ActionListener {

	private static final long serialVersionUID = 8962074903056841464L;
	/**
	 * Shared by the toolbar (refresh, handleAction) and actionPerformed, so either source prints
	 * the action list.
	 */
	public static final String PRINT_ACTIONS_COMMAND = "PRINT_ACTIONS";

	/**
	 * Container from the last search event; the navigation methods do nothing while it is null.
	 */
	private ContainerRecord selection;
	/**
	 * Replaced on every loadEquipment call; its getBreachChecking feeds printing, the report and
	 * the signature dialog.
	 */
	private BreachOverviewPanel checkingPanel;
	private DownloadProgressPanel navigationPanel;
	private JPanel footerPanel;
	private Locale locale = AppConfig.getInstance().getLocale();
	/**
	 * Download now on screen; setWorkshopData reloads it and showSignatureDialog reads its first
	 * path.
	 */
	private DownloadSet currentEquipment = null;
	/**
	 * Raw list of DownloadSet objects in container order; currentIndex is a 0-based index into it.
	 */
	private ArrayList quickCheckEquipment = new ArrayList();
	private ValrotixSettings checkPeriodData;
	/**
	 * Maps a file name to its signature-check viewer; entries are only added, so a viewer lasts as
	 * long as this panel.
	 */
	private Hashtable dataProviders = new Hashtable();
	private QuickCheckTable dataStore;
	private int currentIndex = 0;
	/**
	 * When set, generateReport takes card number and holder from it and may ask for the owner;
	 * when null, they come from the tachograph's activity records.
	 */
	private CalibrationRecord workshopData = null;

	/**
	 * The first checkingPanel is built without breach data; loadEquipment replaces it.
	 */
	public QuickCheckPanel( app.workshop3.WorkshopPanel parent ){
		super( parent );
		translation = WorkshopReportBundle.withoutPrefix();
		keyManager = ValnoViaManager.getInstance();
		dataStore = QuickCheckTable.getInstance();
		checkingPanel = new BreachOverviewPanel( this, translation );
		navigationPanel = new DownloadProgressPanel( this, translation );
		footerPanel = ColorScheme.createPanel();
	}
	/**
	 * Panel-Inhalt Löschen und Standard-Hinweistext für das Navigieren des Anwednders
	 * im Programm anzeigen
	 */
	@Override
	public void showPlaceholder(){
		Insets insets = new Insets(0, 0, 0, 0);
		JPanel panel = ColorScheme.createPanel();
		String labelText = "";

		if( isQuickCheckEnabled() ){
			labelText = "<html><center><b>" + translation.translate("WORKSHOP.CALIBRATION.INFO_TEXT_CHOOSE_QUICKCHECK") + "</b></html>";
		} else {
			labelText = "<html><center><b>" + translation.translate("WORKSHOP.CALIBRATION.INFO_TEXT_INSERT_CARD") + "</b></html>";
		}
		// Info-Text zentriert ausrichten
		JLabel lable = new JLabel( labelText );
		lable.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		panel.add( lable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		// Drops the navigation, checking and footer panels so only the hint text remains.
		this.removeAll();
		this.add(panel,     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		this.validate();
		this.repaint();
		// No download is shown, so the index restarts and both navigation buttons are disabled.
		currentIndex = 0;
		navigationPanel.setBackEnabled( false );
		navigationPanel.setForwardEnabled( false );
	}
	/**
	 * Befehle aus dem Funktionspanel ausführen
	 */
	@Override
	public void handleAction(ActionEvent event) {
		// Unknown commands are ignored.
		String cmd = event.getActionCommand();
		if(cmd.equals("QUICKCHECK_WIZARD")){
			this.generateReport();
		} else if(cmd.equals("PRINT")){
			printQuickCheck();
		} else if(cmd.equals(PRINT_ACTIONS_COMMAND)) {
			printActions();
		} else if(cmd.equals("SIGNATURE_CHECKING")) {
			// Passing true shows the dialog even when the cached viewer reports the signature as
			// valid.
			this.showSignatureDialog(this.checkingPanel.getBreachChecking(), true);
		}
	}
	/**
	 * QuickCheck-Geräte aus dem ausgewählten Container laden
	 */
	@Override
	public void handleEvent(SearchEvent event) {
		if(this.isQuickCheckEnabled()) {
			// Previous results are cleared before the new container is scanned.
			currentEquipment = null;
			this.quickCheckEquipment.clear();

			this.selection = event.getContainer();
			ArrayList equipment = selection.getEquipments();
			// Each QuickCheck download is loaded as soon as it is found, so every matching file is
			// parsed and checked once during this loop.
			for( int i = 0; i < equipment.size(); i++ ){
				DownloadSet tempEquipment = (DownloadSet) equipment.get(i);
				DownloadInfo info = tempEquipment.getInfo();
				FileType type = info.getFileType();
				if( type == FileType.QUICKCKECK ){
					currentEquipment = tempEquipment;
					this.quickCheckEquipment.add( currentEquipment );
					loadEquipment(currentEquipment);
				}
			}

			if( this.quickCheckEquipment.size() > 0 ){
				currentIndex = 0;
				// The panel returns to the first QuickCheck download and loads it again, since the
				// loop left the last one loaded in checkingPanel.
				currentEquipment = (DownloadSet) this.quickCheckEquipment.get( currentIndex );
				loadEquipment(currentEquipment);
				if( this.quickCheckEquipment.size() >= 1 ){
					updateNavigationButtons();
				}
				// Progress is 1-based, e.g. index 0 of three downloads shows as 1 of 3.
				navigationPanel.updateProgress(currentIndex + 1,
						this.quickCheckEquipment.size(), currentEquipment.getInfo().getTimestamp());

				Insets insets = new Insets(10,10,10,10);
				// Row 0 holds the navigation bar with horizontal fill only, row 1 the checking
				// panel that takes all extra height (weighty 1.0), row 2 the footer.
				removeAll();
				add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 6), 0, 0));
				add(checkingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
				add(footerPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
				validate();
				repaint();
			} else {
				this.showPlaceholder();
			}
		} else {
			this.showPlaceholder();
		}
	}
	/**
	 * Registrator für alle Aktionbefehle
	 */
	@Override
	public void refresh() {
		// All four buttons are first enabled and hidden, so a container without QuickCheck
		// downloads leaves them hidden.
		this.parent.getToolBar().setButtonEnabled("QUICKCHECK_WIZARD", true);
		this.parent.getToolBar().setButtonEnabled("PRINT", true);
		this.parent.getToolBar().setButtonEnabled(PRINT_ACTIONS_COMMAND, true);
		this.parent.getToolBar().setButtonEnabled("SIGNATURE_CHECKING", true);
		this.parent.getToolBar().setButtonVisible("QUICKCHECK_WIZARD", false);
		this.parent.getToolBar().setButtonVisible("PRINT", false);
		this.parent.getToolBar().setButtonVisible(PRINT_ACTIONS_COMMAND, false);
		this.parent.getToolBar().setButtonVisible("SIGNATURE_CHECKING", false);
		if( this.isQuickCheckEnabled() && this.quickCheckEquipment.size() > 0 ){
			this.parent.getToolBar().setButtonVisible("QUICKCHECK_WIZARD", true);
			this.parent.getToolBar().setButtonVisible("PRINT", true);
			this.parent.getToolBar().setButtonVisible(PRINT_ACTIONS_COMMAND, true);
			this.parent.getToolBar().setButtonVisible("SIGNATURE_CHECKING", true);
		}
	}
	/**
	 * Aktionen ausführen
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Navigation commands come from the navigation panel; other commands are ignored.
		String cmd = e.getActionCommand();
		if( cmd.equals(PRINT_ACTIONS_COMMAND)){
			printActions();
		} else if( cmd.equals("NAVIGATION_BACK")){
			showPreviousEquipment();
		} else if( cmd.equals("NAVIGATION_FORWARD")){
			showNextEquipment();
		}

	}
	/**
	 * Zu speichernde Daten des Workshops setzen
	 * @param workshopData
	 */
	public void setWorkshopData( CalibrationRecord workshopData ){
		// Stores the record and reruns loadEquipment for the download on screen, or shows the hint
		// text when none is loaded.
		this.workshopData = workshopData;
		if( isQuickCheckEnabled() && currentEquipment != null ){
			loadEquipment( currentEquipment );
		} else {
			showPlaceholder();
		}
	}
	/**
	 * Zu speichernde Daten des Workshops löschen
	 */
	public void clearWorkshopData(){
		// Nothing is reloaded; the next report falls back to the tachograph's card records.
		this.workshopData = null;
	}
	/**
	 * Liefert die Textanweisungen für Ereignisse und Fehler die im QuickCheck Bericht enthalten sind
	 */
	public String getProcedureText( BreachItem item, int manufacturerCode ){
		// Loads an HTML procedure resource for the breach and replaces each key between '$' signs
		// with its translation under the WORKSHOP.CALIBRATION. prefix.
		String workingProcedureURL = "";
		StringBuffer sb = new StringBuffer();
		try{
			String breachId = null;
			// An id above 0 becomes two uppercase hex digits, e.g. id 9 gives "09" and id 49 gives
			// "31"; otherwise the breach code is used.
			if (item.getId()>0) breachId = String.format("%1$02X", item.getId());
			else breachId = item.getCode();
			if (breachId != null) {
				// Code 161 uses procedures/<id>.html; code 16 uses the same name except for ids
				// 08, 09 and 31, which take the file with the extra suffix; any other code leaves
				// the URL empty.
				if (manufacturerCode == 161) {
					workingProcedureURL = "/de/vdo/workshopreport/modules/workshop/quickcheck/procedures/" +
							breachId + ".html";
				} else if (manufacturerCode == 16) {
					if ( ! (breachId.equals("08") || breachId.equals("09") || breachId.equals("31")) ) {
						workingProcedureURL = "/de/vdo/workshopreport/modules/workshop/quickcheck/procedures/" + breachId +
								".html";
					} else {
						workingProcedureURL = "/de/vdo/workshopreport/modules/workshop/quickcheck/procedures/" + breachId +
								"ACTIA" + ".html";
					}
				}
				InputStreamReader isr = new InputStreamReader(new BufferedInputStream(
						BreachOverviewPanel.class.getResourceAsStream(workingProcedureURL)));
				// Reads in chunks of up to 1024 chars and stops as soon as a read returns fewer
				// than 1024.
				char cbuf[] = new char[1024];
				int offset = 0, length = 1024;
				do {
					length = isr.read(cbuf, offset, length);
					if (length > 0) {
						sb.append(cbuf, 0, length);
					}
				} while (length == 1024);
				// Extrahiere die Textkeys (zwischen den '$') aus dem String
				StringTokenizer st = new StringTokenizer(sb.toString(), "$");
				// StringTokenizer drops empty tokens, so whether the text begins with '$' decides
				// if the first token is a key; keys and text then alternate. Example: "$A$ b $C$"
				// gives tokens A, " b ", C, so A and C are translated and " b " is kept as is.
				boolean state = (sb.toString().charAt(0) == '$');
				sb = new StringBuffer();
				while (st.countTokens() > 0) {
					String token = st.nextToken();
					if (state) {
						sb.append( translation.translate("WORKSHOP.CALIBRATION." + token));
					} else {
						sb.append(token);
					}
					state = !state;
				}
			}
		} catch( IOException e ){
			// A read failure returns an empty text instead of the part already read.
			sb = new StringBuffer("");
		}

		return sb.toString();
	}
	/**
	 * Erzeugt ein Textfeld für Anweisungen die auf dem Tacho ausgeführt werden sollen
	 * @param item Im Fehlerbericht enthaltene Anweisung
	 * @param manufacturerCode enthält die Marke des Tachographen
	 * @return
	 */
	public JComponent createProcedurePane( BreachItem item, int manufacturerCode ){
		// Read-only HTML pane holding the procedure text for one breach.
		JEditorPane area = new JEditorPane();
		area.setContentType("text/html");
		area.setText(this.getProcedureText(item, manufacturerCode));
		area.setEditable(false);
		return area;
	}
	/**
	 * Liefert die Menge an Aktionen die auf Basis der gefundenen Ereignisse und Fehler
	 * im QuickCheck enthalten sind
	 * @param colEventsFaults Enthält die Ereignisse und Fehler
	 * @param manufacturerCode enthält die Marke des Tachographen
	 * @return
	 */
	public ArrayList buildActionList(Collection colEventsFaults, int manufacturerCode){
		ArrayList actionList = new ArrayList();
		// Records which procedure names were already added; only its keys are checked.
		Hashtable breaches = new Hashtable();

		Iterator it = colEventsFaults.iterator();
		BreachItem breachItem = null;
		while( it.hasNext() ) {
			breachItem = (BreachItem) it.next();
			// Items are de-duplicated by the procedure page they name (the id as hex, or the code
			// when the id is 0), so each page is added once, in iteration order.
			String brCode = breachItem.getId()>0 ? String.format("%1$02X", breachItem.getId()) : breachItem.getCode();
			if( ! breaches.containsKey(brCode)){
				breaches.put(brCode, breachItem);
				// Each entry is the procedure text itself, e.g. ids 9, 9 and 0 with code "X" give
				// two texts: for "09" and for "X".
				actionList.add( this.getProcedureText(breachItem, manufacturerCode) );
			}
		}
		return actionList;
	}
	/**
	 * Liefert die Menge an Aktionen die auf Basis der gefundenen Ereignisse und Fehler
	 * im QuickCheck enthalten sind bzw. aus Fehler Codes
	 * @param breachList Enthält die Fehler Codes
	 * @param manufacturerCode enthält die Marke des Tachographen
	 * @return
	 */
	public ArrayList buildActionListFromCodes(ArrayList breachList, int manufacturerCode){
		// Unlike buildActionList there is no de-duplication, so a repeated code yields its text
		// again; every element must be a String.
		ArrayList actionList = new ArrayList();
		for ( int i = 0; i < breachList.size(); i++ ) {
			String brCode = (String)breachList.get(i);
			// Id 0, so the procedure text is looked up by the code.
			BreachItem item = new BreachItem( 0, 0L, brCode, null, 0 );
			actionList.add( this.getProcedureText(item, manufacturerCode) );

		}
		return actionList;
	}

	/**
	 * Drucke QuickCheckReport
	 */
	protected void printQuickCheck()
	{
		// Prints the checks of the download on screen into the parent frame.
		BreachChecking breachCheckingIf = checkingPanel.getBreachChecking();
		BreachPrintDataSource quickCheckprintDataModel = new BreachPrintDataSource(this.translation, breachCheckingIf);
		ReportPrinter.printToFrame(quickCheckprintDataModel, translation, parent.getFrame());
	}
	/**
	 * Drucke Liste von Aktionen die auf Basis der gefundenen Ereignisse und Fehler
	 * im QuickCheck enthalten sind bzw. durchzuführen sind
	 */
	protected void printActions(){

		// The manufacturer code from the technical data selects which procedure files are read.
		Download deviceMaster = checkingPanel.getBreachChecking().getMassMemory();
		TachoOverviewBlock technicalDataBlock = deviceMaster.getTechnicalData();
		int manufacturerCode = technicalDataBlock.getVuManufacturerCode();
		this.checkPeriodData = new ValrotixSettings();

		Collection colEventsFaults = checkingPanel.getBreachChecking().getAllBreaches();
		ArrayList actionList = this.buildActionList(colEventsFaults, manufacturerCode);
		PrintActionListReport quickcheckPrintActionListDataModel = new PrintActionListReport(actionList);
		ReportPrinter.printToFrame(quickcheckPrintActionListDataModel, translation, parent.getFrame());
	}
	/**
	 * Anzeigen des Dialogs im Runtime
	 * @param breachCheckingIf Enthält die Signature Check Informationeb
	 * @param displayRequested Bool für forcierte Anzeige
	 */
	private void showSignatureDialog( BreachChecking breachCheckingIf, boolean displayRequested ){
		// Viewers are cached by the string of the download's first path, so each file gets its
		// signature check built once.
		Path[] fileNames = currentEquipment.getPaths();
		String fileName = fileNames[0].toString();
		BaseViewer dataProvider;
		if( dataProviders.get(fileName) != null ){
			dataProvider = (BaseViewer) dataProviders.get(fileName);
		} else
		{
			WorkshopPanel dataPanel = new WorkshopPanel(false);
			// The third argument is true when the mass memory reports no last error.
			dataProvider = new WorkshopSignatureCheck( breachCheckingIf.getMassMemory(), dataPanel, breachCheckingIf.getMassMemory().getLastError() == null );
			dataProviders.put( fileName, dataProvider );
		}


		// Shown when the viewer is invalid or when the caller forces it.
		if( dataProvider.isInvalid() || displayRequested ) {

			// Final copies, because the anonymous dialog below reads them in its factory methods.
			final JPanel contentPanel = dataProvider.getPanel();

			final String iconUrl = dataProvider.getStateIcon();
			final String title = translation.translate("WORKSHOP.CALIBRATION.TISCOMPACT_II_SIGNATURE_CHECK_TITLE");
			final String message = translation.translate("WORKSHOP.CALIBRATION.TISCOMPACT_II_SIGNATURE_CHECK_MSG");

			// JIDE's StandardDialog builds its banner, content and button areas from these three
			// factory methods when it is packed.
			final StandardDialog standardDialog = new StandardDialog() {

				private static final long serialVersionUID = 9133128052838985743L;

				/**
		 		* {@inheritDoc}
		 		*/
		 		@Override
				public JComponent createBannerPanel() {

		 			BannerPanel bannerPanel = null;

		 			bannerPanel = new BannerPanel(title, message, JideIconsFactory.getImageIcon(iconUrl));

		 			bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		 			return bannerPanel;
		 		}

		 		@Override
				public ButtonPanel createButtonPanel() {

		 			ButtonPanel buttonPanel = new ButtonPanel();

		 			JButton buttonOK = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
		 			buttonOK.setAction(new AbstractAction("OK") {
						private static final long serialVersionUID = 1L;
		 				@Override
						public void actionPerformed( ActionEvent e){
		 					// OK records OK_OPTION and hides the dialog.
		 					setDialogResult(JideOptionPane.OK_OPTION);
		 					setVisible(false);
		 				}
		 			});

		 			final JDialog owner = this;
		 			JButton buttonPrint = new JButton( translation.translate("WORKSHOP.CALIBRATION.TISCOMPACT_II_PRINT") );
		 			buttonPrint.requestFocusInWindow();
		 			buttonPrint.setAction(new AbstractAction( translation.translate("WORKSHOP.CALIBRATION.TISCOMPACT_II_PRINT") ){
						private static final long serialVersionUID = 2L;

						@Override
						public void actionPerformed(ActionEvent e) {
							// Printing happens only when the viewer also implements
							// ReportDocument; otherwise the button does nothing.
							if( dataProvider != null && dataProvider instanceof ReportDocument ){
								ReportDocument document = (ReportDocument) dataProvider;
								ReportPrinter.printToDialog(document, translation, owner);
							}
						}
		 			});

		 			buttonPanel.addButton(buttonOK, "AFFIRMATIVE");
		 			buttonPanel.addButton(buttonPrint, "ALTERNATIVE");

		 			buttonPanel.setSizeConstraint(1);
		 			buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));
		 			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		 			// Print is the default button and default action, so Enter prints.
		 			this.getRootPane().setDefaultButton(buttonPrint);
		 			this.setDefaultAction(buttonPrint.getAction());

		 			return buttonPanel;
		 		}

		 		@Override
				public JComponent createContentPanel() {
		 			// The fixed preferred size of 550x440 decides the dialog size when it is
		 			// packed.
		 			contentPanel.setPreferredSize(new Dimension(550, 440));

		 			return contentPanel;
		 		}

		 	};
			standardDialog.pack();
			standardDialog.setLocationRelativeTo(contentPanel);
			standardDialog.setVisible(true);
		}
	}
	/**
	 * Lade die ausgewählte Equipment in den QuickCheck Viewer
	 * @param equipment
	 */
	private void loadEquipment( DownloadSet equipment ){
		try {
			Path[] paths = equipment.getPaths();
			// The absolute file name is both the file to parse and the key checked in
			// dataProviders below.
			String fileName = paths[0].toAbsolutePath().toFile().toString();
			Download deviceMaster = DownloadFactory.fromFile(fileName);
			// The download is reset and then run before any of its data is read.
			deviceMaster.reset();
			deviceMaster.run();
			this.checkPeriodData = new ValrotixSettings();
			// The regulation limit uses the Reg period settings with regulation true, so period
			// type 1 means the latest calibration.
			long limitationReg = computeLimitation(deviceMaster, equipment.getInfo().getTimestamp(),
					checkPeriodData.getEventTypeFaultsRegPeriod(), checkPeriodData.getEventsFaultsRegPeriod(), true);
			// This limit uses the Vdo period settings with regulation false, so period type 1
			// still subtracts the period.
			long limitationVDO = computeLimitation(deviceMaster, equipment.getInfo().getTimestamp(),
					checkPeriodData.getEventTypeFaultsVdoPeriod(), checkPeriodData.getEventsFaultsVdoPeriod(), false);
			// The third limit is always the latest calibration, whatever the settings.
			long limitationVDOacceleration = getOldestCalibrationDate( deviceMaster );
			BreachChecking breachCheckingIf = BreachCheckingFactory.create(locale, deviceMaster,
					translation, checkPeriodData);
			breachCheckingIf.runChecks();
			// The limits are set only after runChecks(), so the check is computed first and the
			// filter dates are applied afterwards.
			breachCheckingIf.setLimits( limitationReg, limitationVDO, limitationVDOacceleration );

			// Later printing, report and signature calls all read this new panel.
			checkingPanel = new BreachOverviewPanel( this, translation, breachCheckingIf );

			Insets insets = new Insets(10,10,10,10);
			removeAll();
			add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 6), 0, 0));
			add(checkingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			add(footerPanel,        new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
					,		GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			validate();
			repaint();

			if( dataProviders.get( fileName ) == null ){
				// The signature dialog appears unforced, and only when no viewer is cached under
				// this file name.
				this.showSignatureDialog(checkingPanel.getBreachChecking(), false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and an empty checking panel is shown, so the navigation bar
			// stays usable.
			checkingPanel = new BreachOverviewPanel( this, translation );
			Insets insets = new Insets(10,10,10,10);
			removeAll();
			add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 6), 0, 0));
			add(checkingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			add(footerPanel,        new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
					,		GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			validate();
			repaint();
		}
	}
	/**
	 * Liefert letztes Datum wann der Tacho Kalibriert wurde
	 * @param deviceMaster Enthält das Tacho File
	 * @return Letztes Datum an wann geeicht
	 */
	private long getOldestCalibrationDate( Download deviceMaster ){
		// Returns the greatest calibration value found, or 0 when no technical data is loaded or
		// there are no records.
		long limitation = 0;
		if( deviceMaster.isTechnicalDataLoaded() ){
			TachoOverviewBlock technicalDataBlock = deviceMaster.getTechnicalData();
			WorkshopCardRecord[] calibrationRecords = technicalDataBlock.getCalibrationRecords();
			long oldCalibDate = 0;
			for( int i = 0; i < calibrationRecords.length; i++ ){
				// Each value is divided by 1000, and results equal to 0xFFFFFFFF are skipped.
				// Example: 1500000000000 and 1600000000000 give 1600000000.
				oldCalibDate = calibrationRecords[i].getNewTimeValue() / 1000;
				if(oldCalibDate != 0xFFFFFFFFL && oldCalibDate > limitation){
					limitation = oldCalibDate;
				}
			}
		} else {
			limitation = 0;
		}
		return limitation;
	}
	/**
	 * Berechnung des Timestamp (Zeitstempel) ab wann in der Tacho Vergangenheit nach Fehlern
	 * gesucht werden soll
	 * @param deviceMaster Enthält das Tacho File
	 * @param inspectionTime Enthält das Datum wann die Kontrolle durchgeführt wurde
	 * @param checkPeriodTypeEventsFaults
	 * @param checkPeriodEventsFaults
	 * @return Das Datum in Sekunden
	 */
	private long computeLimitation( Download deviceMaster, long inspectionTime,
			long checkPeriodTypeEventsFaults, long checkPeriodEventsFaults, boolean regulation ){
		// Type 0 means no limit (0); type 1 with regulation uses the latest calibration; every
		// other case is inspectionTime minus the period, e.g. 1000000 minus 86400 gives 913600.
		long limitation = 0L;
		if( checkPeriodTypeEventsFaults == 0 ){
			limitation = 0L;
		} else if( checkPeriodTypeEventsFaults == 1
				&& regulation ){
			limitation = getOldestCalibrationDate( deviceMaster );
		} else if( checkPeriodTypeEventsFaults == 1
				&& !regulation ){
			limitation = inspectionTime - checkPeriodEventsFaults;
		} else {
			limitation = inspectionTime - checkPeriodEventsFaults;
		}
		// A period longer than the inspection time would give a negative value; it becomes 0.
		limitation = limitation < 0 ? 0L : limitation;
		return limitation;
	}
	/**
	 * Generierung des QuickCheck Reports
	 */
	private void generateReport(){
		try{
			String cardNumber = "";
			String cardHolder = "";
			ValnoViaManager wsk = ValnoViaManager.getInstance();
			Configuration configIF = wsk.getStore(ComponentId.WORKSHOPREPORT);

			BreachChecking breachCheckingIf = this.checkingPanel.getBreachChecking();
			// The VIN is the key under which the accepted report is saved.
			String vin = breachCheckingIf.getMassMemory().getOverview().getVin();
			Download deviceMaster = breachCheckingIf.getMassMemory();
			TachoFile overviewBlock = deviceMaster.getOverview();
			TachoOverviewBlock technicalDataBlock = deviceMaster.getTechnicalData();
			int manufacturerCode = technicalDataBlock.getVuManufacturerCode();
			DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			PrintData dataModel = new PrintData();
			dataModel.setDate( df.format( new Date( System.currentTimeMillis() )) );
			// The overview time is in seconds, so it is scaled to milliseconds; formatDate leaves
			// the all-ones value blank.
			dataModel.setDateTime( formatDate(overviewBlock.getCurrentDateTime() * 1000L) );
			dataModel.setNation( TachoDescriptions.getNationCode( overviewBlock.getNationCode() ) );
			dataModel.setVrn( overviewBlock.getVrn() );
			dataModel.setVin( overviewBlock.getVin() );
			dataModel.setManufacturerCode(  manufacturerCode );

			if( workshopData != null ){
				cardNumber = CardNumberFormatter.formatCardNumber( workshopData.getCardIdentifier() );
				cardHolder = workshopData.getHolderFirstName() + ", " + workshopData.getHolderSurName();
			} else {
				// Kartennummer und Inhaber aus den Karteneinträgen des Tachos auslesen
				try {
					if( deviceMaster.hasActivities() ){
						long time = deviceMaster.getOverview().getMaxDownloadablePeriod();
						// Cuts the time down to the start of its day in seconds, e.g. 1000000
						// becomes 950400.
						time = time - time % 86400L;
						VuOverviewBlock activitiesBlock = deviceMaster.getActivityFrom( time );


						int noOfRecords = activitiesBlock.getCardIwRecordCount();
						// Walks the card records from last to first and takes the first with card
						// type 0x02, so the latest such record in list order wins.
						for( int i = noOfRecords; i > 0; i-- ){
							DescriptorView cardIWDataRecord = activitiesBlock.getCardIwRecord(i - 1);
							if( cardIWDataRecord.getCardType() == 0x02 ){
								cardHolder = cardIWDataRecord.getLastName() + ", " + cardIWDataRecord.getFirstName();
								cardNumber = CardNumberFormatter.formatCardNumber( cardIWDataRecord.getCardNumber() );
								break;
							}
						}
					}
				} catch ( Exception e1 ){
					// A failure here leaves card number and holder empty while the report goes on.
					e1.printStackTrace();
				}
			}

			// Every setting falls back to "" when missing.
			String plombe = configIF.getStringOrDefault("workshop.calibration.sealnumber", "");
			dataModel.setSealNumber(plombe);

			String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "")
						+ " "
						+ configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
			dataModel.setWorkshopName(name);

			String address = "";
			// The address is built as "address, country-zip city".
			address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "") + ", ";
			address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "") + "-";
			address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " ";
			address += configIF.getStringOrDefault("workshop.calibration.workshopCity", "");
			dataModel.setWorkshopAddress(address);

			dataModel.setCardNumber(cardNumber);
			dataModel.setCardHolder(cardHolder);
			dataModel.setBreachChecking(breachCheckingIf);

			// Feld "Owner" aus dem Online-Report befüllen
			OnlineReport onlineReport = OnlineReport.getInstance();
			// The owner is filled in only when the app is online, workshop data is present, and
			// the request with the card id and VIN succeeds.
			if(onlineReport.isOnline() && workshopData != null && onlineReport.requestOwner(workshopData.getCardIdentifier(), dataModel.getVin())) {
				CustomerData ownerData = onlineReport.getOwner();
				String owner = "";
				owner += ownerData.getCompany() + ", ";
				owner += ownerData.getAddress() + ", ";
				owner += ownerData.getCountry() + "-";
				owner += ownerData.getZip() + " ";
				owner += ownerData.getCity() + " ";
				dataModel.setOwner(owner);

			}

			// Only a non-null dialog result is saved in dataStore under VIN and card id and passed
			// to the parent.
			PrintData data = PrintDataDialog.show(parent, dataModel);
			if( data != null ){
				dataStore.saveRecord( vin, parent.getCardId(), data.toString() );
				parent.addQuickCheck(data);
			}
		} catch( Exception e1 ){
			// Any failure is printed and nothing is saved.
			e1.printStackTrace();
		}

	}
	/**
	 * Buttons waehend Navigation updaten
	 */
	private void updateNavigationButtons(){
		// Example with three downloads: index 0 enables forward only, index 1 both, index 2 back
		// only; a single download disables both.
		if(quickCheckEquipment.size() == 1){
			this.navigationPanel.setBackEnabled(false);
			this.navigationPanel.setForwardEnabled(false);
		}else if ( this.currentIndex == 0) {
			this.navigationPanel.setBackEnabled(false);
			this.navigationPanel.setForwardEnabled(true);
		} else if( this.currentIndex == quickCheckEquipment.size() - 1 ){
			this.navigationPanel.setBackEnabled(true);
			this.navigationPanel.setForwardEnabled(false);
		} else {
			this.navigationPanel.setBackEnabled(true);
			this.navigationPanel.setForwardEnabled(true);
		}
	}
	/**
	 * vorherigen Tacho in der Liste anwählen
	 */
	private void showPreviousEquipment(){
		if( selection != null ){
			// The index is not range-checked here; updateNavigationButtons disables Back at index
			// 0.
			this.currentIndex--;
			currentEquipment = (DownloadSet) this.quickCheckEquipment.get( this.currentIndex );
			updateNavigationButtons();
			// Progress and buttons are updated before the slower file load.
			navigationPanel.updateProgress(this.currentIndex + 1,
					this.quickCheckEquipment.size(), currentEquipment.getInfo().getTimestamp());
			loadEquipment(currentEquipment);
		}

	}
	/**
	 * Nächsten Tacho in der Liste anwählen
	 */
	private void showNextEquipment(){
		if( selection != null ){
			// Forward is disabled at the last index, which keeps this within the list.
			this.currentIndex++;
			currentEquipment = (DownloadSet) this.quickCheckEquipment.get( this.currentIndex );
			updateNavigationButtons();
			navigationPanel.updateProgress(this.currentIndex + 1,
					this.quickCheckEquipment.size(), currentEquipment.getInfo().getTimestamp());
			loadEquipment(currentEquipment);
		}
	}
	/**
	 * Datum formatieren
	 * @param timeInMillis
	 * @return
	 */
	private String formatDate(long timeInMillis) {
		// Formats a medium date in the default locale; the all-ones seconds value times 1000 gives
		// an empty string.
		String retVal = "";
		DateFormat dfMedium = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		if(timeInMillis != 0xFFFFFFFFL * 1000L){
			retVal = dfMedium.format(new Date(timeInMillis));
		}
		return retVal;
	}

	private boolean isQuickCheckEnabled() {
		// Returns a constant, so every check of it takes the enabled branch.
		return true;
	}

}

/*
 * Builds the workshop module: a toolbar of function buttons above a tabbed pane of report,
 * calibration, mass-memory and quick-check tabs, with the search panel from createSettings beside
 * them. createSettings must run before createReport, because updateVisibility, called from
 * createReport and from every card, search and tab event, reads wizardPanel. Card, search, license
 * and connection callbacks update cardInserted, cardId and dbStatus, then refresh the tabs and
 * reload calibrations, download certificates and quick checks from their singleton stores into the
 * report tab. Button presses go through dispatchAction, which handles options, statistics and the
 * online link itself and passes any other command to the tab whose title matches the selected one.
 */
package app.workshop3;

import app.autocomplete.AutoCompleteCache;
import app.activity2.ActivityPanel;
import app.activity2.EquipmentFilterPanel;
import app.activity2.ToolBar;
import app.calibration4.CalibrationCache;
import app.calibration4.CalibrationWizard;
import app.card.CardNumberFormatter;
import app.database.DbType;
import app.module.AbstractModule;
import app.offline.OnlineReport;
import app.offline.OnlineReportListener;
import app.option.OptionDialog;
import app.report.QuickCheckPanel;
import app.report.QuickCheckTable;
import app.report2.WorkshopReportsPanel;
import app.report3.ReportDocument;
import app.report3.ReportPrinter;
import app.search.SearchEvent;
import app.search.SearchListener;
import app.search.SearchPanel;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.prideria.ColorScheme;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.MainFrame;
import app.ui3.SymbolIcons;
import app.user.CardDownloadListener;
import app.user.CardUserManager;
import app.viewer2.ViewerFacade;
import app.workshop.download.CalibrationDownloadPanel;
import app.workshop.download.DownloadCertTable;
import downloadcert.DownloadCert;
import event.EventBus;
import app.printdata.PrintData;
import calibration2.CalibrationState;
import filter.ReportTypeFilter;
import license.LicenseCard;
import license.ModuleEvent;
import license.ModuleListener;
import sync.storage.ConnectionStatus;
import sync.storage.EquipmentManager;
import sync.storage.StatusListener;
import sync.storage.StatusPoller;
import calibration.CalibrationRecord;
import valrotix.download.DownloadInfo;
import valrotix.download.DriverCardInfo;
import identification.CardIdentification;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modul fuer die Werkstatt
 */
public class WorkshopPanel
    extends AbstractModule
    implements ActionListener, OnlineReportListener, ChangeListener,
    CardDownloadListener, SearchListener, ModuleListener, StatusListener {
  /** Funktionen */
  public static final String KEY_INSPECTION_WIZARD = "INSPECTION_WIZARD";
  /**
   * Each key is used as a toolbar button id in registerFunctions and stateChanged, and
   * dispatchAction matches incoming action commands against these same strings.
   */
  public static final String KEY_DOWNLOAD_WIZARD = "DOWNLOAD_WIZARD";
  public static final String KEY_NONE_DOWNLOAD_WIZARD = "NONE_DOWNLOAD_WIZARD";
  public static final String KEY_QUICKCHECK_WIZARD = "QUICKCHECK_WIZARD";
  public static final String KEY_PRINT = "PRINT";
  public static final String KEY_SIGNATURE_CHECKING = "SIGNATURE_CHECKING";
  /**
   * Unlike its neighbours, its value is not the constant's own name, so any code matching the
   * command string must use this value.
   */
  public static final String KEY_STATISTIC = "STR_CMD_STATISTIK";
  public static final String KEY_EXPORT = "EXPORT";
  public static final String KEY_PRINT_ACTIONS = "PRINT_ACTIONS";
  public static final String KEY_OPEN_EXPORT_FOLDER = "OPEN_EXPORT_FOLDER";
  public static final String KEY_OPEN_REPORT_FOLDER = "OPEN_REPORT_FOLDER";
  public static final String KEY_ONLINE_PART = "ONLINE_PART";
  public static final String KEY_OPTION = "OPTION";

  /** Analog Karte */
  public static final String KEY_ANALOG = "ANALOG";

  /**
   * Returned by getName as the module's name.
   */
  private static final String KEY_WORKSHOP = "WORKSHOP";
  /**
   * Title of the selected tab as last read by updateVisibility; dispatchAction compares it with
   * the translated tab titles to choose the tab for a command, so while it is still empty no tab
   * receives default commands.
   */
  private String activeTabTitle = "";

  private SymbolIcons iconFactory = SymbolIcons.getInstance();

  /**
   * Created lazily by createSettings and null until then; updateVisibility, getWizardView and
   * onDownloadChoice dereference it.
   */
  private EquipmentFilterPanel wizardPanel = null;

  /**
   * Created by createReport; the toolbar code in onStatusChanged, stateChanged and updateTabs
   * checks it for null first.
   */
  private ActivityPanel functionPanelHolder = null;

  /**
   * Built once by updateTabs and handed to functionPanelHolder as its content; it holds only the
   * tabbed pane.
   */
  private JPanel tabContainer = null;

  /**
   * The constructor registers this panel as its change listener, so every selection change reaches
   * stateChanged.
   */
  private JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);

  private ValnoViaManager configManager;

  /**
   * Set by updateTabs: the report tab always, the calibration tab on the first call even if it is
   * not added to the pane, and the mass-memory and quick-check tabs only once the license check
   * passes and the archive status is ONLINE.
   */
  private CalibrationWizard calibrationTab;
  private WorkshopReportsPanel reportTab;
  private QuickCheckPanel quickCheckTab;
  private CalibrationDownloadPanel massMemoryTab;

  private OnlineReport onlineService = null;

  /**
   * Singleton stores filled in the constructor; the three load methods read saved entries from
   * them as strings.
   */
  private CalibrationCache calibrationStore = null;
  private DownloadCertTable downloadStore = null;
  private QuickCheckTable quickCheckStore = null;

  /**
   * Set by onIdentificationLoaded and reset to false and KEY_ANALOG by onCardRemoved and onError,
   * so cardId holds KEY_ANALOG whenever no card is known.
   */
  private boolean cardInserted = false;
  private String cardId = KEY_ANALOG;

  /**
   * Status of the archive database; changed only by onStatusChanged(DbType, ConnectionStatus), and
   * together with the license check it decides which tabs exist and whether anything is loaded.
   */
  private ConnectionStatus dbStatus;

  /**
   * Konstruktor
   *
   * @param container MainFrame
   */
  public WorkshopPanel(MainFrame container) {
    super(container);
    // Listening from the start lets each later selection change, including those caused by the
    // adds in updateTabs, reset the toolbar in stateChanged.
    tabbedPane.addChangeListener(this);
    tabbedPane.setBoldActiveTab(true);
    // Every tab title and tooltip below is translated through this bundle, and tab routing
    // compares titles made with it.
    translation = WorkshopReportBundle.withoutPrefix();

    this.calibrationStore = CalibrationCache.getInstance();
    this.downloadStore = DownloadCertTable.getInstance();
    this.quickCheckStore = QuickCheckTable.getInstance();

    this.configManager = ValnoViaManager.getInstance();
    this.onlineService = OnlineReport.getInstance();
    // Registers for online-report, card-download, license-module and connection-status events; the
    // handlers below react to these sources.
    this.onlineService.addListener(this);
    CardUserManager.addDownloadListener(this);
    LicenseCard.addModuleListener(this);
    StatusPoller.addListener(this);
    // When neither the viewer nor auto-complete is available the archive is not queried and ONLINE
    // is assumed, so the license check alone decides the extra tabs.
    if (ViewerFacade.isAvailable() || AutoCompleteCache.isAvailable()) {
      dbStatus = EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE);
    } else {
      dbStatus = ConnectionStatus.ONLINE;
    }
  }

  public CalibrationWizard getCalibrationTab() {
    return calibrationTab;
  }

  public WorkshopReportsPanel getReportTab() {
    return reportTab;
  }

  public QuickCheckPanel getQuickCheckTab() {
    return quickCheckTab;
  }

  public CalibrationDownloadPanel getMassMemoryTab() {
    return massMemoryTab;
  }

  /**
   * Gibt den Frame zurueck
   *
   * @return JFrame
   */
  public JFrame getFrame() {
    return container;
  }

  /**
   * Gibt den Namen der Komponente zurueck
   *
   * @return String
   */
  @Override
  public String getName() {
    return KEY_WORKSHOP;
  }

  /**
   * Gibt das Icon des Moduls zurueck
   *
   * @return ImageIcon
   */
  @Override
  public ImageIcon getIcon() {
    return iconFactory.getSymbolIcon(IconResource.WORKSHOP, IconSize.ID_ICON_SIZE_XL);
  }

  /**
   * Gibt das Einstellungspanel zurueck
   *
   * @return EquipmentFilterPanel
   */
  @Override
  public EquipmentFilterPanel createSettings() {
    // Built once and reused; later calls only refresh the card panel. Registering as search
    // listener routes onCardInfoLoaded(SearchEvent) to this panel.
    if (wizardPanel == null) {
      wizardPanel = new EquipmentFilterPanel(
          new ReportTypeFilter(),
          this.getText(), false, false);
      wizardPanel.getEquipmentPanel().addSearchListener(this);
    }

    // Runs on every call, including the first.
    wizardPanel.refreshCardPanel();

    return wizardPanel;
  }

  /**
   * Erstellt das Funktionspanel mit den Tabs
   *
   * @return ActivityPanel
   */
  @Override
  public ActivityPanel createReport() {
    // A new ActivityPanel on each call. Buttons are registered first because stateChanged and
    // onStatusChanged address them by key; updateTabs then puts the tab container into this panel,
    // and updateVisibility needs the tabs to exist before it reads the selected title.
    functionPanelHolder = new ActivityPanel(translation);
    registerFunctions();

    updateTabs();

    updateVisibility();
    // The loads come after updateTabs because they write into reportTab, which updateTabs creates.
    loadCalibrations();
    loadDownloadCerts();
    loadQuickChecks();
    return functionPanelHolder;
  }

  /**
   * Gibt den Text zurueck
   *
   * @return String
   */
  @Override
  public String getText() {
    return translation.translate("WORKSHOP.MODUL_TEXT");
  }

  @Override
  public String getTooltip() {
    return translation.translate("WORKSHOP.MODUL_TOOLTIP");
  }

  /**
   * Ist Verfuegbar
   *
   * @return boolean
   */
  @Override
  public boolean isAvailable() {
    return true;
  }

  public ToolBar getToolBar() {
    // Null until createReport has run.
    if (functionPanelHolder != null) {
      return functionPanelHolder.getToolBar();
    }

    return null;
  }

  public SearchPanel getWizardView() {
    // Requires createSettings to have run, otherwise wizardPanel is null.
    return wizardPanel.getEquipmentPanel();
  }

  /**
   * ActionPerformed
   *
   * @param event ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    dispatchAction(event);
  }

  /**
   * Verbindungsstatus ist geaendert
   *
   * @param event ActionEvent
   */
  @Override
  public void onStatusChanged(ActionEvent event) {
    // Only the two server commands below are acted on; any other command is ignored. This changes
    // only the enabled state of the online button; its visibility is set in registerFunctions and
    // stateChanged.
    String cmd = event.getActionCommand();

    if (cmd.equals("STR_CMD_ONLINE_SERVER_ONLINE")) {
      System.out.println("Server online");
      if (functionPanelHolder != null) {
        functionPanelHolder.getToolBar().setButtonEnabled(KEY_ONLINE_PART, true);
      }
    } else if (cmd.equals("STR_CMD_ONLINE_SERVER_OFFLINE")) {
      System.out.println("Server offline");
      if (functionPanelHolder != null) {
        functionPanelHolder.getToolBar().setButtonEnabled(KEY_ONLINE_PART, false);
      }
    }
  }

  /**
   * StateChanged
   *
   * @param e ChangeEvent
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    // Change events from any source other than the tabbed pane are ignored.
    if (!e.getSource().equals(tabbedPane)) {
      return;
    }

    // Gui nach Layout korrigieren anhand der Tab Auswahl
    if (functionPanelHolder != null) {
      int count = tabbedPane.getTabCount();
      int selection = tabbedPane.getSelectedIndex();
      // With no tabs or no selection the toolbar is left as it is.
      if (count > 0 && selection >= 0) {
        ToolBar functionPanel = functionPanelHolder.getToolBar();
        // Every tab-specific button is hidden and disabled, leaving only option and online
        // visible; the online button's enabled state is not touched, so it keeps the server state,
        // and the statistic button keeps what registerFunctions gave it.
        functionPanel.setButtonVisible(KEY_INSPECTION_WIZARD, false);
        functionPanel.setButtonVisible(KEY_DOWNLOAD_WIZARD, false);
        functionPanel.setButtonVisible(KEY_NONE_DOWNLOAD_WIZARD, false);
        functionPanel.setButtonVisible(KEY_QUICKCHECK_WIZARD, false);
        functionPanel.setButtonVisible(KEY_PRINT, false);
        functionPanel.setButtonVisible(KEY_SIGNATURE_CHECKING, false);
        functionPanel.setButtonVisible(KEY_EXPORT, false);
        functionPanel.setButtonVisible(KEY_PRINT_ACTIONS, false);
        functionPanel.setButtonVisible(KEY_OPEN_EXPORT_FOLDER, false);
        functionPanel.setButtonVisible(KEY_OPEN_REPORT_FOLDER, false);
        functionPanel.setButtonVisible(KEY_OPTION, true);
        functionPanel.setButtonVisible(KEY_ONLINE_PART, true);
        functionPanel.setButtonEnabled(KEY_INSPECTION_WIZARD, false);
        functionPanel.setButtonEnabled(KEY_DOWNLOAD_WIZARD, false);
        functionPanel.setButtonEnabled(KEY_NONE_DOWNLOAD_WIZARD, false);
        functionPanel.setButtonEnabled(KEY_QUICKCHECK_WIZARD, false);
        functionPanel.setButtonEnabled(KEY_PRINT, false);
        functionPanel.setButtonEnabled(KEY_SIGNATURE_CHECKING, false);
        functionPanel.setButtonEnabled(KEY_EXPORT, false);
        functionPanel.setButtonEnabled(KEY_PRINT_ACTIONS, false);
        functionPanel.setButtonEnabled(KEY_OPEN_EXPORT_FOLDER, false);
        functionPanel.setButtonEnabled(KEY_OPEN_REPORT_FOLDER, false);
        functionPanel.setButtonEnabled(KEY_OPTION, true);

        // Records the new tab title and refreshes the selected tab and the search panel.
        updateVisibility();
      }
    }
  }

  @Override
  public void onCardInfoLoaded(SearchEvent event) {
    // Search results feed every tab through handleEvent.
    handleEvent(event);
  }

  public boolean isCardInserted() {
    return cardInserted;
  }

  public String getCardId() {
    return cardId;
  }

  public ConnectionStatus getDbStatus() {
    return dbStatus;
  }

  public void onDownloadChoice(ReportDocument document) {
    // Prints the chosen document to the frame, then loads its equipment data into the search panel
    // when the document carries any.
    ReportPrinter.printToFrame(
        document, this.translation, container);
    DownloadInfo equipmentInfo = document.getEquipmentInfo();
    if (equipmentInfo != null) {
      wizardPanel.getEquipmentPanel().loadContainer(equipmentInfo.toExport(true));
    }
  }

  /**
   * A download certificate just saved: the report tab lists it with the others.
   */
  public void addDownloadCert(DownloadCert downloadCert) {
    // Reloads the current card's certificates from the store rather than appending the given one,
    // so the list matches what the store holds.
    loadDownloadCerts();
  }

  /**
   * Aktualisiert die Tabs
   */
  private synchronized void updateTabs() {
    // Hinzufuegen aller Tabs
    final int CALIBRATION_TAB_INDEX = 0;

    // The container is built only once; later calls reuse it.
    if (tabContainer == null) {
      tabContainer = ColorScheme.createPanel();
      tabContainer.setLayout(new GridBagLayout());
      tabContainer.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
          GridBagConstraints.NORTHWEST,
          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    // The report tab is created on the first call under no condition, so it is always in the pane.
    if (reportTab == null) {
      reportTab = new WorkshopReportsPanel(this);
      reportTab.showPlaceholder();
      tabbedPane.add(reportTab);
      tabbedPane.setTitleAt(tabbedPane.indexOfComponent(reportTab),
          translation.translate(
              "WORKSHOP.REPORT_TAB"));
    }

    // Created on the first call whatever the license or status, but added to the pane only when
    // both allow it.
    if (calibrationTab == null) {
      calibrationTab = new CalibrationWizard(this);
      calibrationTab.showPlaceholder();
      if (this.configManager.getSerialKey().hasLicense(21, 8) &&
          dbStatus == ConnectionStatus.ONLINE) {
        // Index 0 puts the calibration tab first, ahead of the report tab.
        tabbedPane.add(calibrationTab, CALIBRATION_TAB_INDEX);
        tabbedPane.setTitleAt(tabbedPane.indexOfComponent(calibrationTab),
            translation.translate("WORKSHOP.CALIBRATION_TAB"));
      }
    } else {
      // An index of -1 means the tab exists but is not yet in the pane, so a later license or
      // status change can add it. Nothing in this method removes a tab.
      if (tabbedPane.indexOfComponent(calibrationTab) == -1 &&
          this.configManager.getSerialKey().hasLicense(21, 8) &&
          dbStatus == ConnectionStatus.ONLINE) {
        tabbedPane.add(calibrationTab, CALIBRATION_TAB_INDEX);
        tabbedPane.setTitleAt(tabbedPane.indexOfComponent(calibrationTab),
            translation.translate("WORKSHOP.CALIBRATION_TAB"));
      }
    }

    // The mass-memory and quick-check tabs are built and added, before the report tab, under the
    // calibration tab's condition; until then they stay null, so a search loads nothing into them.
    if (this.configManager.getSerialKey().hasLicense(21, 8) &&
        dbStatus == ConnectionStatus.ONLINE) {
      if (massMemoryTab == null) {
        massMemoryTab = new CalibrationDownloadPanel(this);
        massMemoryTab.showPlaceholder();
        // Inserting at the report tab's current index pushes the report tab to the right. Trace:
        // [report], then calibration at 0 gives [calibration, report], mass-memory at 1 gives
        // [calibration, mass-memory, report], and quick-check at 2 gives [calibration,
        // mass-memory, quick-check, report].
        tabbedPane.add(massMemoryTab, tabbedPane.indexOfComponent(reportTab));
        tabbedPane.setTitleAt(tabbedPane.indexOfComponent(massMemoryTab),
            translation.translate("WORKSHOP.MASSMEMORY_TAB"));
      }
      if (quickCheckTab == null) {
        quickCheckTab = new QuickCheckPanel(this);
        quickCheckTab.showPlaceholder();
        tabbedPane.add(quickCheckTab, tabbedPane.indexOfComponent(reportTab));
        tabbedPane.setTitleAt(tabbedPane.indexOfComponent(quickCheckTab),
            translation.translate("WORKSHOP.QUICKCHECK_TAB"));
      }
    }

    // Each call selects the first tab again, so an identified card, a module change or a status
    // change jumps back to it.
    tabbedPane.setSelectedIndex(0);

    if (functionPanelHolder != null) {
      // Before createReport no holder exists and the container is only kept.
      functionPanelHolder.setContent(tabContainer);
    }
  }

  /**
   * Initialisiert die Funktionen mit dem Akttionlistener
   */
  private void registerFunctions() {
    // Tool Bar und Buttons
    ToolBar functionPanel = functionPanelHolder.getToolBar();
    // Tab-specific buttons are added hidden but enabled; stateChanged later hides and disables all
    // of them on each tab switch.
    functionPanel.addButton(KEY_INSPECTION_WIZARD, 1, this,
        iconFactory.getSymbolPath(IconResource.PRINT_INSPECTION_REPORT,
            IconSize.ID_ICON_SIZE_XXL));
    // A null text leaves the button icon-only, with the tooltip as its label.
    functionPanel.setButtonText(KEY_INSPECTION_WIZARD, null);

    functionPanel.setButtonToolTip(KEY_INSPECTION_WIZARD,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_INSPECTION"));
    functionPanel.setButtonVisible(KEY_INSPECTION_WIZARD, false);
    functionPanel.setButtonEnabled(KEY_INSPECTION_WIZARD, true);

    functionPanel.addButton(KEY_DOWNLOAD_WIZARD, 1, this,
        iconFactory.getSymbolPath(IconResource.PRINT_DOWNLOADCERT_OK,
        IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_DOWNLOAD_WIZARD, null);
    functionPanel.setButtonToolTip(KEY_DOWNLOAD_WIZARD,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_DOWNLOAD"));
    functionPanel.setButtonVisible(KEY_DOWNLOAD_WIZARD, false);
    functionPanel.setButtonEnabled(KEY_DOWNLOAD_WIZARD, true);

    functionPanel.addButton(KEY_NONE_DOWNLOAD_WIZARD, 1, this,
        iconFactory.getSymbolPath(IconResource.PRINT_DOWNLOADCERT_NON,
        IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_NONE_DOWNLOAD_WIZARD, null);
    functionPanel.setButtonToolTip(KEY_NONE_DOWNLOAD_WIZARD,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_NONE_DOWNLOAD"));
    functionPanel.setButtonVisible(KEY_NONE_DOWNLOAD_WIZARD, false);
    functionPanel.setButtonEnabled(KEY_NONE_DOWNLOAD_WIZARD, true);

    functionPanel.addButton(KEY_QUICKCHECK_WIZARD, 1, this,
        iconFactory.getSymbolPath(IconResource.PRINT_QUICKCHECK_REPORT,
        IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_QUICKCHECK_WIZARD, null);
    functionPanel.setButtonToolTip(KEY_QUICKCHECK_WIZARD,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_QUICKCHECK"));
    functionPanel.setButtonVisible(KEY_QUICKCHECK_WIZARD, false);
    functionPanel.setButtonEnabled(KEY_QUICKCHECK_WIZARD, true);

    functionPanel.addButton(KEY_PRINT, 1, this,
        iconFactory.getSymbolPath(IconResource.PRINT_QUICKCHECK_ANALYSIS,
        IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_PRINT, null);
    functionPanel.setButtonToolTip(KEY_PRINT,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_PRINT"));
    functionPanel.setButtonVisible(KEY_PRINT, false);
    functionPanel.setButtonEnabled(KEY_PRINT, true);

    functionPanel.addButton(KEY_PRINT_ACTIONS, 1, this,
        iconFactory.getSymbolPath(IconResource.PRINT_ACTIONS,
        IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_PRINT_ACTIONS, null);
    functionPanel.setButtonToolTip(KEY_PRINT_ACTIONS,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_PRINT_ACTIONS"));
    functionPanel.setButtonVisible(KEY_PRINT_ACTIONS, false);
    functionPanel.setButtonEnabled(KEY_PRINT_ACTIONS, true);

    functionPanel.addButton(KEY_SIGNATURE_CHECKING, 1, this,
        iconFactory.getSymbolPath(IconResource.SIGNATURE_UNKNOWN, IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_SIGNATURE_CHECKING, null);
    functionPanel.setButtonToolTip(KEY_SIGNATURE_CHECKING,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_SIGNATURE_CHECK"));
    functionPanel.setButtonVisible(KEY_SIGNATURE_CHECKING, false);
    functionPanel.setButtonEnabled(KEY_SIGNATURE_CHECKING, true);

    // Statistik nur anzeigen wenn verfuegbar
    functionPanel.addButton(KEY_STATISTIC, 1, this,
        iconFactory.getSymbolPath(IconResource.STATISTIC, IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_STATISTIC, null);
    functionPanel.setButtonToolTip(KEY_STATISTIC,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_GV212"));
    // Shown and usable only when the viewer is available; stateChanged does not touch this button.
    functionPanel.setButtonVisible(KEY_STATISTIC, ViewerFacade.isAvailable());
    functionPanel.setButtonEnabled(KEY_STATISTIC, ViewerFacade.isAvailable());

    functionPanel.addButton(KEY_OPTION, 0, this,
        iconFactory.getSymbolPath(IconResource.OPTION, IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_OPTION, null);
    functionPanel.setButtonToolTip(KEY_OPTION,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_OPTION"));
    // The option button is visible and enabled from the start and stays so after each tab switch.
    functionPanel.setButtonVisible(KEY_OPTION, true);
    functionPanel.setButtonEnabled(KEY_OPTION, true);

    functionPanel.addButton(KEY_ONLINE_PART, 0, this,
        iconFactory.getSymbolPath(IconResource.ONLINE, IconSize.ID_ICON_SIZE_XXL));
    functionPanel.setButtonText(KEY_ONLINE_PART, null);
    functionPanel.setButtonToolTip(KEY_ONLINE_PART,
        translation.translate(
        "WORKSHOP.BUTTON_TOOLTIP_ONLINE"));
    // onStatusChanged switches it with the server state from here on.
    functionPanel.setButtonVisible(KEY_ONLINE_PART, true);
    // Enabled from the online state at build time.
    functionPanel.setButtonEnabled(KEY_ONLINE_PART, onlineService.isOnline());
  }

  /**
   * Aktion Verbreiten
   *
   * @param event ActionEvent
   */
  private void dispatchAction(ActionEvent event) {
    switch (event.getActionCommand()) {
      case KEY_OPTION:
        // Opens the option dialog over the main frame.
        OptionDialog.showOptionDialog(container);
        break;
      case KEY_STATISTIC:
        // Opens the viewer window; the button exists only when ViewerFacade is available.
        ViewerFacade.showWindow(container);
        break;

      case KEY_ONLINE_PART:
        // Browsing needs a reachable service and an inserted card.
        if (onlineService.isOnline() && cardInserted && cardId.length() > 0) {
          // The link is asked for whether or not the desktop has a browser to hand it to.
          String url = onlineService.fetchBrowserLink(cardId);
          // Without desktop support or the BROWSE action nothing happens and no message is shown.
          if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
              try {
                // A null link is skipped silently.
                if (url != null) {
                  URI uri = new URI(url);
                  desktop.browse(uri);
                }
              } catch (Exception e) {
                // A malformed link or a failed browser launch is only printed to standard error.
                e.printStackTrace();
              }
            }
          }
        }
        break;

      default:
        // Any other command goes to the tab whose translated title equals activeTabTitle; when no
        // title matches, the command is dropped.
        if (activeTabTitle.equals(translation.translate(
            "WORKSHOP.CALIBRATION_TAB"))) {
          calibrationTab.handleAction(event);
        } else if (activeTabTitle.equals(translation.translate(
            "WORKSHOP.REPORT_TAB"))) {
          reportTab.handleAction(event);
        } else if (activeTabTitle.equals(translation.translate(
            "WORKSHOP.MASSMEMORY_TAB"))) {
          massMemoryTab.handleAction(event);
        } else if (activeTabTitle.equals(
            translation.translate(
            "WORKSHOP.QUICKCHECK_TAB"))) {
          quickCheckTab.handleAction(event);
        }
        break;
    }

  }

  /**
   * Each tab that exists receives the search event; the null checks cover tabs not yet created
   * because of the license or archive status.
   */
  private void handleEvent(SearchEvent event) {
    if (calibrationTab != null) {
      calibrationTab.handleEvent(event);
    }
    if (quickCheckTab != null) {
      quickCheckTab.handleEvent(event);
    }
    if (massMemoryTab != null) {
      massMemoryTab.handleEvent(event);
    }
    if (reportTab != null) {
      reportTab.handleEvent(event);
    }

    // Then the same refresh and reload sequence as the card callbacks.
    updateVisibility();
    loadCalibrations();
    loadDownloadCerts();
    loadQuickChecks();
  }

  // Sichtbarkeit des Suchpanels je nach gewaehltem Tab
  private void updateVisibility() {
    // The search panel is hidden on the calibration tab, shown on the report and quick-check tabs,
    // and on the mass-memory tab shown only while a card is inserted.
    final int selection = tabbedPane.getSelectedIndex();
    // Stored for dispatchAction, which routes default commands by this title.
    activeTabTitle = tabbedPane.getTitleAt(selection);
    if (activeTabTitle.equals(translation.translate(
        "WORKSHOP.CALIBRATION_TAB"))) {
      wizardPanel.getEquipmentPanel().setVisible(false);
      if (calibrationTab != null) {
        calibrationTab.refresh();
      }
    } else if (activeTabTitle.equals(
        translation.translate("WORKSHOP.REPORT_TAB"))) {
      wizardPanel.getEquipmentPanel().setVisible(true);
      if (reportTab != null) {
        reportTab.refresh();
      }
    } else if (activeTabTitle.equals(
        translation.translate("WORKSHOP.MASSMEMORY_TAB"))) {
      if (cardInserted) {
        wizardPanel.getEquipmentPanel().setVisible(true);
      } else {
        wizardPanel.getEquipmentPanel().setVisible(false);
      }
      if (massMemoryTab != null) {
        massMemoryTab.refresh();
      }
    } else if (activeTabTitle.equals(
        translation.translate("WORKSHOP.QUICKCHECK_TAB"))) {
      wizardPanel.getEquipmentPanel().setVisible(true);
      if (quickCheckTab != null) {
        quickCheckTab.refresh();
      }
    }
  }

  /**
   * Collects analog entries first, then the inserted card's entries, each parsed from its stored
   * string. Example: 2 analog and 3 card entries give a list of 5 with the analog ones first. When
   * both lookups return null, null is passed to the report tab.
   */
  private void loadCalibrations() {
    if (this.configManager.getSerialKey().hasLicense(21, 8) &&
        dbStatus == ConnectionStatus.ONLINE) {
      ArrayList lastCalibrations = null;
      ArrayList analogCal =
          calibrationStore.findCalibrationData(KEY_ANALOG);
      CalibrationState tempCalibration;
      if (analogCal != null) {
        if (lastCalibrations == null) {
          lastCalibrations = new ArrayList();
        }
        for (int i = 0; i < analogCal.size(); i++) {
          tempCalibration = new CalibrationState();
          tempCalibration.loadFromProperties((String) analogCal.get(i));
          lastCalibrations.add(tempCalibration);
        }
      }
      if (cardInserted) {
        ArrayList lastCal =
            calibrationStore.findCalibrationData(
            CardNumberFormatter.formatCardNumber(cardId));
        if (lastCal != null) {
          if (lastCalibrations == null) {
            lastCalibrations = new ArrayList();
          }
          for (int i = 0; i < lastCal.size(); i++) {
            tempCalibration = new CalibrationState();
            tempCalibration.loadFromProperties((String) lastCal.get(i));
            lastCalibrations.add(tempCalibration);
          }
        }
      }
      // reportTab exists once updateTabs has run; createReport calls it before this method.
      reportTab.setLastCalibrations(lastCalibrations);
    }
  }

  private void loadDownloadCerts() {
    if (this.configManager.getSerialKey().hasLicense(21, 8) &&
        dbStatus == ConnectionStatus.ONLINE) {
      // Without a card the certificate list is cleared; with a card but no stored data, null is
      // set instead.
      if (cardInserted) {
        ArrayList downloadCert = null;
        ArrayList download =
            downloadStore.getDataByCardId(
            CardNumberFormatter.formatCardNumber(cardId));
        DownloadCert tempDownloadCert;
        if (download != null) {
          downloadCert = new ArrayList();
          for (int i = 0; i < download.size(); i++) {
            // An empty certificate is created and then filled from the stored string.
            tempDownloadCert = new DownloadCert(false, null);
            tempDownloadCert.loadFromProperties((String) download.get(i));
            downloadCert.add(tempDownloadCert);
          }
        }
        reportTab.setDownloadCerts(downloadCert);
      } else {
        reportTab.clearDownloadCerts();
      }
    }
  }

  /**
   * Shows a quick check just saved to the quick-check table in the report tab's list.
   */
  public void addQuickCheck(PrintData data) {
    // Reloads every quick check from the store rather than adding the given one.
    loadQuickChecks();
  }

  /**
   * A calibration just saved goes to the report server while it is online, else into the offline
   * store; a result other than ALL_OK is shown to the user.
   */
  public void saveInspection(CalibrationState calibration, boolean isUpdate) {
    // saveInspectionOnline also answers ERROR_SERVER_OFFLINE when the server is lost on the way.
    OnlineReport.Result result = onlineService.saveInspectionOnline(calibration, isUpdate);
    // Falls back to the offline store only for the offline result; any other error is shown and
    // not stored.
    if (result == OnlineReport.Result.ERROR_SERVER_OFFLINE) {
      result = onlineService.storeInspection(calibration, isUpdate);
    }
    // OnlineReport shows a new workshop id itself.
    if (result != OnlineReport.Result.ALL_OK && result != OnlineReport.Result.NEW_WORKSHOP_ID) {
      // The message key is the prefix followed by the result's string form.
      EventBus.getInstance().showError("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT." + result);
    }
  }

  /**
   * Unlike the other loads this does not depend on a card: every stored quick check is parsed and
   * handed to the report tab.
   */
  private void loadQuickChecks() {
    if (this.configManager.getSerialKey().hasLicense(21, 8) &&
        dbStatus == ConnectionStatus.ONLINE) {
      ArrayList quickcheckCert = null;
      ArrayList quickcheck =
          quickCheckStore.getAllData();
      PrintData tempQuickcheck;
      if (quickcheck != null) {
        quickcheckCert = new ArrayList();
        for (int i = 0; i < quickcheck.size(); i++) {
          tempQuickcheck = new PrintData((String) quickcheck.get(i));
          quickcheckCert.add(tempQuickcheck);
        }
      }
      reportTab.setQuickChecks(quickcheckCert);
    }
  }

  /**
   * Uebernimmt die Namen der Karten in die Techniker-Namen.
   */
  @Override
  public void onReaderReset() {
    // Adds each card user name not yet in the technician list that getTechNames returned; the
    // contains check keeps a name from being added twice on repeated resets.
    ArrayList cardNames = CardUserManager.getUserNames();
    ArrayList userNames = AutoCompleteCache.getInstance().getTechNames();
    for (int i = 0; i < cardNames.size(); i++) {
      if (!userNames.contains(cardNames.get(i))) {
        userNames.add(cardNames.get(i));
      }
    }
  }

  /**
   * Download gestartet
   */
  @Override
  public void onDownloadStarted() {
  }

  /**
   * Fehler aufgetreten
   *
   * @param errorMessage String
   */
  @Override
  public void onError(String errorMessage) {
    // Same reset as onCardRemoved: back to analog, card data cleared in each tab, then a reload,
    // so the report tab shows only analog calibrations and its download certificates are cleared.
    cardInserted = false;
    cardId = KEY_ANALOG;

    if (calibrationTab != null) {
      calibrationTab.clearCalibrations();
    }
    if (massMemoryTab != null) {
      massMemoryTab.clearWorkshopData();
    }
    if (quickCheckTab != null) {
      quickCheckTab.clearWorkshopData();
    }
    updateVisibility();
    loadCalibrations();
    loadDownloadCerts();
    loadQuickChecks();
  }

  /**
   * Karte entfernt
   */
  @Override
  public void onCardRemoved() {
    // The card is forgotten before the reload so that loadCalibrations looks up only the analog
    // key and loadDownloadCerts clears the list.
    cardInserted = false;
    cardId = KEY_ANALOG;

    if (calibrationTab != null) {
      calibrationTab.clearCalibrations();
    }
    if (massMemoryTab != null) {
      massMemoryTab.clearWorkshopData();
    }
    if (quickCheckTab != null) {
      quickCheckTab.clearWorkshopData();
    }
    updateVisibility();
    loadCalibrations();
    loadDownloadCerts();
    loadQuickChecks();
  }

  /**
   * Karteninformationen werden nicht ausgewertet
   *
   * @param cardInfo DriverCardInfo
   */
  @Override
  public void onCardInfoLoaded(DriverCardInfo cardInfo) {
  }

  @Override
  public void onCalibrationLoaded(CalibrationRecord calibrationRecord, int pos) {
    // The position becomes the record's calibration number before the record goes to the tab at
    // that position.
    calibrationRecord.setCalibrationNumber(pos);
    calibrationTab.addCalibration(calibrationRecord, pos);
  }

  @Override
  public void onIdentificationLoaded(CardIdentification identification) {
    // Card state is set before updateTabs and the loads, which read it.
    cardInserted = true;
    cardId = identification.getCardIdentifier();

    Configuration configIF =
        this.configManager.getStore(ComponentId.WORKSHOPREPORT);
    // Saves the identifier under the workshop report store's last card id key and applies the
    // change.
    configIF.setString("workshop.lastcardid", cardId);
    configIF.apply();

    // Tabs that the license and status now allow are created before they receive card data; this
    // also selects the first tab again.
    updateTabs();

    // An exception from one tab skips the remaining setWorkshopData calls and is only printed, but
    // the refresh and loads below still run.
    try {
      if (massMemoryTab != null) {
        massMemoryTab.setWorkshopData(identification);
      }
      if (quickCheckTab != null) {
        quickCheckTab.setWorkshopData(identification);
      }
      if (calibrationTab != null) {
        calibrationTab.setWorkshopData(identification);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    updateVisibility();
    loadCalibrations();
    loadDownloadCerts();
    loadQuickChecks();
  }

  @Override
  public synchronized void onModuleChanged(ModuleEvent event) {
    // A license module change may allow tabs that were not added before.
    updateTabs();
  }

  @Override
  public synchronized void onStatusChanged(DbType dbTypeId,
                                           ConnectionStatus status) {
    // Events for other databases and repeats of the current status are ignored, so tabs are
    // rebuilt only on a real change.
    if (dbTypeId != DbType.DB_TYPE_ARCHIVE ||
        this.dbStatus == status) {
      return;
    }

    this.dbStatus = status;
    // Tabs are updated before the loads so that newly added tabs exist and the report tab gets
    // data matching the new status.
    updateTabs();
    loadCalibrations();
    loadDownloadCerts();
    loadQuickChecks();
  }
}

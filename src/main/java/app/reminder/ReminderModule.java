/*
 * Builds the reminder report: a tabbed panel showing the configured card download and renewal
 * periods above two data areas, each of which shows either a table or a no-data message.
 * createReport must run initReport, loadPeriods and refreshDataPanels in that order. The periods
 * need the labels built by the first step, and the data areas need the loaded periods and the
 * toolbar. Toolbar buttons send their commands through a ReminderActionListener back to
 * onPrintAction and onOptionAction. The current ReminderReport is kept in dataModel for printing
 * and is null when no reminders exist.
 */
package app.reminder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.swing.JideTabbedPane;

import app.activity2.ActivityPanel;
import app.activity2.ToolBar;
import app.module.AbstractModule;
import app.option.OptionDialog;
import app.report3.ReportPrinter;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.prideria.ColorScheme;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.MainFrame;
import app.ui3.SymbolIcons;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

/**
 * Erzeugt das modulspezifische Reporting Panel mit allen Darstellungskomponenten und Funktionalitäten.
 */
public class ReminderModule extends AbstractModule {

  private static final String MODULE_NAME = "REMINDER";

  /**
   * Command strings shared with ReminderActionListener, which routes on them.
   */
  public static final String ACTION_PRINT = "REMINDER_PRINT";
  public static final String ACTION_OPTION = "OPTION";

  private SymbolIcons iconFactory = SymbolIcons.getInstance();
  private ReminderActionListener actionListener = null;

  /**
   * Day counts shown before the configuration is read; loadPeriods replaces them.
   */
  private int downloadPeriodDays = 21;
  private int renewalPeriodDays = 28;

  /**
   * Report data for printing; it is null until loaded and whenever neither list has entries.
   */
  private ReminderReport dataModel = null;

  private JPanel dataPanel;

  private JLabel downloadLabel= null;
  private JLabel renewalLabel= null;

  private BorderedScrollPanel downloadPanel = null;
  private BorderedScrollPanel renewalPanel = null;

  private ActivityPanel report = null;

  public ReminderModule(MainFrame container) {
    super(container);
    // Replaces the module-prefixed translator set by the base constructor, since the keys here
    // carry the REMINDER prefix themselves.
    translation = WorkshopReportBundle.withoutPrefix();
    actionListener = new ReminderActionListener(this);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @Override
  public ImageIcon getIcon() {
    return iconFactory.getSymbolIcon(IconResource.REMINDER, IconSize.ID_ICON_SIZE_XL);
  }

  @Override
  public String getText() {
    return translation.translate("REMINDER.MODUL_TEXT");
  }

  @Override
  public String getTooltip() {
    return translation.translate("REMINDER.MODUL_TOOLTIP");
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public ActivityPanel createReport() {
    // Each call builds a new panel and replaces the previous report, panels and data.
    initReport();
    loadPeriods();
    refreshDataPanels();
    return report;
  }

  public void onPrintAction() {
      // dataModel is null when there is nothing to print, so the button then does nothing.
      if (dataModel != null) {
        ReportPrinter.printToFrame(dataModel, translation, container);
      }
    }

  private void initReport() {
    report = new ActivityPanel(translation);
    this.addFunctionButtons();

    // Created before refreshDataPanels so that the ReminderReport can be handed both panels.
    downloadPanel = new BorderedScrollPanel(translation.translate("REMINDER.DOWNLOAD_DISPLAY_TITLE"));
    this.renewalPanel = new BorderedScrollPanel(translation.translate("REMINDER.RENEWAL_DISPLAY_TITLE"));

    final JPanel reminderPriodPanel = buildPeriodPanel();
    // dataPanel stays empty until refreshDataPanels fills it.
    dataPanel = ColorScheme.createPanel();

    final JPanel contentPanel = ColorScheme.createPanel();
    contentPanel.setBorder(ColorScheme.emptyBorder());
    contentPanel.add(reminderPriodPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    contentPanel.add(dataPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));

    final JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
    tabbedPane.setBoldActiveTab(true);

    tabbedPane.add(translation.translate("REMINDER.TAB_TITLE"), contentPanel);

    JPanel panel = ColorScheme.createPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    report.setContent(panel);
  }

  private JPanel buildPeriodPanel() {
    JPanel reminderPriodPanel = new JPanel();
    downloadLabel= new JLabel();
    renewalLabel= new JLabel();
    reminderPriodPanel.setLayout(new GridBagLayout());
    reminderPriodPanel.setOpaque(false);
    reminderPriodPanel.setBorder(ColorScheme.createGradientTitledBorder(translation.translate("REMINDER.OPTION_REMINDER_VEHICLE_CARD")));
    // The labels first show the field defaults; loadPeriods rewrites them with the configured
    // values.
    String strCardReminderDownload = translation.translate("REMINDER.CARD_REMINDER_PERIOD_DOWNLOAD") + " " +Long.toString(this.downloadPeriodDays);
    downloadLabel.setText(strCardReminderDownload);
    String strCardReminderRenewal = translation.translate("REMINDER.CARD_REMINDER_PERIOD_RENEWAL")+ " " + Long.toString(this.renewalPeriodDays);
    renewalLabel.setText(strCardReminderRenewal);

    reminderPriodPanel.add(downloadLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    reminderPriodPanel.add(renewalLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    return reminderPriodPanel;
  }

  private void loadPeriods() {
    ValnoViaManager wsk = ValnoViaManager.getInstance();
    Configuration config = wsk.getStore(ComponentId.WORKSHOPREPORT);
    // 21 and 28 are passed as defaults, matching the initial field values.
    downloadPeriodDays = config.getInteger("tiscompact.reminder.cardDownload", Integer.valueOf(21));
    renewalPeriodDays = config.getInteger("tiscompact.reminder.cardRenewal", Integer.valueOf(28));
    String strCardReminder = translation.translate("REMINDER.CARD_REMINDER_PERIOD_DOWNLOAD") + " " +Long.toString(this.downloadPeriodDays);
    downloadLabel.setText(strCardReminder);
    String strCardReminderRenewal = translation.translate("REMINDER.CARD_REMINDER_PERIOD_RENEWAL")+ " " + Long.toString(this.renewalPeriodDays);
    renewalLabel.setText(strCardReminderRenewal);
}

  private void refreshDataPanels() {
    JPanel actDownloadDataPanel = new JPanel();
    JPanel actRenewalDataPanel = new JPanel();

    // The report is built with both table panels and the loaded periods; its counts decide what
    // each area shows.
    dataModel = new ReminderReport(this.translation, this.downloadPanel, this.renewalPanel, this.downloadPeriodDays, this.renewalPeriodDays);
    // Clears any previous contents before the two areas are added.
    dataPanel.removeAll();
    dataPanel.updateUI();
    // For example, with 0 downloads and 3 renewals, the first area shows the no-data message, the
    // second shows the renewal table, and printing is enabled.
    if (dataModel.getDownloadCount() == 0) {
      actDownloadDataPanel = new MessagePanel(translation.translate("REMINDER.DOWNLOAD_DISPLAY_TITLE"),
          translation.translate("REMINDER.NO_DATA_TO_DOWNLOAD_DISPLAY_MESSAGE"));
    } else {
      actDownloadDataPanel = this.downloadPanel;
      report.getToolBar().setButtonEnabled(ACTION_PRINT, true);
    }
    if (dataModel.getRenewalCount() == 0) {
      actRenewalDataPanel = new MessagePanel(translation.translate("REMINDER.RENEWAL_DISPLAY_TITLE"),
          translation.translate("REMINDER.NO_DATA_TO_RENEWAL_DISPLAY_MESSAGE"));
    } else {
      actRenewalDataPanel = this.renewalPanel;
      report.getToolBar().setButtonEnabled(ACTION_PRINT, true);
    }
    // With both lists empty, printing is disabled and dataModel is cleared, which makes
    // onPrintAction a no-op.
    if (dataModel.getRenewalCount() == 0 && dataModel.getDownloadCount() == 0) {
      report.getToolBar().setButtonEnabled(ACTION_PRINT, false);
      this.dataModel = null;
    }

      dataPanel.add(actDownloadDataPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      dataPanel.add(actRenewalDataPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // Refreshes the look after the children were replaced.
    dataPanel.updateUI();
}


  private void addFunctionButtons() {
    ToolBar functionPanel = report.getToolBar();
    // Both buttons report their command string to the shared listener.
    functionPanel.addButtonWithToolTip(ACTION_PRINT, 1, actionListener,
        iconFactory.getSymbolPath(IconResource.PRINT, IconSize.ID_ICON_SIZE_XXL),
        translation.translate("REMINDER.BUTTON.PRINT.TOOLTIP"));
    functionPanel.addButtonWithToolTip(ACTION_OPTION, 0, actionListener, iconFactory.getSymbolPath(IconResource.OPTION, IconSize.ID_ICON_SIZE_XXL), translation.translate("REMINDER.BUTTON.OPTION.TOOLTIP"));
  }

  public void onOptionAction() {
    // Opens the option dialog over the main frame; the periods shown here change only when
    // createReport runs again.
    OptionDialog.showOptionDialog(container);
  }

}

/*
 * Main application window. On the left it stacks a header panel above a row of module buttons, on
 * the right it shows the active module's activity panel, and a status bar spans the bottom.
 * startup runs only on the first call. It registers modules and adds their buttons, checks for
 * program updates, and prompts for a key. Unless state bit 1 of the serial key is set after that
 * prompt, it also selects a default module, enables all module buttons and starts the status
 * pollers. Choosing a module by name through matches swaps in that module's settings and report
 * panels. Closing the window shuts down the manager, releases the model's lock and exits the JVM.
 */
package app.ui3;

import com.jidesoft.status.ButtonStatusBarItem;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.Proxy;
import java.util.Timer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.activity2.ActivityPanel;
import app.activity2.HeaderPanel;
import app.activity2.ModuleButtonPanel;
import app.activity2.StringPredicate;
import app.database.DbType;
import app.dialog.PasswordDialog;
import app.filelock.LockException;
import app.module.ModuleContract;
import app.offline.OnlineReport;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.ProxyConfig;
import app.settings.RuntimeConfig;
import app.prideria.ColorScheme;
import app.user.CardUserManager;
import syvavex.PelreTecDevice;
import sync.storage.StatusPoller;
import translation.ProductVersion;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import update.workshop.WorkshopUpdater;
import valnovia.ValnoViaManager;

/**
 * <p>
 * Title: MainFrame
 * </p>
 * <p>
 * Description: main frame
 * </p>
 */
public class MainFrame extends JFrame implements StringPredicate, WindowListener {
	// Serialization
	private static final long serialVersionUID = 7655024453688587324L;

	// Logging
	private static final String className = MainFrame.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	// Attributes
	private ModuleManager model = null;
	private JPanel contentPanel = null;
	private HeaderPanel leftPanel = null;
	private ModuleButtonPanel targetPanel = null;
	private ActivityPanel rightPanel = null;
	private StatusBar statusBar = null;
	/**
	 * Translations used by this frame carry the "WORKSHOPREPORT" prefix. The same translator is
	 * given to the activity panel and to the key prompt.
	 */
	private ResourceTranslator bundle = WorkshopReportBundle.withPrefix("WORKSHOPREPORT");
	private Configuration settings = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
	/**
	 * The serial key object is read after the key prompt in startup to decide whether normal
	 * operation begins.
	 */
	private PelreTecDevice updateState = ValnoViaManager.getInstance().getSerialKey();
	/**
	 * The three pollers are created while the status bar is built, but they are only scheduled
	 * from startup.
	 */
	private StatusPoller archiveTask;
	private StatusPoller sdCardTask;
	private StatusPoller downloadTask;

	/**
	 * Constructor
	 *
	 * @param workshopReportContainerModel
	 */
	public MainFrame(ModuleManager workshopReportContainerModel) {
		this.model = workshopReportContainerModel;
		initGuiComponents();
		this.setIconImage(SymbolIcons.getInstance().getSymbolIcon(IconResource.APPLICATION, IconSize.ID_ICON_SIZE_XXL).getImage());
	}

	/**
	 * Method initializes GUI components
	 */
	private void initGuiComponents() {
		int width;
		int height;

		logger.entering(className, "initGuiComponents");

		// Calculate size
		Insets insets = this.getToolkit().getScreenInsets(this.getGraphicsConfiguration());
		Dimension size = this.getToolkit().getScreenSize();

		// The frame fills the usable screen area. For example, a 1920x1080 screen with a 40-pixel
		// bottom taskbar inset gives 1920x1040.
		width = (int) size.getWidth() - insets.right - insets.left;
		height = (int) size.getHeight() - insets.top - insets.bottom;

		// set size
		this.setLocation(0, 0);
		// Both size and preferred size are set, so a later pack() keeps the full-screen size.
		this.setSize(new Dimension(width, height));
		this.setPreferredSize(new Dimension(width, height));
		this.getContentPane().setBackground(ColorScheme.BACKGROUND);

		// Instantiate
		this.targetPanel = new ModuleButtonPanel(this);
		// The button panel is handed this frame, which implements StringPredicate through
		// matches(String).
		this.leftPanel = new HeaderPanel();
		this.rightPanel = new ActivityPanel(bundle);
		this.contentPanel = new JPanel();
		this.contentPanel.setOpaque(false);
		this.contentPanel.setLayout(new GridBagLayout());
		// The header panel takes all spare vertical space in the left column. The button row below
		// it has weighty 0 and stretches only horizontally.
		this.contentPanel.add(this.leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		this.contentPanel.add(this.targetPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// The status bar must exist before the layout code below adds it to the frame.
		this.initStatusBar();

		// Instantiate listeners
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Because closing does nothing by default, windowClosing alone decides how the application
		// shuts down.
		super.addWindowListener(this);

		// Layout
		this.setLayout(new GridBagLayout());

		// Status Bar panel
		JPanel statusBarPanel = new JPanel();
		statusBarPanel.setBackground(ColorScheme.BACKGROUND);
		statusBarPanel.setLayout(new GridBagLayout());
		statusBarPanel.add(statusBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		// Layout panels to main panel
		this.add(this.contentPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		// Only the right panel has horizontal weight 1.0, so extra width goes to the activity
		// panel, while the left column keeps its preferred width.
		this.add(this.rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		// The status bar spans both grid columns along the bottom row and never grows vertically.
		this.add(this.statusBar, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		logger.exiting(className, "initGuiComponents");
	}

	/**
	 * Set the left panel
	 *
	 * @param newLeftPanel
	 */
	public void setLeftPanel(HeaderPanel newLeftPanel) {

		logger.entering(className, "setLeftPanel");

		// Remove old panel
		this.contentPanel.remove(this.leftPanel);

		// Set new panel
		this.leftPanel = newLeftPanel;

		// Re-Layout
		this.contentPanel.add(this.leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// The new panel is added with the same constraints as the one it replaces, so the layout
		// of the left column stays unchanged.
		this.leftPanel.updateUI();

		logger.exiting(className, "setLeftPanel");
	}

	/**
	 * Set the right panel
	 *
	 * @param newRightPanel
	 */
	public void setRightPanel(ActivityPanel newRightPanel) {
		// Same replace-and-re-add pattern as setLeftPanel, but applied to the frame's own grid in
		// column 1.
		logger.entering(className, "setRightPanel");
		// Remove old panel

		this.remove(this.rightPanel);
		// Set new panel
		this.rightPanel = newRightPanel;
		// Re-Layout
		this.add(this.rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		this.rightPanel.updateUI();
		logger.exiting(className, "setRightPanel");
	}

	/**
	 * Method initializes the Status bar
	 */
	private void initStatusBar() {
		this.statusBar = new StatusBar();
		this.statusBar.setBorder(BorderFactory.createLineBorder(ColorScheme.BACKGROUND, 1));
		this.statusBar.setOpaque(false);
		this.statusBar.setBackground(ColorScheme.BACKGROUND);
		this.statusBar.setAutoAddSeparator(false);

		LabelStatusBarItem label = new LabelStatusBarItem();
		label.setPreferredSize(new Dimension(100, 30));
		label.setAlignment(SwingConstants.LEFT);
		label.setBackground(ColorScheme.BACKGROUND);
		// The first label uses "vary" so it takes up the leftover width, while every later item is
		// added with "fix".
		this.statusBar.add(label, "vary");
		this.statusBar.addSeparator();

		// Item order on the bar is: label, archive/SD card/download status, card user, offline
		// reports, about button.
		this.addDataStatusItems();
		this.statusBar.addSeparator();
		this.statusBar.add(CardUserManager.getInstance().getStatusItem(), "fix");
		this.statusBar.addSeparator();
		this.statusBar.add(OnlineReport.getStatusItem(), "fix");
		this.statusBar.addSeparator();

		this.addAboutButton();
	}

	/**
	 * Adds the archive, SD card and download status items to the status bar.
	 */
	private void addDataStatusItems() {
		// The archive poller is given a second icon, which the SD card and download pollers do not
		// have.
		this.archiveTask = new StatusPoller(SymbolIcons.getInstance().getSymbolIcon(IconResource.ARCHIVE, IconSize.ID_ICON_SIZE_S),
				SymbolIcons.getInstance().getSymbolIcon(IconResource.ARCHIVE_OUT_OF_SYNC, IconSize.ID_ICON_SIZE_S), DbType.DB_TYPE_ARCHIVE);
		this.sdCardTask = new StatusPoller(SymbolIcons.getInstance().getSymbolIcon(IconResource.SD_CARD, IconSize.ID_ICON_SIZE_S), DbType.DB_TYPE_SDCARD);
		this.downloadTask = new StatusPoller(SymbolIcons.getInstance().getSymbolIcon(IconResource.VALNOVIA, IconSize.ID_ICON_SIZE_S),
				DbType.DB_TYPE_DOWNLOAD);

		this.statusBar.add(this.archiveTask.getStatusItem(), "fix");
		this.statusBar.add(this.sdCardTask.getStatusItem(), "fix");
		this.statusBar.add(this.downloadTask.getStatusItem(), "fix");
	}

	/**
	 * All three pollers run on one java.util.Timer thread, first after 500 ms and then every 500
	 * ms. A TimerTask can be scheduled only once, so a second call would throw
	 * IllegalStateException; startup calls this only on its first pass.
	 */
	private void scheduleStatusUpdates() {
		Timer timer = new Timer();
		timer.schedule(archiveTask, 500L, 500L);
		timer.schedule(sdCardTask, 500L, 500L);
		timer.schedule(downloadTask, 500L, 500L);
	}

	private void addAboutButton() {
		ButtonStatusBarItem buttonStatusBarItemAbout = new ButtonStatusBarItem();
		buttonStatusBarItemAbout.setIcon(SymbolIcons.getInstance().getSymbolIcon(IconResource.INFO, IconSize.ID_ICON_SIZE_S));
		buttonStatusBarItemAbout.setVisible(true);
		buttonStatusBarItemAbout.setBackground(ColorScheme.BACKGROUND);
		// The frame is captured so each About dialog can be centred on it.
		final JFrame jFrame = this;
		buttonStatusBarItemAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new modal dialog is built on each click and is not kept between clicks.
				AboutDialog aboutDialog = new AboutDialog();
				aboutDialog.setPreferredSize(new Dimension(500, 480));
				aboutDialog.pack();
				aboutDialog.setLocationRelativeTo(jFrame);
				aboutDialog.setModal(true);
				aboutDialog.setVisible(true);
			}
		});

		statusBar.add(buttonStatusBarItemAbout, "fix");
	}

	/**
	 * Called with a module name. A null name returns false and changes nothing. Otherwise the
	 * method swaps in the module's settings and report panels, marks it active, and returns true.
	 */
	@Override
	public boolean matches(String name) {
		logger.entering(className, "newModuleButtonSelected");

		// If the name not set, exit
		if (name == null) {
			logger.log(Level.INFO, "newModuleButtonSelected name is not set!");
			return false;
		}

		// Finds the module related with the target name
		ModuleWrapper moduleWrapper = this.model.getModule(name);
		// The wrapper returned by getModule is used directly, so the name must belong to a
		// registered module.
		ModuleContract module = moduleWrapper.getModule();

		// Sets up the related information
		this.setLeftPanel(module.createSettings());
		// The settings panel is replaced before the report panel, and the active module is set
		// only after both panels are in place.
		this.setRightPanel(module.createReport());

		// Set the active module
		this.model.setActiveModule(module);

		logger.exiting(className, "newModuleButtonSelected");

		return true;
	}

	/**
	 * Adds a button for every registered module.
	 */
	private void addTargets() {
		// The sorted set comes back raw and is cast, so buttons appear in the set's sort order.
		for (ModuleWrapper wrapper : (TreeSet<ModuleWrapper>) this.model.getSortedModules()) {
			targetPanel.addModuleButton(wrapper.getModule());
		}
	}

	/**
	 * Selects the default module, or the first one if none is marked as default.
	 */
	private void selectDefaultTarget() {
		logger.entering(className, "doTargetSelection");

		boolean defaultTargetSet = false;
		// The first wrapper marked default, in sort order, wins, and the loop stops there.
		for (ModuleWrapper wrapper : (TreeSet<ModuleWrapper>) this.model.getSortedModules()) {
			if (wrapper.isDefault()) {
				targetPanel.selectModule(wrapper.getModule().getName());
				defaultTargetSet = true;
				break;
			}
		}

		if (!defaultTargetSet) {
			// If no module is marked default, the first in sort order is selected. With an empty
			// set nothing is selected.
			TreeSet temp = model.getSortedModules();
			if (!temp.isEmpty()) {
				targetPanel.selectModule(((ModuleWrapper) temp.first()).getModule().getName());
				defaultTargetSet = true;
			}
		}

		logger.exiting(className, "doTargetSelection");
	}

	/**
	 * Enables the buttons of all modules.
	 */
	private void addAllTargets() {
		// Every registered module's button is enabled. This runs only when startup proceeds past
		// the key prompt.
		for (ModuleWrapper wrapper : (TreeSet<ModuleWrapper>) this.model.getSortedModules()) {
			targetPanel.setModuleEnabled(wrapper.getModule().getName(), true);
		}
	}

	/**
	 * Registers the modules and initializes the frame on the first call.
	 */
	public void startup() {
		// The first-time flag limits this block to a single pass, and it is cleared even when the
		// state bit blocks module selection. Modules must be registered before addTargets, which
		// reads the sorted set they fill.
		if (this.model.isFirstTimeSetting()) {
			// Register modules
			this.model.registerModules(this);

			// Collect installed modules
			this.addTargets();

			// Check for program updates
			this.checkForUpdates();

			// The key prompt runs before any module is selected. If state bit 1 is set afterwards,
			// no module is selected, the buttons are not enabled and polling never starts.
			PasswordDialog.promptForKey(updateState, bundle, this);
			if (!updateState.isStateBit1()) {
				// Select default target
				this.selectDefaultTarget();

				this.addAllTargets();
				this.scheduleStatusUpdates();
			}

			// set flag
			this.model.setFirstTimeSetting(false);
		}
	}

	/**
	 * Runs the update check if it is activated in the settings.
	 */
	private void checkForUpdates() {
		// Boolean.parseBoolean accepts "true" in any letter case, so "TRUE" enables the check. Any
		// other value, or the default "false", skips it.
		boolean updateIsActivated = Boolean.parseBoolean(settings.getStringOrDefault("option.dialog.update.activated", "false"));

		if (updateIsActivated) {

			// The update properties file "UpdateProp.prop" is resolved inside the runtime store's
			// configuration path.
			String updatePath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("UpdateProp.prop")
					.toString();

			// The proxy store is cast to ProxyConfig so a java.net.Proxy can be built for the
			// update request.
			ProxyConfig proxyConfiguration = (ProxyConfig) ValnoViaManager.getInstance().getStore(ComponentId.PROXY);

			Proxy proxy = proxyConfiguration.createProxy();

			if (WorkshopUpdater.checkForUpdate(this.getRootPane(), updatePath, ProductVersion.getModuleVersion(),
					SymbolIcons.getInstance().getSymbolPath(IconResource.UPDATER, IconSize.ID_ICON_SIZE_L), proxy, false)) {
			}
		}
	}

	/**
	 * Only windowClosing has behaviour. The other window events are ignored.
	 */
	@Override
	public void windowOpened(WindowEvent event) {
		// Do nothing
	}

    @Override
    public void windowIconified(WindowEvent event) {
		// Do nothing
	}

    @Override
    public void windowDeiconified(WindowEvent event) {
		// Do nothing
	}

    @Override
    public void windowDeactivated(WindowEvent event) {
		// Do nothing
	}

    @Override
    public void windowClosing(WindowEvent event) {
		// The frame is hidden before shutdown. A LockException from the shutdown steps is only
		// printed, and the process still exits.
		logger.entering(className, "windowClosing");
		try {
			// Step back the visiblity
			this.setVisible(false);
			ValnoViaManager.getInstance().shutdown();
			this.model.releaseLock();
		} catch (LockException exception) {
			exception.printStackTrace();
		}
		// The process ends here in every case, which also stops the non-daemon status timer
		// thread.
		System.exit(0);
	}

    @Override
    public void windowClosed(WindowEvent event) {
		// Do nothing
	}

    @Override
    public void windowActivated(WindowEvent event) {
		// Do nothing
	}
}

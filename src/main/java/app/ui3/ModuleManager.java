/*
 * Keeps the view modules that report themselves available, keyed by name, and returns them sorted
 * by order id. The constructor takes the application lock file, which releaseLock gives back.
 * registerModules must run before getSortedModules or getModule can return any module. The active
 * module and the first-time flag are held here only for callers to set and read.
 */
package app.ui3;

import app.filelock.AppLock;
import app.filelock.LockException;
import app.module.ModuleContract;
import app.reminder.ReminderModule;
import app.view.Viewer;
import app.workshop3.WorkshopPanel;

import java.nio.channels.FileLock;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Manages all available modules and holds the application lock file.
 * 
 * 
 */
public class ModuleManager {
	private static final String className = ModuleManager.class.getName();
	private static final Logger logger = Logger
			.getLogger(className);

	private boolean firstTimeSetting = true;

	/**
	 * Keyed by module name, so a later module with the same name replaces the earlier one.
	 */
	private HashMap modulesByName = new HashMap();
	private ModuleContract activeModule = null;
	private FileLock lockFile;

	private AppLock fileLockManager = new app.filelock.AppLock();

	public ModuleManager() throws LockException {
		this.lockFile = fileLockManager.acquire("WorkshopReport.lck");
	}

	public void registerModules(MainFrame container) {
		logger.entering(className, "newModulesAvailable");
		// The sorted result puts WorkshopPanel (1) first, then Viewer (2), then ReminderModule
		// (3).
		addModule(new ReminderModule(container), 3, false);
		addModule(new Viewer(container), 2, false);
		addModule(new WorkshopPanel(container), 1, true);

		logger.exiting(className, "newModulesAvailable");
	}

	private void addModule(ModuleContract module, int orderId, boolean isDefault) {
		logger.entering(className, "addMoudle");
		// Unavailable modules are skipped, so getModule returns null for their names.
		if (module.isAvailable()) {
			ModuleWrapper moduleWrapper = new ModuleWrapper(module, orderId,
					isDefault);
			this.modulesByName.put(module.getName(), moduleWrapper);
		}
		logger.exiting(className, "addMoudle");
	}

	public TreeSet getSortedModules() {
		// Compares only order ids, so two wrappers with the same id count as equal and the TreeSet
		// keeps just one of them.
		TreeSet temp = new TreeSet(new Comparator() {

			public int compareOrderIds(ModuleWrapper o1, ModuleWrapper o2) {
				return Integer.compare(o1.getOrderId(), o2.getOrderId());
			}

			@Override
			public int compare(Object arg0, Object arg1) {
				return compareOrderIds((ModuleWrapper) arg0,
						(ModuleWrapper) arg1);
			}
		});
		temp.addAll(this.modulesByName.values());
		return temp;
	}

	public ModuleWrapper getModule(String name) {
		return (ModuleWrapper) this.modulesByName.get(name);
	}

	public ModuleContract getActiveModule() {
		return this.activeModule;
	}

	public void setActiveModule(ModuleContract actModule) {
		this.activeModule = actModule;
	}

	public boolean isFirstTimeSetting() {
		return firstTimeSetting;
	}

	public void setFirstTimeSetting(boolean firstTimeModuleSetting) {
		this.firstTimeSetting = firstTimeModuleSetting;
	}

	public void releaseLock() throws LockException {
		this.fileLockManager.release(this.lockFile);
	}

}

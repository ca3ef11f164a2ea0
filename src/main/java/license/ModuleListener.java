/*
 * Callback LicenseCard makes after writing a new module license.
 */
package license;

import java.util.EventListener;

public interface ModuleListener extends EventListener {
	public void onModuleChanged(ModuleEvent e);
}

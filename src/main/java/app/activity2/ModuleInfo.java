package app.activity2;

import javax.swing.ImageIcon;

/**
 * What the module button row shows of a module: its name (the key the frame selects it by), icon,
 * button text and tooltip.
 */
public interface ModuleInfo {

	/**
	 * This is the key the button row maps and selects by, so each module needs a distinct name.
	 */
	String getName();

	ImageIcon getIcon();

	String getText();

	String getTooltip();
}

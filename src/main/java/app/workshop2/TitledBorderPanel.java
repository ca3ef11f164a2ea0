/*
 * ConfigField that holds no setting and only draws a titled section border. layout adds a panel
 * with a translated title above a gradient line border to the given component. apply, setEnabled
 * and load do nothing, and setVisible also hides that panel.
 */
package app.workshop2;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.settings.Configuration;
import app.prideria.ColorScheme;

public class TitledBorderPanel extends ConfigField
{
	private String  borderKey;
	private JPanel	borderPanel	= new JPanel(new BorderLayout());

	public TitledBorderPanel(FieldControl fieldControl, boolean visible, String borderKey)
	{
		// No Configuration is passed, since the field neither reads nor writes settings.
		super(fieldControl, (Configuration)null, visible, false);
		this.borderKey = borderKey;
	}

	@Override
	public void layout(int posx, int posy, JComponent component)
	{
		borderPanel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] { ColorScheme.borderColor, UIDefaultsLookup.getColor("control") }, 3, 1), fieldControl.translate(borderKey),TitledBorder.LEFT, TitledBorder.ABOVE_TOP), 
					BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		// The panel takes row posy across grid columns 0 to 3, stretching horizontally with
		// 2-pixel vertical and 4-pixel horizontal insets.
		component.add(borderPanel, new GridBagConstraints(0, posy++, 4, 1, 0.2, 0.0, GridBagConstraints.WEST,	GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	@Override
	public void apply()
	{
	}

	@Override
	public void setEnabled(boolean enabled)
	{
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);
		borderPanel.setVisible(isVisible);
	}

	@Override
	public void load(Configuration configuration)
	{
		
	}
}

/*
 * Builds the header row for an analog calibration entry. It shows a bold translated caption with
 * the extra-large analog calibration symbol to its leading side, then the caller's title in bold,
 * then an empty label that takes up the spare width. All three sit in row 0 and are placed with
 * GridBagConstraints.
 */
package app.calibration4;

import app.autocomplete.BaseListPanel;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import translation.ResourceTranslator;

import com.jidesoft.swing.JideLabel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * @brief shows the column header of the calibration list when analog data is available
 *
 */
class AnalogCalibrationHeader extends BaseListPanel {

	/** serial id */
	private static final long serialVersionUID = -633963498150342597L;

	/**
	 * Constructor
	 */
	public AnalogCalibrationHeader( ResourceTranslator translation, String title ){
		// The base panel gets the translator first because the caption text below is looked up
		// through it.
		super( translation );
		// A 5 px top inset lowers the caption and icon slightly, and a 25 px right inset keeps a
		// gap before the title.
		Insets insetsIcon = new Insets( 5, 0, 0, 25);
		Insets insets = new Insets( 0, 0, 0, 5);

		// set the text ANALOG CALIBRATION
		JideLabel icon = new JideLabel("<html><b>" + translation.translate("WORKSHOP.CALIBRATION.ANALOG_CALIBRATION") + "</b></html>", this.getAnalogIcon(), JideLabel.LEADING);
		JideLabel lblText = new JideLabel( "<html><b>" + title + "</b></html>" );

		// make the background transparent
		this.setOpaque( false );
		// The panel and the title label are made non-opaque so the list background shows through.
		lblText.setOpaque( false );

		// add to layout
		this.add( icon, new GridBagConstraints( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsIcon, 0, 0 ) );
		// The title has weightx 0.0 like the caption, so both stay at their natural width.
		this.add( lblText, new GridBagConstraints( 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
		// The filler is the only cell with a non-zero horizontal weight, so it absorbs all extra
		// width and keeps the caption and title packed to the left.
		this.add( new JLabel(), new GridBagConstraints( 2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
	}

	
	/**
	 * 
	 * @return Analog calibration icon
	 */
	private ImageIcon getAnalogIcon() {
		SymbolIcons iconHandling = SymbolIcons.getInstance();
	    // The icon comes from the shared SymbolIcons instance at the XL size.
	    return iconHandling.getSymbolIcon( IconResource.ANALOG_CALIBRATION, IconSize.ID_ICON_SIZE_XL );
	}
}

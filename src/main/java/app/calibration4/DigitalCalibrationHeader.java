/*
 * Builds the header row for a digital calibration entry. It shows a bold translated caption with
 * the workshop card symbol, then bold labels for the calibration number, VRN, VIN and time, then
 * an empty spacer. The caller supplies the four strings already formatted. The labels get tiny
 * preferred sizes, so most of the row width is shared out by the horizontal weights rather than by
 * text length.
 */
package app.calibration4;

import app.autocomplete.BaseListPanel;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import translation.ResourceTranslator;

import com.jidesoft.swing.JideLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * @brief shows the column header of the calibration list when digital data is available
 *
 */
class DigitalCalibrationHeader extends BaseListPanel {

	/** serial id */
	private static final long serialVersionUID = -633963498150342597L;

	/**
	 * Constructor
	 */
	public DigitalCalibrationHeader( ResourceTranslator translation, String number, String vrn, String vin, String time ){
		// The base panel gets the translator first because the caption text below is looked up
		// through it.
		super( translation );

		// These are the same insets as the analog header: 5 px above and 25 px right of the
		// caption, and 5 px right of each value column.
		Insets insetsIcon = new Insets( 5, 0, 0, 25);
		Insets insets = new Insets( 0, 0, 0, 5);

		// set the text DIGITAL CALIBRATION
		JideLabel icon = new JideLabel("<html><b>" + translation.translate("WORKSHOP.CALIBRATION.DIGITAL_CALIBRATION") + "</b></html>", this.getDigitalIcon(), JideLabel.LEADING);
		// Each value is concatenated into bold HTML, so a null argument shows the text "null".
		JideLabel lblNumber = new JideLabel( "<html><b>" + number + "</b></html>" );
		JideLabel lblVrn = new JideLabel( "<html><b>" + vrn + "</b></html>" );
		JideLabel lblVin = new JideLabel( "<html><b>" + vin + "</b></html>" );
		JideLabel lblTime = new JideLabel( "<html><b>" + time + "</b></html>" );

		// make the background transparent
		this.setOpaque( false );
		lblNumber.setOpaque( false );
		lblVrn.setOpaque( false );
		lblVin.setOpaque( false );
		lblTime.setOpaque( false );

		// center the text vertically
		lblNumber.setVerticalAlignment(  JLabel.CENTER );
		lblVrn.setVerticalAlignment(  JLabel.CENTER );
		lblVin.setVerticalAlignment(  JLabel.CENTER );
		lblTime.setVerticalAlignment(  JLabel.CENTER );

		// fixed preferred sizes for the label columns
		lblNumber.setPreferredSize( new Dimension( 5, 12 ) );
		lblVrn.setPreferredSize( new Dimension( 30, 12 ) );
		lblVin.setPreferredSize( new Dimension( 30, 12 ) );
		lblTime.setPreferredSize( new Dimension( 30, 12 ) );


		// add to layout
		this.add( icon, new GridBagConstraints( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsIcon, 0, 0 ) );
		// The weights are 0.05, 0.15, 0.2, 0.1 for the values and 0.5 for the spacer, a sum of
		// 1.0. With 400 px of spare width they receive roughly 20, 60, 80, 40 and 200 px.
		this.add( lblNumber, new GridBagConstraints( 1, 0, 1, 1, 0.05, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
		this.add( lblVrn, new GridBagConstraints( 2, 0, 1, 1, 0.15, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
		this.add( lblVin, new GridBagConstraints( 3, 0, 1, 1, 0.2, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
		this.add( lblTime, new GridBagConstraints( 4, 0, 1, 1, 0.1, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
		// The spacer gets half of the spare width, keeping the value columns toward the left.
		this.add( new JLabel(), new GridBagConstraints( 5, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0 ) );
	}


	/**
	 *
	 * @return Digital calibration icon
	 */
	private ImageIcon getDigitalIcon() {
		SymbolIcons iconHandling = SymbolIcons.getInstance();
	    // The digital header uses the workshop card symbol at the XL size, from the shared
	    // SymbolIcons instance.
	    return iconHandling.getSymbolIcon( IconResource.WORKSHOPCARD, IconSize.ID_ICON_SIZE_XL );
	}
}

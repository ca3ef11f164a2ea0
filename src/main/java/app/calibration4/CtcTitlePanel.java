/*
 * Builds the title row of the calibration panel: a bold translated label with the CTC_II symbol
 * icon, optionally followed by the VRN and VIN in bold. CalibrationPanel2 uses the one-argument
 * constructor in buildLayout and the three-argument one in setCtcData once data has been read.
 */
package app.calibration4;

import app.autocomplete.BaseListPanel;

import com.jidesoft.swing.JideLabel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import translation.ResourceTranslator;

class CtcTitlePanel extends BaseListPanel {
    private static final long serialVersionUID = -633963498150342597L;
    
    /**
     * Without vehicle data the row holds the icon label and a filler in column 2 whose weight 1
     * takes all spare width, pinning the label to the left.
     */
    public CtcTitlePanel(ResourceTranslator translation) {
        super(translation);
        // Insets of 5 at the top and 25 at the right set the icon label slightly down and keep a
        // gap before the next column.
        Insets insetsIcon = new Insets(5, 0, 0, 25);
        Insets insets = new Insets(0, 0, 0, 5);
        JideLabel icon =  new JideLabel
                ("<html><b>" + 
                    translation.translate
                        ("WORKSHOP.CALIBRATION.LABEL_CTC")
                    + "</b></html>", loadIcon(), SwingConstants.LEADING);
        setOpaque(false);
        add(icon, new GridBagConstraints(0, 0, 1, 1, 0.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                insetsIcon, 0, 0));               
        add(new JLabel(), new GridBagConstraints(2, 0, 1, 1, 1.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));
    }

    /**
     * Column weights 0.05, 0.15, 0.2 and 1.0 share spare width; with 140 extra pixels the spacer
     * gets 5, the VRN 15, the VIN 20 and the end filler 100.
     */
    public CtcTitlePanel(ResourceTranslator translation, String vin, String vrn) {
        super(translation);
        Insets insetsIcon = new Insets(5, 0, 0, 25);
        Insets insets = new Insets(0, 0, 0, 5);
        JideLabel icon =  new JideLabel
                ("<html><b>" + 
                    translation.translate
                        ("WORKSHOP.CALIBRATION.LABEL_CTC")
                    + "</b></html>", loadIcon(), SwingConstants.LEADING);
        // The values are concatenated into HTML as given, so a null VRN or VIN appears as the text
        // null.
        JideLabel lblVrn = new JideLabel("<html><b>" + vrn + "</b></html>");
        JideLabel lblVin = new JideLabel("<html><b>" + vin + "</b></html>");
        setOpaque(false);
        add(icon, new GridBagConstraints(0, 0, 1, 1, 0.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                insetsIcon, 0, 0));
        
        add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 0.05d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));
        add(lblVrn, new GridBagConstraints(2, 0, 1, 1, 0.15d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));
        add(lblVin, new GridBagConstraints(3, 0, 1, 1, 0.2d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));                
        add(new JLabel(), new GridBagConstraints(4, 0, 1, 1, 1.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));
    }

    /**
     * Fetches the CTC_II symbol at the XL size from the shared SymbolIcons instance on each call.
     */
    private ImageIcon loadIcon() {
        SymbolIcons iconHandling = SymbolIcons.getInstance();
        ImageIcon icon = 
            iconHandling.getSymbolIcon(
                    IconResource.CTC_II, IconSize.ID_ICON_SIZE_XL);
        return icon;
    }
}

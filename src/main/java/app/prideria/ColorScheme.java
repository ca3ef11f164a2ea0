/*
 * Defines the application's fixed palette, fonts, and border and panel factories for Swing. Base
 * colours are declared once as RGB values and then exposed again under many alias names, so panels
 * and fields can read whichever name they use while sharing one Color object. installFontDefaults
 * writes fonts into UIManager, and the factory methods build etched, titled, gradient and empty
 * borders and preset panels from the same colours.
 */
package app.prideria;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ColorScheme {
	
	/**
	 * Private, but other code still gets it through tableFont and through the UIManager keys set
	 * in installFontDefaults.
	 */
	private final static Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 12);

	public final static Font tahomaFont = new Font("Tahoma", Font.PLAIN, 12);

	public final static Color orange = new Color(0xff, 0x99, 0x00);
	public final static Color darkGray = new Color(0x33, 0x33, 0x33);
	public final static Color mediumGray = new Color(0x7f, 0x7f, 0x7f);
	public final static Color silverGray = new Color(0xb2, 0xb2, 0xb2);
	public final static Color paleGray = new Color(0xd6, 0xd6, 0xd6);
	public final static Color lightBackground = new Color(0xf0, 0xf0, 0xf0);
	public final static Color navyBlue = new Color(0x23, 0x4d, 0x96);
	public final static Color steelBlue = new Color(0x17, 0x68, 0xa6);
	public final static Color white = new Color(0xff, 0xff, 0xff);
	public final static Color borderGray = new Color(0xcc, 0xcc, 0xcc);
	public final static Color slateBlue = new Color(0x7f, 0x9d, 0xb9);
	public final static Color brightBlue = new Color(0x00, 0x54, 0xe3);
	public final static Color offWhite = new Color(0xef, 0xef, 0xef);
	public final static Color etchedShadow = new Color(0x94, 0x91, 0x8c);
	public final static Color paleBlue = new Color(0xbf, 0xdb, 0xff);
	public final static Color green = new Color(0x27, 0xb8, 0x44);
	
	/**
	 * Aliases hold the same reference as their base colour, so recolouring white recolours every
	 * alias of it, while an alias can be moved to another colour by editing only its own line.
	 */
	public final static Color etchedHighlight = white;
	public final static Color whiteBorder = white;
	public final static Color whiteTint = white;

	// The names the panels and fields read, each one of the colours above.
	// Accent of the gradient borders and headers
	public final static Color ACCENT = navyBlue;
	public final static Color accentColor = navyBlue;
	public final static Color BORDER_COLOR = navyBlue;
	public final static Color borderColor = navyBlue;
	public final static Color HEADER_COLOR = navyBlue;
	// Backgrounds of panels, tool bars and the status bar
	public final static Color BACKGROUND = lightBackground;
	public final static Color PANEL_BACKGROUND = lightBackground;
	public final static Color panelBackground = lightBackground;
	public final static Color backgroundColor = lightBackground;
	public final static Color background = lightBackground;
	public final static Color panelColor = lightBackground;
	public final static Color plainBackground = lightBackground;
	public final static Color BUTTON_BACKGROUND = lightBackground;
	public final static Color STATUS_BACKGROUND = lightBackground;
	public final static Color tableHeaderBackground = paleGray;
	// Shadow line of etched borders
	public final static Color BORDER_SHADOW = etchedShadow;
	public final static Color borderShadow = etchedShadow;
	// Selected element of a wildcard form page
	public final static Color highlightColor = paleBlue;
	public final static Color highlightBackground = paleBlue;
	public final static Color highlight = paleBlue;
	// States of input fields: mandatory and empty, filled or optional, locked or disabled
	public final static Color MANDATORY_COLOR = new Color(0xff, 0xd8, 0x99);
	public final static Color mandatoryColor = MANDATORY_COLOR;
	public final static Color FILLED_COLOR = white;
	public final static Color defaultColor = white;
	public final static Color NORMAL_COLOR = white;
	public final static Color normalColor = white;
	public final static Color DISABLED_COLOR = paleGray;
	public final static Color readOnlyColor = paleGray;
	// Charts and calendars: days with activities, the speed line, and the activity colours in the
	// order of ActivityType (driving, work, availability, break/rest, unknown), which ActivityChart
	// indexes by
	public final static Color activityColor = green;
	public final static Color graphColor = steelBlue;
	public final static Color[] PALETTE = { navyBlue, orange, slateBlue, green, silverGray };

	public final static Font tableFont = sansSerifFont;
	

	public static void installFontDefaults(){
		
		// Swing components pick up these defaults when their UI is installed, so this must run
		// before the components are created, or they keep the old fonts.
		UIManager.put("Label.font", ColorScheme.sansSerifFont);
		UIManager.put("TextField.font", ColorScheme.sansSerifFont);
		UIManager.put("TitledBorder.font", ColorScheme.sansSerifFont);
	    UIManager.put("Table.font", ColorScheme.sansSerifFont);
	    UIManager.put("TableHeader.font", ColorScheme.sansSerifFont);
	    UIManager.put("TabbedPane.font", ColorScheme.sansSerifFont);
		// This second put for TextField.font replaces the SansSerif value above, so text fields
		// end up in Tahoma.
		UIManager.put("TextField.font", ColorScheme.tahomaFont);
		UIManager.put("FormatedTextField.font", ColorScheme.tahomaFont);
		UIManager.put("ComboBox.font", ColorScheme.tahomaFont);
	}

	public static TitledBorder createEmptyTitledBorder(){

		// Same etched border as createTitledBorder, but with a fixed title text.
		return new TitledBorder(BorderFactory.createEtchedBorder(ColorScheme.etchedHighlight, ColorScheme.etchedShadow),"EMPTY BOARDER");
	}
	
	public static TitledBorder createTitledBorder(String title){

		return new TitledBorder(BorderFactory.createEtchedBorder(ColorScheme.etchedHighlight, ColorScheme.etchedShadow),title);
	}
	public static TitledBorder createColoredTitledBorder(String title, Color forgroundColor){

		// The given colour replaces only the highlight line of the etch; the shadow line stays
		// etchedShadow.
		TitledBorder colorBorder = new TitledBorder(  BorderFactory.createEtchedBorder(forgroundColor, ColorScheme.etchedShadow),title);
		
		return  colorBorder;
	}	
	
	public static Border createEtchedBorder(){
		
		return BorderFactory.createEtchedBorder(ColorScheme.etchedHighlight, ColorScheme.etchedShadow);
	}
	
	public static Border createGradientTitledBorder(String title) {
		
		// The line fades from navyBlue into the look-and-feel's control colour, which is looked up
		// when the border is built, so it follows the look-and-feel installed at that moment.
		PartialGradientLineBorder lineBorder = new PartialGradientLineBorder(new Color[] {navyBlue, UIDefaultsLookup.getColor("control")}, 3, 1);
    
		TitledBorder titledBorder = BorderFactory.createTitledBorder(lineBorder, title, TitledBorder.LEFT, TitledBorder.ABOVE_TOP);

		// The inner empty border adds 5 pixels above the content, so the content does not touch
		// the gradient line or the title placed above the top edge.
		return BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(5, 0, 0, 0));
	}
	
	public static Border emptyBorder() {
		return BorderFactory.createEmptyBorder();
	}

	/**
	 * A transparent panel that takes up the spare room of a grid bag layout.
	 */
	public static JPanel createFillPanel() {
		JPanel panel = new JPanel();
		// Not opaque, so the parent's background shows through the filler.
		panel.setOpaque(false);
		return panel;
	}

	public static JPanel createPanel() {
		
	    final JPanel panel;
		
    	panel = new JPanel();
    	panel.setBackground(ColorScheme.lightBackground);
    	// Set explicitly so the lightBackground fill is painted whatever the look-and-feel's
    	// default opacity; callers add children with GridBagConstraints.
    	panel.setOpaque(true);
		panel.setLayout(new GridBagLayout());
		
		return panel;
	}
	
}

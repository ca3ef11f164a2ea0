/*
 * Shows the inherited table of company locks in a panel with an etched border whose title comes
 * from the translator. The table sits in the inherited scroll pane, and both fill the whole panel.
 */
package cert.ui;

import app.prideria.ColorScheme;
import app.widgets.TablePanel;
import translation.ResourceTranslator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public  class ExportCompanyLocksPanel extends TablePanel {
	private static final long	serialVersionUID	= 8839715490712594324L;
	JPanel						contentPanel		= ColorScheme.createPanel();
	/**
	 * This empty border is replaced in buildLayout, which runs from the constructor.
	 */
	TitledBorder				titledBorder		= new TitledBorder( "" );

	public ExportCompanyLocksPanel(ResourceTranslator translation) {
		super( translation );
		buildLayout();
	}

	private void buildLayout() {
		// The literal title is only provisional; the next line replaces it with the translated
		// text.
		titledBorder = new TitledBorder( BorderFactory.createEtchedBorder(Color.white, ColorScheme.borderShadow), "EXPORT_DL_COMPANY_LOCKS" );
		titledBorder.setTitle( translation.translate( "WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_LOCKS" ) );
		setBorder( titledBorder );
		setOpaque( true );
		setLayout( new GridBagLayout() );
		setBackground( ColorScheme.panelBackground );
		// The table becomes the viewport view so that it scrolls; contentPanel then spans the full
		// grid with a 10-pixel margin.
		scrollPane.getViewport().add( table );
		contentPanel.add( scrollPane, new GridBagConstraints( 0, 0, 3, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets( 10, 10, 10, 10 ), 0, 0 ) );

		this.add( contentPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}
}

/*
 * Abstract base for JIDE StandardDialog windows that show a titled banner above their content and
 * a button row. The constructors chain into three that call StandardDialog and set a 600x200
 * preferred size. Subclasses supply the banner title and message, the dialog title and the content
 * panel.
 */
package app.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public abstract class BannerDialog extends StandardDialog {	  

	private static final long serialVersionUID = 8974690013749768081L;

	public BannerDialog() throws HeadlessException {
		// The cast picks the Frame overload, which chains through (Frame, null title) to (Frame,
		// null, true), giving an ownerless, untitled, modal dialog.
		this( ( Frame ) null );
	}

	public BannerDialog( Dialog owner, boolean modal ) throws HeadlessException {
		this( owner, ( String ) null, modal );
	}

	public BannerDialog( Dialog owner, String title, boolean modal, GraphicsConfiguration gc ) throws HeadlessException {
		super( owner, title, modal, gc );
		// Each of the three constructors that call super sets this size, so every constructor path
		// ends with it.
		setPreferredSize( new Dimension(600,200) );
	}

	public BannerDialog( Dialog owner, String title, boolean modal ) throws HeadlessException {
		super( owner, title, modal );
		setPreferredSize( new Dimension(600,200) );
	}

	public BannerDialog( Dialog owner, String title ) throws HeadlessException {
		this( owner, title, true );
	}

	public BannerDialog( Frame owner, boolean modal ) throws HeadlessException {
		this( owner, ( String ) null, modal );
	}

	public BannerDialog( Frame owner, String title, boolean modal ) throws HeadlessException {
		super( owner, title, modal );
		setPreferredSize( new Dimension(600,200) );
	}

	public BannerDialog( Frame owner, String title ) throws HeadlessException {
		this( owner, title, true );
	}

	public BannerDialog( Frame owner ) throws HeadlessException {
		this( owner, ( String ) null );
	}

	/**
	 * Create the banner panel.
	 *
	 * @return JComponent, the banner panel.
	 */
    public JComponent createBannerPanel() {
    	// The banner text comes from the abstract getters, so any subclass fields they read must
    	// be set before StandardDialog asks for this panel; the 10-pixel empty border pads it on
    	// all sides.
    	BannerPanel bannerPanel = new BannerPanel(getBannerTitle(), getBannerMessage());
    	bannerPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

    	return bannerPanel;
    }

    /**
     * Creates the button panel pane associated with this dialog.
     *
     * @return the button panel pane.
     */
    public ButtonPanel createButtonPanel() {
     	 // Falls back to StandardDialog's stock OK/Cancel panel; PasswordDialog replaces it with
     	 // its own.
     	 return createOKCancelButtonPanel();
    }  
    
    protected abstract String getBannerTitle() ;
    protected abstract String getBannerMessage() ;
    protected abstract String getDialogTitle() ;

}

/*
 * Abstract banner dialog with one labelled text field, tied to a PelreTecDevice and a Translator
 * that each constructor stores after the superclass call. createContentPanel builds the
 * label-and-field panel once and sets the window title from the subclass's getDialogTitle plus the
 * device's product name and id. Subclasses supply the label and the three texts required by
 * BannerDialog; callers read the typed text with getInputText once the dialog closes.
 */
package app.dialog;

import app.translation.Translator;
import syvavex.PelreTecDevice;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class TextInputDialog  extends BannerDialog {

	private static final long serialVersionUID = -5451222155073080211L;

    /**
     * Protected so subclasses, including anonymous ones, can look up their texts; it stays null
     * until the constructor body runs.
     */
    protected Translator translator = null;
    private JPanel contentPanel = null;
	private JTextField inputField = new JTextField("");
	protected PelreTecDevice licenseKey = null;
    
	public TextInputDialog(PelreTecDevice key, Translator translation) throws HeadlessException {
        // The lone null resolves to the only three-argument constructor, the Frame one, which ends
        // in an ownerless, untitled, modal dialog.
        this(key, translation, null);
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Dialog owner, boolean modal) throws HeadlessException {
        this(key, translation, owner, null, modal);
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Dialog owner, String title) throws HeadlessException {
        this(key, translation, owner, title, true);
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        translator = translation;
        licenseKey = key;
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Frame owner, boolean modal) throws HeadlessException {
        this(key, translation, owner, null, modal);
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Frame owner, String title) throws HeadlessException {
        this(key, translation, owner, title, true);
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Frame owner) throws HeadlessException {
        this(key, translation, owner, null);
    }

    public TextInputDialog(PelreTecDevice key, Translator translation, Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        translator = translation;
        licenseKey = key;
    }

	public TextInputDialog(PelreTecDevice key, Translator translation, Dialog owner, String title,	boolean modal, GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);
        translator = translation;
        licenseKey = key;
	}

	/**
	 * Returns the dialog's content panel, creating it on first use.
	 *
	 * @return the content panel
	 */
	public JComponent createContentPanel() {
		if ( contentPanel == null )
			initContentPanel();

		return contentPanel;
	}

	/**
	 * Creates the content panel with the label and the input field.
	 *
	 */
	private void initContentPanel() {
		// Reads licenseKey, so a dialog built with a null key throws NullPointerException when its
		// content panel is first requested.
		updateTitle();

    	// create label
    	JLabel labelPassword = new JLabel();
		labelPassword.setText( getLabel() );

		// create content panel
		contentPanel = new JPanel();
		contentPanel.setLayout( new GridBagLayout() );
		contentPanel.setPreferredSize( new Dimension( 200, 60 ) );

		// setup field components
		inputField.setPreferredSize( new Dimension( 180, 20 ) );

		// add label and input field

		contentPanel.add( labelPassword, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, GridBagConstraints.HORIZONTAL, new Insets(2, 30, 2, 4), 0, 0));
		contentPanel.add( inputField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));

    	contentPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
	}

	protected void updateTitle() {
		String title = "";
		
		title = getDialogTitle();
		// For example title "T", product "P" and id 7 give "T - P    S/N: 7"; a null name or id
		// shows up as the text null through string concatenation.
		title += " - " + licenseKey.getProductName();
		title += "    S/N: " + licenseKey.getDeviceId();

		setTitle( title );
	}

	protected abstract String getLabel() ;


	public String getInputText() {
		// Returns "" if nothing was typed; promptForKey treats that as no key and skips the reset
		// call.
		return inputField.getText();
	}


}

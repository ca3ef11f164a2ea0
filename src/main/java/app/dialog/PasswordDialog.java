/*
 * Asks for a device password, and through promptForKey keeps re-prompting while the PelreTecDevice
 * reports isStateBit1(), passing each entered password to unlockKey. It reuses TextInputDialog's
 * title logic and translator but builds its own content panel around a JPasswordField and its own
 * button row, where a hyperlink-styled button ends the dialog with FORGOTTEN_RESULT. On that
 * result promptForKey opens a second text dialog for a key, strips its hyphens, passes it to
 * resetProtection and reports the outcome in a message box.
 */
package app.dialog;

import app.translation.Translator;
import syvavex.PelreTecDevice;
import syvavex.PelreTecException;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

/**
 * Dialog to enter the password for authentification
 *
 */
public class PasswordDialog extends TextInputDialog {

	private static final long serialVersionUID = 5911564535149538421L;

    /**
     * Result code set by the forgotten-password button; the switch in promptForKey keeps it
     * distinct from RESULT_AFFIRMED and RESULT_CANCELLED, since duplicate case labels do not
     * compile.
     */
    public static final int FORGOTTEN_RESULT=0x02;

    /**
     * This field, not the inherited text field, is what the user types into, so getInputText on a
     * PasswordDialog returns the unused inherited field's empty text.
     */
    private JPasswordField passwordField = new JPasswordField("");
    /**
     * Built once by initContentPanel2 and returned on every later createContentPanel call.
     */
    private JPanel contentPanel2 = null;

    public PasswordDialog(PelreTecDevice key, Translator translation, Dialog owner, boolean modal) throws HeadlessException {
        super(key, translation, owner, modal);
    }

    public PasswordDialog(PelreTecDevice key, Translator translation, Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
        super(key, translation, owner, title, modal, gc);
    }

    public PasswordDialog(PelreTecDevice key, Translator translation, Dialog owner, String title, boolean modal) throws HeadlessException {
        super(key, translation, owner, title, modal);
    }

    public PasswordDialog(PelreTecDevice key, Translator translation, Dialog owner, String title) throws HeadlessException {
        super(key, translation, owner, title);
    }

    public PasswordDialog(PelreTecDevice key, Translator translation, Frame owner, boolean modal) throws HeadlessException {
        super(key, translation, owner, modal);
    }

    public PasswordDialog(PelreTecDevice key, Translator translation, Frame owner, String title, boolean modal) throws HeadlessException {
        super(key, translation, owner, title, modal);
    }

    public PasswordDialog(PelreTecDevice key, Translator translation, Frame owner, String title) throws HeadlessException {
        super(key, translation, owner, title);
    }        

    public PasswordDialog(PelreTecDevice key, Translator translation, Frame owner) throws HeadlessException {
        super(key, translation, owner);
    }

    /**
     * Ends in the superclass chain with a null Frame, a null title and modal true; updateTitle
     * later replaces the null title.
     */
    public PasswordDialog(PelreTecDevice key, Translator translation) throws HeadlessException {
        super(key, translation);
    }

	/**
	 * Returns the dialog's content panel, creating it on first use.
	 *
	 * @return the content panel
	 */
	public JComponent createContentPanel() {
		// Overrides the superclass method, so TextInputDialog's own panel and input field are
		// never built for this dialog.
		if ( contentPanel2 == null )
			initContentPanel2();

		return contentPanel2;
	}

	/**
	 * Creates the content panel with the label and the password field.
	 *
	 */
	private void initContentPanel2() {
		// Called here because this override bypasses the superclass panel code that would
		// otherwise set the title.
		updateTitle();

    	// create label
    	JLabel labelPassword = new JLabel();
		labelPassword.setText( getLabel() );

		// create content panel
		contentPanel2 = new JPanel();
		contentPanel2.setLayout( new GridBagLayout() );
		contentPanel2.setPreferredSize( new Dimension( 200, 60 ) );

		// setup field components
		passwordField.setPreferredSize( new Dimension( 180, 20 ) );

		// add label and password field

		contentPanel2.add( labelPassword, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, GridBagConstraints.HORIZONTAL, new Insets(2, 30, 2, 4), 0, 0));
		// Constraint numbers 18 and 2 are GridBagConstraints.NORTHWEST and HORIZONTAL; both cells
		// have weightx 1.0, so extra width is shared between label and field.
		contentPanel2.add( passwordField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));

    	contentPanel2.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
	}



	public char[] getPassword() {
		return passwordField.getPassword();
	}

    /**
     * Overrides createButtonPanel() to add OK and Cancel buttons and a "password forgotten" link.
     *
     * @return the new button panel.
     */
    public ButtonPanel createButtonPanel() {
    	com.jidesoft.dialog.ButtonPanel buttonPanel = new com.jidesoft.dialog.ButtonPanel();
    	buttonPanel.setBorder( BorderFactory.createEmptyBorder(0, 10, 6, 10));

        // Each action stores its result code before hiding the dialog, because promptForKey reads
        // getDialogResult only after the modal setVisible(true) call returns.
        AbstractAction okAction = new AbstractAction(JideSwingUtilities.getOKString(getLocale())) {
    		private static final long serialVersionUID = -8515743875367338923L;

			public void actionPerformed(ActionEvent e) {
        		setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
            }
        };

        AbstractAction cancelAction = new AbstractAction(JideSwingUtilities.getCancelString(getLocale())) {
			private static final long serialVersionUID = 8374498645737247387L;

			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
            }
        };

        AbstractAction forgottenAction = new AbstractAction(JideSwingUtilities.getOKString(getLocale())) {
			private static final long serialVersionUID = -8515743875367338923L;

			public void actionPerformed(ActionEvent e) {
        		setDialogResult(FORGOTTEN_RESULT);
                setVisible(false);
            }
        };

        // setup the affirmative button
        JButton okButton = new JButton(okAction);
        okButton.setName("OK");
        // The string constraint tells ButtonPanel which group the button goes into; the link below
        // goes into the HELP group.
        buttonPanel.addButton(okButton, "AFFIRMATIVE");

        // setup the cancel button
        JButton cancelButton = new JButton(cancelAction);
        cancelButton.setName("CANCEL");
        buttonPanel.addButton(cancelButton, "CANCEL");

        // setup the password forgotten link
        JideButton buttonHyperlink = new JideButton(forgottenAction);
        buttonHyperlink.setText( translator.translate("PASSWORD_FORGOT_BUTTON") );
        buttonHyperlink.setButtonStyle(JideButton.HYPERLINK_STYLE);
        buttonHyperlink.setOpaque(false);
        buttonHyperlink.setPreferredSize(new Dimension(0, 20));
        buttonHyperlink.setHorizontalAlignment(SwingConstants.LEADING);
        buttonHyperlink.setRequestFocusEnabled(true);
        buttonHyperlink.setFocusable(true);
        buttonHyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        buttonHyperlink.setForeground(Color.BLUE);
        buttonPanel.addButton(buttonHyperlink, "HELP");

	    // assign default cancel and action
        setDefaultCancelAction(cancelAction);
	    // Registers the actions with StandardDialog and makes okButton the root pane's default
	    // button, so Enter in the dialog runs the OK path.
	    setDefaultAction(okAction);

	    // set default button
	    getRootPane().setDefaultButton(okButton);

        return buttonPanel;
    }

	protected String getLabel() {
		return translator.translate("PASSWORD_LABEL_PASSWORD");
	}

	protected String getBannerTitle() {
		return translator.translate("PASSWORD_BANNER_TITLE");
	}

	protected String getBannerMessage() {
		return translator.translate("PASSWORD_BANNER_MSG");
	}

	protected String getDialogTitle() {
		return translator.translate("PASSWORD_TITLE");
	}

	
    /**
     * Loops until the user cancels, the device stops reporting isStateBit1(), or the key dialog is
     * not affirmed. A new dialog is built on each pass, so nothing typed earlier carries over.
     */
    public static void promptForKey(PelreTecDevice key, Translator translation, Component component) {
    	boolean loop = true;

    	while ( loop && key.isStateBit1() ) {
    		PasswordDialog passwordDialog = new PasswordDialog(key, translation);
    		passwordDialog.pack();
    		passwordDialog.setLocationRelativeTo( component );
    		// Made modal before showing, so that setVisible(true) blocks until an action hides the
    		// dialog and the result is ready to read.
    		passwordDialog.setModal(true);
    		passwordDialog.setVisible(true);

    		// A result matching none of the three cases leaves loop true, so the dialog reappears
    		// while the device still reports isStateBit1().
    		switch ( passwordDialog.getDialogResult() ) {
    		case PasswordDialog.RESULT_CANCELLED:
    			loop = false;
    			break;
    			
    		case PasswordDialog.RESULT_AFFIRMED:
    			String password = new String( passwordDialog.getPassword() );
    			try {
					// An exception is only printed; the user sees no message and is asked again if
					// the device state is unchanged.
					key.unlockKey( password );
				} catch (PelreTecException e) {
					e.printStackTrace();
				}
    			break;
    			
    		case PasswordDialog.FORGOTTEN_RESULT:
    			// Anonymous subclass of the abstract TextInputDialog that only changes the
    			// translation keys and keeps the plain text field, read back with getInputText.
    			TextInputDialog input = new TextInputDialog(key, translation) {

					private static final long serialVersionUID = -5581489549727760390L;

					protected String getLabel() {
						return translator.translate("DCF_KEY_LABEL_INPUT");
					}

					protected String getBannerTitle() {
						return translator.translate("DCF_KEY_BANNER_TITLE");
					}

					protected String getBannerMessage() {
						return translator.translate("DCF_KEY_BANNER_MSG");
					}

					protected String getDialogTitle() {
						return translator.translate("DCF_KEY_TITLE");
					}
				};
				input.pack();
				input.setLocationRelativeTo( component );
				input.setModal(true);
				input.setVisible(true);
				
				// Cancelling the key dialog ends the whole prompt, while affirming it, even with
				// empty text, returns to the password dialog on the next pass.
				if ( input.getDialogResult() == PasswordDialog.RESULT_AFFIRMED ) {
					String newKey = input.getInputText();
					
					if ( newKey.length() > 0 ) {
						// Hyphens are dropped before the reset call, for example "AB-12-CD"
						// becomes "AB12CD"; as a regex a lone '-' matches only itself.
						newKey = newKey.replaceAll("-", "");

						try {
							// A false return and any exception both show the NOK message; only a
							// true return shows the OK message.
							if ( key.resetProtection( newKey ) ) {
								JideOptionPane.showMessageDialog(component, translation.translate("DCF_KEY_EXECUTED_OK_MSG"), translation.translate("DCF_KEY_EXECUTED_OK_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
							} else {
								JideOptionPane.showMessageDialog(component, translation.translate("DCF_KEY_EXECUTED_NOK_MSG"), translation.translate("DCF_KEY_EXECUTED_NOK_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							
							JideOptionPane.showMessageDialog(component, translation.translate("DCF_KEY_EXECUTED_NOK_MSG"), translation.translate("DCF_KEY_EXECUTED_NOK_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
						}
					}
				} else {
					loop = false;
				}
    			break;
    		}
    	}
    }

}

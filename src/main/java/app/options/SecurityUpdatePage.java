/*
 * Builds an options page whose content is up to three stacked sections, chosen by constructor
 * flags: an auto-update checkbox with a manual update check, a button that launches the
 * autostarter, and controls that set, change, remove or unlock the password on the key held by
 * passwordManager. Each section builder receives the next free grid row and returns the row after
 * its last one, so the sections stack in the order update, autostarter, password. The page is its
 * own listener for its radios, buttons and password documents. Every handler passes through the
 * eventGuard counter, and button actions end by rebuilding the password controls from the two
 * state bits of passwordManager. Only the auto-update choice is saved, by saveSettings.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import de.vdo.autostarter.AutoStarter;

import app.prideria.ColorScheme;
import app.settings.ComponentId;
import app.settings.ProxyConfig;
import app.settings.RuntimeConfig;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;
import syvavex.PelreTecDevice;
import syvavex.PelreTecException;
import translation.ProductVersion;
import update.workshop.WorkshopUpdater;
import valnovia.ValnoViaManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.Proxy;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SecurityUpdatePage extends OptionPage implements ItemListener, ActionListener, DocumentListener {

	private static final long serialVersionUID = -7560302586594082951L;

	/**
	 * Action commands set on the four buttons, which actionPerformed switches on. The removeButton
	 * always sends UNLOCK_CMD and the setButton always sends LOCK_CMD, whatever their labels
	 * currently read.
	 */
	private static final String UNLOCK_CMD = "CMD_UNLOCK";

	private static final String LOCK_CMD = "CMD_LOCK";

	private static final String CHECK_UPDATES_CMD = "CMD_CHECK_FOR_UPDATES";

	private static final String AUTOSTARTER_INSTALL_CMD = "CMD_AUTOSTARTER_INSTALL";

	private JPasswordField oldPasswordField;
	private JPasswordField newPasswordField1;
	private JPasswordField newPasswordField2;
	private JPasswordField currentPasswordField;
	private JLabel oldPasswordLabel;
	private JLabel newPassword1Label;
	private JLabel newPassword2Label;
	private JLabel currentPasswordLabel;
	private JRadioButton removeRadio;
	private JRadioButton changeRadio;
	private JButton setButton;
	private JButton removeButton;
	private JButton checkUpdatesButton;
	private JButton autostarterButton;
	private JCheckBox autoUpdateCheckBox;

	private ButtonGroup buttonGroup;

	/**
	 * Key object fetched once in the constructor. Each state check and password operation below
	 * goes through this reference and reads its bits afresh, so the controls follow the state
	 * after each change.
	 */
	private PelreTecDevice passwordManager;

	/**
	 * Reentrancy counter: a handler that finds it above zero returns at once. Events fired while
	 * another handler runs, such as the itemStateChanged caused by setSelected inside
	 * updatePasswordControls, are therefore dropped instead of recursing.
	 */
	private Integer eventGuard = 0;

	/**
	 * Parent window handed to AutoStarter when the autostarter button is used.
	 */
	private Frame owner;

	/**
	 * Section flags, fixed at construction. The widgets of a section whose flag is false are never
	 * created and stay null, which is why updatePasswordControls and saveSettings test these flags
	 * first.
	 */
	private boolean showAutostarter;
	private boolean showPassword;
	private boolean showUpdate;

	/**
	 * @param name
	 *            name of the page
	 * @param icon
	 *            icon of the page
	 */
	public SecurityUpdatePage(String name, Icon icon, Frame owner, boolean isUpdate, boolean isAutostarter, boolean isPassword) {
		super(name, icon);

		// The key is taken from the manager singleton before any widget exists, so
		// addPasswordSection can read its state bits right away.
		passwordManager = ValnoViaManager.getInstance().getSerialKey();

		this.owner = owner;

		showUpdate = isUpdate;
		showAutostarter = isAutostarter;
		showPassword = isPassword;
	}

	@Override
	public void buildContent() {

		super.buildContent();

		// Widgets are created here and not in the constructor, so every widget field is null until
		// buildContent runs.
		add(createContentPanel(this), BorderLayout.CENTER);

	}

	private JPanel createContentPanel(AbstractDialogPage page) {

		JPanel contentPanel = new JPanel();

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Row counter threaded through the section builders. With all three flags set, the update
		// section fills rows 0-1 and returns 2, the autostarter fills rows 2-3 and returns 4, and
		// the password section fills rows 4-9 and returns 10.
		int lineNo = 0;

		if (showUpdate) {

			lineNo = addUpdateSection(lineNo, panel);
		}

		if (showAutostarter) {

			lineNo = addAutostarterSection(lineNo, panel);

		}

		if (showPassword) {

			lineNo = addPasswordSection(lineNo, panel);

		}

		contentPanel.add(Box.createVerticalStrut(6));
		contentPanel.add(panel);
		// The tall strut below the grid takes up the remaining height of the column, so the
		// sections stay grouped near the top of the page.
		contentPanel.add(Box.createVerticalStrut(600));

		return contentPanel;

	}

	private int addUpdateSection(int rowCount, JPanel panel) {

		// This panel holds nothing. Its titled gradient top border spans all four grid columns and
		// serves only as the section heading.
		JPanel uiDivPanel = new JPanel(new BorderLayout());

		uiDivPanel
		
		.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
				
				new PartialGradientLineBorder(new Color[] { ColorScheme.BORDER_COLOR, UIDefaultsLookup.getColor("control"), }, 3, SwingConstants.TOP),
					Messages.getString("OPTION.BORDER_UPDATER"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP), 
					
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		

		this.autoUpdateCheckBox = new JCheckBox(Messages.getString("OPTION.UPDATER_AUTO_UPDATE"));
		// A missing key falls back to "false". parseBoolean yields true only for "true" in any
		// letter case, so any other stored text shows the box unchecked.
		autoUpdateCheckBox.setSelected(Boolean.parseBoolean(workshopConfig.getStringOrDefault("option.dialog.update.activated", "false")));

		this.checkUpdatesButton = new JButton(Messages.getString("OPTION.UPDATER_BUTTON_CHECK_UPDATES"));
		checkUpdatesButton.addActionListener(this);
		checkUpdatesButton.setActionCommand(CHECK_UPDATES_CMD);
		
		// section border, then the auto update checkbox
		panel.add(uiDivPanel, new GridBagConstraints(0, rowCount, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		// The pre-increment moves to the row under the heading. The checkbox takes columns 0-1,
		// and the check button below shares that row in columns 2-3.
		panel.add(autoUpdateCheckBox, new GridBagConstraints(0, ++rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		
		// check updates button
		panel.add(checkUpdatesButton, new GridBagConstraints(2, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// Advance past the last used row so the next section starts on a fresh row.
		rowCount++;

		return rowCount;
	}

	private int addAutostarterSection(int rowCount, JPanel panel) {
		
		JPanel uiAutoStartPanel = new JPanel(new BorderLayout());

		uiAutoStartPanel
		
		.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
				
				new PartialGradientLineBorder(new Color[] { ColorScheme.BORDER_COLOR, UIDefaultsLookup.getColor("control"), }, 3, SwingConstants.TOP),
					Messages.getString("OPTION.BORDER_AUTOSTARTER"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP), 
					
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		
		this.autostarterButton = new JButton(Messages.getString("OPTION.AUTOSTARTER_BUTTON_SET"));
		autostarterButton.addActionListener(this);
		autostarterButton.setActionCommand(AUTOSTARTER_INSTALL_CMD);

		// Autostarter button
		panel.add(uiAutoStartPanel, new GridBagConstraints(0, rowCount, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		// An empty label fills columns 0-1 so the autostarter button sits in columns 2-3, lined up
		// with the update button.
		panel.add(new JLabel(), new GridBagConstraints(0, ++rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		
		panel.add(autostarterButton, new GridBagConstraints(2, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		rowCount++;
		
		return rowCount;
	}
	
	private int addPasswordSection(int rowCount, JPanel panel) {
		
		// Empty heading panel, built the same way as in the update section.
		JPanel uiPWDDivPanel = new JPanel(new BorderLayout());

		uiPWDDivPanel
		.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
				
				new PartialGradientLineBorder(new Color[] { ColorScheme.BORDER_COLOR, UIDefaultsLookup.getColor("control") }, 3, SwingConstants.TOP),
					Messages.getString("OPTION.PASSWORD_HEADING"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP),
					
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		

		this.changeRadio = new JRadioButton(Messages.getString("OPTION.PASSWORD_CHANGE"));
		changeRadio.setName("PASSWORD_SET_CHANGE");
		this.oldPasswordLabel = new JLabel(Messages.getString("OPTION.PASSWORD_INPUT_OLD"));
		newPassword1Label = new JLabel(Messages.getString("OPTION.PASSWORD_INPUT_NEW1"));
		newPassword2Label = new JLabel(Messages.getString("OPTION.PASSWORD_INPUT_NEW2"));
		// Each password field tags its own document with a "parent" property, because a
		// DocumentEvent carries only the document. updateButtonsEnabled reads the tag to tell
		// which field changed.
		oldPasswordField = new JPasswordField();
		oldPasswordField.setName("PASSWORD_INPUT_OLD");
		oldPasswordField.getDocument().putProperty("parent", oldPasswordField); // for comparison in changedUpdate/insertUpdate/removeUpdate
		oldPasswordField.getDocument().addDocumentListener(this);
		newPasswordField1 = new JPasswordField();
		newPasswordField1.setName("PASSWORD_INPUT_NEW1");
		newPasswordField1.getDocument().putProperty("parent", newPasswordField1); // for comparison in changedUpdate/insertUpdate/removeUpdate
		newPasswordField1.getDocument().addDocumentListener(this);
		newPasswordField2 = new JPasswordField();
		newPasswordField2.setName("PASSWORD_INPUT_NEW2");
		newPasswordField2.getDocument().putProperty("parent", newPasswordField2); // for comparison in changedUpdate/insertUpdate/removeUpdate
		newPasswordField2.getDocument().addDocumentListener(this);
		setButton = new JButton(Messages.getString("OPTION.PASSWORD_BUTTON_SET"));
		removeRadio = new JRadioButton(Messages.getString("OPTION.PASSWORD_REMOVE"));
		changeRadio.setName("PASSWORD_REMOVE_UNLOCK");
		currentPasswordLabel = new JLabel(Messages.getString("OPTION.PASSWORD_INPUT"));
		currentPasswordField = new JPasswordField();
		currentPasswordField.setName("PASSWORD_INPUT");
		currentPasswordField.getDocument().putProperty("parent", currentPasswordField); // for comparison in changedUpdate/insertUpdate/removeUpdate
		currentPasswordField.getDocument().addDocumentListener(this);
		removeButton = new JButton(Messages.getString("OPTION.PASSWORD_BUTTON_REMOVE"));

		// Grouping makes the two radios exclusive, so selecting one deselects the other, and both
		// fire item events to this page.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(removeRadio);
		buttonGroup.add(changeRadio);
		removeRadio.addItemListener(this);
		changeRadio.addItemListener(this);
		removeButton.addActionListener(this);
		// The command names do not follow the button texts. actionPerformed decides from the key
		// state whether UNLOCK_CMD unlocks or removes, and whether LOCK_CMD changes or sets the
		// password.
		removeButton.setActionCommand(UNLOCK_CMD);
		setButton.addActionListener(this);
		setButton.setActionCommand(LOCK_CMD);

				
		// Layout: a heading row, a radio row, then a row pairing the old password (columns 0-1)
		// with the current password (columns 2-3). Two rows for the new password and its repeat
		// follow, then the button row.
		panel.add(uiPWDDivPanel, new GridBagConstraints(0, rowCount, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		rowCount++;
		// change or set radio button
		panel.add(changeRadio, new GridBagConstraints(0, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// remove or unlock radio button
		panel.add(removeRadio, new GridBagConstraints(2, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		rowCount++;
		// old password for change
		panel.add(oldPasswordLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel.add(oldPasswordField, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// current password for remove / unlock
		panel.add(currentPasswordLabel, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel.add(currentPasswordField, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		rowCount++;
		// new password 1 for change
		panel.add(newPassword1Label, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel.add(newPasswordField1, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		rowCount++;
		// new password 2 for change
		panel.add(newPassword2Label, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel.add(newPasswordField2, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		rowCount++;
		// set / change button
		panel.add(setButton, new GridBagConstraints(0, rowCount, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// remove button
		panel.add(removeButton, new GridBagConstraints(2, rowCount, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		
		rowCount++;

		// set selection according to state:
		if(passwordManager.isStateBit1()) {
			removeRadio.setSelected(true);
		} else if(!passwordManager.isStateBit0()) {
			changeRadio.setSelected(true);
		} else {
			changeRadio.setSelected(true);
		}
		
		return rowCount;
	}
	
	

	@Override
	public void itemStateChanged(ItemEvent e) {
		
		// The guard is checked and raised in one synchronized block. The matching decrement after
		// the work lowers it again so the next user event is handled.
		synchronized (eventGuard) {
			if (eventGuard > 0)
				return;
			eventGuard++;
		}
		
		// The refresh can run for both the deselected and the selected radio. Each call derives
		// everything from the current selection, so running it twice gives the same result.
		updatePasswordControls();
		
		synchronized (eventGuard) {
			eventGuard--;
		}
	}

	/**
	 * All three document callbacks make the same guarded call, so insertions, removals and
	 * attribute changes in any password field re-evaluate the buttons.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		
		synchronized (eventGuard) {
			if (eventGuard > 0)
				return;
			eventGuard++;
		}
		
		updateButtonsEnabled(event);
		
		synchronized (eventGuard) {
			eventGuard--;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		
		synchronized (eventGuard) {
			if (eventGuard > 0)
				return;
			eventGuard++;
		}
		
		updateButtonsEnabled(event);
		
		synchronized (eventGuard) {
			eventGuard--;
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		
		synchronized (eventGuard) {
			if (eventGuard > 0)
				return;
			eventGuard++;
		}
		
		updateButtonsEnabled(event);
		
		synchronized (eventGuard) {
			eventGuard--;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The action runs with the guard raised, so the item events fired by
		// updatePasswordControls at the end are ignored.
		synchronized (eventGuard) {
			if (eventGuard > 0)
				return;
			eventGuard++;
		}
		
		switch (e.getActionCommand()) {
		
		case UNLOCK_CMD:
			// With state bit 1 set, the remove button unlocks the key with the current password;
			// otherwise it removes the password after a confirmation.
			if(passwordManager.isStateBit1()) {
				/*
				 * unlock password protected key:
				 */
				try {
					passwordManager.unlockKey(new String(currentPasswordField.getPassword()));
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_SUCCESS_UNLOCK_MSG"),
							Messages.getString("OPTION.PASSWORD_SUCCESS_UNLOCK_HEAD"),
							JOptionPane.INFORMATION_MESSAGE);
				} catch (PelreTecException e1) {
					// A failed unlock shows the error dialog and prints the stack trace; the
					// controls are still refreshed below.
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_ERROR_UNLOCK_MSG"),
							Messages.getString("OPTION.PASSWORD_ERROR_UNLOCK_HEAD"),
							JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			} else {
				/*
				 * remove password:
				 */
				try {
					// Answering anything but Yes skips both calls and shows no message; the page
					// is still refreshed at the end.
					if (JOptionPane.showConfirmDialog(this, Messages.getString("OPTION.PASSWORD_ASK_REMOVE_MSG"),
							Messages.getString("OPTION.PASSWORD_ASK_REMOVE_HEAD"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						// The key is unlocked with the current password before the password is
						// deactivated. If either call throws PelreTecException, one shared error
						// dialog is shown.
						passwordManager.unlockKey(new String(currentPasswordField.getPassword()));
						passwordManager.deactivatePassword();
						JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_SUCCESS_REMOVE_MSG"),
								Messages.getString("OPTION.PASSWORD_SUCCESS_REMOVE_HEAD"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (PelreTecException e1) {
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_ERROR_REMOVE_MSG"),
							Messages.getString("OPTION.PASSWORD_ERROR_REMOVE_HEAD"),
							JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			}
			break;
			
		case LOCK_CMD:
			// With state bit 0 set, the set button changes the password, which needs the old one;
			// otherwise it activates a new password. Only newPasswordField1 is passed. The repeat
			// field matters only because setButton is enabled just when both fields are non-empty
			// and equal.
			if(passwordManager.isStateBit0()) {
				/*
				 * change password:
				 */
				try {
					passwordManager.changePassword(new String(oldPasswordField.getPassword()),
							new String(newPasswordField1.getPassword()));
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_SUCCESS_CHANGE_MSG"),
							Messages.getString("OPTION.PASSWORD_SUCCESS_CHANGE_HEAD"),
							JOptionPane.INFORMATION_MESSAGE);
				} catch (PelreTecException e1) {
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_ERROR_CHANGE_MSG"),
							Messages.getString("OPTION.PASSWORD_ERROR_CHANGE_HEAD"),
							JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			} else {
				/*
				 * activate password:
				 */
				try {
					// Activation takes just the new password. The old password row is hidden in
					// this state by updatePasswordControls.
					passwordManager.activatePassword(new String(newPasswordField1.getPassword()));
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_SUCCESS_SET_MSG"),
							Messages.getString("OPTION.PASSWORD_SUCCESS_SET_HEAD"),
							JOptionPane.INFORMATION_MESSAGE);
				} catch (PelreTecException e1) {
					JOptionPane.showMessageDialog(this, Messages.getString("OPTION.PASSWORD_ERROR_SET_MSG"),
							Messages.getString("OPTION.PASSWORD_ERROR_SET_HEAD"),
							JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			}
			break;
			
		case CHECK_UPDATES_CMD:

			// The update and autostarter commands do not touch the password state, but the shared
			// refresh below still runs for them.
			checkForUpdates();

			break;

		case AUTOSTARTER_INSTALL_CMD:

			installAutostarter();

			break;
		}
		
		// Re-read the key state after the action so radios, texts and buttons follow the result.
		// The call returns at once when no password section was built.
		updatePasswordControls();
		
		synchronized (eventGuard) {
			eventGuard--;
		}
	}
	
	private void updateButtonsEnabled(DocumentEvent e) {
		
		// The "parent" tag set in addPasswordSection identifies the source field. Edits in
		// oldPasswordField match neither branch, so they change no button.
		Object eventPane = e.getDocument().getProperty("parent");
		
		if(currentPasswordField.equals(eventPane)) {
			removeButton.setEnabled((currentPasswordField.getPassword().length > 0));
		} else if(newPasswordField1.equals(eventPane) || newPasswordField2.equals(eventPane)) {
			// Set is enabled only for two non-empty, equal entries. Example: "abc" and "ab" keep
			// it disabled; typing the missing "c" into the second field enables it.
			if(newPasswordField1.getPassword().length > 0 && newPasswordField2.getPassword().length > 0 &&
					new String(newPasswordField1.getPassword()).equals(new String(newPasswordField2.getPassword()))) {
				setButton.setEnabled(true);
			} else {
				setButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Derives every password control from the two state bits and the selected radio; it is called
	 * after each radio change and each action.
	 */
	private void updatePasswordControls() {
		
		if(!showPassword)
			return;
		
		// enable radio buttons and select according to state:
		if(passwordManager.isStateBit1()) {
			
			changeRadio.setEnabled(false);
			removeRadio.setEnabled(true);
			// This setSelected fires itemStateChanged, which the guard held by the calling handler
			// turns away.
			removeRadio.setSelected(true);
			
		} else if(!passwordManager.isStateBit0()) {
			
			changeRadio.setEnabled(true);
			removeRadio.setEnabled(false);
			changeRadio.setSelected(true);
			
		} else {

			changeRadio.setEnabled(true);
			removeRadio.setEnabled(true);
		}
		
		if(changeRadio.isSelected()) {
			
			// With bit 0 set, the password exists and is changed, so the old password row is shown
			// and the texts say change. Otherwise the row is hidden and the texts say set.
			if(passwordManager.isStateBit0()) {
				
				oldPasswordField.setEnabled(true);
				oldPasswordLabel.setEnabled(true);
				oldPasswordField.setVisible(true);
				oldPasswordLabel.setVisible(true);
				changeRadio.setText(Messages.getString("OPTION.PASSWORD_CHANGE"));
				setButton.setText(Messages.getString("OPTION.PASSWORD_BUTTON_CHANGE"));
				
			} else {
				
				oldPasswordField.setEnabled(false);
				oldPasswordLabel.setEnabled(false);
				oldPasswordField.setVisible(false);
				oldPasswordLabel.setVisible(false);
				changeRadio.setText(Messages.getString("OPTION.PASSWORD_SET"));
				setButton.setText(Messages.getString("OPTION.PASSWORD_BUTTON_SET"));
				
			}
			
			newPasswordField1.setEnabled(true);
			newPasswordField2.setEnabled(true);
			newPassword1Label.setEnabled(true);
			newPassword2Label.setEnabled(true);
			// Same rule as updateButtonsEnabled, repeated here so that switching radios restores
			// the right button state without waiting for a keystroke.
			if(newPasswordField1.getPassword().length > 0 && newPasswordField2.getPassword().length > 0 &&
					new String(newPasswordField1.getPassword()).equals(new String(newPasswordField2.getPassword()))) {
				setButton.setEnabled(true);
			} else {
				setButton.setEnabled(false);
			}
			
			// Change mode disables the whole remove column, including its button.
			currentPasswordField.setEnabled(false);
			currentPasswordLabel.setEnabled(false);
			removeButton.setEnabled(false);
			
		} else if(removeRadio.isSelected()) {
			
			// Under bit 1 the remove column acts as unlock, so both the radio and the button take
			// the unlock texts.
			if(passwordManager.isStateBit1()) {
				
				removeRadio.setText(Messages.getString("OPTION.PASSWORD_UNLOCK"));
				removeButton.setText(Messages.getString("OPTION.PASSWORD_BUTTON_UNLOCK"));
				
			} else {
				
				removeRadio.setText(Messages.getString("OPTION.PASSWORD_REMOVE"));
				removeButton.setText(Messages.getString("OPTION.PASSWORD_BUTTON_REMOVE"));
				
			}
			
			oldPasswordField.setEnabled(false);
			oldPasswordLabel.setEnabled(false);
			newPasswordField1.setEnabled(false);
			newPasswordField2.setEnabled(false);
			newPassword1Label.setEnabled(false);
			newPassword2Label.setEnabled(false);
			setButton.setEnabled(false);
			currentPasswordField.setEnabled(true);
			currentPasswordLabel.setEnabled(true);
			// Remove or unlock needs a non-empty current password; an empty field keeps the button
			// off.
			removeButton.setEnabled((currentPasswordField.getPassword().length > 0));
		}
	}

	/**
	 * Saves only the auto-update choice, as "true" or "false", and applies the configuration. The
	 * null check covers a page whose content was never built.
	 */
	public void saveSettings() {

		if (showUpdate) {
			if (autoUpdateCheckBox != null) {

				workshopConfig.setString("option.dialog.update.activated", new Boolean(autoUpdateCheckBox.isSelected()).toString());
				workshopConfig.apply();

			}
		}
	}

	private void checkForUpdates() {

		// The update properties file is UpdateProp.prop in the runtime configuration directory.
		// The proxy comes from the PROXY store, and the cast below throws ClassCastException if
		// that store is not a ProxyConfig.
		final String updateProps = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("UpdateProp.prop").toString();

		ProxyConfig proxyConfiguration = (ProxyConfig) ValnoViaManager.getInstance().getStore(ComponentId.PROXY);

		Proxy proxy = proxyConfiguration.createProxy();

		// The root pane is passed as the parent component, together with the current module
		// version, the large updater icon path, and a final flag set to true.
		WorkshopUpdater.checkForUpdate(getRootPane(), updateProps, ProductVersion.getModuleVersion(), SymbolIcons.getInstance().getSymbolPath(IconResource.UPDATER, IconSize.ID_ICON_SIZE_L),
				proxy, true);

	}
	
	private void installAutostarter() {

		// The autostarter receives the owner frame and the WorkshopReport path under the runtime
		// root directory.
		final String autostarterPath = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.ROOT_PATH_KEY).resolve("WorkshopReport").toString();

		AutoStarter.startAutoStarter(owner, autostarterPath);

	}
}

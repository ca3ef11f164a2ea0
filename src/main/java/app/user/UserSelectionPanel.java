package app.user;

import com.jidesoft.swing.AutoCompletion;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import calibration.CalibrationRecord;
import app.card.CardNumberFormatter;
import valrotix.download.CompanyCardInfo;
import valrotix.download.DriverCardInfo;
import identification.CardIdentification;
import app.prideria.AppConfig;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;

/**
 * Anzeige-Panel fr Benutzerauswahl.
 * Der Benutzer wird in einer Auswahlliste verwaltet.
 * <br>
 * Taucht eine neue Karteninstanz auf wird der Benutzer entsprechend mit Informationen aus der Identifikationsdatei
 * der Smartcard eingetragen. Taucht ein neuer Analogbenutzer auf kann dieser explizit hinzugefgt werden.
 * Es knnen auch Benutzer gelscht werden die dann in der Liste der vorgeschlagenen Benutzer fehlen.
 */
public class UserSelectionPanel extends JPanel implements CardDownloadListener, ActionListener {

	private static final long serialVersionUID = 3530638802757046568L;
	/**
	 * Single shared instance, set up lazily by getInstance. The constructor is private.
	 */
	static UserSelectionPanel instance = null;
	
	// UI-Elemente
	private JLabel userLabel = null;
	private JLabel iconLabel = null;
	private JTextArea infoArea = null;
	private ImageIcon icon = null;
	private JideButton errorButton = null;
	private JPanel bottomPanel = null;
	private JComboBox userCombo = null;
	private AutoCompletion autoCompletion = null;
	
	private String holderName = null;
	
	// Status
	private JProgressBar progressBar = null;
	private ResourceTranslator translation = WorkshopReportBundle.withPrefix("EQUIPMENT.USER");
	

	/**
	 * Calls CardUserManager.getInstance before the components are built. Width and height are
	 * fixed at 100x180.
	 */
	private UserSelectionPanel() {
		super();
		CardUserManager.getInstance();
		setMinimumSize(new Dimension(100, 180));
		setMaximumSize(new Dimension(100, 180));
		setPreferredSize(new Dimension(100, 180));
		setLayout(new GridBagLayout());
		setOpaque(false);
		initComponents();
	}

	/**
	 * Liefert die einzige Instanz und meldet sie beim ersten Aufruf als Listener an.
	 */
	public static UserSelectionPanel getInstance() {
		// The listener is registered only on the first call, so events are not delivered twice.
		// There is no synchronisation, so calls are expected from a single thread.
		if(instance == null) {
			instance = new UserSelectionPanel();
			CardUserManager.addDownloadListener(instance);
		}
		return instance;
	}
    /**
     * Setzt die UI-Komponenten in das Panel ein.
     * Anordnung:

     * 
     * <code>
     * | userLabel                               |
     * | iconLabel                               |
     * | userCombo                 |errorButton  |
     * | progressBar                             |
     * | infoArea                                |
     * </code>
     */
    public void initComponents() {
    	bottomPanel = new JPanel();
    	bottomPanel.setLayout(new GridBagLayout());
    	bottomPanel.setBackground(Color.white);
		
    	// Holt das Symbol fr eine Werkstattkarte.
    	SymbolIcons iconHandling = SymbolIcons.getInstance();
    	icon = iconHandling.getSymbolIcon(IconResource.WORKSHOPCARD, IconSize.ID_ICON_SIZE_XL);
		userLabel = new JLabel();
		userLabel.setText(translation.translate("CHOOSE_USER"));
		iconLabel = new JLabel(icon);
		iconLabel.setVerticalTextPosition(JLabel.TOP);
		iconLabel.setHorizontalTextPosition(JLabel.CENTER);
		userCombo = new JComboBox();
	
		// Non-strict means typed names outside the list are accepted. Strict completion makes the
		// case of suggested entries matter.
		autoCompletion = new AutoCompletion(userCombo);	// Erzeuge Autovervollstndigung
		autoCompletion.setStrict(false);
		autoCompletion.setStrictCompletion(true);
		// The list must be filled before updateDisplay, which selects entries from it.
		reloadUsers();

		infoArea = new JTextArea(); 
		infoArea.setFont(infoArea.getFont().deriveFont(Font.BOLD));
		infoArea.setBorder(BorderFactory.createEmptyBorder());
		infoArea.setOpaque(false);
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);
		infoArea.setEditable(false);
		progressBar = new JProgressBar();
		progressBar.setVisible(false);
		errorButton = new JideButton(SymbolIcons.getInstance().getSymbolIcon(IconResource.ERROR,IconSize.ID_ICON_SIZE_S));
		errorButton.addActionListener(this); 
		add(userLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10,10,0,10),0,0));
		add(iconLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10,10,0,10),0,0));
		add(userCombo, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10,10,0,0),0,0));
		add(progressBar, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,10,0,10),0,0));
		add(infoArea, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,10,0,10),0,0));
		// Row 5 is left empty. bottomPanel takes all the extra height, which pushes the rows above
		// it upward.
		add(bottomPanel, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,10,0,10),0,0));
		add(errorButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10,5,0,10),0,0));
		
		// Zustand pruefen und Menues aktivieren/deaktivieren
		updateDisplay();
    }

    /**
     * Gibt den ausgewaehlten Benutzernamen zurck.
     * @return String
     */
    public String getSelectedUser() {
    	// In editable mode the typed text is returned. It may differ from any list entry.
    	if(userCombo.isEditable()) {
    		return (String)userCombo.getEditor().getItem();
    	}
    	else {
    		return (String)userCombo.getSelectedItem();
    	}
    }
    
    /**
     * Gibt die formatierte Kartennummer der zuletzt erkannten Karte zurck,
	 * <code>null</code> falls noch keine Karte erkannt wurde.
     * @return Kartennummer des Inhabers der Karte die zum Auslesen der Daten verwendet wurde,
	 * <code>null</code> if no card IDs are present.
     * @see identification.CardIdentification#getCardIdentifier()
     */
    public String getHolderName() {
		return holderName;
	}

    /**
     * Fgt einen Benutzernamen hinzu (bzw. wechselt auf den Benutzer auch wenn er bereits vorhanden ist).
     * @param name String
     */
    public void setSelectedUser(String name) {
    	// Adds the name before selecting it, so setSelectedItem finds it even when it is new.
    	CardUserManager.addUserName(name);
    	reloadUsers();
    	userCombo.setSelectedItem(name);
    	
    	// Zustand pruefen und Menues aktivieren/deaktivieren
    	updateDisplay();
    }
    
    /**
     * Aktualisiert die Anzeige 
     */
    private void updateDisplay() {
    	// Three states, checked in this order: downloading (with or without identification), card
    	// ready, or neither. Neither means manual, analog entry where editing and deletion are
    	// allowed.
    	boolean isProgressVisible = false;
		if(CardUserManager.isDownloading()) {
	    	// Aus der Identifikationsinformation wird der Benutzername direkt eingesetzt.
	    	if (CardUserManager.hasIdentification()) {
	    		userCombo.setEditable(false);		
	    		userCombo.setEnabled(false);
	    		errorButton.setEnabled(false);
	    		progressBar.setIndeterminate(true);
				progressBar.setVisible(true);
				
				CardIdentification efIdent = CardUserManager.getIdentification();
				String expiry = AppConfig.getInstance().formatDate(efIdent.getExpiryDate());
				String issue = AppConfig.getInstance().formatDate(efIdent.getIssueDate());
				// holderName is the formatted card number, not a person's name. It keeps its last
				// value when the card is removed.
				holderName = CardNumberFormatter.formatCardNumber(efIdent.getCardIdentifier());
				String name = efIdent.getWorkshopName();
				String address = efIdent.getWorkshopAddress();
				infoArea.setText(holderName + "\n" + name + "\n" + address + "\n" + issue + " - " + expiry);
				// The list entry takes the form "surname, first name". It is added to the
				// manager's names before selection so the combo contains it.
				String techName = efIdent.getHolderSurName()+", "+efIdent.getHolderFirstName();

				CardUserManager.addUserName(techName);
				reloadUsers();
				userCombo.setSelectedItem(techName);
			} else {	// Warte auf Identifikationsinformation
				// While waiting for identification the list is emptied, so no earlier user stays
				// selected.
				userCombo.removeAllItems();
				userCombo.setEditable(false);
	    		userCombo.setEnabled(false);
	    		errorButton.setEnabled(false);
	    		progressBar.setIndeterminate(true);
				progressBar.setVisible(true);
				infoArea.setText(translation.translate("INFO_TEXT_DO_NOT_UNPLUG"));
			}
    	} else if(CardUserManager.isCardReady()) {	
    		// Aus der Karteninformation wird der Benutzername direkt uebernommen
    		userCombo.setEditable(false);
			userCombo.setEnabled(false);
			errorButton.setEnabled(false);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			// The bar is hidden but set to its maximum, while manual mode resets it to the
			// minimum.
			progressBar.setValue(progressBar.getMaximum());
    		DriverCardInfo cardInfo = CardUserManager.getCardInfo();
    		// Without card info the combo stays locked and the info text is left unchanged.
    		if(cardInfo != null) {
    			// The card values are taken as seconds, so they are scaled to milliseconds.
    			// Example: 1000 becomes 1000000 ms.
    			String expiry = AppConfig.getInstance().formatDate(cardInfo.getExpiry() * 1000L);
    			String issue = AppConfig.getInstance().formatDate(cardInfo.getIssue() * 1000L);
    			holderName = CardNumberFormatter.formatCardNumber(cardInfo.getCardNumber());
		    	if (cardInfo instanceof CompanyCardInfo) {
					String name = ((CompanyCardInfo) cardInfo).getCompanyName();
					String address = ((CompanyCardInfo)cardInfo).getCompanyAddress();
					infoArea.setText(holderName + "\n" + name + "\n" + address + "\n" + issue + " - "
							+ expiry);
				} else {
					infoArea.setText(holderName + "\n" + issue + " - " + expiry);
				}
    			String techName = cardInfo.getSureName()+", "+cardInfo.getFirstName();
    			CardUserManager.addUserName(techName);
		    	reloadUsers();
		    	userCombo.setSelectedItem(techName);
    		}
    	} else {
    		userCombo.setEditable(true);
    		userCombo.setEnabled(true);
    		errorButton.setEnabled(true);
    		progressBar.setIndeterminate(false);
    		progressBar.setVisible(false);
    		progressBar.setValue(progressBar.getMinimum());
    		infoArea.setText(translation.translate("INFO_TEXT_CHOOSE_ANALOG_USER"));
		}
    }

	/**
     * Liest die verfuegbaren Benutzer ein und stellt sie im Auswahlfeld zur Verfuegung.
     */
    private void reloadUsers() {
    	// Removing the items first stops repeated reloads from doubling the entries.
    	userCombo.removeAllItems();		// Vorher alle Werte loeschen
    	ArrayList presetUserNames = CardUserManager.getUserNames();
    	// The empty first entry makes the combo start with nothing chosen. actionPerformed skips
    	// it, so it is never removed.
    	userCombo.addItem("");			// Damit beim Start nichts ausgewaehlt ist
    	for (String userName : (ArrayList<String>) presetUserNames) {
			userCombo.addItem(userName);	
		}
    }
	
    //-----------------------------------------------------------------------------
    // Implementierung des Interface ActionListener
    //-----------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JideButton) {
			JideButton button = (JideButton) e.getSource();
			if (button.equals(errorButton)) {
				String name = getSelectedUser();
				// A null selection would throw here.
				if (!name.equals("")) {
					// The list is reloaded only if the manager reports that the name was removed.
					if (CardUserManager.removeUserName(name)) {
						reloadUsers();
					}
				}
			}
		}
	}
	
	@Override
	public void onReaderReset() {
		// Nicht implementiert
	}

	@Override
	public void onDownloadStarted() {
		// Anzeige aktualisieren
		updateDisplay();
	}

	@Override
	public void onCardInfoLoaded(DriverCardInfo cardInfo) {
		// Anzeige aktualisieren
		updateDisplay();
	}

	@Override
	public void onIdentificationLoaded(CardIdentification identification) {
		// Anzeige aktualisieren
		updateDisplay();
	}

	@Override
	public void onCalibrationLoaded(CalibrationRecord calibrationRecord, int pos) {
		// Nicht implementiert
	}

	@Override
	public void onError(String error) {
		// Anzeige aktualisieren
		updateDisplay();
	}

	@Override
	public void onCardRemoved() {
		// Anzeige aktualisieren
		updateDisplay();
	}

}

package app.cardinfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.prideria.ColorScheme;
import app.widgets.TextInputPanel;
import translation.ResourceTranslator;

/**
 * Read-only common data of a card: card identification, card holder (driver cards), workshop
 * (workshop cards), last card download and driving licence, each in its own titled group that the
 * presenter shows or hides.
 */
public class CardInfoPanel extends TextInputPanel
{
	private static final long	serialVersionUID	= -5114618000418235260L;

	private JTextField	issuingStateField		= new JTextField();
	private JTextField	issuingAuthorityField	= new JTextField();
	private JTextField	cardNumberField			= new JTextField();
	private JTextField	issueDateField			= new JTextField();
	private JTextField	validityDateField		= new JTextField();
	private JTextField	expiryDateField			= new JTextField();
	private JTextField	cardholderNameField		= new JTextField();
	private JTextField	birthdayField			= new JTextField();
	private JTextField	preferredLanguageField	= new JTextField();
	private JTextField	workshopNameField		= new JTextField();
	private JTextField	workshopAddressField	= new JTextField();
	private JTextField	technicianNameField		= new JTextField();
	private JTextField	workshopLanguageField	= new JTextField();
	private JTextField	lastDownloadField		= new JTextField();
	private JTextField	licenceAuthorityField	= new JTextField();
	private JTextField	licenceNationField		= new JTextField();
	private JTextField	licenceNumberField		= new JTextField();

	private JPanel		driverPanel;
	private JPanel		workshopPanel;
	private JPanel		downloadPanel;
	private JPanel		licencePanel;

	public CardInfoPanel(ResourceTranslator translation)
	{
		super(translation);
		setLayout(new GridBagLayout());

		// Groups take rows 0 to 4 in this order and the filler takes row 5. A further group needs
		// its own row, with the filler moved below it.
		addGroup(0, "TITLE_CARD_IDENTIFICATION",
				new String[] { "CARD_ISSUING_MEMBER_STATE", "CARD_ISSUING_AUTHORITY", "CARD_NUMBER", "CARD_ISSUE_DATE",
						"CARD_VALIDITY_BEGIN", "CARD_EXPIRY_DATE" },
				issuingStateField, issuingAuthorityField, cardNumberField, issueDateField, validityDateField,
				expiryDateField);
		// Only the groups the presenter can hide are kept in fields; the card identification group
		// is always shown.
		driverPanel = addGroup(1, "TITLE_CARD_HOLDER",
				new String[] { "CARD_HOLDER_NAME", "CARD_HOLDER_BIRTHDAY", "CARD_HOLDER_LANGUAGE" },
				cardholderNameField, birthdayField, preferredLanguageField);
		// The workshop language field reuses the card holder language label.
		workshopPanel = addGroup(2, "TITLE_WORKSHOP",
				new String[] { "WORKSHOP_NAME", "WORKSHOP_ADDRESS", "TECHNICIAN_NAME", "CARD_HOLDER_LANGUAGE" },
				workshopNameField, workshopAddressField, technicianNameField, workshopLanguageField);
		downloadPanel = addGroup(3, "TITLE_CARD_DOWNLOAD", new String[] { "LAST_CARD_DOWNLOAD" }, lastDownloadField);
		licencePanel = addGroup(4, "TITLE_DRIVING_LICENCE",
				new String[] { "DRIVING_LICENCE_AUTHORITY", "DRIVING_LICENCE_NATION", "DRIVING_LICENCE_NUMBER" },
				licenceAuthorityField, licenceNationField, licenceNumberField);

		// takes the spare height so the groups stay at the top
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		// The filler is the only component with a vertical weight, so all spare height goes to it
		// rather than to the groups.
		add(filler, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Keys and fields pair by position. keys needs at least as many entries as there are fields,
	 * otherwise the loop throws ArrayIndexOutOfBoundsException. Extra keys are ignored.
	 */
	private JPanel addGroup(int row, String titleKey, String[] keys, JTextField... fields)
	{
		JPanel group = new JPanel(new GridBagLayout());
		group.setOpaque(false);
		group.setBorder(ColorScheme.createTitledBorder(translate(titleKey)));
		for (int i = 0; i < fields.length; i++)
		{
			// Read-only and transparent, so the values look like labels on the group background.
			fields[i].setEditable(false);
			fields[i].setOpaque(false);
			group.add(new JLabel(translate(keys[i])), new GridBagConstraints(0, i, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			// Only the field column has a horizontal weight, so fields take the extra width while
			// labels keep their preferred width.
			group.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		}
		// Groups stretch to the full width but keep their preferred height.
		add(group, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		return group;
	}

	private String translate(String key)
	{
		// Without a translator, the key itself is shown.
		return translation != null ? translation.translate(key) : key;
	}

	public void setIssuingState(String text)			{ setFieldTextTrimmed(issuingStateField, text); }
	public void setIssuingAuthorityName(String text)	{ setFieldTextTrimmed(issuingAuthorityField, text); }
	public void setCardNumber(String text)				{ setFieldTextTrimmed(cardNumberField, text); }
	public void setIssueDate(String text)				{ setFieldTextTrimmed(issueDateField, text); }
	public void setValidityDate(String text)			{ setFieldTextTrimmed(validityDateField, text); }
	public void setExpiryDate(String text)				{ setFieldTextTrimmed(expiryDateField, text); }
	public void setCardholderName(String text)			{ setFieldTextTrimmed(cardholderNameField, text); }
	public void setCardholderBirthday(String text)		{ setFieldTextTrimmed(birthdayField, text); }
	public void setPreferredLanguage(String text)		{ setFieldTextTrimmed(preferredLanguageField, text); }
	public void setWorkshopName(String text)			{ setFieldTextTrimmed(workshopNameField, text); }
	public void setWorkshopAddress(String text)			{ setFieldTextTrimmed(workshopAddressField, text); }
	public void setTechnicianName(String text)			{ setFieldTextTrimmed(technicianNameField, text); }
	public void setWorkshopLanguage(String text)		{ setFieldTextTrimmed(workshopLanguageField, text); }
	public void setLastCardDownload(String text)		{ setFieldTextTrimmed(lastDownloadField, text); }
	public void setDrivingLicenceAuthority(String text)	{ setFieldTextTrimmed(licenceAuthorityField, text); }
	public void setDrivingLicenceNation(String text)	{ setFieldTextTrimmed(licenceNationField, text); }
	public void setDrivingLicenceNumber(String text)	{ setFieldTextTrimmed(licenceNumberField, text); }

	/**
	 * GridBagLayout gives no space to an invisible group, so the groups below it move up.
	 */
	public void setDriverIdentificationVisible(boolean visible)	{ driverPanel.setVisible(visible); }
	public void setWorkshopVisible(boolean visible)				{ workshopPanel.setVisible(visible); }
	public void setCardDownloadVisible(boolean visible)			{ downloadPanel.setVisible(visible); }
	public void setDrivingLicenceVisible(boolean visible)		{ licencePanel.setVisible(visible); }
}

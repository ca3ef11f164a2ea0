/*
 * Builds and runs the multi-page options dialog. showOptionDialog reads page visibility flags and
 * default lists from a field-control resource bundle for the default locale, creates only the
 * pages whose flag is set, and shows the dialog. Page fields stay null for hidden pages, so
 * applyChanges, updatePageStates and the cleanup check the matching visibility flag before each
 * page call. Whether the licensed pages are editable depends on the license check, the
 * card-protected option and whether a license card is present. Card insertion and removal events
 * can switch that state while the dialog is open, and affirming the dialog makes each visible page
 * save its settings.
 */
package app.option;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.SymbolIcons;

import app.options.InspectionPage;
import app.options.KipasImportPage;
import app.options.SecurityUpdatePage;
import app.options.GeneralPage;
import app.options.UpdatePage;
import app.options.ValidationOptionPage;
import app.options.WorkshopAddressPage;

import app.workshop2.FieldKey;
import app.workshop2.OptionPage;

import license.CardStateListener;
import license.LicenseCard;

import app.user.CardUserManager;
import valnovia.ValnoViaManager;

public class OptionDialog extends MultiplePageDialog implements CardStateListener {
	private static final long serialVersionUID = 5430156925019220634L;

	// Component: Page 1
	private KipasImportPage workshopPage = null;

	// Component: Page 1b
	private WorkshopAddressPage referencePage = null;

	// Component: Page 2
	private GeneralPage setupPage = null;

	// Component: Page 3
	private SecurityUpdatePage valnoViaPage = null;

	// Component: Page 4
	private InspectionPage inspectionPage = null;

	// Component: Page 5
	private ValidationOptionPage calibrationPage = null;

	// Component: Page 6
	private UpdatePage dtco3283Page = null;

	/**
	 * Visibility of pages.<br>
	 * These flags indicates whether page are visible.
	 */
	private boolean workshopPageVisible = true;
	private boolean referencePageVisible = true;
	private boolean setupPageVisible = true;
	private boolean valnoViaPageVisible = true;
	private boolean inspectionPageVisible = true;
	private boolean calibrationPageVisible = true;
	private boolean dtco3283PageVisible = true;
	/**
	 * These three flags have no page field of their own; they are passed to the SecurityUpdatePage
	 * constructor so that page can show or hide its own sections.
	 */
	private boolean updatePageVisible = true;
	private boolean autostarterPageVisible = true;
	private boolean passwordPageVisible = true;

	/*******************************************************************************
	 * Field control settings.
	 ******************************************************************************/
	protected ResourceBundle bundle;

	/**
	 * Static so the constructor can translate the title inside its super(...) call, where instance
	 * fields are not yet usable.
	 */
	private static ResourceTranslator translator = WorkshopReportBundle.withoutPrefix();

	// card protected mode
	private boolean cardProtected = false;

	/**
	 * Shows option dialog on the desktop.<br>
	 *
	 * @param owner
	 *            the owner frame
	 */
	public static void showOptionDialog(Frame owner) {
		// The instance must exist before any option is read, because readBooleanOption and
		// readStringOption look values up in its bundle, which the constructor loads.
		OptionDialog dialog = new OptionDialog(owner);

		/*
		 * Loads option config.
		 */
		dialog.cardProtected = dialog.readBooleanOption(OptionPage.OPTION_CARDPROTECTED, false);

		// Every page defaults to visible. Only a bundle entry "<key>.isVisible" whose trimmed
		// value is not "true" in any letter case hides it.
		dialog.workshopPageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE1, true);

		dialog.referencePageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE1B, true);

		dialog.setupPageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE2, true);

		dialog.valnoViaPageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE3, true);

		dialog.inspectionPageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE4, true);

		dialog.calibrationPageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE5, true);

		dialog.dtco3283PageVisible = dialog.readBooleanOption(OptionPage.OPTION_PAGE6, true);
		dialog.updatePageVisible = dialog.readBooleanOption(OptionPage.OPTION_UPDATE, true);
		dialog.autostarterPageVisible = dialog.readBooleanOption(OptionPage.OPTION_AUTOSTARTER, true);
		dialog.passwordPageVisible = dialog.readBooleanOption(OptionPage.OPTION_PASSWORD, true);

		// String options are looked up under the bare key, with no ".isVisible" suffix, and a
		// missing or empty entry keeps the default shown here.
		String schemeList = dialog.readStringOption(OptionPage.OPTION_FILESCHEMES, "EUR,FR,E");

		String languageList = dialog.readStringOption(OptionPage.OPTION_LANGUAGES, "");

		String countryList = dialog.readStringOption(OptionPage.OPTION_COUNTRIES, "");
		String kipas2Import = dialog.readStringOption(OptionPage.OPTION_KIPAS2_IMPORT, "WSC");

		// Dialog style and close behaviour
		dialog.setStyle(3);
		// Closing the window disposes it, and getDialogResult then decides below whether changes
		// are applied.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// get icons first
		SymbolIcons iconHandling = SymbolIcons.getInstance();
		// The icons are fetched once and shared by several pages, and repeat calls are served from
		// the SymbolIcons cache.
		Icon iconOption = iconHandling.getSymbolIcon(IconResource.OPTION, IconSize.ID_ICON_SIZE_XL);
		Icon iconWorkshop = iconHandling.getSymbolIcon(IconResource.WORKSHOP, IconSize.ID_ICON_SIZE_XL);
		Icon iconCalibration = iconHandling.getSymbolIcon(IconResource.OPTION_CALIBRATION, IconSize.ID_ICON_SIZE_XL);
		Icon iconDTCO3283 = iconHandling.getSymbolIcon(IconResource.DTCO3283, IconSize.ID_ICON_SIZE_XL);

		// acquire license state
		boolean hasLicense = false;
		// The license is checked once here for building the pages. The card callbacks repeat the
		// same check on each event.
		hasLicense = ValnoViaManager.getInstance().getSerialKey().hasLicense(21, 8);

		/*
		 * Adds all visible pages.
		 */
		PageList model = new PageList();

		if (dialog.workshopPageVisible) {
			// The workshop page listens for card-user downloads only while the dialog is open. The
			// listener is removed again after setVisible returns.
			dialog.workshopPage = new KipasImportPage(translator.translate("OPTION.HEADING_WORKSHOP"), iconOption, dialog, hasLicense, kipas2Import);
			CardUserManager.addDownloadListener(dialog.workshopPage);
			model.append(dialog.workshopPage);
		}
		if (dialog.referencePageVisible) {
			dialog.referencePage = new WorkshopAddressPage(translator.translate("OPTION.HEADING_REFFERENCE_PROCEDURES"), iconOption, dialog);
			model.append(dialog.referencePage);
		}
		if (dialog.setupPageVisible) {
			// The setup page is built after the workshop page so it receives that page's instance,
			// along with the scheme, language and country lists read above.
			dialog.setupPage = new GeneralPage(dialog.workshopPage, translator.translate("OPTION.HEADING_SETUP"), iconOption, schemeList, languageList,
					countryList);
			model.append(dialog.setupPage);
		}
		if (dialog.valnoViaPageVisible) {
			// This page takes the owner frame, not the dialog, plus the three sub-page flags read
			// from the bundle.
			dialog.valnoViaPage = new SecurityUpdatePage(translator.translate("OPTION.HEADING_VALNOVIA"), iconOption, owner, dialog.updatePageVisible,
					dialog.autostarterPageVisible, dialog.passwordPageVisible);
			model.append(dialog.valnoViaPage);
		}
		if (dialog.inspectionPageVisible) {
			dialog.inspectionPage = new InspectionPage(translator.translate("OPTION.HEADING_INSPECTION"), iconCalibration);
			model.append(dialog.inspectionPage);
		}
		if (dialog.calibrationPageVisible) {
			dialog.calibrationPage = new ValidationOptionPage(translator.translate("OPTION.HEADING_CALIBRATION"), iconWorkshop);
			model.append(dialog.calibrationPage);
		}
		if (dialog.dtco3283PageVisible) {
			dialog.dtco3283Page = new UpdatePage(translator.translate("OPTION.HEADING_DTCO3283"), iconDTCO3283);
			model.append(dialog.dtco3283Page);
		}
		// The model is handed over only after all visible pages are appended, so the page index is
		// built from the complete list.
		dialog.setPageList(model);

		/*
		 * Shows on the screen.
		 */
		dialog.pack();
		// Centering happens after pack so it uses the final size, which comes from
		// getPreferredSize.
		JideSwingUtilities.centerWindow(dialog);

		// Pages start read-only only when card protection is on, the license is held and no card
		// is present. For example, cardProtected=true, hasLicense=true and no card gives false.
		// Without a license, or with a card inserted, the result is true.
		boolean isEditable = !dialog.cardProtected;
		// initialize the license card handler
		LicenseCard.getInstance();
		if (hasLicense) {
			if (LicenseCard.isCardPresent()) {
				isEditable = true;
			}
		} else {
			isEditable = true;
		}
		// The listener is registered and the initial page state applied before the dialog is
		// shown, so a card event that arrives after display finds the pages already set.
		LicenseCard.addCardListener(dialog);
		dialog.updatePageStates(hasLicense, isEditable);
		dialog.setVisible(true);

		// 0: dialog was affirmed
		if (dialog.getDialogResult() == 0) {
			/**
			 * Applies changes of this user
			 */
			dialog.applyChanges();

			// The language notice appears only after an affirmed dialog in which the setup page
			// reports a change.
			if (dialog.setupPageVisible && dialog.setupPage.hasChanged()) {
				JideOptionPane.showMessageDialog(null, translator.translate("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_MESSAGE"),
						translator.translate("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
			}
		}
		// This cleanup runs whether the dialog was affirmed or cancelled.
		if (dialog.workshopPageVisible) {
			CardUserManager.removeDownloadListener(dialog.workshopPage);
		}
		LicenseCard.removeCardListener(dialog);
	}

	/**
	 * Constructor.
	 *
	 * @param owner
	 *            a frame
	 */
	private OptionDialog(Frame owner) throws HeadlessException {
		super(owner, translator.translate("OPTION.HEADLINE"));
		Locale actLocale = Locale.getDefault();
		// The bundle is resolved for Locale.getDefault(). ResourceBundle.getBundle throws
		// MissingResourceException if no bundle with this base name can be found.
		bundle = ResourceBundle.getBundle("de.vdo.workshopreport.gui.option.panel.fieldcontrol.FieldControl", actLocale);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// Outer borders are removed from the content panel, and padding is set on the button and
		// pages panels instead. The index panel gets a white background.
		getContentPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		getIndexPanel().setBackground(Color.white);
		getButtonPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = super.createButtonPanel();
		// With the apply button hidden, settings are written only through applyChanges after the
		// dialog is affirmed.
		getApplyButton().setVisible(false);
		return buttonPanel;
	}

	/**
	 * The button's name is set to its title text. The text sits centred under the icon, and the
	 * button never takes focus.
	 */
	protected JideButton createIconButton(String title, Icon icon) {
		JideButton button = new JideButton(title, icon);
		button.setName(title);
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.setButtonStyle(0);

		return button;
	}

	protected ButtonPanel createIconButtonPanel() {
		ButtonPanel panel = new ButtonPanel(SwingConstants.LEFT, 0);

		return panel;
	}

	/**
	 * The index panel goes at the top and the pages panel fills the centre, with a 10-pixel gap. A
	 * null panel is skipped, so the other one is laid out alone.
	 */
	protected JComponent setupContentPanel(JComponent indexPanel, JComponent pagesPanel) {
		JPanel middlePanel = new JPanel(new BorderLayout(10, 10));
		if (indexPanel != null) {
			middlePanel.add(indexPanel, BorderLayout.PAGE_START);
		}
		if (pagesPanel != null) {
			middlePanel.add(pagesPanel, BorderLayout.CENTER);
		}
		return middlePanel;
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed size is returned, so pack() always sizes the dialog to 790 by 650 pixels,
		// whatever the pages contain.
		return new Dimension(790, 650);
	}

	/**
	 * Applies changes of all pages.
	 */
	private void applyChanges() {
		// Each visible page is saved with its own call. The inspection and DTCO 3283 pages are not
		// called here.
		if (this.workshopPageVisible) {
			this.workshopPage.saveSettings();
		}
		if (this.referencePageVisible) {
			this.referencePage.applyAddress();
		}
		if (this.setupPageVisible) {
			this.setupPage.saveSettings();
		}
		if (this.valnoViaPageVisible) {
			this.valnoViaPage.saveSettings();
		}
		if (this.calibrationPageVisible) {
			this.calibrationPage.refreshValidation();
		}
	}

	/**
	 * Apply license to all pages.
	 *
	 * @param hasLicnese
	 *            license state
	 * @param isEditable
	 *            whether the pages are editable
	 */
	private void updatePageStates(boolean hasLicnese, boolean isEditable) {
		// Only the workshop and setup pages receive the license and edit state. Other pages are
		// not changed by card events.
		if (this.workshopPageVisible) {
			this.workshopPage.applyLicense(hasLicnese, isEditable);
		}
		if (this.setupPageVisible) {
			this.setupPage.setLicenseState(hasLicnese, isEditable);
		}
	}

	/**
	 * Returns the boolean value for the given key or default value if the key is not found or value is invalid.
	 *
	 * @param key
	 *            an option key
	 */
	private boolean readBooleanOption(FieldKey key, boolean defaultVal) {
		// Example: for a key whose getKey() is "X", the entry "X.isVisible" with value " true "
		// gives true, "no" gives false, and an empty value keeps defaultVal.
		String keyStr = key.getKey() + ".isVisible";

		if (bundle.containsKey(keyStr)) {
			String value = bundle.getString(keyStr);

			if ((value != null) && (value.length() > 0)) {
				defaultVal = value.trim().toUpperCase().equals("TRUE");
			}
		}

		return defaultVal;
	}

	/**
	 * Returns the string value for the given key or default value if the key is not found or value is null.
	 *
	 * @param key
	 *            an option key
	 */
	private String readStringOption(FieldKey key, String defaultVal) {
		// The value is returned exactly as stored, without trimming. An empty entry counts as
		// missing.
		String keyStr = key.getKey();

		if (bundle.containsKey(keyStr)) {
			String value = bundle.getString(keyStr);

			if ((value != null) && (value.length() > 0)) {
				defaultVal = value;
			}
		}

		return defaultVal;
	}

	@Override
	public void cardRemoved() {
		// Removing the card makes the licensed pages read-only, but only when card protection is
		// on and the license check passes, the same conditions used at startup.
		if (cardProtected && ValnoViaManager.getInstance().getSerialKey().hasLicense(21, 8)) {
			updatePageStates(true, false);
		}

	}

	@Override
	public void cardInserted() {
		// Inserting the card makes the licensed pages editable again under the same two
		// conditions.
		if (cardProtected && ValnoViaManager.getInstance().getSerialKey().hasLicense(21, 8)) {
			updatePageStates(true, true);
		}
	}
}

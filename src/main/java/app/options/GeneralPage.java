/*
 * Builds the general options page, with language and country selectors, a file naming-convention
 * selector and an archive folder chooser. The constructor parses three comma-separated lists into
 * arrays, then initControls builds the combos from those arrays and preselects values read from
 * workshopConfig, downloadConfig and runtimeConfig. Changing the country at once swaps the default
 * Locale's country, reloads the calibration bundle and updates the workshop page text.
 * saveSettings writes the choices back only when it is called, and hasChanged compares the current
 * selections with those captured at start-up.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.FolderChooser;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.PartialSide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import app.settings.RuntimeConfig;
import app.prideria.ColorScheme;
import calibration.CalibrationSettings;
import app.locale.Country;
import app.locale.Language;
import license.LicenseCard;
import values.LabeledValue;
import valnovia.ValnoViaManager;

public class GeneralPage extends OptionPage implements PageListener, ItemListener {

    private static final long serialVersionUID = -7560302586594082951L;

	private JTextField archiveFolderField = new JTextField();
	private JButton archiveFolderButton = new JButton(Messages.get("OPTION.BUTTON_ARCHIVE_FOLDER"));

	/* General page */
	private LabeledValue[] namingConventions = new LabeledValue[0];
	private JLabel fileFormatLabel = null;
	private JComboBox fileFormatCombo = null;
	private JComboBox languageCombo = null;
	private JComboBox countryCombo = null;
	/**
	 * Receives the selected country's text through setKipasText, both at start-up and on each
	 * country change.
	 */
	private KipasImportPage workshopPage = null;
	private Language initialLanguage = null;
	private Country initialCountry = null;	
	private Country[] countries = new Country[0];
	private Language[] languages = new Language[0];

	/**
	 * Parsing must come before initControls, which builds each combo from the parsed arrays.
	 */
	public GeneralPage(KipasImportPage pageWorkshop, String name, Icon icon, String schemeList, String languageList, String countryList) {
		super(name, icon);
		workshopPage = pageWorkshop;

		// Registers the page so that pageEventFired receives the dialog's page events, which
		// rebuild the format combo.
		addPageListener(this);

		parseLanguages(languageList);
		parseCountries(countryList);
		parseFileFormats(schemeList);
		initControls();
	}
	
	private void initControls() {
		// The stored code falls back to the default Locale's language. If the resulting Language
		// is not among the items, setSelectedItem leaves the combo on its first item, because a
		// non-editable JComboBox ignores objects that are not in its model.
		initialLanguage = Language.fromIso6392Code(workshopConfig.getStringOrDefault("valnovia.common.language", Locale.getDefault().getLanguage()));		
		languageCombo = new JComboBox(languages);
		languageCombo.setSelectedItem(initialLanguage);
		
		initialCountry = Country.fromIso3166Alpha2Code(workshopConfig.getStringOrDefault("valnovia.common.country", Locale.getDefault().getCountry()));
		workshopPage.setKipasText(initialCountry.getNationAlpha());
		
		countryCombo = new JComboBox(countries);
		countryCombo.setSelectedItem(initialCountry);
		// The listener is attached only after the initial selection, so preselecting the stored
		// country does not run itemStateChanged and change the default Locale.
		countryCombo.addItemListener(this);
		
		fileFormatLabel = new JLabel(Messages.get("OPTION.FILEFORMAT"));
		// Without the runtime the format combo stays empty and its label is greyed out;
		// pageEventFired makes the same choice again later.
		if (runtimeAvailable) {
			fileFormatCombo = new JComboBox(namingConventions);
			String namingConvention = downloadConfig.getString("namingconvention");
			for (LabeledValue format : namingConventions) {
				// When no id matches the stored convention the combo keeps its first item; for
				// example, formats [EUR, FR] with stored "E" show EUR.
				if (namingConvention.equals(format.getId())) {
					fileFormatCombo.setSelectedItem(format);
				}
			}
			fileFormatLabel.setEnabled(true);
		} else {
			fileFormatCombo = new JComboBox();
			fileFormatLabel.setEnabled(false);
		}
		// A null archive path is shown as an empty field, the same text the chooser handler uses
		// when it gets no path back.
		Path path = runtimeConfig.getPath(RuntimeConfig.ARCHIVE_PATH_KEY);
		if (path != null) {
			archiveFolderField.setText(path.toString());
		} else {
			archiveFolderField.setText("");
		}
		
		// Called last because it touches every combo, so all of them must exist by now; without a
		// license card every control starts disabled.
		setControlsEnabled(LicenseCard.isCardPresent());
	}

	@Override
	public void buildContent() {
		super.buildContent();
		add(createPanel(this), BorderLayout.CENTER);
	}

	/**
	 * Uses a three-column grid: labels in column 0 (weight 0.2), combos spanning columns 1–2
	 * (0.8), and on the archive row the field (0.7) beside its button (0.1). Rows 0 and 4 hold
	 * empty panels whose titled, gradient-topped border serves as a section heading.
	 */
	private JPanel createPanel(AbstractDialogPage page) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
				
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		
		JPanel border1 = new JPanel(new BorderLayout());
		border1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] {ColorScheme.accentColor, UIDefaultsLookup.getColor("control") }, 3, PartialSide.NORTH), Messages.get("OPTION.BORDER_GENERAL"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP), BorderFactory.createEmptyBorder(0,0,0,0)));
		
		JPanel border2 = new JPanel(new BorderLayout());
		border2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] {ColorScheme.accentColor, UIDefaultsLookup.getColor("control") }, 3, PartialSide.NORTH), Messages.get("OPTION.BORDER_ARCHIVE"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP), BorderFactory.createEmptyBorder(0,0,0,0)));
		
		archiveFolderField.setEditable(false);
		final Component component = this;
		archiveFolderButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				FolderChooser chooser = new FolderChooser();
				// Starts the chooser at the folder shown; with an empty field this is the empty
				// path from Paths.get("").
				chooser.setSelectedFile(Paths.get(archiveFolderField.getText()).toFile());
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == FolderChooser.APPROVE_OPTION) {
					Path path = chooser.getSelectedFile().toPath();
					// The archive manager decides which path is used and may return null, in which
					// case the field is cleared. The page is passed as the component argument.
					path = ValnoViaManager.getInstance().getArchiveManager().useArchive(path, component);
					if (path != null) {
						archiveFolderField.setText(path.toAbsolutePath().toString());
					} else {
						archiveFolderField.setText("");						
					}
				}
			}
		});

		
		panel1.add(border1, new GridBagConstraints(0, 0, 3, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		panel1.add(new JLabel(Messages.get("OPTION.LANGUAGE")), new GridBagConstraints(0, 1, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(new JLabel(Messages.get("OPTION.COUNTRY")), new GridBagConstraints(0, 2, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(fileFormatLabel, new GridBagConstraints(0, 3, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(border2, new GridBagConstraints(0, 4, 3, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		panel1.add(new JLabel(Messages.get("OPTION.ARCHIVEFOLDER")), new GridBagConstraints(0, 5, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(new JLabel(""), new GridBagConstraints(0, 6, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(new JLabel(""), new GridBagConstraints(0, 7, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(languageCombo, new GridBagConstraints(1, 1, 2, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(countryCombo, new GridBagConstraints(1, 2, 2, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(fileFormatCombo, new GridBagConstraints(1, 3, 2, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(archiveFolderField, new GridBagConstraints(1, 5, 1, 1, 0.7, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		panel1.add(archiveFolderButton, new GridBagConstraints(2, 5, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

				
		panel.add(Box.createVerticalStrut(6));		
		panel.add(panel1);
		// The tall strut takes up the leftover height in the BoxLayout, which keeps the controls
		// at the top.
		panel.add(Box.createVerticalStrut(600));
		return panel;
	}
	
	/**
	 * A combo is enabled only when enable is true and it has more than one item, so a single
	 * language, country or format is shown but cannot be changed. The field and button follow
	 * enable alone.
	 */
	private void setControlsEnabled(boolean enable) {
		languageCombo.setEnabled(enable && languageCombo.getItemCount() > 1);
		countryCombo.setEnabled(enable && countryCombo.getItemCount() > 1);
		fileFormatCombo.setEnabled(enable && fileFormatCombo.getItemCount() > 1);
		archiveFolderField.setEnabled(enable);
		archiveFolderButton.setEnabled(enable);
	}	
	
	/**
	 * Country and language are always written and applied. The naming convention is written only
	 * when the format combo has a selection, which it lacks when it is empty.
	 */
	public void saveSettings() {	    
	    workshopConfig.setString("valnovia.common.country", ((Country)countryCombo.getSelectedItem()).getIso3166Alpha2Code());
	    workshopConfig.setString("valnovia.common.language", ((Language)languageCombo.getSelectedItem()).getIso6392Code());
        workshopConfig.apply();
        
		if (fileFormatCombo.getSelectedItem() != null) {
			downloadConfig.setString("namingconvention", (String)((LabeledValue)fileFormatCombo.getSelectedItem()).getId());
			downloadConfig.apply();
		}
	}
	
	/**
	 * Only the trimmed tokens EUR, FR and E are recognised, each with a localized label and the
	 * token as its id. Other tokens are dropped and duplicates are kept; for example, "EUR, XX
	 * ,FR" gives [EUR, FR]. The list must be non-null.
	 */
	private void parseFileFormats(String list) {
		ArrayList<LabeledValue> temp = new ArrayList<LabeledValue>();
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreElements()) {
			String token = st.nextToken().trim();
			switch (token) {
				case "EUR":
					temp.add(new LabeledValue(Messages.get("OPTION.FILEFORMAT_EUROPE"), "EUR"));
					break;
				case "FR":
					temp.add(new LabeledValue(Messages.get("OPTION.FILEFORMAT_FRANCE"), "FR"));
					break;
				case "E":
					temp.add(new LabeledValue(Messages.get("OPTION.FILEFORMAT_SPAIN"), "E"));
					break;
			}
		}
		namingConventions = temp.toArray(new LabeledValue[0]);
	}
	
	/**
	 * A null or empty list falls back to Country.getCountries(); otherwise each trimmed token is
	 * turned into a Country through fromIso3166Alpha2Code.
	 */
	private void parseCountries(String list) {
		if (list == null || list.isEmpty()) {
			countries = Country.getCountries();
		} else {
			ArrayList<Country> temp = new ArrayList<Country>();
			StringTokenizer st = new StringTokenizer(list, ",");
			while (st.hasMoreElements()) {
				String token = st.nextToken().trim();
				// Tokens keep the list's order, which becomes the combo's order; " DE, FR" gives
				// DE, then FR.
				temp.add(Country.fromIso3166Alpha2Code(token));
			}
			countries = temp.toArray(new Country[0]);
		}
	}

	private void parseLanguages(String list) {
		if (list == null || list.isEmpty()) {
			// With no list, the combo offers Language's European set.
			languages = Language.getEuropeanLanguages();
		} else {
			ArrayList<Language> temp = new ArrayList<Language>();
			StringTokenizer st = new StringTokenizer(list, ",");
			while (st.hasMoreElements()) {
				String token = st.nextToken().trim();
				temp.add(Language.fromIso6392Code(token));
			}
			languages = temp.toArray(new Language[0]);
		}		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void pageEventFired(PageEvent pageevent) {
		super.pageEventFired(pageevent);
		// Only events with this ID do anything beyond the call to super.
		if (pageevent.getID() == 3199) {
			if (runtimeAvailable) {
				// Clearing first means repeated events rebuild the list instead of appending
				// duplicates.
				fileFormatCombo.removeAllItems();
				String namingConvention = downloadConfig.getString("namingconvention");
				// There is no default format when namingConventions is empty, that is, when the scheme list
				// has no recognised token.
				LabeledValue defaultFormat = namingConventions.length > 0 ? namingConventions[0] : null;
				for (LabeledValue format : namingConventions) {
					fileFormatCombo.addItem(format);
					// For example, with formats [EUR, FR], a stored "FR" selects FR, while a
					// stored "XX" keeps the default EUR.
					if (namingConvention.equals(format.getId())) {
						defaultFormat = format;
					}
				}
				fileFormatCombo.setSelectedItem(defaultFormat);
				fileFormatCombo.setEnabled(fileFormatCombo.getItemCount() > 1);
				fileFormatLabel.setEnabled(true);
			} else {
				fileFormatCombo.removeAllItems();
				fileFormatCombo.setEnabled(false);
				fileFormatLabel.setEnabled(false);
			}
		}
	}

	public void setLicenseState(boolean hasLicense, boolean isEditable) {
		setControlsEnabled(isEditable);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		Country country = (Country)countryCombo.getSelectedItem();
		
		// Keeps the current default language and swaps in the chosen country, so de_DE with FR
		// chosen becomes de_FR. This takes effect immediately, before saveSettings.
		Locale newLocale = new Locale(Locale.getDefault().getLanguage(), country.getIso3166Alpha2Code());
		Locale.setDefault(newLocale);
		// Runs after setDefault, so the reload happens under the new default Locale.
		CalibrationSettings.loadCalibrationBundle(true);
		
		workshopPage.setKipasText(country.getNationAlpha());
	}
	
	/**
	 * True when either selection differs (by !=) from the value captured in initControls. The file
	 * format and archive folder are not considered.
	 */
	public boolean hasChanged() {
	    Language selectedLanguage = (Language)languageCombo.getSelectedItem();
	    Country selectedCountry = (Country)countryCombo.getSelectedItem();

	    return initialLanguage != selectedLanguage || initialCountry != selectedCountry;
	}
}

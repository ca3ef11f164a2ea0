/*
 * Holds the editable settings of one form element: its type, flags, position, tab order and plain
 * text fields. It also keeps per-language strings in several maps, all of which share one ordered
 * languages list. Each put method records its language in that list once and stores into its own
 * map. Each get method returns null for a language that no put method has recorded. The true/false
 * label and translation maps exist only for the TRUE_FALSE_LABLE type, and clone produces a copy
 * whose lists and maps are new containers holding the same entries.
 */
package app.form.fields;

import java.util.ArrayList;
import java.util.HashMap;

public class FieldProperty implements Cloneable {
	private String type;
	private boolean visible = true;
	private boolean mandatory = false;
	private boolean selected = false;
	private boolean enabled = true;
	private String elementId = null;
	private int position = 0; 
	private int tabIndex = 0; 
	private String text = null;
	private String name = null;
	private String defaultTranslation = null;
	private String label = null;
	/**
	 * An ordered record of every language seen by any put method; the getters check it before
	 * looking in their maps.
	 */
	private ArrayList languages = new ArrayList();
	private HashMap translations = new HashMap();
	private HashMap additionalTranslations = new HashMap();
	private String translationKey = null;
	/**
	 * Stays null unless the object is built with the TRUE_FALSE_LABLE type; the same holds for
	 * falseLabels, trueTranslations and falseTranslations.
	 */
	private HashMap trueLabels = null;
	private String helpText = null;
	private HashMap falseLabels = null;
	private String helpTranslation = null;
	private HashMap trueTranslations = null;
	private String altText = null;
	private HashMap falseTranslations = null;

	/**
	 * Leaves type and the four true/false maps null; clone starts from this state and then copies
	 * them in.
	 */
	public FieldProperty() {
	}

	public FieldProperty(String elementType) {
		type = elementType;
		// The comparison ignores case, so "true_false_lable" also gets the maps; a null
		// elementType throws here.
		if (type.equalsIgnoreCase("TRUE_FALSE_LABLE")) {
			trueLabels = new HashMap();
			falseLabels = new HashMap();
			trueTranslations = new HashMap();
			falseTranslations = new HashMap();
		}
	}

	public String getType() {
		return type;
	}
	
	public void setType(String elementType) {
		type = elementType;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean propertyVisible) {
		visible = propertyVisible;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean propertySelected) {
		selected = propertySelected;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	/**
	 * Reads the same field as isEnabled.
	 */
	public boolean isEnabledFlag() {
		return enabled;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}
	
	public void setMandatory(boolean propertyMandatory) {
		mandatory = propertyMandatory;
	}
	
	public String getDefaultTranslation() {
		return defaultTranslation;
	}
	
	public void setDefaultTranslation(String propertyDefaultTranslation) {
		defaultTranslation = propertyDefaultTranslation;
	}
	
	public String getTranslationKey() {
		return translationKey;
	}
	
	public void setTranslationKey(String propertyDefaultTranslation) {
		translationKey = propertyDefaultTranslation;
	}
	
	public String getHelpText() {
		return helpText;
	}
	
	public void setHelpText(String propertyDefaultTranslation) {
		helpText = propertyDefaultTranslation;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String propertyDefaultTranslation) {
		label = propertyDefaultTranslation;
	}
	
	public String getHelpTranslation() {
		return helpTranslation;
	}
	
	public void setHelpTranslation(String propertyDefaultTranslation) {
		helpTranslation = propertyDefaultTranslation;
	}
	
	public String getAltText() {
		return altText;
	}
	
	public void setAltText(String propertyDefaultTranslation) {
		altText = propertyDefaultTranslation;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int value) {
		position = value;
	}

	public int getTabIndex() {
		return tabIndex;
	}
	
	public void setTabIndex(int value) {
		tabIndex = value;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String text) {
		this.name = text;
	}

	public String getElementId() {
		return elementId;
	}
	
	public void setElementId(String propertyElementID) {
		elementId = propertyElementID;
	}

	public ArrayList getLanguages() {
		return languages;
	}
	
	public void putTranslation(String language, String translation) {
		// The contains check keeps the list free of duplicates and in first-put order; it is a
		// linear scan.
		if (!languages.contains(language)) {
			languages.add(language);
		}
		translations.put(language, translation);
	}
	
	public String getTranslation(String language) {
		// A language that is in the list but was put only into another map falls through to
		// HashMap.get, which also yields null.
		if (languages.contains(language)) {
			return (String)translations.get(language);
		} else {
			return null;
		}
	}

	public void putTrueLabel(String language, String translation) {
		if (!languages.contains(language)) {
			languages.add(language);
		}
		// Throws NullPointerException when the property was not built with the TRUE_FALSE_LABLE
		// type, because this map is then null.
		trueLabels.put(language, translation);
	}
	
	public String getTrueLabel(String language) {
		if (languages.contains(language)) {
			// For a known language on a property that lacks these maps, this also throws instead
			// of returning null; the same applies to the other three true/false getters.
			return (String)trueLabels.get(language);
		} else {
			return null;
		}
	}

	public void putFalseLabel(String language, String translation) {
		if (!languages.contains(language)) {
			languages.add(language);
		}
		falseLabels.put(language, translation);
	}
	
	public String getFalseLabel(String language) {
		if (languages.contains(language)) {
			return (String)falseLabels.get(language);
		} else {
			return null;
		}
	}

	public void putTrueTranslation(String language, String translation) {
		if (!languages.contains(language)) {
			languages.add(language);
		}
		trueTranslations.put(language, translation);
	}
	
	public String getTrueTranslation(String language) {
		if (languages.contains(language)) {
			return (String)trueTranslations.get(language);
		} else {
			return null;
		}
	}

	public void putFalseTranslation(String language, String translation) {
		if (!languages.contains(language)) {
			languages.add(language);
		}
		falseTranslations.put(language, translation);
	}
	
	public String getFalseTranslation(String language) {
		if (languages.contains(language)) {
			return (String)falseTranslations.get(language);
		} else {
			return null;
		}
	}

	public void putAdditionalTranslation(String language, String propertyAdditionalLanguage) {
		if (!languages.contains(language)) {
			languages.add(language);
		}
		additionalTranslations.put(language, propertyAdditionalLanguage);
	}
	
	public String getAdditionalTranslation(String language) {
		if (languages.contains(language)) {
			return (String)additionalTranslations.get(language);
		} else {
			return null;
		}
	}

    @Override
    public FieldProperty clone() {
		// Uses the no-arg constructor instead of super.clone, so each field must be copied by
		// hand; any field left out here would keep its initializer value in the copy.
		FieldProperty o = new FieldProperty();

		o.type = this.type;
		o.visible = this.visible;
		o.mandatory = this.mandatory;
		o.selected = this.selected;
		o.enabled = this.enabled;
		
		o.position = this.position;
		o.tabIndex = this.tabIndex;

		if (this.text != null) {
			// new String yields a distinct but equal string, and since strings are immutable the
			// only difference is identity.
			o.text = new String(this.text);
		}
		if (this.name != null) {
			o.name = new String(this.name);
		}
		if (this.elementId != null) {
			o.elementId = new String(this.elementId);
		}
		if (this.defaultTranslation != null) {
			o.defaultTranslation = new String(this.defaultTranslation);
		}
		if (this.label != null) {
			o.label = new String(this.label);
		}
		if (this.languages != null) {
			// These are shallow copies: adding or removing entries on the copy leaves the original
			// untouched, while the string values themselves are shared.
			o.languages = new ArrayList(this.languages);
		}
		if (this.translations != null) {
			o.translations = new HashMap(this.translations);
		}
		if (this.additionalTranslations != null) {
			o.additionalTranslations = new HashMap(this.additionalTranslations);
		}
		if (this.translationKey != null) {
			o.translationKey = new String(this.translationKey);
		}
		if (this.helpText != null) {
			o.helpText = new String(this.helpText);
		}
		// When the source has no true/false maps, the copy keeps the null from the no-arg
		// constructor, so the precondition on those put methods carries over.
		if (this.trueLabels != null) {
			o.trueLabels = new HashMap(this.trueLabels);
		}
		if (this.falseLabels != null) {
			o.falseLabels = new HashMap(this.falseLabels);
		}
		if (this.helpTranslation != null) {
			o.helpTranslation = new String(this.helpTranslation);
		}
		if (this.altText != null) {
			o.altText = new String(this.altText);
		}
		if (this.trueTranslations != null) {
			o.trueTranslations = new HashMap(this.trueTranslations);
		}
		if (this.falseTranslations != null) {
			o.falseTranslations = new HashMap(this.falseTranslations);
		}
		return o;
    }
}

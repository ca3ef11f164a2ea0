/*
 * Keeps an ordered list of ConfigField rows for an options form, indexed by FieldKey, and drives
 * them together. Layout gives each row its own grid row, and save calls apply on each in list
 * order. Subclasses register their rows in loadConfig through addField, where a "<key>.isVisible"
 * bundle entry can override each row's default visibility.
 */
package app.workshop2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import app.settings.Configuration;
import app.translation.Translator;
import translation.WorkshopReportBundle;

public abstract class FieldControl {

    protected ResourceBundle bundle;
    protected Translator resolver = WorkshopReportBundle.withoutPrefix();

    protected ArrayList fields;
    protected HashMap positions;
    protected Configuration configuration;
    protected Component owner;

    public FieldControl(Component owner, Configuration config) {

        Locale actLocale = Locale.getDefault();
        bundle = ResourceBundle.getBundle("de.vdo.workshopreport.gui.option.panel.fieldcontrol.FieldControl", actLocale);

        fields = new ArrayList();
        positions = new HashMap();
        configuration = config;
        this.owner = owner;

        // loadConfig runs last, after bundle, fields and positions exist, because addField needs
        // them. Being called from this constructor, it runs before any subclass constructor body.
        loadConfig(config);
    }

    protected abstract void loadConfig(final Configuration config);

    boolean resolveVisible(FieldKey key, boolean isVisible) {
        String keyStr = key.getKey() + ".isVisible";
        if (bundle.containsKey(keyStr)) {
            String value = bundle.getString(key.getKey() + ".isVisible");
            // An empty value keeps the default. Otherwise only TRUE, in any case and ignoring
            // surrounding spaces, makes the row visible, so " true " shows it and "yes" hides it.
            if (value != null && value.length() > 0)
                isVisible = value.trim().toUpperCase().equals("TRUE");
        }
        return isVisible;
    }

    public String translate(String key) {
        return resolver.translate(key);
    }

    public int layout(int posx, int posy, JComponent component) {
        for (Iterator it = getFields().iterator(); it.hasNext();) {
            ConfigField cc = (ConfigField) it.next();
            // Returns the next free row: starting at row 2 with three fields uses rows 2 to 4 and
            // returns 5.
            cc.layout(posx, posy++, component);
        }
        return posy;
    }

    public void save() {
        for (Iterator it = getFields().iterator(); it.hasNext();) {
            ConfigField cc = (ConfigField) it.next();
            cc.apply();
        }
    }

    protected Collection getFields() {
        return fields;
    }

    void addField(FieldKey key, ConfigField cc) {
        fields.add(cc);
        // Adding a second field under the same key replaces the mapping, but the first field stays
        // in the list.
        positions.put(key, (fields.indexOf(cc)));

        boolean isVisible = resolveVisible(key, cc.visible);
        cc.setVisible(isVisible);
    }

    public ConfigField getField(FieldKey key) {
        ConfigField ret = null;
        if (positions.containsKey(key)) {
            int pos = (Integer) positions.get(key);
            ret = (ConfigField) fields.get(pos);
        }
        return ret;
    }
}

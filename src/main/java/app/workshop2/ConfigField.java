/*
 * Abstract base for one row of an options form. It holds the owning FieldControl, the
 * configuration the row reads and writes, and a visible flag that subclasses check before saving.
 * It also holds useAddressDat, which decides whether load refreshes the row.
 */
package app.workshop2;

import javax.swing.JComponent;

import app.settings.Configuration;

public abstract class ConfigField {

    protected boolean visible;
    protected FieldControl fieldControl;
    protected Configuration configuration;

    protected boolean useAddressDat;

    public ConfigField(FieldControl fieldControl, Configuration configuration, boolean visible, boolean useAddressDat) {
        this.fieldControl = fieldControl;
        this.configuration = configuration;
        this.visible = visible;
        this.useAddressDat = useAddressDat;
    }

    public abstract void layout(int posx, int posy, JComponent component);

    public abstract void apply();

    public void setVisible(boolean isVisible) {
        // This only records the flag. Subclasses override it to also show or hide their
        // components, and they call this first.
        visible = isVisible;
    }

    /** @return the useAddressDat */
    public boolean isUseAddressDat() {
        return useAddressDat;
    }
    
    public abstract void setEnabled(boolean enabled);
    
    public abstract void load(Configuration addressDat);
}

/*
 * Loads form panels that describe wildcard fields and keeps a flat list of their elements for
 * reading and writing values. The constructor first looks for WildcardField.xml in the configured
 * runtime directory. If that gives no panels, it falls back to a bundled resource chosen by the
 * analog flag and the default locale's country. The child elements of each panel are then appended
 * to the field list. Values come in through loadValues or setValue, matched by element id. They go
 * out as "id=value" lines or as a merged translation map.
 */
package app.wildcard;

import app.form.fields.FormElement;

import app.settings.ComponentId;
import app.settings.RuntimeConfig;

import valnovia.ValnoViaManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class WildcardFieldStore
{
    private boolean analog = false;
    private ArrayList<FormElement> panels;
    /**
     * Holds the child elements of all panels in panel order; clone relies on this order to copy
     * values by index.
     */
    private ArrayList<FormElement> fields = new ArrayList<FormElement>();

    public WildcardFieldStore(boolean isAnalog)
    {
        this.analog = isAnalog;
        // loadPanels may return null; addPanels and hasPanels both accept that and leave the store
        // without fields.
        this.panels = this.loadPanels();
        this.addPanels(this.panels);
    }

    public ArrayList getPanels()
    {
        return this.panels;
    }

    public String toText()
    {
        String property = "";

        for (int i = 0; i < this.fields.size(); i++)
        {
            String id = this.fields.get(i).getProperty().getElementId();
            Object data = this.fields.get(i).getValue();

            // A null value still writes its id, so an element "x" with no value produces the line
            // "x=" with nothing after it.
            if (data != null)
            {
                property += id + "=" + data.toString() + "\n";
            }
            else
            {
                property += id + "=" + "\n";
            }
        }
        return property;
    }

    public void loadValues(Properties properties)
    {
        for (int i = 0; i < this.fields.size(); i++)
        {
            String id = this.fields.get(i).getProperty().getElementId();
            // Ids absent from the properties yield null, so every field is assigned, not only
            // those the properties contain.
            String data = properties.getProperty(id);
            this.fields.get(i).setValue(data);
        }
    }

    public void setValue(String id, String data)
    {
        for (int i = 0; i < this.fields.size(); i++)
        {
        	// All elements with a matching id are updated, not just the first; an unknown id
        	// changes nothing.
        	if (this.fields.get(i).getProperty().getElementId().equals(id))
        	{
        	   this.fields.get(i).setValue(data);
        	}
        }
    }

    public Map<String, String> getValues()
    {
    	Map<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < this.fields.size(); i++)
        {
        	Map temp = this.fields.get(i).getTranslations();
        	// Elements without translations are skipped; when two elements share a key, the later
        	// element's value wins.
        	if(temp != null)
        		map.putAll(this.fields.get(i).getTranslations());
        }
        return map;
    }

    @Override
    public WildcardFieldStore clone()
    {

        // The copy reloads its panels from the same sources, then takes values by position,
        // stopping at the shorter of the two field lists.
        final WildcardFieldStore retVal = new WildcardFieldStore(this.analog);

        for (int i = 0; i < this.fields.size() && i < retVal.fields.size(); i++)
        {
            Object data = this.fields.get(i).getValue();
            retVal.fields.get(i).setValue(data);
        }
        return retVal;
    }


    private ArrayList loadPanels()
    {
        ArrayList list = null;
        try
        {
            Path path = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("WildcardField.xml");
            File wildcardFieldFile = path.toFile();


            if (wildcardFieldFile != null && wildcardFieldFile.exists())
            {
                list = FormElement.load(wildcardFieldFile, null);
            }
            // The bundled resource is used when the file is missing or could not be loaded into a
            // list.
            if (list == null)
            {
                Locale newLocal = null;
                if (analog)
                {
                    newLocal = new Locale("an", Locale.getDefault().getCountry());
                }
                else
                {
                    newLocal = new Locale("di", Locale.getDefault().getCountry());
                }
                // The name comes from the locale's string form, for example
                // WildcardField_an_DE.xml for an analog store with country DE.
                String wildcard = "/de/vdo/workshopreport/modules/workshop/calibration/fieldctrl/WildcardField_" + newLocal + ".xml";
                InputStream is = this.getClass().getResourceAsStream(wildcard);
                if (is != null)
                {
                    list = FormElement.load(is, null);
                }
            }
        }
        catch (Exception e1)
        {
            // Any failure is only printed; the method returns whatever list was loaded so far,
            // possibly null.
            e1.printStackTrace();
        }
        return list;
    }

    private void addPanels(ArrayList wildcardPanels)
    {
        if (wildcardPanels != null)
        {
            for (int i = 0; i < wildcardPanels.size(); i++)
            {
                this.fields.addAll(((FormElement)wildcardPanels.get(i)).getElements());
            }
        }
    }

    public boolean hasPanels()
    {
        boolean ret = false;

        if (this.panels != null)
        {
            ret = !this.panels.isEmpty();
        }

        return ret;
    }
}

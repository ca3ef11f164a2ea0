/*
 * Form element showing a title label and two radio buttons for a true/false choice. A ButtonGroup
 * keeps at most one of trueRadio and falseRadio selected, and applyProperty picks the button from
 * the property's selected flag. The value travels as Properties with keys radio1 and radio2
 * holding "true"/"false" strings; setValue also accepts that object's string form, and
 * getTranslations exposes both states as TRUE/FALSE under the element ID with _1 and _2 suffixes.
 * The arrays from getConstraints and getComponents line up by index.
 */
package app.form.fields;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import app.autocomplete.RadioButtonGroupPanel;
import app.prideria.ColorScheme;

public class TrueFalseControl extends FormElement
{
    /**
     * Holds both buttons so that selecting one deselects the other.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();

    private JLabel titleLabel = new JLabel();
    private RadioButtonGroupPanel trueRadio = new RadioButtonGroupPanel();
    private RadioButtonGroupPanel falseRadio;
    
    public TrueFalseControl()
    {
        super("TRUE_FALSE");

        // Backgrounds are preset but hidden while the buttons are non-opaque; setSelected switches
        // opacity and colour together for highlighting.
        trueRadio.setOpaque(false);
        trueRadio.setBackground(ColorScheme.highlightBackground);
        // True is the starting choice until a property or value says otherwise.
        trueRadio.setSelected(true);
        
        falseRadio = new RadioButtonGroupPanel();
        falseRadio.setOpaque(false);
        falseRadio.setBackground(ColorScheme.highlightBackground);

        buttonGroup.add(trueRadio);
        buttonGroup.add(falseRadio);
    }

    /**
     * Applies a new field property to this field and adjusts its control values accordingly
     * 
     */
    public void applyProperty(FieldProperty property)
    {
        super.applyProperty(property);
        
        // The button matching the property is selected; the group clears the other one.
        (this.property.isSelected() ? trueRadio : falseRadio).setSelected(true);
    }

    public void setSelected(boolean highlight)
    {
        // Without a listener highlighting is skipped and selected is left unchanged.
        if (this.listener != null)
        {
            if (highlight)
            {
                titleLabel.setBackground(ColorScheme.highlightBackground);
                titleLabel.setOpaque(true);

                trueRadio.setBackground(ColorScheme.highlightBackground);
                trueRadio.setOpaque(true);
                
                falseRadio.setBackground(ColorScheme.highlightBackground);
                falseRadio.setOpaque(true);
            } else
            {
                titleLabel.setBackground(ColorScheme.plainBackground);
                titleLabel.setOpaque(false);
                
                trueRadio.setBackground(ColorScheme.plainBackground);
                trueRadio.setOpaque(false);
                
                falseRadio.setBackground(ColorScheme.plainBackground);
                falseRadio.setOpaque(false);
            }

            this.selected = highlight;
        }
    }
    
    public boolean isPage()
    {
        return false;
    }
    
    public boolean isVisible()
    {
        return true;
    }
    
    public void setTitle(String title)
    {
        titleLabel.setText(title);
    }
    
    public String getTitle()
    {
        return titleLabel.getText();
    }
    
    public void setListener(ControlListener l)
    {
        this.listener = l;
        titleLabel.addMouseListener(this);
        trueRadio.addMouseListener(this);
        falseRadio.addMouseListener(this);
    }
    
    public GridBagConstraints[] getConstraints()
    {
        GridBagConstraints[] constraints = new GridBagConstraints[3];
        // The label at gridX fills its cell horizontally and the buttons sit in the next two
        // columns; only the false button's cell takes extra width (weightx 1.0), so with the
        // NORTHWEST anchor both buttons stay packed to the left.
        constraints[0] = new GridBagConstraints(
            gridX, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
        constraints[1] = new GridBagConstraints(
            gridX+1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
        constraints[2] = new GridBagConstraints(
            gridX+2, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
        
        return constraints;
    }

    public Component[] getComponents()
    {
        Component[] component = new Component[3];
        component[0] = titleLabel;
        component[1] = trueRadio;
        component[2] = falseRadio;
        
        return component;
    }
    
    public void setValue(Object value)
    {
        try
        {
            // Types other than String and Properties are ignored; an error while loading the
            // string is swallowed and leaves the buttons as they were.
            if (value instanceof String)
            {
                // Accepts the Properties toString form: e.g. "{radio1=true, radio2=false}" becomes
                // the two lines radio1=true and radio2=false once the separator and braces are
                // replaced, which Properties.load can read.
                String propString = ((String)value).replaceAll(", ", "\n");
                propString = propString.replace("{", "");
                propString = propString.replace("}", "");
                Properties prop = new Properties();
                prop.load(new StringReader(propString));
                // A missing key gives null, which Boolean.parseBoolean reads as false.
                trueRadio.setSelected(Boolean.parseBoolean(prop.getProperty("radio1")));
                falseRadio.setSelected(Boolean.parseBoolean(prop.getProperty("radio2")));
            }else if (value instanceof Properties)
            {
                Properties prop = (Properties)value;
                trueRadio.setSelected(Boolean.parseBoolean(prop.getProperty("radio1")));
                falseRadio.setSelected(Boolean.parseBoolean(prop.getProperty("radio2")));
            }
            
        }catch (Exception e)
        
        {
        }
    }
    
    public Object getValue()
    {
        // Returns a new Properties on each call holding strings, and its toString form is the text
        // that setValue parses.
        Properties prop = new Properties();
        prop.put("radio1", Boolean.toString(trueRadio.isSelected()));
        prop.put("radio2", Boolean.toString(falseRadio.isSelected()));
        
        return prop;
    }

    public Map getTranslations()
    {
        Map map = new HashMap();
        // Keys are the element ID plus _1 for the true button and _2 for the false one, with
        // values TRUE or FALSE in upper case.
        map.put(this.property.getElementId()+"_1", Boolean.toString(trueRadio.isSelected()).toUpperCase());
        map.put(this.property.getElementId()+"_2", Boolean.toString(falseRadio.isSelected()).toUpperCase());
        
        return map;
    }

    public void setVisible(boolean visible)
    {
        titleLabel.setVisible(visible);
        trueRadio.setVisible(visible);
        falseRadio.setVisible(visible);
    }
    
    public void setEditable(boolean editable)
    {
        // Disabling blocks user clicks only; setValue and applyProperty still change the
        // selection.
        trueRadio.setEnabled(editable);
        falseRadio.setEnabled(editable);        
    }

    public void setMandatory(boolean mandatory)
    {
        trueRadio.setMandatoryPreset(mandatory, false);
        falseRadio.setMandatoryPreset(mandatory, false);
    }

    public void removeComponent(Component component)
    {
        
    }

    public void refresh()
    {
        // Only the two buttons are revalidated; the title label is left as is.
        trueRadio.validate();
        falseRadio.validate();
    }

    public void addComponentWithConstraints(Component comp, GridBagConstraints constr)
    {
        
    }

    public void setMinimumSize(Dimension dim)
    {
        
    }

    public void setPreferredSize(Dimension dim)
    {
        
    }

    public void setMaximumSize(Dimension dim)
    {
        
    }
}

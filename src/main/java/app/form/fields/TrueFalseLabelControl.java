/*
 * Read-only form element that shows two text labels, defaulting to True and False, next to an
 * empty title label. Their texts come from the property's language-specific true and false labels,
 * falling back to the translation key and the help text, and applyProperty and afterLoad both
 * apply that rule. It holds no value: setValue, setTitle and the sizing methods do nothing,
 * getValue and getTitle return null, and getTranslations publishes the two label texts under the
 * element ID with _1 and _2 suffixes.
 */
package app.form.fields;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import app.prideria.ColorScheme;

//This Component is only displayed as a label in the Dialog form
public class TrueFalseLabelControl extends FormElement
{
    /**
     * Stays empty because setTitle ignores its argument; the label only takes part in layout and
     * highlighting.
     */
    private JLabel titleLabel = new JLabel("");
    private JLabel trueLabel = new JLabel("True");
    private JLabel falseLabel;
    
    public TrueFalseLabelControl()
    {
        super("TRUE_FALSE_LABLE");

        trueLabel.setOpaque(false);
        // The highlight colour is preset but only painted once setSelected makes the label opaque.
        trueLabel.setBackground(ColorScheme.highlightBackground);
        
        falseLabel = new JLabel("False");
        falseLabel.setOpaque(false);
        falseLabel.setBackground(ColorScheme.highlightBackground);
    }
    
    @Override
    public void applyProperty(FieldProperty property)
    {
        super.applyProperty(property);

        // language is inherited state; the localized true label is used first, then the
        // translation key when it is null.
        String label1 = this.property.getTrueLabel(language);
        if (label1 == null)
        {
            label1 = this.property.getTranslationKey();
        }
        // Only null triggers the fallback, and a blank result leaves the text unchanged, e.g. a
        // localized label of "  " keeps True.
        if (label1 != null && label1.trim().length() > 0)
        {
            this.trueLabel.setText(label1);
        }
        
        // The false label follows the same order, with the help text as fallback.
        String label2 = this.property.getFalseLabel(language);
        if (label2 == null)
        {
            label2 = this.property.getHelpText();
        }
        if (label2 != null && label2.trim().length() > 0)
        {
            this.falseLabel.setText(label2);
        }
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

                trueLabel.setBackground(ColorScheme.highlightBackground);
                trueLabel.setOpaque(true);
                
                falseLabel.setBackground(ColorScheme.highlightBackground);
                falseLabel.setOpaque(true);
            } else
            {
                titleLabel.setBackground(ColorScheme.plainBackground);
                titleLabel.setOpaque(false);
                
                trueLabel.setBackground(ColorScheme.plainBackground);
                trueLabel.setOpaque(false);
                
                falseLabel.setBackground(ColorScheme.plainBackground);
                falseLabel.setOpaque(false);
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
        
    }

    public String getTitle()
    {
        return null;
    }

    public void setListener(ControlListener l)
    {
        this.listener = l;
        titleLabel.addMouseListener(this);
        trueLabel.addMouseListener(this);
        falseLabel.addMouseListener(this);
    }

    public GridBagConstraints[] getConstraints()
    {
        GridBagConstraints[] constraints = new GridBagConstraints[3];
        // Same column layout as the radio version: title, then the two labels, with only the false
        // label's cell absorbing extra width.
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
        component[1] = trueLabel;
        component[2] = falseLabel;
        
        return component;
    }

    public void setValue(Object value)
    {
        
    }

    public Object getValue()
    {
        return null;
    }

    public Map getTranslations()
    {
        
        Map map = new HashMap();
        // Publishes the displayed texts, so the map reflects whichever label or fallback
        // applyProperty or afterLoad picked.
        map.put(this.property.getElementId()+"_1", trueLabel.getText());
        map.put(this.property.getElementId()+"_2", falseLabel.getText());
        
        return map;
    }

    public void setVisible(boolean visible)
    {
        titleLabel.setVisible(visible);
        trueLabel.setVisible(visible);
        falseLabel.setVisible(visible);

    }

    public void setEditable(boolean editable)
    {
    }

    public void setMandatory(boolean mandatory)
    {
    }

    public void removeComponent(Component component)
    {
        
        
    }

    public void refresh()
    {
        // The empty title label is not revalidated.
        trueLabel.validate();
        falseLabel.validate();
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
    
    /**
     * Repeats the label resolution from applyProperty once the superclass's afterLoad has run.
     */
    protected void afterLoad()
    {
        super.afterLoad();
        
        String label1 = property.getTrueLabel(language);
        if (label1 == null )
        {
            label1 = property.getTranslationKey();
        }
        if (label1 != null && label1.trim().length() > 0)
        {
            this.trueLabel.setText(label1);
        }
        
        String label2 = property.getFalseLabel(language);
        if (label2 == null)
        {
            label2 = this.property.getHelpText();
        }
        if (label2 != null && label2.trim().length() > 0)
        {
            this.falseLabel.setText(label2);
        }
    }

}

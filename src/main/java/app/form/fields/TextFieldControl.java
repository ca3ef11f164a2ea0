/*
 * Form element that pairs a title label with a range-checked text field holding either free text
 * or a bounded number. When the applied property's enabled flag is false, applyProperty builds a
 * DecimalFormat and min/max bounds from the property's tab index (fraction digits), position
 * (integer digits), name (minimum) and text (maximum). setValue, getValue and getTranslations read
 * the same flag and digit counts to choose between text, Long and Double. getConstraints and
 * getComponents return parallel arrays for a GridBagLayout, and setSelected highlights only once
 * setListener has stored a listener.
 */
package app.form.fields;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import app.autocomplete.RangeTextField;
import app.prideria.ColorScheme;

/**
 * Defines a visible control in the custom calibration form dialog.
 */
public class TextFieldControl extends FormElement
{
    private JLabel titleLabel = new JLabel();
    private RangeTextField rangeTextField = new RangeTextField();

    public TextFieldControl()
    {
        super("TEXTFIELD");
    }

    /**
     * Applies a new field property to this field and adjusts its control values accordingly
     */
    public void applyProperty(FieldProperty property)
    {
        // Runs first because everything below reads this.property rather than the parameter.
        super.applyProperty(property);

        // An enabled flag of true keeps the field as plain text with no number format or bounds;
        // false turns it into a numeric field.
        boolean textField = this.property.isEnabledFlag();

        if (!textField)
        {
            Double dMin;
            Double dMax;
            Long lMin;
            Long lMax;

            Object min2 = null;
            Object max2 = null;

            int minFraction = 0;
            int maxFraction;
            int minInteger = 1;
            int maxInteger;

            // Tab index gives the maximum fraction digits and position gives the maximum integer
            // digits; a fraction count of zero selects the whole-number branch.
            maxFraction = this.property.getTabIndex();
            maxInteger = this.property.getPosition();
            if (maxFraction == 0)
            {
                // Default bounds are the largest magnitude with maxInteger digits, e.g. maxInteger
                // 3 gives -999 to 999.
                lMin = -(((long) Math.pow(10, maxInteger) - 1));
                lMax = (((long) Math.pow(10, maxInteger) - 1));
                
                min2 = new Long(lMin);
                max2 = new Long(lMax);
                // The property's name and text, when non-empty, override the default minimum and
                // maximum; text that fails to parse leaves the default in place.
                String longMin = this.property.getName();
                String longMax = this.property.getText();
                if (longMin != null && longMin.length() > 0)
                {
                    try
                    {
                        // Parsing uses the default locale, so separators must match it;
                        // NumberFormat.parse reads a leading numeric prefix and ignores any
                        // trailing characters.
                        Number n = NumberFormat.getInstance().parse(longMin);
                        // longValue drops any fraction, e.g. "12.7" gives a minimum of 12.
                        lMin = new Long(n.longValue());
                        min2 = new Long(lMin);
                    } catch (ParseException e)
                    {
                    }
                }
                if (longMax != null && longMax.length() > 0)
                {
                    try
                    {
                        Number n = NumberFormat.getInstance().parse(longMax);
                        lMax = new Long(n.longValue());
                        max2 = new Long(lMax);
                    } catch (ParseException e)
                    {
                    }
                }
            } else 
            {
                // In the decimal branch at least one fraction digit is shown, and the bound adds
                // the largest fraction below one, e.g. maxInteger 3 and maxFraction 2 give 999 -
                // (0.01 - 1) = 999.99, so the range is -999.99 to 999.99.
                minFraction = 1;
                dMin = -(Math.pow(10, maxInteger) - 1 - (Math.pow(10, -maxFraction) - 1));
                dMax = (Math.pow(10, maxInteger) - 1 - (Math.pow(10, -maxFraction) - 1));
                min2 = new Double(dMin);
                max2 = new Double(dMax);
                String longMin = this.property.getName();
                String longMax = this.property.getText();
                if (longMin != null && longMin.length() > 0)
                {
                    try
                    {
                        Number n = NumberFormat.getInstance().parse(longMin);
                        dMin = new Double(n.doubleValue());
                        min2 = new Double(dMin);
                    } catch (ParseException e)
                    {
                    }
                }
                if (longMax != null && longMax.length() > 0)
                {
                    try
                    {
                        Number n = NumberFormat.getInstance().parse(longMax);
                        dMax = new Double(n.doubleValue());
                        max2 = new Double(dMax);
                    } catch (ParseException e)
                    {
                    }
                }
            }

            // The format has no grouping separators, between minFraction and maxFraction decimals
            // and at most maxInteger integer digits, with at least one integer digit so values
            // below one show a leading zero.
            DecimalFormat format = new DecimalFormat();
            format.setGroupingUsed(false);
            format.setMinimumFractionDigits(minFraction);
            format.setMaximumFractionDigits(maxFraction);
            format.setMinimumIntegerDigits(minInteger);
            format.setMaximumIntegerDigits(maxInteger);

            // min2 and max2 are both Long when maxFraction is zero and both Double otherwise,
            // matching the type getValue returns for the same property.
            this.rangeTextField.setNumberFormat(format);

            // Both ranges get the same bounds
            this.rangeTextField.setRange(min2, max2);
            this.rangeTextField.setRangeAndValidate(min2, max2);
        } 
    }

    public void setSelected(boolean highlight)
    {
        // Without a listener the call is ignored and selected keeps its previous value.
        if (this.listener != null)
        {
            if (highlight)
            {
                titleLabel.setBackground(ColorScheme.highlightBackground);
                titleLabel.setOpaque(true);
            } else
            {
                titleLabel.setBackground(ColorScheme.plainBackground);
                titleLabel.setOpaque(false);
            }

            this.selected = highlight;
        }
    }
    
    public boolean isPage()
    {
        // Returns the range field's own required-but-empty check.
        return rangeTextField.isRequiredEmpty();
    }
    
    public boolean isVisible()
    {
        // Returns whether the current entry lies within the range field's bounds.
        return rangeTextField.isInRange();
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
        // Both the label and the field send their mouse events to this element.
        titleLabel.addMouseListener(this);
        rangeTextField.addMouseListener(this);
    }
    
    public GridBagConstraints[] getConstraints()
    {
        // Entries line up with getComponents by index: the label sits at gridX without stretching,
        // while the field starts at gridX+1, spans two columns and takes all extra horizontal
        // space through weightx 1.0.
        GridBagConstraints[] constraints = new GridBagConstraints[2];
        constraints[0] = new GridBagConstraints(
            gridX, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
        constraints[1] = new GridBagConstraints(
            gridX+1, gridY, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
        
        return constraints;
    }

    public Component[] getComponents()
    {
        Component[] component = new Component[2];
        component[0] = titleLabel;
        component[1] = rangeTextField;
        
        return component;
    }

    /**
     * In numeric mode a String becomes a Double when both digit counts are non-zero, a Long when
     * only maxInteger is non-zero, and null when maxInteger is zero; a parse error is swallowed
     * before the field is touched, e.g. "abc" in Long mode leaves the field as it was.
     */
    public void setValue(Object value)
    {
        try
        {
            if (value instanceof String)
            {
                boolean textField = property.isEnabledFlag();
                if (!textField)
                {
                    Object o = null;
                    int maxFraction = this.property.getTabIndex();
                    int maxInteger = this.property.getPosition();
                    if (maxInteger != 0 && maxFraction != 0)
                    {
                        o = Double.parseDouble((String)value);
                    } else if (maxInteger != 0 && maxFraction == 0)
                    {
                        o = Long.parseLong((String)value);
                    }
                    this.rangeTextField.setValue(o);
                } else
                {
                    rangeTextField.setText((String)value);                    
                }
            } else
            {
                // Non-String values such as Long or Double go straight to the field without
                // conversion.
                this.rangeTextField.setValue(value);
            }
        } catch (Exception e)
        {
        }
    }

    public Object getValue()
    {
        // Numeric mode re-parses the displayed text with the default locale, returning a Long when
        // maxFraction is zero, a Double otherwise, and null for text that does not parse, such as
        // an empty field.
        String text = rangeTextField.getText();

        boolean textField = property.isEnabledFlag();
        if (!textField)
        {
            int maxFraction = this.property.getTabIndex();
            Object value = null;
            if (maxFraction == 0)
            {
                try
                {
                    Number n = NumberFormat.getInstance().parse(text);
                    value = new Long(n.longValue());
                } catch (ParseException e)
                {
                }
            } else
            {
                try
                {
                    Number n = NumberFormat.getInstance().parse(text);
                    value = new Double(n.doubleValue());
                } catch (ParseException e)
                {
                }                
            }
            return value;
        }else
        {
            return text;
        }
    }

    /**
     * Produces one entry keyed by the property's element ID: text as it is, numbers formatted with
     * the default-locale NumberFormat rather than the field's own format, and an empty string when
     * getValue is null.
     */
    public Map getTranslations()
    {
        Map map = new HashMap();
        Object value = getValue();
        String data = "";
        if (value instanceof String)
        {
            data = (String)value;
        }else
        {
            if (value != null)
            {
                data = NumberFormat.getInstance().format(value);
            }
        }
        map.put(this.property.getElementId(), data);
        
        return map;
    }

    public void setVisible(boolean visible)
    {
        titleLabel.setVisible(visible);
        rangeTextField.setVisible(visible);
    }
    
    public void setEditable(boolean editable)
    {
        rangeTextField.setEditable(editable);
    }

    public void setMandatory(boolean mandatory)
    {
        rangeTextField.setMandatoryPreset(mandatory, false);
    }

    public void removeComponent(Component component)
    {
        
    }

    public void refresh()
    {
        // Only revalidates the two components' layout; the property is not read again.
        rangeTextField.validate();
        titleLabel.validate();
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

/*
 * A Swing panel that shows the first component of a form element, stretched to fill the panel
 * through GridBagLayout. It also exposes the element's page and element translations and reports
 * the element's page and visibility state.
 */
package app.wildcard;

import app.form.fields.FormElement;

import app.autocomplete.FormPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

public class WildcardPanel extends FormPanel
{
    private static final long serialVersionUID = 5844908237835269046L;

    private FormElement element = null; 

    public WildcardPanel(FormElement element)
    {
        super(null, false);
        this.element = element;
        setLayout(new GridBagLayout());
        this.setOpaque(true);

        Insets insets = new Insets(2, 4, 2, 4);
        // This assumes the element has at least one component; index 0 is read directly.
        this.add(element.getComponents()[0], new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    public Properties getSettings()
    {
        return this.element.collectPageTranslations();
    }

    public Properties getTranslations()
    {
        return this.element.collectElementTranslations();
    }

    public FormElement getElement()
    {
        return this.element;
    }

    public void setElement(FormElement element)
    {
        // The old element's first component is removed before the new one is added, so the panel
        // holds only one component at a time.
        this.remove(this.element.getComponents()[0]);
        this.element = element;
        Insets insets = new Insets(2, 4, 2, 4);
        this.add(element.getComponents()[0], new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }


    @Override
    public boolean isInvalid()
    {

        // Reports whether the held element is a page.
        return this.element.isPage();
    }


    @Override
    public String getValueAsString()
    {
        // Gives "true" or "false" for the element's visibility.
        return new Boolean(this.element.isVisible()).toString();
    }

    
   
    
}

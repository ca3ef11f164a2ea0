/*
 * Builds one wizard page for each panel element and forwards panel action events to registered
 * listeners. For each element it creates a WildcardPanel, merges that panel's translations into
 * one shared Properties, and wraps the panel in a WizardPage that starts incomplete. Once all
 * panels are built, the merged translations are added as overrides to the report bundle. The
 * manager registers itself as each panel's action listener, so actionPerformed relays every event
 * to the listeners added through addListener.
 */
package app.wildcard;

import app.form.fields.FormElement;

import translation.WorkshopReportBundle;

import app.autocomplete.WizardPage;

import com.jidesoft.dialog.PageListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Properties;

public class WildcardPageManager implements WildcardActionListener
{
    private ArrayList listeners = new ArrayList();
    private ArrayList containers = new ArrayList();
    private ArrayList pages = new ArrayList();


    public WildcardPageManager(ArrayList panels)
    {
        this.createPages(panels);
    }

    public ArrayList getPages()
    {
        return this.pages;
    }

    public void addListener(WildcardActionListener l)
    {
        this.listeners.add(l);
    }
    
    /**
     * Pages are all created in the constructor, so the listener reaches every page.
     */
    public void addPageListener(PageListener l)
    {
    	for (int i = 0; i < this.pages.size(); i++)
    	{
    		((WizardPage)this.pages.get(i)).addPageListener(l);
    	}
    }

    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Listeners are called in the order they were added.
        for (int i = 0; i < this.listeners.size(); i++)
        {
            ((WildcardActionListener)this.listeners.get(i)).actionPerformed(e);
        }
    }

    private void createPages(ArrayList panels)
    {
        if (panels != null)
        {
            Properties wildcardTranslation = new Properties();
            for (int i = 0; i < panels.size(); i++)
            {
                WildcardPanel container = new WildcardPanel((FormElement)panels.get(i));
                wildcardTranslation.putAll(container.getTranslations());
                this.containers.add(container);
                WizardPage page = this.createPage(container);
                this.pages.add(page);
            }
            // Overrides are added once, after the loop; for a key used by several panels, the last
            // panel's value is in the merged set.
            WorkshopReportBundle.getInstance().addOverrides(wildcardTranslation);
        }
    }

    private WizardPage createPage(WildcardPanel container)
    {
        String msg = "";
        String title = container.getElement().getTitle();

        WizardPage retVal = new WizardPage(title, msg, container);
        container.addActionListener(this);
        retVal.setPageComplete(false);
        // Links the panel back to the page that wraps it.
        container.setParent(retVal);
        return retVal;
    }

    

}

/*
 * Serves as the base class for the option dialog pages. It gives subclasses the translator and the
 * workshop, runtime and download configuration stores, and builds the banner header that each
 * subclass's buildContent places its content under. As a page listener, it sets runtimeAvailable
 * once the runtime configuration holds a download path.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Icon;

import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.prideria.ColorScheme;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

public class OptionPage extends AbstractDialogPage implements PageListener {

    private static final long serialVersionUID = 7205674912274607485L;
    protected ResourceTranslator texts = WorkshopReportBundle.withoutPrefix();
    protected Configuration workshopConfig = ValnoViaManager.getInstance().getStore(
            ComponentId.WORKSHOPREPORT);
    protected Configuration runtimeConfig = ValnoViaManager.getInstance().getStore(
            ComponentId.RUNTIME);
    protected Configuration downloadConfig = ValnoViaManager.getInstance().getStore(
            ComponentId.DOWNLOAD);

    protected boolean runtimeAvailable = false;

    /**
     * Creates a page that listens to its own page events.
     * 
     * @param pageName
     */
    public OptionPage(String pageName) {
        super(pageName);
        // Only this constructor registers the page as its own listener; the icon constructor does
        // not, so only pages built this way get their own page events through pageEventFired.
        addPageListener(this);
    }

    /**
     * Creates a page with the given title and icon.
     * 
     * @param pageName
     * @param icon
     */
    public OptionPage(String pageName, Icon icon) {
        super(pageName, icon);
    }

    /**
     * Builds the content when the page is first needed.
     */
    public void lazyInitialize() {
        buildContent();
    }

    /**
     * Sets a BorderLayout and puts the banner at PAGE_START. Subclasses call this first and then
     * add their content at CENTER, which relies on this layout already being in place.
     */
    public void buildContent() {
        BannerPanel headerPanel = new BannerPanel(getTitle(), null);
        headerPanel.setForeground(Color.WHITE);
        headerPanel.setBackground(ColorScheme.HEADER_COLOR);
        setLayout(new java.awt.BorderLayout());
        add(headerPanel, java.awt.BorderLayout.PAGE_START);
    }

    @Override
    public void pageEventFired(PageEvent pageEvent) {
        // runtimeAvailable is only ever set to true here, so once a download path has been seen it
        // stays true.
        if (runtimeConfig.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY) != null) {
            runtimeAvailable = true;
        }
    }

}

/*
 * Base for reporting modules that keeps the main frame and a translator prefixed with the module
 * name. It supplies a plain settings header and an empty report panel.
 */
package app.module;

import app.activity2.ActivityPanel;
import app.activity2.HeaderPanel;
import app.ui3.MainFrame;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

/**
 * Basisklasse für alle Module.
 */
public abstract class AbstractModule implements ModuleContract {

  protected ResourceTranslator translation;
  protected MainFrame container;

  public AbstractModule(final MainFrame container) {
    super();
    this.container = container;
    // getName runs here, before subclass fields are set, so overrides must not depend on instance
    // state.
    translation = WorkshopReportBundle.withPrefix(getName());
  }

  // ----------------------------------------------------------------------------

  @Override
  public HeaderPanel createSettings() {
    return new HeaderPanel();
  }

  @Override
  public ActivityPanel createReport() {
    return new ActivityPanel(translation);
  }

  public MainFrame getContainer() {
    return container;
  }
}

// Plain stand-in for the commercial JIDE type com.jidesoft.combobox.DateModel, which no package
// registry serves. The project uses it only as a type (DateComboBox.getDateModel/setDateModel,
// DateChooserPanel constructor, app.workshop3.DateNavigationPanel), so it declares no members;
// DefaultDateModel is the implementation the date chooser understands.
package com.jidesoft.combobox;

/**
 * The model behind a {@link DateComboBox} and its {@link DateChooserPanel}: which days can be
 * picked.
 */
public interface DateModel {
}

/*
 * Receives notices about a form element's selection, mouse events, property changes and changed
 * values by text ID.
 */
package app.form.fields;

import java.awt.event.MouseEvent;

public interface ControlListener
{
    public void elementSelected(FormElement element);
    public void elementMouseEvent(FormElement element, MouseEvent event);
    public void propertyChanged(FieldProperty property);
    public void valueChanged(String ID_Text);
}

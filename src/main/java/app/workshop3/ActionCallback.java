/*
 * Declares a single-method callback that receives an AWT ActionEvent.
 */
package app.workshop3;

import java.awt.event.ActionEvent;

public interface ActionCallback {
    void onAction(ActionEvent e);
}

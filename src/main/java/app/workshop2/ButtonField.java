/*
 * Wraps one JButton as a ConfigField that is laid out with the other rows but stores nothing. With
 * no configuration, apply and load do nothing, and its only effect is sending the given action
 * command to the given listener.
 */
package app.workshop2;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import app.settings.Configuration;

public class ButtonField extends ConfigField {

    private JButton button = new JButton();
    private String messageKey;
    private boolean alwaysVisible;

    public ButtonField(FieldControl fieldControl, boolean visible, boolean useAddressDat, boolean isAlwaysVisible, String messageText, String actionCommand, ActionListener actionListener) {
        super(fieldControl, (Configuration) null, visible, useAddressDat);
        messageKey = messageText;
        button.setActionCommand(actionCommand);
        button.addActionListener(actionListener);
        alwaysVisible = isAlwaysVisible;
    }

    @Override
    public void layout(int posx, int posy, JComponent component) {
        // The text is translated on every layout call rather than in the constructor. The button
        // always goes in grid column 3 of row posy, whatever posx is.
        button.setText(fieldControl.translate(messageKey));
        component.add(button, new GridBagConstraints(3, posy++, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    @Override
    public void apply() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // With isAlwaysVisible set, the button stays enabled even when the rest of the form is
        // disabled.
        button.setEnabled(enabled || alwaysVisible);
    }

    @Override
    public void load(Configuration addressDat) {
        // not supported
    }
    
    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        button.setVisible(isVisible);
    }

}

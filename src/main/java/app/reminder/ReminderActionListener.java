/*
 * Action listener that forwards print and option button commands to its ReminderModule by action
 * command string; other commands are ignored.
 */
package app.reminder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Führt die einem Button zugeordnete Aktion aus.
 * 
 */
public class ReminderActionListener implements ActionListener {

 private ReminderModule owner = null;

  public ReminderActionListener(ReminderModule reminder) {
    owner = reminder;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    final String cmd = event.getActionCommand();
    // The case labels must equal the command strings the module uses when it adds its toolbar
    // buttons.
    switch (cmd) {
      case ReminderModule.ACTION_PRINT:
        owner.onPrintAction();
        break;
      case ReminderModule.ACTION_OPTION:
        owner.onOptionAction();
        break;
      default:
        break;
    }
  }
}

/*
 * Transparent panel that shows one message line under a titled gradient border, using either
 * literal texts or texts looked up through a translator.
 */
package app.reminder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.prideria.ColorScheme;
import translation.ResourceTranslator;

public class MessagePanel extends JPanel {

  private static final long serialVersionUID = 1176184824189294828L;

  private JLabel messageLabel = new JLabel();
 
  private String title = "";
  private String message = "";

  public MessagePanel(final String title, final String message) {
    super();
    this.title = title;
    this.message = message;
    buildLayout();
  }

  public MessagePanel(final ResourceTranslator translation, final String title, final String message) {
    super();
    // In this constructor, title and message are keys and are translated before layout.
    this.title = translation.translate(title);
    this.message = translation.translate(message);
    buildLayout();
  }

  /**
   * Must run after the fields are set, since the border and the label read title and message.
   */
  private void buildLayout() {
    this.setLayout(new GridBagLayout());
    this.setBorder(ColorScheme.createGradientTitledBorder(this.title));

    // The label takes the full width and stays at the top left.
    this.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.messageLabel.setText(this.message);
    this.setOpaque(false);
  }
}

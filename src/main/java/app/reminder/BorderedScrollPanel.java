/*
 * Table panel that places its inherited table in a scroll pane under a titled gradient border,
 * filling the whole panel.
 */
package app.reminder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import app.widgets.TablePanel;
import app.prideria.ColorScheme;

public class BorderedScrollPanel extends TablePanel {

  private static final long serialVersionUID = -8057892597933905013L;

  public BorderedScrollPanel(String boarderText) {
    super(null);
    init(boarderText);
  }

  private void init(String boarderText) {
    this.setBorder(ColorScheme.createGradientTitledBorder(boarderText));
    this.setLayout(new GridBagLayout());
    scrollPane.getViewport().add(table);
    // The viewport and the panel are transparent, so the surrounding background shows behind the
    // table.
    scrollPane.getViewport().setOpaque(false);
    this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
    this.setOpaque(false);
  }
}

package app.calibration.wizard2;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Rows in a scroll pane: as wide as the view, so long texts wrap instead of scrolling sideways,
 * and scrolled vertically when there are more rows than fit.
 */
class ScrollContent extends JPanel implements Scrollable {
	private static final long serialVersionUID = -1553006404338004713L;
	private static final int UNIT_INCREMENT = 16;

	ScrollContent() {
		super(new GridBagLayout());
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return UNIT_INCREMENT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Scrolls one view height less one unit, so a row of the previous view stays visible, and
		// never less than one unit. For example, a view 400 high scrolls by 384.
		return Math.max(UNIT_INCREMENT, visibleRect.height - UNIT_INCREMENT);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// Not tracking the height lets the rows grow taller than the view, which is what brings up
		// the vertical scroll bar.
		return false;
	}
}

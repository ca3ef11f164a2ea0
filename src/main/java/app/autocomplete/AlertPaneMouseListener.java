package app.autocomplete;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor while the mouse is over a pane and hands a click on to the pane.
 */
class AlertPaneMouseListener extends MouseAdapter {

	private final Alertable pane;

	AlertPaneMouseListener(Alertable pane) {
		this.pane = pane;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		pane.showHandCursor();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		pane.showDefaultCursor();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Each click event calls updateReport, so a double click calls it twice.
		pane.updateReport();
	}
}

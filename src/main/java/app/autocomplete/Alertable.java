package app.autocomplete;

import java.awt.Cursor;

/**
 * A pane that reacts to the mouse: the hand cursor while the mouse is over it, and an action on a
 * click.
 */
public interface Alertable {

	/**
	 * Interface fields are implicitly static and final, so these cursors are shared by every
	 * implementation.
	 */
	Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	void showHandCursor();

	void showDefaultCursor();

	/** Called when the pane is clicked. */
	void updateReport();
}

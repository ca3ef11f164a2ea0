/*
 * Base for viewers. The constructor calls the abstract init, so a subclass's init runs before that
 * subclass's own field initializers and constructor body.
 */
package app.viewer2;

import calibration2.CalibrationState;

import javax.swing.JFrame;

/**
 * Provides an interface to create viewers.
 */
public abstract class AbstractViewer {

	protected AbstractViewer() {
		init();
	}
	
	protected abstract void init();
	
	public abstract void showWindow(JFrame parent);

	public abstract void showCardData(CalibrationState value);

	public abstract boolean hasDate(long date);
	
	public abstract void showDate(long date);
}

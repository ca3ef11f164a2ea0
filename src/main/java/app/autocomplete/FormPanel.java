package app.autocomplete;

import app.prideria.ColorScheme;
import app.wildcard.WildcardActionListener;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.EventListener;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import translation.ResourceTranslator;

/**
 * Base panel for wizard pages; subclasses override isInvalid and getValueAsString.
 */
public class FormPanel extends JPanel {

	private static final long serialVersionUID = -4223982281706716801L;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * The field initialiser is overwritten by both constructors, so the effective default is
	 * false.
	 */
	protected boolean analog = true;

	protected ResourceTranslator translation;

	protected WizardPage parent = null;

	protected Color mandatoryColor = ColorScheme.MANDATORY_COLOR;

	protected Color disabledColor = ColorScheme.DISABLED_COLOR;

	public FormPanel(final ResourceTranslator translation) {
		this(translation, false);
	}

	public FormPanel(final ResourceTranslator translation, final boolean analog) {
		this.analog = analog;
		this.translation = translation;
	}

	public void setParent(final WizardPage parent) {
		this.parent = parent;
	}

	public WizardPage getParentPage() {
		return (parent);
	}

	/**
	 * Only sets the mandatory colour; passing false leaves the current background as it is.
	 */
	protected void applyMandatoryStyle(final JComponent comp,
			final boolean mandatory) {
		if (mandatory) {
			comp.setBackground(mandatoryColor);
		}
	}

	/**
	 * Adds a <code>WildcardActionListener</code>.
	 * 
	 * @param l
	 *            the <code>WildcardActionListener</code> to be added
	 */
	public void addActionListener(WildcardActionListener l) {
		listenerList.add(WildcardActionListener.class, l);
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 * @see EventListenerList
	 */
	protected void fireAction(final ActionEvent actionEvent) {
		// Listeners run later on the event dispatch thread, never inside the caller's call stack.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Guaranteed to return a non-null array
				EventListener[] listeners = listenerList
						.getListeners(WildcardActionListener.class);
				for (int i = 0, n = listeners.length; i < n; i++) {
					((WildcardActionListener) listeners[i])
							.actionPerformed(actionEvent);
				}
			}
		});
	}

	/**
	 * Hier wird geprueft, ob notwendige Eingaben fehlen.
	 * 
	 * @return true, falls die Eingabe unvollstaendig ist; hier immer false.
	 */
	public boolean isInvalid() {
		boolean invalid = false;

		return (invalid);
	}

	public String getValueAsString() {
		return (new Boolean(false).toString());
	}

	/**
	 * Liest den Wert eines Formatted TextField als Long Werte
	 * 
	 * @param tf
	 *            JFormattedTextField
	 * @return long
	 */
	protected long parseLongValue(final JFormattedTextField tf) {

		// An empty field, a null value or unparsable text all yield 0.
		long retVal = 0L;

		try {
			Object obj = tf.getValue();
			retVal = Long.parseLong(obj.toString());
		} catch (Exception ex) {
			// ignore - NullPointerException folgt, wenn Feld leer ist
		}

		return retVal;
	}

	/**
	 * Liest den Wert eines Formatted TextField als Double Werte
	 * 
	 * @param tf
	 *            JFormattedTextField
	 * @return double
	 */
	protected double parseDoubleValue(final JFormattedTextField tf) {

		// An empty field, a null value or unparsable text all yield 0.0.
		double retVal = 0.0;

		try {
			Object obj = tf.getValue();
			retVal = Double.parseDouble(obj.toString());
		} catch (Exception ex) {
			// ignore - NullPointerException folgt, wenn Feld leer ist
		}

		return retVal;
	}

	/**
	 * Grouping is off, so 1234.5 with (1,6,1,2) formats as "1234.5", not "1,234.5".
	 */
	protected DecimalFormat createNumberFormat(final int minIntDig,
			final int maxIntDig, final int minDecDig, final int maxDecDig) {
		DecimalFormat kmFormat = new DecimalFormat();
		kmFormat.setGroupingUsed(false);
		kmFormat.setMinimumIntegerDigits(minIntDig);
		kmFormat.setMaximumIntegerDigits(maxIntDig);
		kmFormat.setMinimumFractionDigits(minDecDig);
		kmFormat.setMaximumFractionDigits(maxDecDig);
		return (kmFormat);
	}

}

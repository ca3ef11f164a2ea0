/*
 * A formatted number field that tracks its value while typing, checks it against two pairs of
 * bounds and colors itself by the mandatory and preset flags. Each key release commits parsable
 * text into the value; on focus loss the text is committed only when the value lies inside
 * minRangeValue..maxRangeValue, and otherwise the value is set to null, before updateState runs.
 * isInRange is a separate check against minValue..maxValue that changes nothing. Bounds and values
 * are compared as Long or Double, converting across the two types when they differ.
 */
package app.autocomplete;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import app.prideria.ColorScheme;

public class RangeTextField  extends JFormattedTextField implements FocusListener, KeyListener {
  private static final long serialVersionUID = -7780656892356435783L;

  private boolean mandatory = false;	// is entry mandatory
  private boolean preset = false;		// is value pre-set

  /**
   * Inclusive bounds for isInRange, as Long or Double. Both must be non-null whenever the value is
   * a Long or Double, since they are cast and unboxed without a check.
   */
  private Object  minValue = null;
  private Object  maxValue = null;
  
  /**
   * Bounds applied on focus loss; while either is null, isOutOfRange reports false and any
   * parsable input is kept.
   */
  private Object  minRangeValue = null;
  private Object  maxRangeValue = null;
  
  /*
   * Constructors
   */
  
  public RangeTextField() {
		super();

		addFocusListener(this);
		addKeyListener(this);
	}

	public RangeTextField(Format format) {
		super(format);

		addFocusListener(this);
		addKeyListener(this);
	}

	public RangeTextField(DecimalFormat format, Object min, Object max) {
    super(format);
    minValue = min;
    maxValue = max;

    addFocusListener(this);
    addKeyListener(this);
  }
	
  /**
   * minRange and maxRange feed the focus-loss check, min and max feed isInRange.
   */
  public RangeTextField(DecimalFormat format, Object minRange, Object maxRange, Object min, Object max) {
		super(format);
		minRangeValue = minRange;
		maxRangeValue = maxRange;
		minValue = min;
		maxValue = max;

		addFocusListener(this);
		addKeyListener(this);
	}
	
  public RangeTextField(AbstractFormatter formatter) {
		super(formatter);

		addFocusListener(this);
		addKeyListener(this);
	}

	/*
   * Setter
   * 
   */

	public void setMandatoryPreset(boolean isMandatory, boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	public void setMandatoryPresetAnalog(boolean isMandatory, boolean isPreset, boolean isAnalog) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	public void refresh() {
		updateState();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		// Empty or null text clears preset before updateState runs on the new text.
		if( preset && (text==null || text.equals("")) )
			preset = false;
		updateState();
	}
	
	public void setNumberFormat(DecimalFormat format) {
    // Replaces the formatter, so later commits parse the text with the given DecimalFormat.
    super.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(format)));
  } 

	/**
	 * Sets only the isInRange bounds; the current value is not rechecked.
	 */
	public void setRange(Object min, Object max) {
	  minValue = min;
	  maxValue = max;
	}
	
	public void setRangeAndValidate(Object minRange, Object maxRange) {
    minRangeValue = minRange;
    maxRangeValue = maxRange;
    minValue = minRange;
    maxValue = maxRange;
    // Both pairs get the same bounds, and focusLost then commits the current text or nulls the
    // value if it falls outside; focusLost does not read its event, so null is accepted.
    focusLost(null);
  }
	
  /*
   * Helper Methods
   */

  private boolean isFilled() {

    boolean filled = false;
    String value = getText();
    filled = (value != null && value.trim().length() > 0);
    return filled;
  }
	
	public boolean isRequiredEmpty() {
		return isRequiredEmptyFor(isEnabled());
	}
	
	public boolean isRequiredEmptyFor(boolean isEnabled) {

	  boolean retVal = true;
	  // Whitespace-only text counts as empty, so "  " in an enabled mandatory field gives true.
	  retVal = mandatory && isEnabled && (false == isFilled());
		return retVal;
	}
	
	/**
	 * Returns true for a null value or any type other than Long and Double; the bounds are
	 * inclusive.
	 */
	public boolean isInRange() {
    boolean retVal = true;
    Object value = getValue();
    if (value instanceof Long) {
      if ((minValue instanceof Long && maxValue instanceof Long)) {
        long minValueLong = ((Long) minValue).longValue();
        long maxValueLong = ((Long) maxValue).longValue();
        long currentValue = ((Long) value).longValue();
        if (currentValue >= minValueLong  && currentValue <= maxValueLong) {
          retVal = true;
        } else { // error
          retVal = false;
        }
      } else {
        // Bounds that are not both Long are taken as Double and truncated toward zero: 1.9 and 5.9
        // become 1 and 5, so 5 is in range and 6 is not.
        double minValueDouble = ((Double) minValue).doubleValue();
        double maxValueDouble = ((Double) maxValue).doubleValue();
        long minValueLong = (long)minValueDouble;
        long maxValueLong = (long)maxValueDouble;
        long currentValue = ((Long) value).longValue();
        if (currentValue >= minValueLong  && currentValue <= maxValueLong) {
          retVal = true;
        } else { // error
          retVal = false;
        }
      }
    } else if (value instanceof Double) {
      if ((minValue instanceof Double && maxValue instanceof Double)) {
        double minValueDouble = ((Double) minValue).doubleValue();
        double maxValueDouble = ((Double) maxValue).doubleValue();
        double currentValue = ((Double) value).doubleValue();
        if (currentValue < minValueDouble  || currentValue > maxValueDouble) { // error
          retVal = false;
        } else {
          retVal = true;
        }
      } else {
        // Bounds that are not both Double are taken as Long and widened: bounds 0 and 10 accept
        // 10.0 and reject 10.5.
        long minValueLong = ((Long) minValue).longValue();
        long maxValueLong = ((Long) maxValue).longValue();
        double minValueDouble = (double)minValueLong;
        double maxValueDouble = (double)maxValueLong;
        double currentValue = ((Double) value).doubleValue();
        if (currentValue < minValueDouble  || currentValue > maxValueDouble) { // error
          retVal = false;
        } else {
          retVal = true;
        }
      }
    }
    return retVal;
	}
	
  /**
   * Inclusive check against minRangeValue and maxRangeValue; false when either bound is null or
   * the value is neither Long nor Double.
   */
  private boolean isOutOfRange() {
    boolean retVal = false;
    if (minRangeValue != null && maxRangeValue != null) {
      Object value = getValue();
      if (value instanceof Long) {
        if ((minRangeValue instanceof Long && maxRangeValue instanceof Long)) {
          // These locals hide the fields of the same name and hold the range bounds.
          long minValue = ((Long) minRangeValue).longValue();
          long maxValue = ((Long) maxRangeValue).longValue();
          long currentValue = ((Long) value).longValue();
          if (currentValue >= minValue  && currentValue <= maxValue) {
            retVal = false;
          } else { // error
            retVal = true;
          }
        } else {
          double minValueDouble = ((Double) minRangeValue).doubleValue();
          double maxValueDouble = ((Double) maxRangeValue).doubleValue();
          // Truncated as in isInRange: a range of 0.5 to 9.9 becomes 0 to 9, so 9 passes and 10 is
          // out of range.
          long minValueLong = (long)minValueDouble;
          long maxValueLong = (long)maxValueDouble;
          long currentValue = ((Long) value).longValue();
          if (currentValue >= minValueLong  && currentValue <= maxValueLong) {
            retVal = false;
          } else { // error
            retVal = true;
          }
        }
      } else if (value instanceof Double) {
        if ((minRangeValue instanceof Double && maxRangeValue instanceof Double)) {
          double minValue = ((Double) minRangeValue).doubleValue();
          double maxValue = ((Double) maxRangeValue).doubleValue();
          double currentValue = ((Double) value).doubleValue();
          if (currentValue < minValue  || currentValue > maxValue) { // error
            retVal = true;
          } else {
            retVal = false;
          }
        } else {
          long minValueLong = ((Long) minRangeValue).longValue();
          long maxValueLong = ((Long) maxRangeValue).longValue();
          double minValueDouble = (double)minValueLong;
          double maxValueDouble = (double)maxValueLong;
          double currentValue = ((Double) value).doubleValue();
          if (currentValue < minValueDouble  || currentValue > maxValueDouble) { // error
            retVal = true;
          } else {
            retVal = false;
          }
        }
      }
    }
    return retVal;
  }
	
	private void updateState() {

		boolean filled = isFilled();

		// Colors are picked from the enabled state as it was before this call changes it.
		updateColors(filled);
	  // Once disabled, by this method or from outside, the field stays disabled, since the else
	  // branch never re-enables it.
	  if( isEnabled() ) {
			if( mandatory ) {
				if( filled && preset ) {
					setEditable(false);
					setEnabled(false);
				} else {
					setEditable(true);
					setEnabled(true);
				}
			} else {
			  // Non-mandatory fields follow the same rule as mandatory ones: a filled, preset
			  // value makes the field read-only and disabled.
			  if (filled && preset) {
          setEditable(false);
          setEnabled(false);
			  } else {
	        setEditable(true);
	        setEnabled(true);
          }
			}
		} else {
			setEditable(false);
			setEnabled(false);
		}
	}
	
  private void updateColors(boolean filled) {
    if( isEnabled() ) {
      // An enabled mandatory field shows the mandatory color while empty and the default color
      // once filled; a filled preset value shows the read-only color either way.
      if( mandatory ) {
        if( filled && preset ) {
          setBackground(ColorScheme.readOnlyColor);
        } else if( filled ) {
          setBackground(ColorScheme.defaultColor);
        } else {
          setBackground(ColorScheme.mandatoryColor);
        }
      } else {
        if (filled && preset) {
          setBackground(ColorScheme.readOnlyColor);
        } else {
          setBackground(ColorScheme.defaultColor);
          }
      }
    } else {
      setBackground(ColorScheme.readOnlyColor);
    }
  }
  
	/* ######################################################
	 * Methods of 'FocusListener' interface
	 *######################################################*/

	@Override
	public void focusGained(FocusEvent e) {
		// Deferred until pending events have run, so the selection is made once the focus change
		// has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				selectAll();
			}
		});
	}

	@Override
	public void focusLost(FocusEvent e) {
	  if (this.getText() != null) {
	    // isOutOfRange reads the value last committed by keyReleased: with a range of 0 to 100,
	    // typing "150" commits 150, and focus loss finds it out of range and sets the value to
	    // null. In range, commitEdit parses the text; on a ParseException the value is left as it
	    // was.
	    if (this.getText().length() > 0 && isOutOfRange() == false) {
	      try {
	        commitEdit();
	      } catch (ParseException ex) {
	        // unparseable string
	      }
	    } else {
	      // Empty text and out-of-range values both end with a null value.
	      setValue(null);
	    }
	  }
		updateState();
	}

	/* ######################################################
	 * Methods of 'KeyListener' interface
	 *######################################################*/

	@Override
	public void keyTyped(KeyEvent e) { ; }
	@Override
	public void keyPressed(KeyEvent e) { ; }

	@Override
	public void keyReleased(KeyEvent e) {
	  // Committing on every key release keeps getValue in step with the text, which the focus-loss
	  // range check relies on; unparsable text leaves the previous value.
	  if (this.getText() != null) {
      if (this.getText().length() > 0) {
        try {
          commitEdit();
        } catch (ParseException ex) {
          // unparseable string
        }
      } else {
        setValue(null);
      }
    }
		// Only colors change while typing; the enabled and editable state is recomputed on focus
		// loss.
		updateColors(isFilled());
	}

}

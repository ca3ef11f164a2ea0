package ui;

import app.autocomplete.AlertCollapsiblePane;
import app.workshop3.WorkshopPanel;
import translation.ResourceTranslator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * A component that hands over its focus events to the calibration tab of its parent panel.
 * 
 */
public class FocusDelegateComponent extends AlertCollapsiblePane implements FocusListener
{
    /**
     * Serialization version
     */
    private static final long serialVersionUID = -2847642188172854949L;

    /**
     * Parent panel
     */
    protected WorkshopPanel parent;

    /**
     * The component constructor
     * 
     * @param translation Controller to allow translation on panel level.
     * @param parent Parent Panel
     */
    public FocusDelegateComponent(ResourceTranslator translation, WorkshopPanel parent)
    {
        // The translator goes to the superclass first; the focus listener is added before parent
        // is set, so a focus event arriving between these two lines would meet a null parent.
        super(translation);
        addFocusListener(this);
        this.parent = parent;
    }

    /**
     * Sets the cursor while the mouse is over the pane
     */
    @Override
    public void showHandCursor()
    {
        setCursor(AlertCollapsiblePane.handCursor);
    }

    /**
     * Sets the cursor for the idle state
     */
    @Override
    public void showDefaultCursor()
    {
        setCursor(AlertCollapsiblePane.defaultCursor);
    }

    /**
     * A click requests the focus within the window.
     */
    @Override
    public void updateReport()
    {
        requestFocusInWindow();
    }

    /**
     * Forwards the focus gain to the calibration tab of the parent panel.
     */
    @Override
    public void focusGained(FocusEvent e)
    {
        // Each focus event is passed on unchanged, so the calibration tab sees this component as
        // the event source.
        parent.getCalibrationTab().focusGained(e);
    }

    /**
     * Forwards the focus loss to the calibration tab of the parent panel.
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        parent.getCalibrationTab().focusLost(e);
    }

}

package com.telteno.common.awt;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/** Extended JProgressBar ui, that does not obtain the focus.
  */
/**
 * An implementation of a progress bar, a component to visually display
 * the progress of some task.  As the task progresses towards completion
 * the progress bar is updated appropriately to show that progress.
 *
 * The default model used by this component is BoundedRangeModel.
 * The actual minimum/maximum values may be set anywhere within the
 * integer range.  One use for minimum/maximum would be if you're
 * manipulating a large complex data structure and need to perform
 * a large number of operations.  For this example let's say there
 * are 17 separate operations that need to be performed, each one
 * operates on the data structure.  To indicate this you could
 * create a progress bar with a maximum value of 17. Then
 * after each operation completed, the data structure is updated
 * and the progress can be updated with
 * setValue(getValue() + 1) */
public class FProgressBar extends JProgressBar
{
    /** 
     * Creates a horizontal progress bar
     * that displays a border but no progress string.
     * The initial and minimum values are 0,
     * and the maximum is 100.
     */
    public FProgressBar()
    {
    }


    
    /**
     * Creates a progress bar using the specified model to hold the data.
     *  @param newModel  the model for the progress bar
     */
    public FProgressBar(BoundedRangeModel newModel)
    {
        // The bar reads and writes its value through this model, so bars given the same model move
        // together.
        super(newModel);
    }

    /**
     * Creates a progress bar in the specified orientation.
     * By default, a border is painted but a progress string is not.
     * The initial and minimum values are 0,
     * and the maximum is 100.
     * @param orient the desired orientation of the progress bar,
     *                as specified by one of the orientation values above;
     *                valid values are SwingConstants.VERTICAL,
     *                SwingConstants.HORIZONTAL
     */
    public FProgressBar(int orient) 
    {
        super(orient);
    }

    /**
     * Creates a horizontal progress bar with the specified minimum and maximum.
     * An integer range model with the specified minimum and maximum values
     * is created and the orientation is set to SwingConstants.HORIZONTAL.
     * By default, a border is painted but a progress string is not.
     * @param min the progress bar's minimum value
     * @param max the progress bar's maximum value
     */
    public FProgressBar(int min, int max) 
    {
        // With min 0 and max 17, each setValue(getValue() + 1) advances the bar by about 5.9
        // percent of its length.
        super(min, max);
    }

    /**
     * Creates a progress bar in the specified orientation,
     * with the specified minimum and maximum.
     * An integer range model with the specified minimum and maximum values
     * is created.
     * By default, a border is painted but a progress string is not.
     * @param orient the desired orientation of the progress bar
     * @param min the progress bar's minimum value
     * @param max the progress bar's maximum value
     */
    public FProgressBar(int orient, int min, int max) 
    {
        // orient must be SwingConstants.VERTICAL or SwingConstants.HORIZONTAL; JProgressBar
        // rejects any other value with an IllegalArgumentException.
        super(orient, min, max);
    }

    /** ProgressBar never gets focus */
    public boolean isFocusTraversable() {
        // Returning false keeps the bar out of keyboard focus traversal, so Tab moves past it.
        return false;
    }

    /**
     * Adds <code>delta</code> to the value; the model keeps it within the bounds.
     */
    public void incrementValue(int delta) {
        setValue(getValue() + delta);
    }
}

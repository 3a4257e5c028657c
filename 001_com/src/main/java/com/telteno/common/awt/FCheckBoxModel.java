package com.telteno.common.awt;

import javax.swing.ButtonModel;

/**
 * Extends ButtonModel with the dimmed and third-state properties. FCheckBox casts its model to
 * this type for all of its dimmed and third-state accessors.
 */
public interface FCheckBoxModel extends ButtonModel
{

    /**
     * Sets the dimmed state of the button.
     *
     * @param dimmed true if the button is dimmed, otherwise false
     */
    public void setDimmed(boolean dimmed);

    /**
     * Returns the dimmed state of the button.
     *
     * @return  the current value of the dimmed property
     */
    public boolean isDimmed();

    /**
     * Sets whether the FCheckBox supports three states (selected, unselected, dimmed).
     *
     * @param thirdStateEnabled true to enable the third ("dimmed") state
     */
    public void setThirdStateEnabled(boolean thirdStateEnabled);

    /**
     * Whether the FCheckBox supports three states (selected, unselected, dimmed).
     *
     * @return true if the third state ("dimmed") is enabled
     */
    public boolean isThirdStateEnabled();

    /**
     * Sets the "third state" of this FCheckBox.
     *
     * @param thirdStateSelected the state to set this to
     */
    public void setThirdStateSelected(boolean thirdStateSelected);

    /**
     * Returns the "third state" of this FCheckBox.
     *
     * @return the "third state" of this FCheckBox
     */
    public boolean getThirdStateSelected();

}

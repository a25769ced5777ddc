/*
 * Holds a visibility flag and an opacity value for a progress indicator; it has no logic, so
 * callers drive both values.
 */
package com.elvotor.runforyourline.model;

public class MyProgress
{
    private boolean isShowing;
    private int opacityValue;

    public boolean isShowing()
    {
        return isShowing;
    }

    public void setShowing(boolean showing)
    {
        isShowing = showing;
    }

    public int getOpacityValue()
    {
        return opacityValue;
    }

    public void setOpacityValue(int opacityValue)
    {
        this.opacityValue = opacityValue;
    }

}

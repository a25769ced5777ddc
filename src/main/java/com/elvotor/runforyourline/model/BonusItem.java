/*
 * Plain holder for one bonus sprite's drawing state: where it sits in the bitmap, where it goes on
 * screen, whether it shows, and its alpha level and counter. It has no logic, so whatever code
 * animates the bonus decides how these values change.
 */
package com.elvotor.runforyourline.model;

import android.graphics.Rect;
import android.graphics.RectF;

public class BonusItem
{
    /**
     * The source is an integer Rect and the destination a float RectF, matching the
     * Canvas.drawBitmap form that takes a Rect and a RectF.
     */
    private Rect rectBonusSrc;
    private RectF rectBonusDst;
    private boolean isShowing;
    private int alpha;
    private int counter;

    public Rect getRectBonusSrc()
    {
        return rectBonusSrc;
    }

    public void setRectBonusSrc(Rect rectBonusSrc)
    {
        this.rectBonusSrc = rectBonusSrc;
    }

    public RectF getRectBonusDst()
    {
        return rectBonusDst;
    }

    public void setRectBonusDst(RectF rectBonusDst)
    {
        this.rectBonusDst = rectBonusDst;
    }

    public boolean isShowing()
    {
        return isShowing;
    }

    public void setShowing(boolean showing)
    {
        isShowing = showing;
    }

    public int getAlpha()
    {
        return alpha;
    }

    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    public int getCounter()
    {
        return counter;
    }

    public void setCounter(int counter)
    {
        this.counter = counter;
    }
}

/*
 * Plain panel descriptor holding integer and float bounds, a visibility flag and an index/count
 * pair, all set and read by callers. Both bounds stay null until assigned, and nothing here keeps
 * the Rect and the RectF in step.
 */
package com.elvotor.runforyourline.core;

import android.graphics.Rect;
import android.graphics.RectF;

/*
 * Game layout panel class
 */
public class Layout {

    private Rect bounds;
    private RectF rectBounds;
    private boolean visible;
    /**
     * Both start at 0; nothing here checks that index stays below count.
     */
    private int count, index;

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public RectF getRectBounds() {
        return rectBounds;
    }

    public void setRectBounds(RectF rectBounds) {
        this.rectBounds = rectBounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

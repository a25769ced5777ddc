/*
 * Tracks one on-screen distraction. toggle flips it between inactive and active, drawing a random
 * Distraction effect when it switches on and restoring alpha 255 and size 18 when it switches off.
 * Callers read and write alpha, size and the dx/dy step through the accessors.
 */
package com.elvotor.runforyourline.core;

import com.elvotor.runforyourline.model.Distraction;

/*
 * Game distractions class
 */
public class Glitch {

    /**
     * maxAlpha has no setter, so it stays at 255.
     */
    private int alpha, maxAlpha, size;
    private float dx, dy, posX, posY;
    private Distraction effect;
    private boolean active;

    public Glitch(float x, float y) {
        posX = x;
        posY = y;
        active = false;
        dx = 0.0f;
        dy = 0.0f;
        resetDefaults();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Switching off resets alpha and size but keeps the last effect, so getEffect still returns it
     * until the next activation.
     */
    public void toggle() {
        active = !active;
        if (active) {
            effect = Distraction.pickRandom();
        } else {
            resetDefaults();
        }
    }

    private void resetDefaults() {
        alpha = maxAlpha = 255;
        size = 18;
    }

    public Distraction getEffect() {
        return effect;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getMaxAlpha() {
        return maxAlpha;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }
}

/*
 * Holds the state of one line node: its size, current position, target, offset and velocity, plus
 * selection and activity flags and a score tier. Colors are fixed at construction from
 * ColorPalette, so the node's look depends on which getter the drawing code picks for its state
 * (normal, touched or locked). Position, target, offset and velocity are stored independently, and
 * this class does no movement itself, so callers must combine them.
 */
package com.elvotor.runforyourline.core;

import android.graphics.Rect;

/*
 * Line node class
 */
public class Node {

    private int tier, colorLockedStroke, colorLockedFill;
    private int colorStroke, color, colorStrokeTouched, colorTouched;
    private float size, posX, posY, targetX, targetY, offsetX, offsetY, velocityX, velocityY;
    private Rect bounds;
    private boolean active, selected;

    /**
     * The int size is stored as a float, and bounds starts as an empty Rect that callers fill in
     * through getBounds.
     */
    public Node(int size) {
        this.size = size;
        colorStroke = ColorPalette.accentColors[0];
        colorStrokeTouched = ColorPalette.accentColors[2];
        color = ColorPalette.accentColors[1];
        colorTouched = ColorPalette.accentColors[3];
        colorLockedStroke = ColorPalette.lockedColors[0];
        colorLockedFill = ColorPalette.lockedColors[1];
        bounds = new Rect();
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getSize() {
        return size;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColorLockedStroke() {
        return colorLockedStroke;
    }

    public int getColorLockedFill() {
        return colorLockedFill;
    }

    public void setTarget(float posX, float posY) {
        targetX = posX;
        targetY = posY;
    }

    public float getTargetX() {
        return targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setVelocity(float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public int getTier() {
        return tier;
    }

    /**
     * Maps a score to tier 0 to 3: exactly 150 gives 3, 100 to 149 gives 2, 50 to 99 gives 1, and
     * anything else, including negative scores and scores above 150 such as 160, gives 0.
     */
    public void setTier(int score) {
        if (score == 150)
            tier = 3;
        else if
        (score >= 100 && score < 150) tier = 2;
        else if (score >= 50 && score < 100) tier = 1;
        else tier = 0;
    }

    /**
     * Returns the live Rect, so callers update the hit bounds in place.
     */
    public Rect getBounds() {
        return bounds;
    }

    public int getColorStroke() {
        return colorStroke;
    }

    public int getColorStrokeTouched() {
        return colorStrokeTouched;
    }

    public int getColorTouched() {
        return colorTouched;
    }
}

/*
 * Moves a point by a fixed step on each update: every call adds velocity times speed to the
 * position, so speed 2 with velocity (1, -0.5) moves it by (2, -1). Speed starts at 0, so nothing
 * moves until setSpeed is called.
 */
package com.elvotor.runforyourline.core;

import android.graphics.PointF;

/*
 * Basic mover class
 */
public class Mover {

    private float speed, scale;
    private PointF position, velocity;

    public Mover() {
        position = new PointF();
        velocity = new PointF();
    }

    public void update() {
        position.x += velocity.x * speed;
        position.y += velocity.y * speed;
    }

    /**
     * Returns the internal PointF, so edits made to it move this mover.
     */
    public PointF getPosition() {
        return position;
    }

    public void setPosition(float posX, float posY) {
        position.x = posX;
        position.y = posY;
    }

    public void setVelocity(float dx, float dy) {
        velocity.x = dx;
        velocity.y = dy;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}

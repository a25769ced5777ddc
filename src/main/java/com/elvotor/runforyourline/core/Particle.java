/*
 * Mutable record for one particle: position, radius, per-update step dx/dy and a color int.
 * ParticleSystem sets every field when spawning and moves the particle by adding dx and dy to x
 * and y on each update.
 */
package com.elvotor.runforyourline.core;

/*
 * Single particle class
 */
public class Particle {

    private float x, y, radius, dx, dy;
    private int color;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

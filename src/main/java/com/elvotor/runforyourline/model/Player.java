/*
 * Moves a point along a direction vector at a set speed, one step per changePos call. Position and
 * direction are PointF objects owned by the player and changed in place by the setters, so a
 * reference taken from getPos follows later moves.
 */
package com.elvotor.runforyourline.model;

import android.graphics.PointF;

public class Player
{
    private PointF pos;
    private PointF dir;
    private float speed;
    private float thickness;

    public Player()
    {
        super();

        this.pos = new PointF();
        this.dir = new PointF();
    }

    /**
     * One step adds dir times speed. From (10, 5) with dir (1, 0) and speed 3, the player lands at
     * (13, 5).
     */
    public void changePos()
    {
        pos.x += (dir.x * speed);
        pos.y += (dir.y * speed);
    }

    public PointF getPos() {
        return pos;
    }

    public void setPos(float x, float y)
    {
        this.pos.x = x;
        this.pos.y = y;
    }

    public PointF getDir()
    {
        return dir;
    }

    public void setDir(float x, float y)
    {
        this.dir.x = x;
        this.dir.y = y;
    }

    public float getSpeed()
    {
        return speed;
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
    }

    public float getThickness()
    {
        return thickness;
    }

    public void setThickness(float thickness)
    {
        this.thickness = thickness;
    }
}

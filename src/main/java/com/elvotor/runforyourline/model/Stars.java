package com.elvotor.runforyourline.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elvotor.runforyourline.core.Particle;

import java.util.ArrayList;
import java.util.Random;

/**
 * Drifting background dots. Each of the size circles wraps to the opposite edge instead of leaving
 * the screen.
 */
public class Stars
{
    private static final int COLOR = 0x22ffffff;
    private static final String COLOR_TEXT = "FFFFFF";

    private Paint paint;
    private Random rand;

    private ArrayList<Particle> circleArray;
    private int size;

    private float width, height;

    public Stars(int size, final float width, final float height)
    {
        this.size = size;
        this.width = width;
        this.height = height;

        paint = new Paint();
        rand = new Random();

        setValues();
    }

    /**
     * Reuses the list and regenerates every circle, so calling this again reshuffles all
     * positions, sizes and colors.
     */
    public void setValues()
    {
        if (circleArray == null)
            circleArray = new ArrayList<Particle>(size);
        else
            circleArray.clear();

        setCircles();
    }

    private void setCircles()
    {
        for (int i = 0; i < size; i++)
        {
            Particle circle = new Particle();

            circle.setX(generateRandomFloatNumber(0, width));
            circle.setY(generateRandomFloatNumber(0, height));
            circle.setRadius(generateRandomFloatNumber(0.5f, 5));
            circle.setDx(generateRandomFloatNumber(0.1f, 1));
            circle.setDy(generateRandomFloatNumber(0.1f, 1));
            // The alpha is 75 to 175, which is always two hex digits, placed in front of the white
            // RGB: 128 gives "#80FFFFFF".
            circle.setColor(Color.parseColor("#" + Integer.toHexString(generateRandomNumber(75, 175)) + COLOR_TEXT));

            // Speeds are 0.1 to 1 px per update, with a random sign on each axis.
            if (rand.nextBoolean())
                circle.setDx(circle.getDx() * -1);

            if (rand.nextBoolean())
                circle.setDy(circle.getDy() * -1);

            circleArray.add(circle);
        }

    }

    public void draw(final Canvas canvas)
    {
        // Any exception silently ends drawing for this frame. update does the same.
        try
        {
            for (Particle circle : circleArray)
            {
                paint.setColor(circle.getColor());
                canvas.drawCircle(circle.getX(), circle.getY(), circle.getRadius(), paint);
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * The wrap is checked before moving, so a star can sit up to one step past an edge for a
     * frame. Wrapped stars reappear one radius inside the opposite edge.
     */
    public void update()
    {
        try
        {
            for (Particle circle : circleArray)
            {
                //Is colliding in the most right part of screen
                //so move it to the most left part of screen
                if (circle.getX() + circle.getRadius() > width)
                {
                    circle.setX(circle.getRadius());
                }
                //Is colliding in the most left part of screen
                //so move it to the most right part of screen
                else if (circle.getX() - circle.getRadius() + 1 < 0)
                {
                    circle.setX(width - circle.getRadius());
                }
                //Is colliding in the most bottom part of screen
                //so move it to the most upper part of screen
                if (circle.getY() + circle.getRadius() - 1 > height)
                {
                    circle.setY(circle.getRadius());
                }
                //Is colliding in the most upper part of screen
                //so move it to the most bottom part of screen
                else if (circle.getY() - circle.getRadius() + 1 < 0)
                {
                    circle.setY(height - circle.getRadius());
                }
                //Move the star
                circle.setX(circle.getX() + circle.getDx());
                circle.setY(circle.getY() + circle.getDy());
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Inclusive on both ends.
     */
    private int generateRandomNumber(final int min, final int max)
    {
        return (int) (Math.random() * ((max - min) + 1)) + min;
    }

    private float generateRandomFloatNumber(final float min, final float max)
    {
        // The range is [min, max), so max itself is never returned.
        return rand.nextFloat() * (max - min) + min;
    }
}

/*
 * Keeps a fixed number of particles drifting across a width-by-height area. reset fills the list
 * with randomly placed particles, update wraps any that cross an edge to the opposite side and
 * then advances each by its step, and draw paints each as a filled circle. One Paint and one
 * Random are reused for all particles. Both update and draw swallow exceptions, so a failure
 * partway through the list silently skips the rest of that frame.
 */
package com.elvotor.runforyourline.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/*
 * ParticleSystem class
 */
public class ParticleSystem {

    private int count;
    private float width, height;
    private Paint paint;
    private ArrayList particles;
    private Random random;

    public ParticleSystem(int count, float w, float h) {

        this.count = count;
        this.width = w;
        this.height = h;

        paint = new Paint();
        random = new Random();
        reset();
    }

    /**
     * When a list already exists it is cleared and reused, so repeated resets never grow it beyond
     * count.
     */
    public void reset() {
        // reset particles list
        if (particles == null) {
            particles = new ArrayList(count);
        } else {
            particles.clear();
        }
        spawnParticles();
    }

    private void spawnParticles() {
        // create a bunch of particles randomly scattered on the screen
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();

            p.setX(randomFloat(0.f, width));
            p.setY(randomFloat(0.f, height));
            p.setRadius(randomFloat(.5f, 5.f));
            p.setDx(randomFloat(.1f, 1.f));
            p.setDy(randomFloat(.1f, 1.f));
            // Builds a string such as #96FFFFFF from a value between 75 and 175 (150 here):
            // parseColor reads the leading two hex digits as alpha and the rest as white, so every
            // particle is white with partial transparency. Every value in that range gives exactly
            // two hex digits.
            p.setColor(Color.parseColor("#" + Integer.toHexString(randomInt(75, 175)) + "FFFFFF"));

            // Flipping each sign independently lets a particle drift toward any of the four
            // diagonal quadrants, moving 0.1 to 1 per axis on each update.
            if (random.nextBoolean()) p.setDx(p.getDx() * -1.f);
            if (random.nextBoolean()) p.setDy(p.getDy() * -1.f);

            particles.add(p);
        }
    }

    public void draw(Canvas canvas) {
        try {
            Iterator it = particles.iterator();

            while (it.hasNext()) {
                Particle p = (Particle) it.next();

                paint.setColor(p.getColor());
                canvas.drawCircle(p.getX(), p.getY(), p.getRadius(), paint);
            }
        } catch (Exception ex) {
        }
    }

    public void update() {
        try {
            Iterator it = particles.iterator();

            while (it.hasNext()) {
                Particle p = (Particle) it.next();

                // Wraps across the edge: a particle of radius 3 at x = width - 1 reaches past
                // width and is moved to x = 3 on the left side.
                if (p.getX() + p.getRadius() > width) {
                    p.setX(p.getRadius());
                } else if (p.getX() - p.getRadius() + 1 < 0) {
                    p.setX(width - p.getRadius());
                }

                if (p.getY() + p.getRadius() - 1 > height) {
                    p.setY(p.getRadius());
                } else if (p.getY() - p.getRadius() + 1 < 0) {
                    p.setY(height - p.getRadius());
                }

                p.setX(p.getX() + p.getDx());
                p.setY(p.getY() + p.getDy());
            }
        } catch (Exception ex) {
        }
    }

    private int randomInt(int min, int max) {
        // Both ends are inclusive: the range 75 to 175 yields one of 101 values.
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    private float randomFloat(float min, float max) {
        return (random.nextFloat() * (max - min)) + min;
    }
}

/*
 * Base class for screen-sized game objects. It captures the display size once and offers bitmap
 * scaling, random-number and toggle helpers to subclasses. State flags are public fields that
 * callers flip directly or through the change methods. getText needs MainActivity.resourceLoader
 * set up before it is called.
 */
package com.elvotor.runforyourline.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvotor.runforyourline.main.MainActivity;

public class Sprite
{
    //PUBLIC -> SETTINGS VARIABLES
    public static final int COLOR_BACK = 0xff0d1e38;

    public static final int EXPLOSION_SIZE = 200;
    public static final float DEFAULT_VOLUME_MUSIC = 0.6f;

    public static final int MOVE_BLOCK_SIZE = 10;

    public enum State
    {
        TUTORIAL,
        GAME_RUNNING,
        GAME_OVER,
        SETTINGS
    }

    public boolean isRunning;

    public boolean musicState;
    public boolean soundState;

    public State state = State.TUTORIAL;

    public Context context;

    /**
     * Fixed at construction from the display metrics, so they do not follow later changes in
     * screen size.
     */
    public final int width, height;

    public Sprite(final Context context)
    {
        this.context = context;

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Decodes the resource twice: a bounds-only pass reads its size, then a full decode is scaled
     * by the factor, so 200 by 100 at 0.5 gives 100 by 50. An int literal argument selects the
     * square overload below instead.
     */
    public Bitmap returnScaledBitmap(final int resId, final float scaleFactor)
    {
        Bitmap b = null;

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        //get dimensions of image without loading it
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, dimensions);
        //resize images
        b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId),
                Math.round(dimensions.outWidth * scaleFactor),
                Math.round(dimensions.outHeight * scaleFactor), true);

        return b;
    }

    /**
     * Always returns a dim by dim square whatever the source's shape. The options go only to the
     * bounds pass, so the full decode uses default settings.
     */
    public Bitmap returnScaledBitmap(final int resId, final int dim)
    {
        Bitmap b = null;

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        //get dimensions of image without loading it
        dimensions.inJustDecodeBounds = true;

        dimensions.inDither = true;

        BitmapFactory.decodeResource(context.getResources(), resId, dimensions);
        //resize images
        b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId), dim, dim, true);

        return b;
    }

    /**
     * The width and height parameters shadow the screen-size fields, so the result has exactly the
     * requested size.
     */
    public Bitmap returnScaledBitmapWH(final int resId, final int width, final int height)
    {
        Bitmap b = null;

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        //get dimensions of image without loading it
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, dimensions);

        b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height, true);

        return b;
    }

    public String getText(final String TAG)
    {
        return MainActivity.resourceLoader.getString(TAG);
    }


    /**
     * Integer division: a 1080-pixel-tall screen gives 154 here and 216 for the ads factor.
     */
    public int getScaleSettFactor()
    {
        return height / 7;
    }

    public int getScaleAdsFactor()
    {
        return height / 5;
    }

    /**
     * Inclusive at both ends, like the long version below: min 1 and max 6 yield 1 through 6.
     */
    public int generateRandomNumber(final int min, final int max)
    {
        return (int) (Math.random() * ((max - min) + 1)) + min;
    }

    public long generateRandomLongNumber(final long min, final long max) { return (long) (Math.random() * ((max - min) + 1)) + min; }

    public float getScreenBottom()
    {
        return height;
    }

    public float getScreenRight()
    {
        return width;
    }

    public void changeState()
    {
        isRunning = !this.isRunning;
    }

    public void changeMusicState()
    {
        musicState = !this.musicState;
    }

    public void changeSoundState()
    {
        soundState = !this.soundState;
    }
}

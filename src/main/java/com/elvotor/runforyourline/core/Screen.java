/*
 * Base class for game screens. It captures the display's pixel width and height once at
 * construction and offers bitmap loading, sizing and random-number helpers based on them. It also
 * holds running, sound and music toggles and a GameState that starts at TUTORIAL, all public so
 * subclasses and callers can read and flip them directly. PromoBanner extends it to get its
 * context and screen size.
 */
package com.elvotor.runforyourline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvotor.runforyourline.main.MainActivity;

/*
 * Game screen helper class
 */
public class Screen {

    public boolean soundState;
    public boolean musicState;
    public boolean isRunning;
    public Context context;
    public final int screenWidth, screenHeight;
    public GameState state = GameState.TUTORIAL;

    public Screen(Context context) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Decodes the resource twice: a bounds-only pass reads its natural size, and then a full
     * decode is scaled by the factor, so a 200x100 image at 0.5 becomes 100x50.
     */
    public Bitmap loadScaledResource(int resId, float scale) {
        // count the height and width of our image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // load and scale our bitmap
        return Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(context.getResources(), resId),
            Math.round(options.outWidth * scale),
            Math.round(options.outHeight * scale),
            true
        );
    }

    /**
     * Always yields a square of side scale, whatever the source's shape.
     */
    public Bitmap loadSquareResource(int resId, int scale) {
        // count the height and width of our image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // load and scale our bitmap
        return Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(context.getResources(), resId), scale, scale, true
        );
    }

    public String getString(String ID) {
        return MainActivity.resourceLoader.getString(ID);
    }

    /**
     * Integer division against screen height: on a 1080-pixel-high screen these give 154 and 216.
     */
    public int smallSize() {
        return screenHeight / 7;
    }

    public int largeSize() {
        return screenHeight / 5;
    }

    /**
     * Both bounds are inclusive: randomInt(1, 6) returns 1 to 6, and randomLong works the same
     * way.
     */
    public int randomInt(int min, int max) {
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    public long randomLong(long min, long max) {
        return (long) (Math.random() * (max - min + 1L)) + min;
    }

    public void changeState() {
        isRunning = !isRunning;
    }

    public void changeMusicState() {
        musicState = !musicState;
    }

    public void changeSoundState() {
        soundState = !soundState;
    }
}

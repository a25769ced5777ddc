package com.elvotor.runforyourline.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.core.Screen;

/**
 * Splash screen that only animates while isRunning is set. After a short delay it fades the logo
 * and names in, holds them, plays the intro sound once, fades them out and then marks itself
 * finished.
 */
public class IntroScreen extends Screen {

    private final String developerName;
    private final String studioName;

    private boolean musicEnabled;

    private MediaPlayer musicPlayer;

    private final Typeface logoTypeface;

    public Rect studioNameBounds;
    public Rect developerNameBounds;

    private boolean finished;

    private int alphaStep;
    private int shadowAlpha;

    private Paint paint;

    private Bitmap logo;
    private Bitmap logoShadow;

    private float bobOffset;
    private float bobStep;
    private float bobAmplitude;

    private int fadeAlpha;
    private int frameCount;
    private int overlayAlpha;
    public boolean introPlayed;

    private int holdTicks;

    private boolean holdComplete;

    public IntroScreen(Context context) {
        super(context);

        loadSettings();

        developerName = context.getResources().getString(R.string.developer_name_1);
        studioName = context.getResources().getString(R.string.developer_name_2);

        logoTypeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_logo_2));

        developerNameBounds = new Rect();
        studioNameBounds = new Rect();

        // initSizes measures developerName and studioName with logoTypeface, so those three must
        // be set before this call.
        initSizes();
        reset();
    }

    private void initSizes() {
        logo = loadSquareResource(R.drawable.logo, logoSize());
        logoShadow = decodeWide(R.drawable.logo_shadow, logoSize());

        // The bob starts at its full amplitude, which puts the logo at its resting (lowest)
        // position. For example, screenHeight 1020 gives 60 px.
        bobOffset = (float) screenHeight / 17;
        bobAmplitude = (float) screenHeight / 17;
        bobStep = 1.5f;

        // Shadow alpha is bobOffset times alphaStep, so the shadow is darkest at rest and clear at
        // the top of the bob. Rounding can push the product past 255: bobOffset 56 gives step 5
        // and 280, hence the clamp in draw.
        alphaStep = Math.round((float) 255 / bobOffset);
        shadowAlpha = 0;

        paint = new Paint();

        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);

        paint.setTypeface(logoTypeface);
        // Must match the text size set in draw, since these bounds position the drawn text.
        paint.setTextSize(screenHeight / 8.0f);
        paint.setStyle(Paint.Style.FILL);

        paint.getTextBounds(studioName, 0, studioName.length(), studioNameBounds);
        paint.getTextBounds(developerName, 0, developerName.length(), developerNameBounds);
    }

    private void loadSettings() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Stored settings are wiped once, then the flag is cleared
        if (prefs.getBoolean("resetPrefsBool", true)) {
            SharedPreferences.Editor e = prefs.edit();
            e.clear();
            e.commit();

            SharedPreferences.Editor n = prefs.edit();
            n.putBoolean("resetPrefsBool", false);
            n.commit();
        }

        // Music defaults to on when the key is absent, including straight after the wipe above.
        musicEnabled = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("gameMusicBool", true);
    }

    /**
     * Restores only the fade and hold state. frameCount, holdComplete, introPlayed and the bob
     * position keep their values.
     */
    public void reset() {

        fadeAlpha = 0;
        overlayAlpha = 255;
        holdTicks = 0;
        finished = false;
    }

    /**
     * Each call advances the animation by one frame. The black overlay is drawn even when
     * isRunning is not set.
     */
    public void draw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(overlayAlpha);
        canvas.drawPaint(paint);

        if (isRunning) {

            paint.setStyle(Paint.Style.FILL);

            paint.setTypeface(logoTypeface);
            paint.setTextSize(screenHeight / 8.0f);
            paint.setColor(Color.WHITE);

            // Fills the whole canvas white at fadeAlpha, so the background fades from black to
            // white with the text.
            paint.setAlpha(fadeAlpha);

            canvas.drawPaint(paint);

            // release() recycles the logo, which stops all further animation.
            if (!logo.isRecycled()) {

                // The first 31 calls only count up, delaying the start.
                if (frameCount > 30) {

                    // Fade in, hold for a while, then fade out
                    if (holdComplete) {
                        if (fadeAlpha > 0) {
                            // Steps of 15 take 17 frames across 0..255. fadeAlpha and overlayAlpha
                            // move in opposite directions, so their sum stays 255.
                            fadeAlpha -= 15;
                            overlayAlpha += 15;
                        } else if (fadeAlpha <= 0) {
                            fadeAlpha = 0;
                            finished = true;
                            changeState();
                        }

                    } else {
                        if (fadeAlpha < 255) {
                            fadeAlpha += 15;
                            overlayAlpha -= 15;
                        } else if (fadeAlpha >= 255) {
                            fadeAlpha = 255;
                            // The hold lasts 120 frames at full alpha, and the fade-out begins on
                            // the 121st.
                            if (holdTicks < 120) {
                                holdTicks++;
                            } else {
                                holdComplete = true;
                            }
                            // The sound starts when fade-in first completes and is never replayed
                            // while introPlayed stays true.
                            if (!introPlayed) {
                                introPlayed = true;
                                playSound(R.raw.intro);
                            }
                        }
                    }

                    // Logo bobs up and down; the shadow's alpha follows its height
                    if (bobOffset >= bobAmplitude || bobOffset <= 0) {
                        bobStep *= -1;
                    }

                    bobOffset += bobStep;

                    shadowAlpha = (int) (bobOffset * alphaStep);

                    if (shadowAlpha < 0) {
                        shadowAlpha = 0;
                    } else if (shadowAlpha > 255) {
                        shadowAlpha = 255;
                    }

                    paint.setColor(Color.BLACK);
                    paint.setAlpha(fadeAlpha);

                    // Centres the developer name over the studio name. The text sits 15 px right
                    // of centre and the logo 15 px left of it.
                    canvas.drawText(developerName, screenWidth / 2 + 15 + studioNameBounds.width() / 2 - developerNameBounds.width() / 2, screenHeight / 2 - 15, paint);
                    canvas.drawText(studioName, screenWidth / 2 + 15, screenHeight / 2 + studioNameBounds.height() + 15, paint);

                    // bobOffset - bobAmplitude ranges from -amplitude to 0, so the logo only rises
                    // above its resting spot.
                    canvas.drawBitmap(logo, screenWidth / 2 - logo.getWidth() - 15, (int) (screenHeight / 2 - logo.getHeight() / 2 + bobOffset - bobAmplitude), paint);

                    paint.setAlpha(shadowAlpha);
                    // The shadow stays fixed 15 px below the logo's resting bottom edge.
                    canvas.drawBitmap(logoShadow, screenWidth / 2 - logoShadow.getWidth() - 15, screenHeight / 2 + logo.getHeight() / 2 + 15, paint);

                    paint.setColor(Color.BLACK);
                    paint.setAlpha(overlayAlpha);

                } else {
                    frameCount++;
                }
            }
        }
    }

    /**
     * Does nothing when music is off. Any previous player is released before a new one is created.
     */
    private void playSound(int resource) {
        if (musicEnabled) {
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
            }
            musicPlayer = MediaPlayer.create(context, resource);
            musicPlayer.setLooping(false);
            musicPlayer.setVolume(0.4f, 0.4f);
            musicPlayer.seekTo(0);
            musicPlayer.start();
        }
    }

    public void release() {
        logo.recycle();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Division happens first, so screenHeight 1080 and 1085 both give 540.
     */
    public int logoSize() {
        return (screenHeight / 10) * 5;
    }

    @Override
    public Bitmap loadScaledResource(int resource, float scale) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resource), Math.round(imageWidth * scale), Math.round(imageHeight * scale), false);
    }

    @Override
    public Bitmap loadSquareResource(int resource, int size) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, options);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resource), size, size, false);
    }

    /**
     * Width is size, height is screenHeight / 15. For example, size 540 on a 1080 screen gives
     * 540×72.
     */
    public Bitmap decodeWide(int resource, int size) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, options);

        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resource), size, screenHeight / 15, false);
    }
}

/*
 * Shows a one-off promotional panel in the top-right corner for a randomly chosen entry from an
 * asset list. The constructor first consults a launch counter in shared preferences; only when
 * that makes the banner visible does it read promo/apps.txt, pick a line, load the icons and
 * compute the panel geometry, and any failure there hides the banner. Each draw call waits 100
 * frames, fades the panel in, and after onClick fades it out until it disappears. onTouch records
 * which part was pressed and onClick acts on it, opening the stored link through MainActivity when
 * the panel body was hit.
 */
package com.elvotor.runforyourline.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.main.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * PromoBanner
 */
public class PromoBanner extends Screen {

    private RectF panelRect, shadowRect;
    private int margin, panelHeight, textWidth;
    private Bitmap appIcon, closeIcon;
    private Typeface font;
    private Paint paint;
    private String url, title, subtitle;
    private ArrayList promos;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * alpha moves in steps of 25 between 0 and 250 for the fades; delay counts the draw calls made
     * before the panel first appears.
     */
    private int alpha, delay;
    private boolean loaded, visible, dismissing, openApp;
    private Rect titleBounds, subtitleBounds, appIconSrc, appIconDst, closeIconSrc, closeIconDst;
    /**
     * ready turns true once the fade-in ends, and onTouch ignores touches until then; the two
     * pressed flags drive the dimmed feedback in draw.
     */
    public boolean ready = false, appPressed = false, closePressed = false;

    public PromoBanner(Context context) {
        super(context);
        readPreferences();

        // Assets are loaded and laid out only when readPreferences made the banner visible;
        // otherwise draw and onTouch return at once.
        if (visible) {
            try {
                loadPromoList();
                layoutPanels();
            } catch (Exception ex) {
                ex.printStackTrace();
                visible = false;
            }
        }
    }

    public void draw(Canvas canvas) {

        if (!visible) return;

        // The first 101 draw calls paint nothing: delay climbs from 0, and drawing starts once it
        // exceeds 100.
        if (delay > 100) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBD0000);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(panelRect, 15.f, 15.f, paint);

            paint.setColor(0xFFDE4508);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(shadowRect, 15.f, 15.f, paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            paint.setTextSize(titleTextSize());
            paint.setTypeface(font);
            canvas.drawText(title, appIconDst.right + 5, appIconDst.centerY() - 5, paint);
            paint.setTextSize(subtitleTextSize());
            canvas.drawText(subtitle, appIconDst.right + 5, 5 + appIconDst.centerY() + subtitleBounds.height(), paint);
            canvas.drawBitmap(appIcon, appIconSrc, appIconDst, paint);

            // The close icon is dimmed to alpha 120 while pressed.
            paint.setAlpha(closePressed ? 120 : alpha);
            canvas.drawBitmap(closeIcon, closeIconSrc, closeIconDst, paint);
            // A translucent black overlay darkens the panel while it is pressed; otherwise the
            // overlay is fully transparent.
            paint.setColor(appPressed ? 0x66000000 : 0x00000000);
            canvas.drawRoundRect(panelRect, 15.f, 15.f, paint);

            // Fade-in: alpha rises 0, 25, and so on up to 250 over ten drawn frames, and the next
            // frame sets ready. The test alpha < 250 stops it exactly at 250.
            if (alpha < 250 && !dismissing) {
                alpha += 25;
            } else {
                ready = true;
            }

            // Fade-out after onClick: alpha drops by 25 per frame, and the banner hides on the
            // first frame that finds it at 0, for example ten frames after 250 and then one more.
            if (dismissing) {
                if (alpha <= 0) visible = false;
                if (alpha > 0) alpha -= 25;
            }
        } else {
            delay++;
        }
    }

    /**
     * Must run after loadPromoList, because it measures the loaded icons and title. The panel's
     * width comes from the wider text line plus the icon, and its height from the taller of the
     * text stack and the icon; for example, text bounds 40 and 30 high with a 120-pixel icon give
     * panelHeight 120 (40+30+5 = 75 is smaller). The margin is half the close icon's width plus 5,
     * so the close icon overlaps the panel's corner.
     */
    private void layoutPanels() {

        alpha = 0;
        delay = 0;
        dismissing = false;
        paint = new Paint();
        panelRect = new RectF();
        shadowRect = new RectF();
        titleBounds = new Rect();
        subtitleBounds = new Rect();
        appIconSrc = new Rect(0, 0, appIcon.getWidth(), appIcon.getHeight());
        appIconDst = new Rect();
        closeIconSrc = new Rect(0, 0, closeIcon.getWidth(), closeIcon.getHeight());
        closeIconDst = new Rect();
        font = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_neon));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(titleTextSize());
        paint.setTypeface(font);
        paint.getTextBounds(title, 0, title.length(), titleBounds);
        paint.setTextSize(subtitleTextSize());
        paint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBounds);
        textWidth = titleBounds.width() > subtitleBounds.width() ? titleBounds.width() : subtitleBounds.width();
        panelHeight = titleBounds.height() + subtitleBounds.height() + 5 > appIcon.getHeight()
            ? titleBounds.height() + subtitleBounds.height() + 5 : appIcon.getHeight();
        margin = closeIcon.getWidth() / 2 + 5;

        // shadowRect is panelRect inset by 5 pixels on every side, and draw paints it over the
        // panel as an inner rectangle.
        shadowRect.right = screenWidth - margin - 5;
        shadowRect.left = screenWidth - margin - 5 - 5 - 5 - 5 - textWidth - appIcon.getWidth();
        shadowRect.top = margin + 5;
        shadowRect.bottom = margin + 5 + 5 + 5 + panelHeight;
        panelRect.right = screenWidth - margin;
        panelRect.left = screenWidth - margin - 10 - 5 - 5 - 5 - textWidth - appIcon.getWidth();
        panelRect.top = margin;
        panelRect.bottom = margin + 10 + 5 + 5 + panelHeight;

        // The icon sits 10 pixels below the panel top and 5 pixels right of the inner rectangle's
        // left edge; the text is drawn starting 5 pixels past its right edge.
        appIconDst.left = screenWidth - margin - 5 - 5 - 5 - textWidth - appIcon.getWidth();
        appIconDst.right = screenWidth - margin - 5 - 5 - 5 - textWidth;
        appIconDst.top = margin + 5 + 5;
        appIconDst.bottom = margin + 5 + 5 + appIcon.getHeight();
        // The close icon sits in the screen's top-right corner with a 5-pixel gap, independent of
        // the margin.
        closeIconDst.left = screenWidth - closeIcon.getWidth() - 5;
        closeIconDst.right = screenWidth - 5;
        closeIconDst.top = 5;
        closeIconDst.bottom = closeIcon.getHeight() + 5;
    }

    /**
     * The close icon is tested first, so a touch where it overlaps the panel counts as close, not
     * open. Returns true only on a hit, and openApp remembers which part was hit for onClick.
     */
    public boolean onTouch(float x, float y) {

        if (visible && ready) {

            if (closeIconDst.contains((int) x, (int) y)) {
                openApp = false;
                return closePressed = true;
            } else if (panelRect.contains((int) x, (int) y)) {
                openApp = true;
                return appPressed = true;
            } else {
                // A miss clears both pressed flags, which removes the dimmed feedback.
                appPressed = false;
                closePressed = false;
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Always starts the fade-out. The link is opened first only when the last hit in onTouch was
     * the panel body, and a failure to open it is ignored.
     */
    public void onClick() {
        if (openApp)
            try {
                ((MainActivity) context).openUrl(url);
            } catch (Exception ex) {
                // could not open URL
            }

        // dismiss the panel
        dismissing = true;
    }

    /**
     * Text and icon sizes scale with screen height; on a 1080-pixel-high screen the title is about
     * 51.4 px, the subtitle 43.2 px, the app icon 180 px square and the close icon 108 px square.
     */
    private float titleTextSize() {
        return screenHeight / 21.f;
    }

    private float subtitleTextSize() {
        return screenHeight / 25.f;
    }

    /**
     * Each line of promo/apps.txt is split on ';' into icon file name, title and link (fields 0, 1
     * and 2), and the subtitle comes from a shared string resource. A read error is only logged.
     * An empty list then makes nextInt throw, and a line with fewer than three fields throws on
     * indexing; the constructor catches either one and hides the banner.
     */
    private void loadPromoList() {
        promos = new ArrayList<>();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("promo/apps.txt"), "UTF-8"));
            while ((line = reader.readLine()) != null)
                promos.add(line);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        int rnd = new Random().nextInt(promos.size());
        String[] parts = ((String) promos.get(rnd)).split(";");

        title = parts[1];
        subtitle = MainActivity.resourceLoader.getString("promo_desc");
        url = parts[2];

        appIcon = loadScaledAsset("promo/apps/" + parts[0], appIconSize());
        closeIcon = loadScaledAsset("promo/close.png", closeIconSize());
        loaded = true;
    }

    private float closeIconSize() {
        return screenHeight / 10.f;
    }

    private float appIconSize() {
        return screenHeight / 6.f;
    }

    /**
     * Decodes the asset and scales it to a square of side scale, ignoring its aspect ratio. On
     * IOException it logs and returns null, and layoutPanels then throws when it reads the
     * bitmap's size, which the constructor catches.
     */
    private Bitmap loadScaledAsset(String path, float scale) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap b = BitmapFactory.decodeStream(is, null, options);
            // The bounds pass reads the stream to its end, so it starts again for the pixels.
            is.reset();
            b = BitmapFactory.decodeStream(is);
            is.close();
            bitmap = Bitmap.createScaledBitmap(b, Math.round(scale), Math.round(scale), true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    //------------------------------------------------
    // Helper methods
    //------------------------------------------------

    private void readPreferences() {
        // Each construction adds 1 to the stored promoCounter. A stored 9 becomes 10 here; if
        // promoCanDisplay is unset or true, visible is set and 0 is saved, so the next nine runs
        // stay hidden.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int promoCounter = prefs.getInt("promoCounter", 0) + 1;
        // the counter is reset to 0 whenever the promo gets displayed
        int savedCounter = 0;

        // When promoCanDisplay is false, the tenth run saves 10 instead of 0, so the count keeps
        // climbing to 20, 30 and so on, and the banner never shows.
        if (promoCounter % 10 == 0) {
            if (prefs.getBoolean("promoCanDisplay", true))
                visible = true;
            else {
                editor = prefs.edit();
                editor.putInt("promoCounter", 0);
                editor.commit();
                savedCounter = promoCounter;
            }
        } else {
            savedCounter = promoCounter;
        }

        editor = prefs.edit();
        editor.putInt("promoCounter", savedCounter);
        editor.commit();
    }
}

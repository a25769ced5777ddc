/*
 * Shows a fading promotional card for another app in the top-right corner, on one launch in every
 * DISPLAY_INTERVAL as counted in shared preferences. The constructor decides whether to show,
 * picks a random line from an asset list, loads both bitmaps and lays out every rectangle once.
 * Each render call first waits out a frame delay, then draws the card and fades it in.
 * checkCollision records touches, and finishCollision opens the store page if the card body was
 * hit and starts the fade-out. canDisplay gates all of this and turns false on a setup failure or
 * after the fade-out.
 */
package com.elvotor.runforyourline.model;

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

public class Promo extends Sprite
{
    //SETTINGS VARIABLES
    private static final boolean CAN_DISABLE_DISPLAYING = false;

    private static final String PATH_DIR_ICONS = "promo/apps/";
    private static final String PATH_CLOSE = "promo/close.png";
    private static final String PATH_TXT = "promo/apps.txt";

    private static final int COLOR_TEXT = Color.WHITE;

    private static final int COLOR_RECT_OUTER = 0xffBD0000;
    private static final int COLOR_RECT_INNER = 0xffDE4508;
    private static final int ALPHA_TOUCHED = 120;

    /**
     * Overlay drawn over the whole card: a translucent dark tint while the card is pressed, fully
     * transparent otherwise.
     */
    private static final int COLOR_RECT_INV_SELECTED = Color.argb(102, 0, 0, 0);
    private static final int COLOR_RECT_INV_UNSELECTED = Color.argb(0, 0, 0, 0);

    /**
     * DISPLAY_INTERVAL is the number of launches between showings, DISPLAY_COUNTER the number of
     * render calls before the card appears, and DISPLAY_INCREMENT the alpha change per drawn
     * frame.
     */
    private static final int DISPLAY_INTERVAL = 10;
    private static final int DISPLAY_COUNTER = 100;
    private static final int DISPLAY_INCREMENT = 25;

    private static final int SPACE_LEFT = 5;
    private static final int SPACE_RIGHT = 5;
    private static final int SPACE_TOP = 5;
    private static final int SPACE_BOTTOM = 5;

    private static final int TEXT_SPACE = 5;
    private static final int SPACE_TEXT_IMG = 5;
    private static final int CORNER_OUTER_THICK = 5;

    private static final int RECT_ROUNDING = 15;

    private static final String PREFS_RATE_DISPLAY = "promoCanDisplay";
    private static final String PREFS_RATE_COUNTER = "promoCounter";


    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private Paint paint;
    private Bitmap close, icon;
    private Rect rectImgSrc, rectImgDesc, rectCloseSrc, rectCloseDesc, rectAppName, rectDesc;
    private RectF rectOuter, rectInner;
    private Typeface tfNormal;
    /**
     * counter counts render frames before the card appears; it is separate from the launch count
     * kept in preferences.
     */
    private int maxWidth, maxHeight, corner_space, alphaCounter, counter;

    private ArrayList<String> appsArray;
    private boolean canDisplay;

    public boolean isTouched = false;
    public boolean isTouchedClose = false;

    private String appName, appDesc, appPackage;

    private boolean loadedBmp;
    private boolean isClosed;
    /**
     * Turns true once the fade-in reaches full alpha; checkCollision ignores touches until then.
     */
    public boolean completeDisplayed = false;
    private boolean canOpen;

    public Promo(final Context context)
    {
        super(context);

        this.context = context;

        getPrefs();

        // Any setup failure lands in the catch and hides the promo: an unreadable list leaving
        // nothing for nextInt, a line with fewer than three fields, or a missing image that leaves
        // a bitmap null for init.
        if (canDisplay)
        {
            try
            {
                selectInfo();

                init();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                canDisplay = false;
            }
        }
    }

    public void render(final Canvas canvas)
    {
        if(canDisplay)
        {
            // Nothing is drawn for the first 101 calls. counter climbs from 0 to 101, and only the
            // 102nd call, with counter at 101, draws.
            if (counter > DISPLAY_COUNTER)
            {
                ///////////////OUTER RECT
                paint.setStyle(Paint.Style.FILL);
                // setColor also replaces the paint's alpha, so each setColor is followed by
                // setAlpha to keep the current fade level.
                paint.setColor(COLOR_RECT_OUTER);
                paint.setAlpha(alphaCounter);
                canvas.drawRoundRect(rectOuter, RECT_ROUNDING, RECT_ROUNDING, paint);

                ////////////INNER RECT
                paint.setColor(COLOR_RECT_INNER);
                paint.setAlpha(alphaCounter);
                canvas.drawRoundRect(rectInner, RECT_ROUNDING, RECT_ROUNDING, paint);

                ////////////DRAW TEXT
                paint.setColor(COLOR_TEXT);
                paint.setAlpha(alphaCounter);
                paint.setTextSize(getTextSize());
                paint.setTypeface(tfNormal);
                // The name's baseline sits just above the icon's vertical centre, and the
                // description's baseline sits one text height below it. Both start SPACE_TEXT_IMG
                // to the right of the icon.
                canvas.drawText(appName, rectImgDesc.right + SPACE_TEXT_IMG, rectImgDesc.centerY() - TEXT_SPACE, paint);
                paint.setTextSize(getTextSizeSmall());
                canvas.drawText(appDesc, rectImgDesc.right + SPACE_TEXT_IMG, rectImgDesc.centerY() + TEXT_SPACE + rectDesc.height(), paint);

                //////////DRAW ICON
                canvas.drawBitmap(icon, rectImgSrc, rectImgDesc, paint);

                ///////////DRAW INVISIBILE SELECTED RECT
                paint.setAlpha(isTouchedClose ? ALPHA_TOUCHED : alphaCounter);
                canvas.drawBitmap(close, rectCloseSrc, rectCloseDesc, paint);
                // setColor here resets alpha to the overlay color's own value, so the tint ignores
                // the fade level.
                paint.setColor(isTouched ? COLOR_RECT_INV_SELECTED : COLOR_RECT_INV_UNSELECTED);
                canvas.drawRoundRect(rectOuter, RECT_ROUNDING, RECT_ROUNDING, paint);

                // Fade-in: alpha steps 0, 25, ... 250 over eleven drawn frames. At 250, or once
                // closing begins, completeDisplayed turns true.
                if (alphaCounter < 250 && !isClosed)
                    alphaCounter += DISPLAY_INCREMENT;
                else
                    completeDisplayed = true;

                // Fade-out: alpha falls by 25 per drawn frame. The frame after it reaches 0 turns
                // canDisplay off, which ends rendering and touch handling.
                if (isClosed)
                {
                    if (alphaCounter <= 0)
                        canDisplay = false;

                    if (alphaCounter > 0)
                        alphaCounter -= DISPLAY_INCREMENT;
                }

            } else
                counter++;
        }
    }

    private void init()
    {
        alphaCounter = 0;
        counter = 0;
        isClosed = false;

        paint = new Paint();
        rectOuter = new RectF();
        rectInner = new RectF();
        rectAppName = new Rect();
        rectDesc = new Rect();
        rectImgSrc = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        rectImgDesc = new Rect();

        rectCloseSrc = new Rect(0, 0, close.getWidth(), close.getHeight());
        rectCloseDesc = new Rect();

        tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_neon));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TEXT);

        // Text is measured at the same sizes render uses, so the box computed below fits the drawn
        // strings.
        paint.setTextSize(getTextSize());
        paint.setTypeface(tfNormal);
        paint.getTextBounds(appName, 0, appName.length(), rectAppName);

        paint.setTextSize(getTextSizeSmall());
        paint.getTextBounds(appDesc, 0, appDesc.length(), rectDesc);

        // The content block is as wide as the longer string and as tall as the taller of the two
        // text lines together or the icon.
        maxWidth = (rectAppName.width() > rectDesc.width()) ? (rectAppName.width()) : (rectDesc.width());

        maxHeight = (rectAppName.height() + rectDesc.height() + TEXT_SPACE < icon.getHeight()) ? (icon.getHeight()) : (rectAppName.height() + rectDesc.height() + TEXT_SPACE);

        // Every rectangle is measured back from the right edge. Take screen width 1000, a close
        // button of 60 and an icon of 100 pixels, and maxWidth 200. corner_space is 35. The outer
        // card spans x 640 to 965 and the inner card 645 to 960. The close button spans 935 to 995
        // by 5 to 65, so it is centred on the outer card's top-right corner at (965, 35).
        corner_space = (close.getWidth() / 2) + SPACE_TOP;

        rectInner.right = width - corner_space - SPACE_RIGHT;
        rectInner.left = width - (corner_space + SPACE_RIGHT + SPACE_TEXT_IMG + TEXT_SPACE + SPACE_LEFT + maxWidth + icon.getWidth());
        rectInner.top = corner_space + SPACE_TOP;
        rectInner.bottom = corner_space + SPACE_TOP + TEXT_SPACE + TEXT_SPACE + maxHeight;

        rectOuter.right = width - corner_space;
        rectOuter.left = width - (corner_space + CORNER_OUTER_THICK + CORNER_OUTER_THICK + SPACE_RIGHT + TEXT_SPACE + SPACE_LEFT + maxWidth + icon.getWidth());
        rectOuter.top = corner_space;
        rectOuter.bottom = corner_space + CORNER_OUTER_THICK + CORNER_OUTER_THICK + TEXT_SPACE + TEXT_SPACE + maxHeight;

        rectImgDesc.left = width - (corner_space + SPACE_RIGHT + TEXT_SPACE + SPACE_LEFT + maxWidth + icon.getWidth());
        rectImgDesc.right = width - ((corner_space + SPACE_RIGHT + TEXT_SPACE + SPACE_LEFT + maxWidth));
        rectImgDesc.top = corner_space + SPACE_TOP + TEXT_SPACE;
        rectImgDesc.bottom = corner_space + SPACE_TOP + TEXT_SPACE + icon.getHeight();

        rectCloseDesc.left = width - close.getWidth() - SPACE_RIGHT;
        rectCloseDesc.right = width - SPACE_RIGHT;
        rectCloseDesc.top = SPACE_TOP;
        rectCloseDesc.bottom = SPACE_TOP + close.getHeight();
    }

    /**
     * Call on touch; it returns true when the card or its close button was hit. The close button
     * is tested first, so a touch where it overlaps the card's corner closes the card instead of
     * opening the app. A touch outside both clears the pressed flags.
     */
    public boolean checkCollision(final float x, final float y)
    {
        boolean result = false;

        if (canDisplay && completeDisplayed)
        {
            if (rectCloseDesc.contains((int) x, (int) y))
            {
                canOpen = false;
                isTouchedClose = true;
                result = true;
            }
            else if (rectOuter.contains((int) x, (int) y))
            {
                canOpen = true;
                isTouched = true;
                result = true;
            }
            else
            {
                isTouched = false;
                isTouchedClose = false;
            }
        }

        return result;
    }

    /**
     * Call when the touch ends. It opens the store page only if the last hit was on the card body
     * and swallows any failure from that call. The fade-out starts in every case.
     */
    public void finishCollision()
    {
        if (canOpen)
            try
            {
                ((MainActivity) context).openStorePage(appPackage);
            } catch (Exception e)
            {
            }
        isClosed = true;
    }

    /**
     * Text sizes follow screen height: at 1080 pixels tall, the name is about 51 pixels and the
     * description about 43.
     */
    private float getTextSize()
    {
        return height / 21.0f;
    }

    private float getTextSizeSmall()
    {
        return height / 25.0f;
    }

    private void selectInfo()
    {
        appsArray = new ArrayList<>();

        BufferedReader br = null;

        try
        {
            String mLine;
            // Each line of the asset list becomes one entry. A read failure is only printed,
            // leaving the list with whatever was read before it.
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(PATH_TXT), "UTF-8"));

            while ((mLine = br.readLine()) != null)
            {
                appsArray.add(mLine);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                } catch (IOException e)
                {
                }
            }
        }

        Random rand = new Random();
        int linePos = rand.nextInt(appsArray.size());

        // Each line: icon file;app name;package name
        String[] line = appsArray.get(linePos).split(";");

        appName = line[1];
        // Every listed app gets the same description, fetched by key from MainActivity's resource
        // loader.
        appDesc = MainActivity.resourceLoader.getString("promo_desc");
        appPackage = line[2];

        icon = returnScaledBitmap(PATH_DIR_ICONS + line[0], getScaleFactor_Icon());
        close = returnScaledBitmap(PATH_CLOSE, getScaleFactor_Close());
        loadedBmp = true;
    }

    /**
     * These return side lengths in pixels, not ratios: the close button becomes a square a tenth
     * of the screen height, and the icon a square a sixth of it.
     */
    private float getScaleFactor_Close()
    {
        return height / 10.0f;
    }

    private float getScaleFactor_Icon()
    {
        return height / 6.0f;
    }

    /**
     * Scales an asset image to a dim by dim square with dim rounded, ignoring the image's aspect
     * ratio. It returns null if the asset cannot be opened or read.
     */
    private Bitmap returnScaledBitmap(final String imgPath, final float dim)
    {
        Bitmap b = null;

        AssetManager assetManager = context.getAssets();

        InputStream istr;
        try
        {
            istr = assetManager.open(imgPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(istr, null, opts);
            // The bounds pass reads the stream to its end, so it starts again for the pixels.
            istr.reset();

            Bitmap temp = BitmapFactory.decodeStream(istr);
            istr.close();

            b = Bitmap.createScaledBitmap(temp, Math.round(dim), Math.round(dim), true);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Counts launches and enables the promo on each tenth. A stored 9 becomes 10, a multiple of
     * DISPLAY_INTERVAL, so with the display flag true the promo shows and 0 is stored. A stored 3
     * just becomes 4. The local counter shadows the frame counter field.
     */
    private void getPrefs()
    {
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        int counter = settings.getInt(PREFS_RATE_COUNTER, 0);
        counter++;

        if (counter % DISPLAY_INTERVAL == 0)
        {
            if (settings.getBoolean(PREFS_RATE_DISPLAY, true))
            {
                canDisplay = true;
                counter = 0;
            }
            else
            {
                editor = settings.edit();
                editor.putInt(PREFS_RATE_COUNTER, 0);
                editor.commit();
            }
        }

        editor = settings.edit();
        editor.putInt(PREFS_RATE_COUNTER, counter);
        editor.commit();
    }

    public boolean isCanDisplay()
    {
        return canDisplay;
    }

    /**
     * Setting false hides the card at once, skipping the fade-out.
     */
    public void setCanDisplay(boolean canDisplay)
    {
        this.canDisplay = canDisplay;
    }

    /**
     * Call only when render will not run again, since render draws both bitmaps and recycled
     * bitmaps cannot be drawn.
     */
    public void recycleBitmap()
    {
        if (loadedBmp)
        {
            icon.recycle();
            close.recycle();
        }
    }
}

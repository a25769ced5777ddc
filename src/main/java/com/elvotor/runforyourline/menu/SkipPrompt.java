package com.elvotor.runforyourline.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.core.Screen;

/**
 * Yes/no overlay offering to skip levels. It fades in while isRunning, fades out after close(),
 * and clears isRunning once both layers are gone.
 */
public class SkipPrompt extends Screen {

    private int maxTextWidth;

    private long skipLevels;

    public boolean yesEnabled;
    public boolean noEnabled;

    private boolean closing;

    private String questionLine1;
    private String questionLine2;
    private String skipCountLabel;

    private Typeface font;

    private SharedPreferences preferences;

    private Rect questionBounds1;
    private Rect questionBounds2;
    private Rect skipCountBounds;

    private RectF promptBounds;

    private Paint paint;

    private Bitmap yesButton;
    private Bitmap noButton;

    private int backdropAlpha;
    private int promptAlpha;

    public SkipPrompt(Context context) {
        super(context);

        // reset() must run before the first draw, because the text lines and their bounds are only
        // set there.
        initResources();
    }

    private void initResources() {

        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        paint = new Paint();
        font = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_vector));

        yesButton = loadSquareResource(R.drawable.question_yes, screenHeight / 4);
        noButton = loadSquareResource(R.drawable.question_no, screenHeight / 4);

        questionBounds1 = new Rect();
        questionBounds2 = new Rect();
        skipCountBounds = new Rect();
        promptBounds = new RectF(0, 0, 0, 0);
    }

    public void draw(Canvas canvas) {

        if (isRunning) {

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            paint.setColor(Color.BLACK);
            paint.setAlpha(backdropAlpha);
            paint.setStyle(Paint.Style.FILL);

            // Nine steps of 25 bring the backdrop to exactly 225 when opening. When closing it
            // drops to 0.
            if (closing && backdropAlpha > 0) {

                backdropAlpha -= 25;
                if (backdropAlpha < 0) {
                    backdropAlpha = 0;
                }
            } else if (!closing && backdropAlpha < 225) {
                backdropAlpha += 25;
            }

            canvas.drawRect(0, 0, screenWidth, screenHeight, paint);

            paint.setTextSize(screenHeight / 14);
            paint.setStrokeWidth(7);
            paint.setColor(0x66FFFFFF);

            paint.setAlpha(promptAlpha);

            paint.setTypeface(font);

            // The prompt starts fading in only once the backdrop reaches 100, and tops out at 250.
            // When closing it stops at 5 rather than 0.
            if (closing && promptAlpha > 0) {
                promptAlpha -= 25;
                if (promptAlpha < 5) {
                    promptAlpha = 5;
                }
            } else if (backdropAlpha >= 100 && promptAlpha < 230) {
                promptAlpha += 25;
            }

            paint.setStyle(Paint.Style.STROKE);

            // The frame spans the widest text line plus 40 px and one button width on each side,
            // and reaches 15 px beyond the buttons vertically.
            promptBounds.left = screenWidth / 2 - maxTextWidth / 2 - 40 - yesButton.getWidth();
            promptBounds.top = (screenHeight / 2 - yesButton.getHeight() / 2) - 15;
            promptBounds.right = screenWidth / 2 + maxTextWidth / 2 + 40 + noButton.getWidth();
            promptBounds.bottom = (screenHeight / 2 + noButton.getHeight() / 2) + 15;

            // A stroked outline is drawn first, then the translucent fill over it.
            canvas.drawRoundRect(promptBounds, 15, 15, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x66FFFFFF);
            canvas.drawRoundRect(promptBounds, 15, 15, paint);

            // Shadow text, offset by two pixels
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x66000000);
            paint.setAlpha(promptAlpha);

            canvas.drawText(questionLine1, ((screenWidth / 2) - questionBounds1.width() / 2) + 2, ((screenHeight / 2) - questionBounds2.height() / 2 - 20) + 2, paint);
            canvas.drawText(questionLine2, ((screenWidth / 2) - questionBounds2.width() / 2) + 2, ((screenHeight / 2) + questionBounds2.height() / 2) + 2, paint);
            canvas.drawText(skipCountLabel, ((screenWidth / 2) - skipCountBounds.width() / 2) + 2, ((screenHeight / 2) + questionBounds2.height() / 2 + 20 + skipCountBounds.height()) + 2, paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(promptAlpha);

            canvas.drawText(questionLine1, ((screenWidth / 2) - questionBounds1.width() / 2), (screenHeight / 2) - questionBounds2.height() / 2 - 20, paint);
            canvas.drawText(questionLine2, ((screenWidth / 2) - questionBounds2.width() / 2), (screenHeight / 2) + questionBounds2.height() / 2, paint);
            canvas.drawText(skipCountLabel, ((screenWidth / 2) - skipCountBounds.width() / 2), (screenHeight / 2) + questionBounds2.height() / 2 + 20 + skipCountBounds.height(), paint);

            // While the prompt is faint the buttons follow its alpha. After that they are full
            // when enabled and dimmed to 100 when not.
            paint.setAlpha(promptAlpha < 125 ? promptAlpha : yesEnabled ? 255 : 100);

            canvas.drawBitmap(yesButton, screenWidth / 2 - maxTextWidth / 2 - 20 - yesButton.getWidth(), screenHeight / 2 - yesButton.getHeight() / 2, paint);

            paint.setAlpha(promptAlpha < 125 ? promptAlpha : noEnabled ? 255 : 100);

            canvas.drawBitmap(noButton, screenWidth / 2 + maxTextWidth / 2 + 20, screenHeight / 2 - noButton.getHeight() / 2, paint);

            paint.setStrokeWidth(10);
            paint.setColor(0x66FFFFFF);
            paint.setStyle(Paint.Style.FILL);

            // Uses <= 5 because promptAlpha never goes below 5 while closing.
            if (backdropAlpha == 0 && promptAlpha <= 5) {
                isRunning = false;
            }

        }
    }

    public void reset() {

        // The skip cost defaults to 10 when no value is stored, giving the label "(10 ...)".
        skipLevels = preferences.getLong("skipLevelLong", 10);

        questionLine1 = getString("skip_question1");
        questionLine2 = getString("skip_question2");
        skipCountLabel = "(" + skipLevels + " " + getString("skip_question3") + ")";

        // Text size and typeface must match draw so the measured bounds match the drawn text.
        paint.setTextSize(screenHeight / 14);
        paint.setStrokeWidth(7);
        paint.setTypeface(font);
        paint.setStyle(Paint.Style.STROKE);

        paint.getTextBounds(questionLine1, 0, questionLine1.length(), questionBounds1);
        paint.getTextBounds(questionLine2, 0, questionLine2.length(), questionBounds2);
        paint.getTextBounds(skipCountLabel, 0, skipCountLabel.length(), skipCountBounds);

        // Widest of the three text lines sets the gap between the buttons
        if (questionBounds1.width() > questionBounds2.width()) {
            if (questionBounds1.width() > skipCountBounds.width()) {
                maxTextWidth = questionBounds1.width();
            } else {
                maxTextWidth = skipCountBounds.width();
            }
        } else {
            if (questionBounds2.width() > skipCountBounds.width()) {
                maxTextWidth = questionBounds2.width();
            } else {
                maxTextWidth = skipCountBounds.width();
            }
        }

        // Restarts both fades from zero and shows the prompt again.
        backdropAlpha = 0;
        promptAlpha = 0;

        isRunning = true;
        closing = false;
    }

    /**
     * Only starts the fade-out. isRunning stays true until draw sees both alphas at their floor, and
     * the hit tests reject taps from now on.
     */
    public void close() {
        closing = true;
    }

    /**
     * Mirrors the yes button's drawn position, with exclusive edges: the area lies maxTextWidth /
     * 2 + 20 px left of centre, one button wide.
     */
    public boolean hitsYesButton(float x, float y) {

        return !closing && isRunning
                && x > (screenWidth / 2 - maxTextWidth / 2) - 20 - yesButton.getWidth()
                && x < ((screenWidth / 2 - maxTextWidth / 2) - 20 - yesButton.getWidth()) + yesButton.getWidth()
                && y > (screenHeight / 2 - yesButton.getHeight() / 2)
                && y < (screenHeight / 2 + yesButton.getHeight() / 2);
    }

    /**
     * Mirrors the no button's drawn position: the area lies maxTextWidth / 2 + 20 px right of
     * centre, one button wide.
     */
    public boolean hitsNoButton(float x, float y) {

        return !closing && isRunning
                && x > (screenWidth / 2 + maxTextWidth / 2) + 20
                && x < ((screenWidth / 2 + maxTextWidth / 2)) + 20 + noButton.getWidth()
                && y > (screenHeight / 2 - noButton.getHeight() / 2)
                && y < (screenHeight / 2 + noButton.getHeight() / 2);
    }
}

/*
 * Draws a modal overlay asking whether to skip a level, with yes and no button bitmaps on either
 * side of three centred text lines, and tests touches against those buttons. changeRunning must
 * run before the first render. It loads the texts, including the skip count stored under
 * skipLevelLong, measures them to get maxWidth, and starts the fade in; both drawing and hit tests
 * use maxWidth. hideDialog starts the fade out, during which touches are ignored, and render
 * clears isRunning once both layers have faded. Callers set the public isTouchedYes and
 * isTouchedNo flags to highlight a button.
 */
package com.elvotor.runforyourline.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.model.Sprite;

public class SkipLevelDialog extends Sprite {

	private static final int TEXT_SPACE = 20;
	private static final int DIALOG_SPACE_H = 15;
	private static final int DIALOG_SPACE_W = 20;

	private static final int COLOR_BG = 0xff000000;
	private static final int COLOR_INFO_SHADOW = 0x66000000;
	private static final int COLOR_INFO = 0xffffffff;
	private static final int COLOR_DIALOG_BG = 0x66ffffff;
	private static final int COLOR_DIALOG_CORNERS = 0x66ffffff;
	private static final int BTN_SELECTED = 0xff;
	private static final int BTN_UNSELECTED = 0x64;

	private final Context context;

	private Paint paint;

	/**
	 * alphaBg drives the black backdrop and alphaDialog the panel, text and buttons;
	 * alphaDecreasing sets the fade direction for both.
	 */
	private int alphaBg;
	private boolean alphaDecreasing;
	private int alphaDialog;

	private String textSkipQuestion1, textSkipQuestion2, textSkipQuestion3;
	private Rect rectQuestion1Text, rectQuestion2Text, rectQuestion3Text;
	/**
	 * Width of the widest of the three text lines, set in changeRunning.
	 */
	private int maxWidth;

	private Typeface tfNormal;

	private Bitmap bmpSkipYes, bmpSkipNo;

	private SharedPreferences settings;
	public boolean isTouchedYes, isTouchedNo;
	private long skipLevelCounter;

	private RectF roundedDialog;

	public SkipLevelDialog(Context context) {
		super(context);
		this.context = context;
		setDefaultValues();
	}

	private void setDefaultValues() {
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		paint = new Paint();
		tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_vector));
		// Both buttons get the same size argument, so they share the vertical centring used in
		// render and in the hit tests.
		bmpSkipYes = returnScaledBitmap(R.drawable.question_yes, height / 4);
		bmpSkipNo = returnScaledBitmap(R.drawable.question_no, height / 4);
		rectQuestion1Text = new Rect();
		rectQuestion2Text = new Rect();
		rectQuestion3Text = new Rect();
		roundedDialog = new RectF(0, 0, 0, 0);
	}

	public void render(Canvas canvas) {
		if (isRunning) {
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(COLOR_BG);
			paint.setAlpha(alphaBg);
			paint.setStyle(Paint.Style.FILL);
			// Fading in, the backdrop rises by 25 a frame from 0 and stops at exactly 225 after 9
			// frames. Fading out, it falls by 25 and is clamped at 0.
			if (alphaDecreasing && alphaBg > 0) {
				alphaBg -= 25;
				if (alphaBg < 0) {
					alphaBg = 0;
				}
			} else if (!alphaDecreasing && alphaBg < 225) {
				alphaBg += 25;
			}
			canvas.drawRect(0, 0, width, height, paint);
			paint.setTextSize(height / 14);
			paint.setStrokeWidth(7f);
			paint.setColor(COLOR_DIALOG_BG);
			paint.setAlpha(alphaDialog);
			paint.setTypeface(tfNormal);
			// The panel starts only once the backdrop reaches 100, on the fourth frame. It rises
			// by 25 while under 230, ending at 250. Fading out, it stops at a floor of 5, which
			// the end check below relies on.
			if (alphaDecreasing && alphaDialog > 0) {
				alphaDialog -= 25;
				if (alphaDialog < 5) {
					alphaDialog = 5;
				}
			} else if (alphaBg >= 100 && alphaDialog < 230) {
				alphaDialog += 25;
			}
			//draw the dialog
			paint.setStyle(Paint.Style.STROKE);
			// The panel spans the widest line, both buttons and two DIALOG_SPACE_W margins on each
			// side; vertically it covers the button height plus DIALOG_SPACE_H. For example, width
			// 1920, maxWidth 600 and 270-pixel buttons give left 350 and right 1570, 20 pixels
			// beyond each button.
			roundedDialog.left = width / 2 - maxWidth / 2 - DIALOG_SPACE_W * 2 - bmpSkipYes.getWidth();
			roundedDialog.top = height / 2 - bmpSkipYes.getHeight() / 2 - DIALOG_SPACE_H;
			roundedDialog.right = width / 2 + maxWidth / 2 + DIALOG_SPACE_W * 2 + bmpSkipNo.getWidth();
			roundedDialog.bottom = height / 2 + bmpSkipNo.getHeight() / 2 + DIALOG_SPACE_H;
			canvas.drawRoundRect(roundedDialog, 15f, 15f, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLOR_DIALOG_CORNERS);
			canvas.drawRoundRect(roundedDialog, 15f, 15f, paint);
			//draw text shadow
			paint.setStyle(Paint.Style.FILL);
			// Shadow copies are drawn 2 pixels right and down first, so the white text drawn next
			// covers most of them.
			paint.setColor(COLOR_INFO_SHADOW);
			// setColor also replaces the alpha, so the fade alpha must be set again after each
			// colour change.
			paint.setAlpha(alphaDialog);
			canvas.drawText(textSkipQuestion1, width / 2 - rectQuestion1Text.width() / 2 + 2f, height / 2 - rectQuestion2Text.height() / 2 - TEXT_SPACE
					+ 2f, paint);
			canvas.drawText(textSkipQuestion2, width / 2 - rectQuestion2Text.width() / 2 + 2f, height / 2 + rectQuestion2Text.height() / 2 + 2f, paint);
			canvas.drawText(textSkipQuestion3, width / 2 - rectQuestion3Text.width() / 2 + 2f, height / 2 + rectQuestion2Text.height() / 2 + TEXT_SPACE
					+ rectQuestion3Text.height() + 2f, paint);
			//draw text
			paint.setColor(COLOR_INFO);
			paint.setAlpha(alphaDialog);
			// The middle line's baseline sits half its height below centre. The first line's
			// baseline is TEXT_SPACE above the middle line's top, and the third's is TEXT_SPACE
			// plus its own height below the middle baseline.
			canvas.drawText(textSkipQuestion1, width / 2 - rectQuestion1Text.width() / 2, height / 2 - rectQuestion2Text.height() / 2 - TEXT_SPACE, paint);
			canvas.drawText(textSkipQuestion2, width / 2 - rectQuestion2Text.width() / 2, height / 2 + rectQuestion2Text.height() / 2, paint);
			canvas.drawText(textSkipQuestion3, width / 2 - rectQuestion3Text.width() / 2, height / 2 + rectQuestion2Text.height() / 2 + TEXT_SPACE
					+ rectQuestion3Text.height(), paint);
			// Buttons follow the fade while alphaDialog is under 125. From then on a touched
			// button is drawn at 255 and an untouched one at 100.
			paint.setAlpha(alphaDialog < 125 ? alphaDialog : isTouchedYes ? BTN_SELECTED : BTN_UNSELECTED);
			//draw the yes button
			canvas.drawBitmap(bmpSkipYes, width / 2 - maxWidth / 2 - TEXT_SPACE - bmpSkipYes.getWidth(), height / 2 - bmpSkipYes.getHeight() / 2, paint);
			//draw the no button
			paint.setAlpha(alphaDialog < 125 ? alphaDialog : isTouchedNo ? BTN_SELECTED : BTN_UNSELECTED);
			canvas.drawBitmap(bmpSkipNo, width / 2 + maxWidth / 2 + TEXT_SPACE, height / 2 - bmpSkipNo.getHeight() / 2, paint);
			paint.setStrokeWidth(10f);
			paint.setColor(COLOR_DIALOG_BG);
			paint.setStyle(Paint.Style.FILL);
			// The fade-out floor of 5 makes this true once the backdrop reaches 0, which ends both
			// rendering and hit tests.
			if (alphaBg == 0 && alphaDialog <= 5) {
				isRunning = false;
			}
		}
	}

	public void changeRunning() {
		// Defaults to 10 when no count is stored. The count is re-read on every opening, so the
		// third line shows the current value.
		skipLevelCounter = settings.getLong("skipLevelLong", 10);
		textSkipQuestion1 = getText("skip_question1");
		textSkipQuestion2 = getText("skip_question2");
		textSkipQuestion3 = "(" + skipLevelCounter + " " + getText("skip_question3") + ")";
		paint.setTextSize(height / 14);
		paint.setStrokeWidth(7f);
		paint.setTypeface(tfNormal);
		paint.setStyle(Paint.Style.STROKE);
		paint.getTextBounds(textSkipQuestion1, 0, textSkipQuestion1.length(), rectQuestion1Text);
		paint.getTextBounds(textSkipQuestion2, 0, textSkipQuestion2.length(), rectQuestion2Text);
		paint.getTextBounds(textSkipQuestion3, 0, textSkipQuestion3.length(), rectQuestion3Text);
		// Picks the largest of the three widths; on a tie the later line is chosen, which gives
		// the same value.
		if (rectQuestion1Text.width() > rectQuestion2Text.width()) {
			if (rectQuestion1Text.width() > rectQuestion3Text.width()) {
				maxWidth = rectQuestion1Text.width();
			} else {
				maxWidth = rectQuestion3Text.width();
			}
		} else {
			if (rectQuestion2Text.width() > rectQuestion3Text.width()) {
				maxWidth = rectQuestion2Text.width();
			} else {
				maxWidth = rectQuestion3Text.width();
			}
		}
		// Both alphas restart from 0, so each opening fades in from nothing even if the previous
		// fade out was cut short.
		alphaBg = 0;
		alphaDialog = 0;
		isRunning = true;
		alphaDecreasing = false;
	}

	public void hideDialog() {
		alphaDecreasing = true;
	}

	public boolean isCollidingYes(float touchX, float touchY) {
		if (!alphaDecreasing) {
			// Uses the same box as the yes bitmap in render, with strict bounds, so a touch
			// exactly on an edge misses. With the numbers above, x must lie strictly between 370
			// and 640.
			return isRunning && (touchX > width / 2 - maxWidth / 2 - TEXT_SPACE - bmpSkipYes.getWidth())
					&& (touchX < (width / 2 - maxWidth / 2 - TEXT_SPACE - bmpSkipYes.getWidth()) + bmpSkipYes.getWidth())
					&& (touchY > height / 2 - bmpSkipYes.getHeight() / 2) && (touchY < height / 2 + bmpSkipYes.getHeight() / 2);
		}
		return false;
	}

	public boolean isCollidingNo(float touchX, float touchY) {
		if (!alphaDecreasing) {
			// Mirrors the yes test on the right, starting TEXT_SPACE past the widest line.
			return isRunning && (touchX > (width / 2 + maxWidth / 2 + TEXT_SPACE))
					&& (touchX < (width / 2 + maxWidth / 2 + TEXT_SPACE + bmpSkipNo.getWidth())) && (touchY > height / 2 - bmpSkipNo.getHeight() / 2)
					&& (touchY < height / 2 + bmpSkipNo.getHeight() / 2);
		}
		return false;
	}

}

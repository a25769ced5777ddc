/*
 * Draws a splash screen one animation step per render call, so all its timing is counted in
 * frames. After 31 blank frames, a white backdrop with the developer text and logo fades in by 15
 * alpha a frame while a black layer fades out. It holds at full alpha for about 120 frames,
 * starting the intro sound once, then fades back out, sets canFinish and calls changeState. The
 * constructor must load preferences, strings and the typeface before getBitmaps, which measures
 * the developer text with that typeface.
 */
package com.elvotor.runforyourline.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.model.Sprite;

public class IntroScreen extends Sprite {

	private static final int CENTER_SPACE = 15;
	private static final int TEXT_SPACE_H = 15;

	private static final int COLOR_BG_FINISH = 0xff000000;
	private static final int COLOR_TEXT = 0xff000000;
	private static final int COLOR_BACK = 0xffffffff;

	public static final float DEFAULT_VOLUME_MUSIC = 0.4f;

	private final Context context;

	private boolean canFinish;

	private Paint paint;
	private Bitmap bmpLogo, bmpLogoShadow;

	/**
	 * alphaBg is the alpha of the white layer and the text; alphaBgPaint is the black cover. Both
	 * start at 0 and 255 and move by 15 in opposite directions, so they always sum to 255 during
	 * fades.
	 */
	private int alphaBg;
	private int alphaBgPaint;

	private final String textDeveloper1, textDeveloper2;
	public Rect rectDeveloper1, rectDeveloper2;

	/**
	 * ghostShift is the bob range and shiftCounter the logo's current position within it.
	 * shiftMultiplier is the signed step per frame, and alphaShift converts the position into
	 * shadow alpha.
	 */
	private float ghostShift;
	private float shiftCounter;
	private float shiftMultiplier;
	private int alphaShift;
	private int shadowAlpha;

	private int counterStart;
	private int counterFadeOut;
	private boolean fadingOut;

	public boolean isSoundPlaying;

	private final Typeface tfNormal;

	private boolean gameMusicState;
	private MediaPlayer playerGameMusic;

	public IntroScreen(Context context) {
		super(context);
		this.context = context;
		getValues();
		textDeveloper1 = context.getResources().getString(R.string.developer_name_1);
		textDeveloper2 = context.getResources().getString(R.string.developer_name_2);
		tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_logo_2));
		rectDeveloper1 = new Rect();
		rectDeveloper2 = new Rect();
		getBitmaps();
		setDefaultValues();
	}

	private void getBitmaps() {
		// getScaleFactorLogo returns an int, so Java picks the (int, int) overload and the logo
		// becomes a dim-by-dim square; with height 1080 that is 540 by 540.
		bmpLogo = returnScaledBitmap(R.drawable.logo, getScaleFactorLogo());
		// With height 1080 the shadow is 540 wide and height / 15 = 72 tall.
		bmpLogoShadow = returnScaledBitmapWH(R.drawable.logo_shadow, getScaleFactorLogo());
		ghostShift = height / 17f;
		shiftCounter = height / 17f;
		shiftMultiplier = 1.5f;
		// With height 1080, ghostShift is about 63.5 and alphaShift rounds 255 / 63.5 to 4, so
		// shadowAlpha spans roughly 0 to 254 over one bob.
		alphaShift = Math.round(255 / shiftCounter);
		shadowAlpha = 0;
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		paint.setDither(false);
		paint.setTypeface(tfNormal);
		paint.setTextSize(height / 8f);
		paint.setStyle(Paint.Style.FILL);
		// Bounds are measured once, with the same typeface and size that render uses; render
		// centres the first line over the second using them.
		paint.getTextBounds(textDeveloper2, 0, textDeveloper2.length(), rectDeveloper2);
		paint.getTextBounds(textDeveloper1, 0, textDeveloper1.length(), rectDeveloper1);
	}

	private void getValues() {
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The key is absent on first launch, so the default true wipes the whole settings file
		// once and then records false so the wipe does not repeat. The wipe happens before the
		// music flag is read, so after a wipe music is on by default.
		if (settings.getBoolean("resetPrefsBool", true)) {
			SharedPreferences.Editor editorReset = settings.edit();
			editorReset.clear();
			editorReset.commit();
			editorReset = settings.edit();
			editorReset.putBoolean("resetPrefsBool", false);
			editorReset.commit();
		}
		gameMusicState = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("gameMusicBool", true);
	}

	/**
	 * Resets the fade alphas, the hold counter and the finish flag. counterStart, fadingOut and
	 * isSoundPlaying keep their current values.
	 */
	public void setDefaultValues() {
		alphaBg = 0;
		alphaBgPaint = 0xff;
		counterFadeOut = 0;
		canFinish = false;
	}

	public void render(Canvas canvas) {
		// The black layer is painted on every call, even when not running, at alphaBgPaint, which
		// falls as the white layer rises.
		paint.setColor(COLOR_BG_FINISH);
		paint.setAlpha(alphaBgPaint);
		canvas.drawPaint(paint);
		if (isRunning) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(tfNormal);
			paint.setTextSize(height / 8f);
			paint.setColor(COLOR_BACK);
			paint.setAlpha(alphaBg);
			canvas.drawPaint(paint);
			if (!bmpLogo.isRecycled()) {
				// counterStart counts 31 blank frames before anything animates.
				if (counterStart > 30) {
					if (fadingOut) {
						if (alphaBg > 0) {
							// Seventeen steps of 15 take alphaBg from 255 to 0. Only on the next
							// frame are canFinish set and changeState called.
							alphaBg -= 15;
							alphaBgPaint += 15;
						} else if (alphaBg <= 0) {
							alphaBg = 0;
							canFinish = true;
							changeState();
						}
					} else if (!fadingOut) {
						if (alphaBg < 255) {
							alphaBg += 15;
							alphaBgPaint -= 15;
						} else if (alphaBg >= 0xff) {
							alphaBg = 0xff;
							// Holds full alpha until counterFadeOut reaches 120, then switches to
							// fading out on the following frame.
							if (counterFadeOut < 120) {
								counterFadeOut++;
							} else {
								fadingOut = true;
							}
							// isSoundPlaying makes the intro sound start only on the first
							// full-alpha frame.
							if (!isSoundPlaying) {
								isSoundPlaying = true;
								playMusic(R.raw.intro);
							}
						}
					}
					// shiftCounter starts at ghostShift, so the first frame flips the step to
					// -1.5. The sign flips again at 0 or below, keeping the counter within one
					// step of the range 0 to ghostShift.
					if (shiftCounter >= ghostShift || shiftCounter <= 0) {
						shiftMultiplier *= -1;
					}
					shiftCounter += shiftMultiplier;
					shadowAlpha = (int) (shiftCounter * alphaShift);
					// Clamps because the counter can overshoot 0 or ghostShift by up to one step.
					if (shadowAlpha < 0) {
						shadowAlpha = 0;
					} else if (shadowAlpha > 255) {
						shadowAlpha = 255;
					}
					paint.setColor(COLOR_TEXT);
					paint.setAlpha(alphaBg);
					// Centres the first line over the second, which starts CENTER_SPACE right of
					// the middle, while the logo sits CENTER_SPACE left of it. For example, width
					// 1920 with line widths 200 and 300 puts the first line at x 1025 and the
					// second at 975.
					canvas.drawText(textDeveloper1, width / 2 + CENTER_SPACE + rectDeveloper2.width() / 2 - rectDeveloper1.width() / 2, height / 2 - TEXT_SPACE_H, paint);
					canvas.drawText(textDeveloper2, width / 2 + CENTER_SPACE, height / 2 + rectDeveloper2.height() + CENTER_SPACE, paint);
					//draw the logo itself
					canvas.drawBitmap(bmpLogo, width / 2 - bmpLogo.getWidth() - CENTER_SPACE, (int) (height / 2 - bmpLogo.getHeight() / 2 + shiftCounter
							- ghostShift), paint);
					// The shadow is strongest when shiftCounter is near ghostShift. There the
					// logo's offset, shiftCounter - ghostShift, is near 0 and the logo sits
					// lowest, closest to the shadow.
					paint.setAlpha(shadowAlpha);
					//draw the shadow
					canvas.drawBitmap(bmpLogoShadow, width / 2 - bmpLogoShadow.getWidth() - CENTER_SPACE, height / 2 + bmpLogo.getHeight() / 2
							+ CENTER_SPACE, paint);
					paint.setColor(COLOR_TEXT);
					paint.setAlpha(alphaBgPaint);
				} else {
					counterStart++;
				}
			}
		}
	}

	private void playMusic(int idRaw) {
		// Plays only when the gameMusicBool preference read in getValues is true. Any earlier
		// player is reset and released before a new one is created, so at most one player is held.
		if (gameMusicState) {
			if (playerGameMusic != null) {
				playerGameMusic.reset();
				playerGameMusic.release();
			}
			playerGameMusic = MediaPlayer.create(context, idRaw);
			playerGameMusic.setLooping(false);
			playerGameMusic.setVolume(DEFAULT_VOLUME_MUSIC, DEFAULT_VOLUME_MUSIC);
			playerGameMusic.seekTo(0);
			playerGameMusic.start();
		}
	}

	/**
	 * After this, render's isRecycled check skips all logo and text drawing, leaving only the two
	 * background layers.
	 */
	public void recycleBitmap() {
		bmpLogo.recycle();
		if (playerGameMusic != null) {
			playerGameMusic.release();
		}
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	public boolean isFinished() {
		return canFinish;
	}

	public int getScaleFactorLogo() {
		// Integer division happens first: height 1085 gives 108 * 5 = 540.
		return height / 10 * 5;
	}

	@Override
	public Bitmap returnScaledBitmap(int bitmap, float scale) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), bitmap, options);
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), Math.round(options.outWidth * scale),
				Math.round(options.outHeight * scale), false);
	}

	@Override
	public Bitmap returnScaledBitmap(int bitmap, int dim) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), bitmap, options);
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), dim, dim, false);
	}

	/**
	 * Width comes from the argument, and height is fixed at height / 15 whatever the source size.
	 */
	public Bitmap returnScaledBitmapWH(int bitmap, int scale) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), bitmap, options);
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), scale, height / 15, false);
	}

}

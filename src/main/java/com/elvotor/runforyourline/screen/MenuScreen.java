/*
 * Draws a game's three menu screens (a main menu, a picker of five worlds and a grid of fifty
 * levels) and answers touch tests against them. Each call to render draws one frame for whichever
 * of isMenu, isSelectWorld or isSelectLevel is set. Most content is drawn on a canvas rotated
 * ROTATE_ANGLE degrees about the screen centre, and the matching collision methods rotate the
 * touch point back before testing it. A fade counter rises after changeRunning and falls after
 * hideDialog, and it clears isRunning when it reaches zero. The "settings" preferences supply
 * unlock, star and language data, and level and language choices are written back to them.
 */
package com.elvotor.runforyourline.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.main.MainActivity;
import com.elvotor.runforyourline.model.Data;
import com.elvotor.runforyourline.model.Sprite;
import com.elvotor.runforyourline.model.World;

import java.util.ArrayList;

// menu sprite class

public class MenuScreen extends Sprite {

	/**
	 * Preferences file opened in getPrefs. It is read again by changeRunning, getLevelData and
	 * checkUnlockedWorlds, and written by isCollidingLevelUp and changeLang.
	 */
	private SharedPreferences settings;
	
	/**
	 * When true, render calls setMenuBgRect at the end of its next drawn frame and then clears the
	 * flag. That frame has just measured the menu texts, so the row highlight rects get real text
	 * widths. The constructor's first layout runs while those text rects are still empty.
	 */
	public boolean reloadRect = true;

	// bitmaps
	private Bitmap bmpGames;
	private Bitmap bmpAds;
	private Bitmap bmpExit;
	private Bitmap bmpLeaderboard;
	private Bitmap bmpAchievement;

	/**
	 * One flag bitmap per language, indexed by langPos. The array length comes from langId, which
	 * getPrefs must load before initBitmaps runs.
	 */
	private Bitmap bmpLangs[];
	private Bitmap bmpMusicOn;
	private Bitmap bmpMusicOff;
	private Bitmap bmpSoundOn;
	private Bitmap bmpSoundOff;
	/**
	 * bmpLock marks locked cells in the level grid, and bmpLockBig is drawn over locked world
	 * circles.
	 */
	private Bitmap bmpLock;
	private Bitmap bmpLockBig;

	private Bitmap bmpRate;
	private Bitmap bmpFb;
	private Bitmap bmpTwitter;
	private Bitmap bmpWeb;

	private Bitmap bmpSelect;
	private Bitmap bmpPlay;
	/**
	 * bmpStar is used in the level grid and bmpStarBig on the world circles, where setWorldStars
	 * positions it.
	 */
	private Bitmap bmpStar;
	private Bitmap bmpStarBig;

	// whole bg rects
	private Rect rectBgLeft;
	/**
	 * Built in initShapes. The left and right strips run from -width/2 to past the right screen
	 * edge, so they still cross the whole screen once the canvas is rotated.
	 */
	private Rect rectBgRight;
	private Rect rectBgStrip;

	// item rect
	private RectF[] rectArray;
	/**
	 * Text bounds of the six main menu labels, refreshed every menu frame by getTextBounds.
	 * setMenuBgRect uses their widths to size the highlight and touch rects.
	 */
	private Rect rectPlayText;
	private Rect rectExitText;
	private Rect rectGamesText;
	private Rect rectSelectText;
	private Rect rectRateText;
	private Rect rectFbText;

	// levels
	private Rect[] rectLevelsArray;
	/**
	 * Title bounds for the level screen, filled by drawTitle.
	 */
	private Rect rectLevelsText;

	// worlds
	private ArrayList<World> worldArray;
	/**
	 * Title bounds for the world screen, filled by drawTitle.
	 */
	private Rect rectWorldsText;
	/**
	 * Box shared by both lock dialogs. It is recomputed from the measured warning text on every
	 * frame a dialog shows.
	 */
	private RectF lockedRect;

	// bg
	private Paint paint;
	/**
	 * Scratch path that drawConnectLine reuses for each segment between neighbouring worlds.
	 */
	private Path pathLine;
	/**
	 * The three zigzag background bands, rebuilt by drawBg every frame.
	 */
	private Path bgPath1;
	private Path bgPath2;
	private Path bgPath3;

	// settings bar
	private Rect rectBmpLang;
	/**
	 * Settings bar targets, laid out in unrotated screen coordinates by setMenuBgRect. They are
	 * drawn after canvas.restore, so the hit tests for them use raw touch coordinates.
	 */
	private Rect rectBmpMusic;
	private Rect rectBmpSound;
	private Rect rectBmpWeb;
	private Rect rectBmpTwitter;
	private Rect rectBmpAds;

	// leaderboard
	private Rect rectBmpGames;
	/**
	 * The leaderboard and achievement icons sit on the games row, further left than the other row
	 * icons.
	 */
	private Rect rectBmpLeaderboard;
	private Rect rectBmpAchievement;
	private Rect rectBmpExit;
	/**
	 * Title bounds for the main menu, filled by drawTitle.
	 */
	private Rect rectAppNameText;

	// menu axis
	private Rect rectBgPlayText;
	/**
	 * Highlight backgrounds of the six menu rows. They are in rotated canvas coordinates and
	 * double as the touch targets for the rotated hit tests.
	 */
	private Rect rectBgSelectText;
	private Rect rectBgRateText;
	private Rect rectBgFbText;
	private Rect rectBgGamesText;
	private Rect rectBgExitText;
	
	// menu rects
	private Rect rectBmpPlay;
	/**
	 * Square icons drawn to the left of each menu row. customizeRect can resize them in place
	 * while a row is pressed.
	 */
	private Rect rectBmpSelect;
	private Rect rectBmpRate;
	private Rect rectBmpFb;

	// back buttons menu
	private Rect rectBackMenuText;
	/**
	 * Measured bounds of the lock warning text, used to size lockedRect.
	 */
	private Rect rectWorldLocked;
	/**
	 * Bounds of the back labels, measured in render. isCollidingBackWorlds and
	 * isCollidingBackLevel build their hit boxes from these.
	 */
	private Rect rectBackWorldText;

	// typefaces strings textsize
	private Typeface tfNormal;
	/**
	 * tfNormal is used for titles and back labels, tfNumbers for numbers and warnings.
	 */
	private Typeface tfNumbers;
	
	private String appName;
	/**
	 * Localised labels filled by initTexts and refilled by changeLang after the strings are
	 * reloaded.
	 */
	private String continueGame;
	private String selectTrack;
	private String rate;
	private String rateFirstTime;
	private String fb;
	private String fbFirstTime;
	private String gamesConn;
	private String gamesDisconn;
	private String exit;
	private String worlds;
	private String levels;
	private String backMenu;
	private String backWorlds;
	private String worldLocked;
	/**
	 * Warning shown by displayLockedLevelDialog.
	 */
	private String levelLocked;
	
	// menu shift when touched
	public float touchedShift;
	/**
	 * Pulse state for customizeRect. touchedShift walks by shiftMultiplier each call and the sign
	 * flips at ±3.
	 */
	public float shiftMultiplier;

	// colors
	private static final int COLOR_BG_LEFT = 1140850688;
	/**
	 * Packed ARGB ints passed to Paint.setColor. A later setAlpha replaces their alpha part.
	 */
	private static final int COLOR_BG_RIGHT = -1442840576;
	private static final int COLOR_BG = -16777216;
	private static final int COLOR_WARNING = -65536;
	private static final int COLOR_TXT = -1;
	private static final int COLOR_TXT_BG = -2013265920;
	private static final int COLOR_INFO_SHADOW = -1427106543;
	private static final int COLOR_WARNING_SHADOW = 1140850688;

	/**
	 * Pixel offsets for shadows. Each label is drawn first in the shadow colour, shifted right and
	 * down by one of these, then again in front at the base position.
	 */
	private static final float WARNING_SHADOW_SHIFT = 1;
	private static final float TEXT_SHADOW_SHIFT = 2;
	private static final float TEXT_SHADOW_SHIFT_LARGE = 4;

	// bg paths
	public boolean isConnected;
	/**
	 * Set from outside. It chooses between the gamesConn and gamesDisconn labels and shows or
	 * hides the leaderboard and achievement icons and their hit tests.
	 */
	private String[] langId;
	/**
	 * langId holds the language ids from resources. langPos indexes both langId and bmpLangs and
	 * is saved as "localePosInt".
	 */
	private int langPos;
	private float lineWidth;
	/**
	 * Zigzag sizes set in initVariables: width/8 per segment, height/4 amplitude, height/14
	 * spacing. For a 1280x720 screen that gives 160, 180 and about 51.4.
	 */
	private float lineHeight;
	private float lineStroke;

	// colors paths
	private static final int COLOR_BG_1 = -33497;
	/**
	 * Fill colours of the three background bands and the base fill, applied in drawBg.
	 */
	private static final int COLOR_BG_2 = -1683690;
	private static final int COLOR_BG_3 = -3070454;
	private static final int COLOR_BG_4 = -4325376;

	// menu rows/blocks size
	private static final int MENU_LEVEL_STAR_SPACE = 5;
	/**
	 * Pixel gaps and corner radii used across the layout.
	 */
	private static final int MENU_WORLD_BLOCK_SPACE_W = 5;
	private static final int MENU_WORLD_BLOCK_SPACE_H = 5;
	private static final int ROUNDED_RECT_SPACE_W = 15;
	private static final int ROUNDED_RECT_SPACE_H = 15;
	private static final int BMP_SPACE_CORNER = 10;
	private static final float STROKE_WIDTH_LARGE = 15.0f;
	/**
	 * Stroke widths: the large one for world circles, the normal one for level cells and dialog
	 * boxes.
	 */
	private static final float STROKE_WIDTH = 7.0f;
	/**
	 * Degrees-to-radians factor (pi/180). canvas.rotate takes ROTATE_ANGLE in degrees, and the
	 * collision methods multiply it by this factor for Math.sin and Math.cos.
	 */
	private static final float RADIAN_VALUE = 0.017453292f;
	private static final int ROTATE_ANGLE = 8;
	private int blockRectW;
	/**
	 * blockRectW is width/12 and blockRectH is one fifth of the strip height; both are set in
	 * initShapes. menuRowH is one seventh of rectBgRight's height, so six rows plus half-row
	 * margins above and below fill it.
	 */
	private int blockRectH;
	private int menuRowH;
	public boolean isMenu;
	/**
	 * Screen flags. changeScreen always leaves exactly one of them true.
	 */
	public boolean isSelectWorld;
	public boolean isSelectLevel;

	/**
	 * Index 0 to 4 of the world chosen in isCollidingWorldsUp. Level numbers and preference keys
	 * add selectedWorld*50 to the cell index.
	 */
	private int selectedWorld;
	/**
	 * Counts the first 20 render calls, during which nothing is drawn. Only render changes it, so
	 * this delay happens once per instance.
	 */
	private int startCounter;
	private boolean[] levelsUnlocked;
	/**
	 * Read from "unlockedBool". When true, checkUnlockedWorlds opens every world and the ads
	 * button and its hit test are skipped.
	 */
	public boolean isUnlocked;

	// menu dialog texts
	private int alphaLockedDialog;
	/**
	 * Highest playable global level index, from "levelLastPosInt". A cell is locked when its
	 * global index is greater than this.
	 */
	private int levelLast;
	private int dialogCounter;
	/**
	 * Pick the first-time variants of the rate and fb labels. changeRunning reloads them from
	 * preferences, defaulting to true.
	 */
	private boolean fbBool;
	private boolean rateBool;
	private boolean isFadingDialogOut;
	/**
	 * Whether the world or level lock dialog is showing. The dialog methods clear these once their
	 * fade-out ends, and changeScreen clears both.
	 */
	private boolean displayLockedWorld;
	private boolean displayLockedLevel;
	/**
	 * Pressed state per level cell. isCollidingLevels sets it for the cell under the touch, and
	 * isCollidingLevelUp reads and then clears all of them.
	 */
	private boolean[] levelsTouched;

	// level star
	private int[] levelStar;

	// fading
	private int alpha;
	/**
	 * Both step by 0x19 per frame. Drawing reads alphaMenuText; alpha is stepped alongside it and
	 * checked for zero to end the run.
	 */
	private int alphaMenuText;
	/**
	 * Set by hideDialog to start the fade-out and cleared by changeRunning.
	 */
	public boolean alphaDecreasing;

	/**
	 * Fixed alphas for level cells: touched cells use the lower values for both border and fill.
	 */
	private static final int WORLD_TOUCHED_ON = 0x64;
	private static final int WORLD_TOUCHED_ON_2 = 0x32;
	private static final int WORLD_TOUCHED_OFF = 0xFF;
	/**
	 * Bright and dim alphas for earned and missing stars.
	 */
	private static final int STAR_ALPHA_YES = 0xFF;
	private static final int STAR_ALPHA_NO = 0x32;
	/**
	 * Settings buttons drop to SETT_BTN_ALPHA_ON while pressed.
	 */
	private static final int SETT_BTN_ALPHA_ON = 0x64;
	private static final int SETT_BTN_ALPHA_OFF = 0xFF;

	// on screen selection menu
	public boolean isTouchedPlay;
	/**
	 * Press flags set from outside. render draws the row highlight and pulses the icon while a
	 * flag is set.
	 */
	public boolean isTouchedExit;
	public boolean isTouchedSelect;
	public boolean isTouchedRate;
	public boolean isTouchedFb;
	public boolean isTouchedGames;

	// levels menu
	public boolean isTouchedBackWorld;
	/**
	 * Pressed flags for the back labels; they dim the label in render.
	 */
	public boolean isTouchedBackLevel;

	// leaderboard 
	public boolean isTouchedLeaderBoard;
	/**
	 * Pulse the leaderboard or achievement icon while pressed.
	 */
	public boolean isTouchedAchievement;

	// menu setting bar
	public boolean isTouchedLang;
	/**
	 * Pressed flags for the settings bar buttons. Each dims and pulses its bitmap in render.
	 */
	public boolean isTouchedMusic;
	public boolean isTouchedSound;
	public boolean isTouchedWeb;
	public boolean isTouchedAds;
	public boolean isTouchedTwitter;


	
	/**
	 * Source rects for drawBitmap. settUniRect spans bmpPlay and is the source for every menu
	 * icon; the other two are squares sized by the settings and ads scale factors.
	 */
	private Rect settUniBtnRect;
	private Rect settUniAdsRect;
	private Rect settUniRect;

	/**
	 * Kept for resources, assets and preferences lookups in the init methods and getPrefs.
	 */
	private final Context context;

	// constructors
	public MenuScreen(final Context context) {
		super(context);
		this.context = context;
		getPrefs();
		setDefaultValues();
	}

	// get shared preferences data
	private void getPrefs() {
		// Defaults when a key is missing: sound and music on, not unlocked, first language.
		settings = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		soundState = settings.getBoolean("soundEffectBool", true);
		musicState = settings.getBoolean("gameMusicBool", true);
		isUnlocked = settings.getBoolean("unlockedBool", false);
		langId = this.context.getResources().getStringArray(R.array.lang_id);
		langPos = settings.getInt("localePosInt", 0);
	}

	// set default values
	private void setDefaultValues() {
		// The order matters. initShapes reads bmpPlay and bmpStarBig from initBitmaps.
		// setMenuBgRect needs the rects from initShapes and the settings bitmaps. initTexts has to
		// fill the labels before render measures them.
		paint = new Paint();
		tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_feisar));
		tfNumbers = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_square));
		initTexts();
		initBitmaps();
		initVariables();
		initShapes();
		setMenuBgRect();
	}

	// draw everything on the canvas
	public void render(Canvas canvas) {

		if (isRunning) {
			// set filtering
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			// initial timer
			if (startCounter < 20) {
				startCounter++;
			} else {

				paint.setColor(COLOR_BG);
				paint.setAlpha(alpha);
				paint.setStyle(Paint.Style.FILL);

				// Fades move 25 per frame. Fading in from 0 gives 25, 50 and so on up to 225 after
				// nine frames, where the alpha < 0xE1 test stops. Fading out from 225 reaches 0 in
				// nine frames, with both values clamped at 0. That frame then sets isRunning to
				// false.
				if (alphaDecreasing && alpha > 0) {
					alpha = alpha - 0x19;
					alphaMenuText = alphaMenuText - 0x19;

					// set min alpha
					if (alpha < 0) {
						alpha = 0;
					}

					// set min alpha
					if (alphaMenuText < 0) {
						alphaMenuText = 0;
					}
				} else if (alpha < 0xE1) {
					alpha = alpha + 0x19;
					alphaMenuText = alphaMenuText + 0x19;
				}

				// draw background
				drawBg(canvas);

				// rotate screen
				canvas.save();
				canvas.rotate(ROTATE_ANGLE, width / 2, height / 2);

				// display main menu
				if (isMenu) {

					// Both strips share one colour. The setAlpha after them only affects later
					// drawing.
					paint.setColor(COLOR_BG_LEFT);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(rectBgLeft, paint);
					canvas.drawRect(rectBgRight, paint);

					// alpha hiding mechanism when transition occurs
					paint.setAlpha(alphaMenuText);

					// draw title
					drawTitle(canvas, appName, rectAppNameText);

					// game menu text
					paint.setTextSize(width / 40);
					// Labels are measured every frame at width/40. setMenuBgRect reads these
					// widths on the next relayout.
					paint.getTextBounds(continueGame, 0, continueGame.length(), rectPlayText);
					paint.getTextBounds(selectTrack, 0, selectTrack.length(),
							rectSelectText);
					paint.getTextBounds(exit, 0, exit.length(), rectExitText);
					
					if (rateBool) {
						paint.getTextBounds(rateFirstTime, 0, rateFirstTime.length(), rectRateText);
					} else {
						paint.getTextBounds(rate, 0, rate.length(), rectRateText);
					}
					if (fbBool) {
						paint.getTextBounds(fbFirstTime, 0, fbFirstTime.length(), rectFbText);
					} else {
						paint.getTextBounds(fb, 0, fb.length(), rectFbText);
					}
					if (!isConnected) {
						paint.getTextBounds(gamesConn, 0, gamesConn.length(), rectGamesText);		 
					} else {
						paint.getTextBounds(gamesDisconn, 0, gamesDisconn.length(), rectGamesText);
					}
							
					// bg gamer menu
					paint.setColor(COLOR_TXT_BG);
					paint.setAlpha(alphaMenuText);
					paint.setStyle(Paint.Style.FILL);
					

					// Each pressed row gets its background drawn, and its icon rect is changed in
					// place by customizeRect. Several pressed buttons in one frame each advance
					// the shared pulse counter.
					if (isTouchedPlay) {
						canvas.drawRect(rectBgPlayText, paint);
						customizeRect(rectBmpPlay);
					}
					if (isTouchedSelect) {
						canvas.drawRect(rectBgSelectText, paint);
						customizeRect(rectBmpSelect);
					}	
					if (isTouchedRate) {
						canvas.drawRect(rectBgRateText, paint);
						customizeRect(rectBmpRate);
					}
					if (isTouchedFb) {
						canvas.drawRect(rectBgFbText, paint);
						customizeRect(rectBmpFb);
					}
					if (isTouchedExit) {
						canvas.drawRect(rectBgExitText, paint);
						customizeRect(rectBmpExit);
					}
					if (isTouchedGames) {
						canvas.drawRect(rectBgGamesText, paint);
						customizeRect(rectBmpGames);
					}
					if (isTouchedLeaderBoard) {
						customizeRect(rectBmpLeaderboard);
					}
					if (isTouchedAchievement) {
						customizeRect(rectBmpAchievement);
					}

					// gamer menu text
					paint.setColor(COLOR_TXT);
					paint.setAlpha(alphaMenuText);

					// The baseline works out to top + k*menuRowH + textHeight/2, which centres the
					// text in row k. For example, with top 200, menuRowH 60 and text height 20,
					// row 1 has its highlight from 230 to 290 and its baseline at 270.
					canvas.drawText(continueGame, rectBgRight.left + menuRowH / 2, rectBgRight.top + menuRowH / 2 + menuRowH * 1 + rectPlayText.height() / 2 - menuRowH / 2, paint);
					canvas.drawText(selectTrack, rectBgRight.left + menuRowH / 2, rectBgRight.top + menuRowH / 2 + menuRowH * 2 + rectSelectText.height() / 2 - menuRowH / 2, paint);
					canvas.drawText(rateBool ? rateFirstTime : rate, rectBgRight.left + menuRowH / 2, rectBgRight.top + menuRowH / 2 + menuRowH * 3 + rectRateText.height() / 2 - menuRowH / 2, paint);
					canvas.drawText(fbBool ? fbFirstTime : fb, rectBgRight.left + menuRowH / 2, rectBgRight.top + menuRowH / 2 + menuRowH * 4 + rectFbText.height() / 2 - menuRowH / 2, paint);
					canvas.drawText(isConnected ? gamesDisconn : gamesConn, rectBgRight.left + menuRowH / 2, rectBgRight.top + menuRowH / 2 + menuRowH * 5 + rectGamesText.height() / 2 - menuRowH / 2, paint);
					canvas.drawText(exit, rectBgRight.left + menuRowH / 2, rectBgRight.top + menuRowH / 2 + menuRowH * 6 + rectExitText.height() / 2 - menuRowH / 2, paint);
					
					// universal scaled selection bitmaps
					canvas.drawBitmap(bmpPlay, settUniRect, rectBmpPlay, paint);
					canvas.drawBitmap(bmpSelect, settUniRect, rectBmpSelect, paint);
					canvas.drawBitmap(bmpRate, settUniRect, rectBmpRate, paint);
					canvas.drawBitmap(bmpFb, settUniRect, rectBmpFb, paint);
					canvas.drawBitmap(bmpGames, settUniRect, rectBmpGames, paint);
					// The two extra icons are drawn only while connected, which matches their
					// collision checks.
					if (isConnected) {
						canvas.drawBitmap(bmpLeaderboard, settUniRect, rectBmpLeaderboard, paint);
						canvas.drawBitmap(bmpAchievement, settUniRect, rectBmpAchievement, paint);
					}
					canvas.drawBitmap(bmpExit, settUniRect, rectBmpExit, paint);					

				} else { // world  selection
					if (isSelectWorld) {

						// The world and level screens both draw one wide strip instead of the two
						// menu strips.
						paint.setColor(COLOR_BG_RIGHT);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(rectBgStrip, paint);
						
						// alpha hiding mechanism when transition occurs
						paint.setAlpha(alphaMenuText);

						// draw title
						drawTitle(canvas, worlds, rectWorldsText);
						
						// draw line connecting balls
						drawConnectLine(canvas);

						// draw positional worlds
						paint.setStyle(Paint.Style.FILL);
						paint.setStrokeWidth(STROKE_WIDTH);
						paint.setColor(COLOR_TXT);
						paint.setAlpha(alphaMenuText);

						paint.setTextSize(width / 37);
						paint.setTypeface(tfNumbers);

						// draw each ball and level up
						for (int i = 0; i < worldArray.size(); i++) {
							World tempWorld = worldArray.get(i);
							if (tempWorld.isUnlocked()) {
								drawUnlockedCircle(canvas, tempWorld);

								// draw 3 stars on ball
								paint.setAlpha(tempWorld.getStars() >= 1 ? STAR_ALPHA_YES : STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStarBig, tempWorld.getStar1X(), tempWorld.getStar1Y(), paint);
								paint.setAlpha(tempWorld.getStars() >= 2 ? STAR_ALPHA_YES : STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStarBig, tempWorld.getStar2X(), tempWorld.getStar2Y(), paint);
								paint.setAlpha(tempWorld.getStars() == 3 ? STAR_ALPHA_YES : STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStarBig, tempWorld.getStar3X(), tempWorld.getStar3Y(), paint);

								// shadow
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(COLOR_INFO_SHADOW);
								paint.setAlpha(STAR_ALPHA_YES);
								// The size is half the big star's height times three, with integer
								// division first: a 41-pixel star gives 20*3 = 60.
								paint.setTextSize(bmpStarBig.getHeight() / 2 * 3);
								paint.setTypeface(tfNumbers);
								paint.getTextBounds("" + (i + 1), 0,
										("" + (i + 1)).length(),
										tempWorld.getTextRect());
								// The number is centred horizontally on the circle and lowered by
								// a fifth of its height. The shadow copy is shifted 4 pixels.
								canvas.drawText("" + (i + 1),
										tempWorld.getPosX()- tempWorld.getTextRect().width()
										/ 2 + TEXT_SHADOW_SHIFT_LARGE,
										tempWorld.getPosY()+ tempWorld.getTextRect().height()
										/ 5 + TEXT_SHADOW_SHIFT_LARGE, paint);

								paint.setColor(COLOR_TXT);
								paint.getTextBounds("" + (i + 1), 0, ("" + (i + 1)).length(), rectLevelsArray[i]);
								canvas.drawText("" + (i + 1), tempWorld.getPosX() - tempWorld.getTextRect().width() / 2, tempWorld.getPosY() + tempWorld.getTextRect().height() / 5, paint);
							} else {
								// Locked worlds draw dim stars and a dim number, then the big lock
								// at full alpha. Its bottom sits a third of its height below the
								// circle centre.
								drawLockedCircle(canvas, tempWorld);

								// draw 3 stars on ball
								paint.setAlpha(STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStarBig, tempWorld.getStar1X(), tempWorld.getStar1Y(), paint);
								paint.setAlpha(STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStarBig, tempWorld.getStar2X(), tempWorld.getStar2Y(), paint);
								paint.setAlpha(STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStarBig, tempWorld.getStar3X(), tempWorld.getStar3Y(), paint);

								// shadow
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(COLOR_INFO_SHADOW);
								paint.setAlpha(STAR_ALPHA_NO);
								paint.setTextSize(bmpStarBig.getHeight() / 2 * 3);
								paint.setTypeface(tfNumbers);
								paint.getTextBounds("" + (i + 1), 0, ("" + (i + 1)).length(), tempWorld.getTextRect());
								canvas.drawText("" + (i + 1), tempWorld.getPosX() - tempWorld.getTextRect().width() / 2 + TEXT_SHADOW_SHIFT_LARGE, tempWorld.getPosY() + tempWorld.getTextRect().height() / 5 + TEXT_SHADOW_SHIFT_LARGE, paint);

								paint.setColor(COLOR_TXT);
								paint.setAlpha(STAR_ALPHA_NO);
								paint.getTextBounds("" + (i + 1), 0, ("" + (i + 1)).length(), rectLevelsArray[i]);
								canvas.drawText("" + (i + 1), tempWorld.getPosX() - tempWorld.getTextRect().width() / 2, tempWorld.getPosY() + tempWorld.getTextRect().height() / 5, paint);

								paint.setAlpha(STAR_ALPHA_YES);
								canvas.drawBitmap(bmpLockBig, tempWorld.getPosX() - bmpLockBig.getWidth() / 2, tempWorld.getPosY() - bmpLockBig.getHeight() + bmpLockBig.getHeight() / 3, paint);

							}
						}
					} else if (isSelectLevel) { // level selection
						// Level grid: 50 cells for the selected world, each with a border, a fill,
						// a number and either stars or a lock.
						paint.setColor(COLOR_BG_RIGHT);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(rectBgStrip, paint);
						
						// alpha hiding mechanism when transition occurs
						paint.setAlpha(alphaMenuText);

						// draw title
						drawTitle(canvas, levels, rectLevelsText);
						
						// draw levels
						paint.setStrokeWidth(STROKE_WIDTH);
						paint.setColor(COLOR_TXT);
						paint.setAlpha(alphaMenuText);
						paint.setTextSize(width / 37);
						paint.setTypeface(tfNumbers);

						for (int i = 0; i < rectArray.length; i++) {

							// draw line
							paint.setStyle(Paint.Style.STROKE);
							// Cell colours come from Data.levels indexed by world. While fading in
							// (alphaMenuText below 225) the cells follow the fade; after that, the
							// pressed state picks the alpha.
							paint.setColor(Data.levels[selectedWorld]);
							paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText
									: levelsTouched[i] ? WORLD_TOUCHED_ON : WORLD_TOUCHED_OFF);
							canvas.drawRoundRect(rectArray[i], BMP_SPACE_CORNER, BMP_SPACE_CORNER, paint);

							// draw background
							paint.setStyle(Paint.Style.FILL);
							paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : levelsTouched[i] ? WORLD_TOUCHED_ON_2 : WORLD_TOUCHED_ON);
							canvas.drawRoundRect(rectArray[i], BMP_SPACE_CORNER, BMP_SPACE_CORNER, paint);

							// shadow
							paint.setStyle(Paint.Style.FILL);
							paint.setColor(COLOR_INFO_SHADOW);
							paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText	: STAR_ALPHA_YES);

							// Cells show global level numbers: in world 2 (selectedWorld 2), cell
							// 0 shows 101 and cell 49 shows 150.
							paint.getTextBounds("" + (selectedWorld * 50 + i + 1), 0,
									("" + (selectedWorld * 50 + i + 1)).length(),
									rectLevelsArray[i]);
							canvas.drawText("" + (selectedWorld * 50 + i + 1),
									rectArray[i].left + rectArray[i].width() / 2 - rectLevelsArray[i].width() / 2 + TEXT_SHADOW_SHIFT,
									rectArray[i].top + rectArray[i].height() / 2 + rectLevelsArray[i].height() / 2 + TEXT_SHADOW_SHIFT, paint);

							paint.setColor(COLOR_TXT);
							paint.setAlpha(alphaMenuText);

							paint.getTextBounds("" + (selectedWorld * 50 + i + 1), 0,
									(""+ (selectedWorld * 50 + i + 1)).length(),
									rectLevelsArray[i]);
							canvas.drawText("" + (selectedWorld * 50 + i + 1),
									rectArray[i].left + rectArray[i].width() / 2 - rectLevelsArray[i].width() / 2,
									rectArray[i].top + rectArray[i].height() / 2 + rectLevelsArray[i].height() / 2, paint);
							

							// With levelLast at 57, in world 1 cell 7 (global 57) shows stars and
							// cell 8 (global 58) shows a lock.
							if ((selectedWorld * 50 + i) > levelLast) {
								canvas.drawBitmap(bmpLock, rectArray[i].right - bmpLock.getWidth(), rectArray[i].top, paint);
							} else {
								// The three stars sit along the cell bottom: left of centre,
								// centred, and right of centre.
								paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : levelStar[i] >= 1 ? STAR_ALPHA_YES : STAR_ALPHA_NO);

								canvas.drawBitmap(bmpStar, rectArray[i].left + rectArray[i].width() / 2 - bmpStar.getWidth() - bmpStar.getWidth() / 2,
										rectArray[i].bottom - bmpStar.getHeight(), paint);

								paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : levelStar[i] >= 2 ? STAR_ALPHA_YES : STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStar, rectArray[i].left + rectArray[i].width()/2 - bmpStar.getWidth()/2, rectArray[i].bottom-bmpStar.getHeight(), paint);

								paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : levelStar[i] == 3 ? STAR_ALPHA_YES : STAR_ALPHA_NO);
								canvas.drawBitmap(bmpStar, rectArray[i].left + rectArray[i].width()/2 + bmpStar.getWidth()/2, rectArray[i].bottom-bmpStar.getHeight(), paint);
							}
						}
					}
				}
				// Undoes the rotation, so the settings bar, back labels and dialogs below are
				// drawn in plain screen coordinates.
				canvas.restore();

				//game setting bar
				if (isMenu) {	
					// The settings buttons follow the fade until it reaches 225. After that the
					// pressed state chooses 0x64 or 0xFF. 0xE1 and 225 are the same value.
					paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : isTouchedMusic ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					if (isTouchedMusic) {
						customizeRect(rectBmpMusic);
					}
					canvas.drawBitmap(musicState ? bmpMusicOn : bmpMusicOff, settUniBtnRect, rectBmpMusic, paint);

					paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : isTouchedSound ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					if (isTouchedSound) {
						customizeRect(rectBmpSound);
					}
					canvas.drawBitmap(soundState ? bmpSoundOn : bmpSoundOff, settUniBtnRect, rectBmpSound, paint);

					paint.setAlpha(alphaMenuText < 225 ? alphaMenuText : isTouchedLang ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					if (isTouchedLang) {
						customizeRect(rectBmpLang);
					}
					// langPos picks the flag; changeLang keeps it within langId's length.
					canvas.drawBitmap(bmpLangs[langPos], settUniBtnRect, rectBmpLang, paint);
					
					paint.setAlpha(alphaMenuText < 225 ? alphaMenuText : isTouchedWeb ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					if (isTouchedWeb) {
						customizeRect(rectBmpWeb);
					}
					canvas.drawBitmap(bmpWeb, settUniBtnRect, rectBmpWeb, paint);

					paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : isTouchedTwitter ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					if (isTouchedTwitter) {
						customizeRect(rectBmpTwitter);
					}
					canvas.drawBitmap(bmpTwitter, settUniBtnRect, rectBmpTwitter, paint);
					
					// The ads button is hidden once isUnlocked is set.
					if (!isUnlocked) {
						paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : isTouchedAds ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
						if (isTouchedAds) {
							customizeRect(rectBmpAds);
						}
						canvas.drawBitmap(bmpAds, settUniAdsRect, rectBmpAds, paint);
					}
					
				} else if (isSelectWorld) {
					
					// back window text
					paint.setStyle(Paint.Style.FILL);
					// The back label is measured here, and isCollidingBackWorlds builds its hit
					// box from that size. Until this frame runs, the rect is empty.
					paint.setColor(COLOR_INFO_SHADOW);
					paint.setTextSize(width / 32);
					paint.setTypeface(tfNormal);
					paint.getTextBounds(backMenu, 0, backMenu.length(), rectBackMenuText);
					paint.setAlpha(alphaMenuText < 225 ? alphaMenuText : isTouchedBackWorld ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					canvas.drawText(backMenu, BMP_SPACE_CORNER + TEXT_SHADOW_SHIFT_LARGE, height - 10 + TEXT_SHADOW_SHIFT_LARGE, paint);
					
					paint.setColor(COLOR_TXT);
					paint.getTextBounds(backMenu, 0, backMenu.length(), rectBackMenuText);
					paint.setAlpha(alphaMenuText < 225 ? alphaMenuText : isTouchedBackWorld ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					canvas.drawText(backMenu, BMP_SPACE_CORNER, height - 10, paint);
					
					// warning window
					displayLockedWorldDialog(canvas);

				} else if (isSelectLevel) {
					
					// back window text
					paint.setColor(COLOR_INFO_SHADOW);
					paint.setTextSize(width / 32);
					paint.setTypeface(tfNormal);
					paint.getTextBounds(backWorlds, 0, backWorlds.length(), rectBackWorldText);
					paint.setAlpha(alphaMenuText < 225 ? alphaMenuText : isTouchedBackLevel ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					canvas.drawText(backWorlds, BMP_SPACE_CORNER + TEXT_SHADOW_SHIFT_LARGE, height - 10 + TEXT_SHADOW_SHIFT_LARGE, paint);
					
					paint.setColor(COLOR_TXT);
					paint.getTextBounds(backWorlds, 0, backWorlds.length(), rectBackWorldText);
					paint.setAlpha(alphaMenuText < 225 ? alphaMenuText : isTouchedBackLevel ? SETT_BTN_ALPHA_ON : SETT_BTN_ALPHA_OFF);
					canvas.drawText(backWorlds, BMP_SPACE_CORNER, height - 10, paint);
					
					// warning window level
					displayLockedLevelDialog(canvas);
				}

				// stop running
				if (alpha == 0 && alphaMenuText == 0) {
					isRunning = false;
				}
				
				// reload rects
				if (reloadRect) {
					reloadRect = false;
					setMenuBgRect();
				}
			}
		}
	}

	// draw background connect lines
	private void drawConnectLine(Canvas canvas) {
		// Links world i to world i+1 for i 0 to 3, so it needs all five worlds. The stroke is a
		// quarter of the first world's radius. A segment takes the first Data.worlds colour when
		// the world it leads to is unlocked, and the second otherwise.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(worldArray.get(0).getRadius() / 4.0f);
		paint.setColor(Data.worlds[0]);
		paint.setAlpha(WORLD_TOUCHED_OFF);

		for (int i = 0; i < 4; i++) {
			pathLine.reset();
			pathLine.moveTo(worldArray.get(i).getPosX(), worldArray.get(i).getPosY());
			pathLine.lineTo(worldArray.get(i + 1).getPosX(), worldArray.get(i + 1).getPosY());
			pathLine.close();
			paint.setColor(worldArray.get(i+1).isUnlocked() ? Data.worlds[0] : Data.worlds[1]);
			canvas.drawPath(pathLine, paint);
		}
	}

	// draw locked worlds
	private void drawLockedCircle(Canvas canvas, World world) {
		// The stroke is drawn first and the fill at the same radius covers its inner half, leaving
		// a ring about STROKE_WIDTH_LARGE/2 (7.5 pixels) outside the fill. A touched world swaps
		// in its touched colours.
		paint.setStrokeWidth(STROKE_WIDTH_LARGE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(world.isTouched() ? world.getColorStrokeTouched() : world.getColorLockedStroke());
		canvas.drawCircle(world.getPosX(), world.getPosY(), world.getRadius(), paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(world.isTouched() ? world.getColorTouched() : world.getColorLockedFill());
		canvas.drawCircle(world.getPosX(), world.getPosY(), world.getRadius(), paint);
	}

	// draw unlocked worlds
	private void drawUnlockedCircle(Canvas canvas, World world) {
		// Same ring-then-fill drawing as drawLockedCircle, with the world's unlocked colours.
		paint.setStrokeWidth(STROKE_WIDTH_LARGE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(world.isTouched() ? world.getColorStrokeTouched() : world.getColorStroke());
		canvas.drawCircle(world.getPosX(), world.getPosY(), world.getRadius(), paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(world.isTouched() ? world.getColorTouched() : world.getColor());
		canvas.drawCircle(world.getPosX(), world.getPosY(), world.getRadius(), paint);
	}

	// display locked level dialog
	private void displayLockedLevelDialog(Canvas canvas) {
		// Shows the level warning in a rounded box at two thirds of the height. The alpha climbs
		// 50 per frame (0, 50 … 250) over five frames. It then holds for 20 frames and falls 50
		// per frame to 0. On the next frame displayLockedLevel clears, and any negative value is
		// clamped to 0.
		if (displayLockedLevel) {
			paint.setStrokeWidth(STROKE_WIDTH);
			paint.setColor(COLOR_WARNING);
			paint.setTextSize(height / 22);
			paint.setTypeface(tfNumbers);

			paint.getTextBounds(levelLocked, 0, levelLocked.length(), rectWorldLocked);
			
			// stroke
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(alphaMenuText < 0xE1 ? alphaMenuText : alphaLockedDialog);
			// The box is the text bounds padded 15 pixels per side. Example: width 1280, height
			// 720 and text width 400 give left 425, right 855 and top 465.
			lockedRect.left = width / 2 - rectWorldLocked.width() / 2 - ROUNDED_RECT_SPACE_W;
			lockedRect.top = height / 6 * 4 - ROUNDED_RECT_SPACE_H;
			lockedRect.right = width / 2 + rectWorldLocked.width() / 2 + ROUNDED_RECT_SPACE_W;
			lockedRect.bottom = height / 6 * 4 + rectWorldLocked.height() + ROUNDED_RECT_SPACE_H;

			canvas.drawRoundRect(lockedRect, BMP_SPACE_CORNER, BMP_SPACE_CORNER, paint);

			// fill
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLOR_TXT);
			paint.setAlpha(alphaLockedDialog);
			canvas.drawRoundRect(lockedRect, BMP_SPACE_CORNER, BMP_SPACE_CORNER, paint);

			// shadow
			paint.setColor(COLOR_WARNING_SHADOW);
			paint.setAlpha(alphaLockedDialog);
			canvas.drawText(levelLocked,
					width / 2 - rectWorldLocked.width() / 2 + WARNING_SHADOW_SHIFT,
					height / 6 * 4 + rectWorldLocked.height() + WARNING_SHADOW_SHIFT,
					paint);

			paint.setColor(COLOR_WARNING);
			paint.setAlpha(alphaLockedDialog);
			canvas.drawText(levelLocked, width / 2 - rectWorldLocked.width() / 2,
					height / 6 * 4 + rectWorldLocked.height(), paint);

			// isFadingDialogOut makes the rise happen once; after the peak, each frame goes to the
			// hold-then-fade branch.
			if (alphaLockedDialog < 0xFA && !isFadingDialogOut) {
				alphaLockedDialog += 0x32;
			} else {
				isFadingDialogOut = true;
				if (dialogCounter < 20) {
					dialogCounter++;
				} else {
					if (alphaLockedDialog > 0) {
						alphaLockedDialog -= 0x32;
					} else {
						displayLockedLevel = false;
					}

					if (alphaLockedDialog < 0) {
						alphaLockedDialog = 0;
						displayLockedLevel = false;
					}
				}
			}
		}
	}

	// display locked world dialog
	private void displayLockedWorldDialog(Canvas canvas) {
		// Same box and fade sequence as displayLockedLevelDialog with the world warning. Here the
		// border alpha tracks alphaLockedDialog directly, without the screen fade check.
		if (displayLockedWorld) {
			paint.setStrokeWidth(STROKE_WIDTH);
			paint.setColor(COLOR_WARNING);
			paint.setTextSize(height / 22);
			paint.setTypeface(tfNumbers);

			paint.getTextBounds(worldLocked, 0, worldLocked.length(), rectWorldLocked);
			
			// stroke
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(alphaLockedDialog);
			lockedRect.left = width / 2 - rectWorldLocked.width() / 2 - ROUNDED_RECT_SPACE_W;
			lockedRect.top = height / 6 * 4 - ROUNDED_RECT_SPACE_H;
			lockedRect.right = width / 2 + rectWorldLocked.width() / 2 + ROUNDED_RECT_SPACE_W;
			lockedRect.bottom = height / 6 * 4 + rectWorldLocked.height() + ROUNDED_RECT_SPACE_H;

			canvas.drawRoundRect(lockedRect, BMP_SPACE_CORNER, BMP_SPACE_CORNER, paint);

			// fill
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLOR_TXT);
			paint.setAlpha(alphaLockedDialog);
			canvas.drawRoundRect(lockedRect, BMP_SPACE_CORNER, BMP_SPACE_CORNER, paint);

			// shadow
			paint.setColor(COLOR_WARNING_SHADOW);
			paint.setAlpha(alphaLockedDialog);
			canvas.drawText(worldLocked,
					width / 2 - rectWorldLocked.width() / 2 + WARNING_SHADOW_SHIFT,
					height / 6 * 4 + rectWorldLocked.height() + WARNING_SHADOW_SHIFT,
					paint);

			paint.setColor(COLOR_WARNING);
			paint.setAlpha(alphaLockedDialog);
			canvas.drawText(worldLocked, width / 2 - rectWorldLocked.width() / 2,
					height / 6 * 4 + rectWorldLocked.height(), paint);

			if (alphaLockedDialog < 0xFA && !isFadingDialogOut) {
				alphaLockedDialog += 0x32;
			} else {
				isFadingDialogOut = true;
				if (dialogCounter < 20) {
					dialogCounter++;
				} else {
					if (alphaLockedDialog > 0) {
						alphaLockedDialog -= 0x32;
					} else {
						displayLockedWorld = false;
					}

					if (alphaLockedDialog < 0) {
						alphaLockedDialog = 0;
						displayLockedWorld = false;
					}

				}
			}
		}
	}

	// draw titles
	private void drawTitle(Canvas canvas, String title, Rect rect) {
		
		// The text size is width/18, centred horizontally, with the baseline near a quarter of the
		// height. The shadow copy is offset 4 pixels right and down. The text bounds land in the
		// caller's rect.
		paint.setTextSize(width / 18);
		paint.setTypeface(tfNormal);
		paint.getTextBounds(title, 0, title.length(), rect);
		paint.setColor(COLOR_INFO_SHADOW);
		paint.setAlpha(alphaMenuText);
		canvas.drawText(title,
				width / 2 - rect.width() / 2 + 4,
				height / 4 + rect.height() / 2 + 4 - rect.height() / 5,
				paint);

		paint.setColor(COLOR_TXT);
		paint.setAlpha(alphaMenuText);
		canvas.drawText(title, width / 2 - rect.width() / 2,
				height / 4 + rect.height() / 2 - rect.height() / 5, paint);
		
	}
	
	// change rects when button is touched
	private void customizeRect(Rect rect) {
		// Starting at 0 with a step of 1, the shift runs 1, 2, 3, then the step flips and it runs
		// 2, 1, 0 … -3 and flips again. Each call also grows the rect by the current shift on all
		// sides. The same object is changed every time, so the changes add up across frames until
		// setMenuBgRect rebuilds it.
		touchedShift = touchedShift + shiftMultiplier;
		rect.set((int) (rect.left - touchedShift), (int) (rect.top - touchedShift), 
				(int) (rect.right + touchedShift), (int) (rect.bottom + touchedShift));
		if (touchedShift >= 3 || touchedShift <= -3) {
			shiftMultiplier = -1 * shiftMultiplier;
		}
	}

	// set rects
	public void setMenuBgRect() {
		
		// settings
		rectBmpMusic.set(width - BMP_SPACE_CORNER - bmpMusicOn.getWidth(), 
				BMP_SPACE_CORNER, width - BMP_SPACE_CORNER, BMP_SPACE_CORNER + bmpMusicOn.getHeight());
		rectBmpAds.set(width - BMP_SPACE_CORNER - bmpAds.getWidth(), 
				height - bmpAds.getHeight() - BMP_SPACE_CORNER, width - BMP_SPACE_CORNER, height - BMP_SPACE_CORNER);
		rectBmpLang.set(BMP_SPACE_CORNER, 
				height - bmpLangs[0].getHeight() - BMP_SPACE_CORNER, 
				BMP_SPACE_CORNER + bmpLangs[0].getWidth(), 
				height - BMP_SPACE_CORNER);
		rectBmpWeb.set(BMP_SPACE_CORNER * 2 + bmpLangs[0].getWidth(), 
				height - bmpWeb.getHeight() - BMP_SPACE_CORNER, 
				BMP_SPACE_CORNER * 2 + bmpLangs[0].getWidth() + bmpWeb.getWidth(), 
				height - BMP_SPACE_CORNER);
		rectBmpTwitter.set(BMP_SPACE_CORNER * 3 + bmpLangs[0].getWidth() + bmpWeb.getWidth(), 
				height - bmpTwitter.getHeight() - BMP_SPACE_CORNER, 
				BMP_SPACE_CORNER * 3 + bmpLangs[0].getWidth() + bmpTwitter.getWidth() + bmpWeb.getWidth(), 
				height - BMP_SPACE_CORNER);	
		rectBmpSound.set(width - BMP_SPACE_CORNER * 2 - bmpMusicOn.getWidth() - bmpSoundOn.getWidth(), 
				BMP_SPACE_CORNER, width - BMP_SPACE_CORNER * 2 - bmpMusicOn.getWidth(), 
				BMP_SPACE_CORNER + bmpMusicOn.getHeight());
		
		// item background rects
		rectBgPlayText.set(rectBgRight.left, rectBgRight.top + menuRowH/2, rectBgRight.left + menuRowH + rectPlayText.width(), rectBgRight.top + menuRowH/2 + menuRowH);
		rectBgSelectText.set(rectBgRight.left, rectBgRight.top + menuRowH/2 + menuRowH, rectBgRight.left + menuRowH + rectSelectText.width(), rectBgRight.top + menuRowH/2 + menuRowH * 2);
		rectBgRateText.set(rectBgRight.left, rectBgRight.top + menuRowH/2 + menuRowH * 2, rectBgRight.left + menuRowH + rectRateText.width(), rectBgRight.top + menuRowH/2 + menuRowH * 3);
		rectBgFbText.set(rectBgRight.left, rectBgRight.top + menuRowH/2 + menuRowH * 3, rectBgRight.left + menuRowH + rectFbText.width(), rectBgRight.top + menuRowH/2 + menuRowH * 4);
		rectBgGamesText.set(rectBgRight.left, rectBgRight.top + menuRowH/2 + menuRowH * 4, rectBgRight.left + menuRowH + rectGamesText.width(), rectBgRight.top + menuRowH/2 + menuRowH * 5);	
		rectBgExitText.set(rectBgRight.left, rectBgRight.top + menuRowH/2 + menuRowH * 5, rectBgRight.left + menuRowH + rectExitText.width(), rectBgRight.top + menuRowH/2 + menuRowH * 6);
	
		// items
		rectBmpPlay.set(rectBgRight.left - menuRowH/2 - menuRowH, rectBgRight.top + menuRowH/2, rectBgRight.left - menuRowH/2, rectBgRight.top + menuRowH/2 + menuRowH);
		rectBmpSelect.set(rectBgRight.left - menuRowH/2 - menuRowH, rectBgRight.top + menuRowH/2 + menuRowH, rectBgRight.left - menuRowH/2, rectBgRight.top + menuRowH/2 + menuRowH * 2);
		rectBmpRate.set(rectBgRight.left - menuRowH/2 - menuRowH, rectBgRight.top + menuRowH/2 + menuRowH * 2, rectBgRight.left - menuRowH/2, rectBgRight.top + menuRowH/2 + menuRowH * 3);
		rectBmpFb.set(rectBgRight.left - menuRowH/2 - menuRowH, rectBgRight.top + menuRowH/2 + menuRowH * 3, rectBgRight.left - menuRowH/2, rectBgRight.top + menuRowH/2 + menuRowH * 4);
		rectBmpGames.set(rectBgRight.left - menuRowH/2 - menuRowH, rectBgRight.top + menuRowH/2 + menuRowH * 4, rectBgRight.left - menuRowH/2, rectBgRight.top + menuRowH/2 + menuRowH * 5);
		rectBmpLeaderboard.set(rectBgRight.left - menuRowH - menuRowH * 2, rectBmpGames.top,
				rectBgRight.left - menuRowH * 2, rectBmpGames.bottom);
		rectBmpAchievement.set(rectBgRight.left - menuRowH/2 * 3 - menuRowH * 3, rectBmpGames.top,
				rectBgRight.left - menuRowH/2 * 3 - menuRowH * 2, rectBmpGames.bottom);
		rectBmpExit.set(rectBgRight.left - menuRowH/2 - menuRowH, rectBgRight.top + menuRowH/2 + menuRowH * 5, rectBgRight.left - menuRowH/2, rectBgRight.top + menuRowH/2 + menuRowH * 6);
	}

	// draw background
	private void drawBg(Canvas canvas) {
		// The screen is filled with the base colour, then three bands. Each starts above the
		// top-left corner, runs down the left edge, zigzags across eight segments of width/8 and
		// returns above the top-right corner. The style stays FILL, so each band is filled down to
		// its zigzag. Each later band sits 2*lineStroke higher and is drawn on top.
		paint.setColor(COLOR_BG_4);
		paint.setAlpha(alphaMenuText);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, height, paint);

		// set line paint
		paint.setColor(COLOR_BG_3);
		paint.setStrokeWidth(lineStroke);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		bgPath1.reset();
		bgPath1.moveTo(0 - lineStroke / 2, 0);
		bgPath1.lineTo(0, height / 2 + lineHeight);

		// Odd points lie at height/2 and even points at height/2 + lineHeight. With width 1280,
		// the points fall at x = 160, 320 … 1280.
		for (int i = 1; i <= 8; i++) {
			if (i % 2 == 1) {
				bgPath1.lineTo(i * lineWidth, height / 2);
			} else {
				bgPath1.lineTo(i * lineWidth, height / 2 + lineHeight);
			}
		}
		bgPath1.lineTo(width + lineStroke / 2, 0);
		canvas.drawPath(bgPath1, paint);

		// set line paint
		paint.setColor(COLOR_BG_2);
		paint.setAlpha(alphaMenuText);

		bgPath2.reset();
		bgPath2.moveTo(0 - lineStroke / 2, 0);
		bgPath2.lineTo(0, height / 2 + lineHeight - lineStroke * 2);

		for (int i = 1; i <= 8; i++) {
			if (i % 2 == 1) {
				bgPath2.lineTo(i * lineWidth, height / 2 - lineStroke * 2);
			} else {
				bgPath2.lineTo(i * lineWidth, height / 2 + lineHeight
						- lineStroke * 2);
			}
		}
		bgPath2.lineTo(width + lineStroke / 2, 0);
		canvas.drawPath(bgPath2, paint);

		// set line paint
		paint.setColor(COLOR_BG_1);
		paint.setAlpha(alphaMenuText);

		bgPath3.reset();
		bgPath3.moveTo(0 - lineStroke / 2, 0);
		bgPath3.lineTo(0, height / 2 + lineHeight - lineStroke * 4);

		for (int i = 1; i <= 8; i++) {
			if (i % 2 == 1) {
				bgPath3.lineTo(i * lineWidth, height / 2 - lineStroke * 4);
			} else {
				bgPath3.lineTo(i * lineWidth, height / 2 + lineHeight
						- lineStroke * 4);
			}
		}
		bgPath3.lineTo(width + lineStroke / 2, 0);
		canvas.drawPath(bgPath3, paint);
	}

	// change the state of running
	public void changeRunning() {
		
		// get less important data
		rateBool = settings.getBoolean("rateBool", true);
		fbBool = settings.getBoolean("fbBool", true);
		
		alpha = 0;
		alphaMenuText = 0;
		isRunning = true;
		alphaDecreasing = false;

		getBoolData();
		changeScreen(true, false);
	}

	// set if level is unlocked and ready to play
	private void getBoolData() {
		levelsUnlocked[0] = true;
		for (int i = 1; i < 50; i++) {
			levelsUnlocked[i] = true;
		}
	}

	// hide dialogs
	public void hideDialog() {
		alphaDecreasing = true;

	}

	// changescreen to menu or worlds or level
	public void changeScreen(boolean isChoosenMenu, boolean isChoosenWorld) {
		displayLockedWorld = false;
		displayLockedLevel = false;
		if (isChoosenMenu) {
			isSelectWorld = false;
			isSelectLevel = false;
			isMenu = true;
		} else {
			if (isChoosenWorld) {
				checkUnlockedWorlds();
				isSelectLevel = false;
				isMenu = false;
				isSelectWorld = true;
			} else {
				isSelectWorld = false;
				isMenu = false;
				isSelectLevel = true;
			}
		}
	}

	// return to previous menu on back button press
	public boolean goBack() {
		boolean back = false;
		if (!isMenu) {
			if (isSelectWorld) {
				isSelectLevel = false;
				isSelectWorld = false;
				isMenu = true;
				back = true;
			} else if (isSelectLevel) {
				isMenu = false;
				isSelectLevel = false;
				isSelectWorld = true;
				back = true;
			} else {
				back = true;
			}
		}
		return back;
	}

	// load last unlocked level and stars of the selected world
	private void getLevelData() {
		levelLast = settings.getInt("levelLastPosInt", 0);
		for (int i = 0; i < levelStar.length; i++) {
			levelStar[i] = settings.getInt("levelStarCounterInt"
					+ (selectedWorld * 50 + i), 0);
		}
	}

	// set shapes size
	private void initShapes() {
		bgPath1 = new Path();
		bgPath2 = new Path();
		bgPath3 = new Path();
		
		settUniRect = new Rect(0, 0, bmpPlay.getWidth(), bmpPlay.getHeight());
		settUniAdsRect = new Rect(0, 0, getScaleAdsFactor(),getScaleAdsFactor());
		settUniBtnRect = new Rect(0, 0, getScaleSettFactor(),getScaleSettFactor());
		
		float rectShift = height / 10.0f;

		rectBgLeft = new Rect((int) (-width / 2.0f), 
				(int) (height / 5.0f + rectShift),
				(int) (width * 3.0f / 2.0f), 
				(int) (height / 5.0f * 4.0f + rectShift));
		
		rectBgStrip = new Rect((int) (-width / 2.0f), 
				(int) (height / 5.0f + rectShift),
				(int) (width * 3.0f), 
				(int) (height / 5.0f * 4.0f + rectShift));

		rectBgRight = new Rect((int) (width / 2.0f - width / 10.0f),
				(int) (height / 5.0f + rectShift),
				(int) (width * 3.0f),
				(int) (height / 5.0f * 4.0f + rectShift));

		menuRowH = rectBgRight.height() / 7;

		blockRectW = width / 12;
		blockRectH = rectBgLeft.height() / 5;
		int counter = 0;

		// worlds
		worldArray = new ArrayList<World>(5);
		worldArray.add(new World(blockRectH / 10 * 14 + MENU_WORLD_BLOCK_SPACE_H * 1 - ROUNDED_RECT_SPACE_H));
		worldArray.add(new World(blockRectH / 10 * 14 + MENU_WORLD_BLOCK_SPACE_H * 1 - ROUNDED_RECT_SPACE_H));
		worldArray.add(new World(blockRectH / 10 * 14 + MENU_WORLD_BLOCK_SPACE_H * 1 - ROUNDED_RECT_SPACE_H));
		worldArray.add(new World(blockRectH / 10 * 14 + MENU_WORLD_BLOCK_SPACE_H * 1 - ROUNDED_RECT_SPACE_H));
		worldArray.add(new World(blockRectH / 10 * 14 + MENU_WORLD_BLOCK_SPACE_H * 1 - ROUNDED_RECT_SPACE_H));

		// set positions within canvas
		worldArray.get(0).setPos(blockRectW * 2 + MENU_WORLD_BLOCK_SPACE_H * 1, 
				rectBgLeft.top - blockRectH / 2 + blockRectH * 4 - MENU_WORLD_BLOCK_SPACE_H * 1);
		worldArray.get(1).setPos(blockRectW * 4 + MENU_WORLD_BLOCK_SPACE_H * 1, 
				rectBgLeft.top + blockRectH / 2 + blockRectH * 1 + MENU_WORLD_BLOCK_SPACE_H * 1);
		worldArray.get(2).setPos(blockRectW * 6 + MENU_WORLD_BLOCK_SPACE_H * 1, 
				rectBgLeft.top - blockRectH / 2 + blockRectH * 4 - MENU_WORLD_BLOCK_SPACE_H * 1);
		worldArray.get(3).setPos(blockRectW * 8 + MENU_WORLD_BLOCK_SPACE_H * 1, 
				rectBgLeft.top + blockRectH / 2 + blockRectH * 1 + MENU_WORLD_BLOCK_SPACE_H * 1);
		worldArray.get(4).setPos(blockRectW * 10 + MENU_WORLD_BLOCK_SPACE_H * 1, 
				rectBgLeft.top - blockRectH / 2 + blockRectH * 4 - MENU_WORLD_BLOCK_SPACE_H * 1);

		// draw stars on ball world selection
		setWorldStars(worldArray.get(0));
		setWorldStars(worldArray.get(1));
		setWorldStars(worldArray.get(2));
		setWorldStars(worldArray.get(3));
		setWorldStars(worldArray.get(4));

		pathLine = new Path();
		rectArray = new RectF[50];
		rectLevelsArray = new Rect[50];

		// Five rows of ten columns starting at column 1, each cell inset 5 pixels, indexed by
		// counter = row*10 + column - 1. Cell 12 is row 1, column 3.
		for (int i = 0; i < 5; i++) {
			for (int j = 1; j < 11; j++) {
				rectArray[(counter)] = 
						new RectF(blockRectW * j + MENU_WORLD_BLOCK_SPACE_W * 1, 
								rectBgLeft.top + blockRectH * i + MENU_WORLD_BLOCK_SPACE_H * 1, 
								blockRectW * j + blockRectW - MENU_WORLD_BLOCK_SPACE_W * 1, 
								rectBgLeft.top + blockRectH + blockRectH * i  - MENU_WORLD_BLOCK_SPACE_H * 1);
				rectLevelsArray[counter] = new Rect();
				counter++;
			}
		}
		
		// These must exist before setMenuBgRect and render call set and getTextBounds on them.
		rectAppNameText = new Rect();
		
		rectPlayText = new Rect();
		rectBgPlayText = new Rect();
		rectBmpPlay = new Rect();
		
		rectSelectText = new Rect();
		rectBgSelectText = new Rect();
		rectBmpSelect = new Rect();
		
		rectExitText = new Rect();
		rectBgGamesText = new Rect();
		rectBgExitText = new Rect();
		rectBmpGames = new Rect();
		rectBmpAchievement = new Rect();
		rectBmpLeaderboard = new Rect();		
		rectBmpExit = new Rect();

		rectWorldsText = new Rect();
		rectLevelsText = new Rect();
		
		rectWorldLocked = new Rect();
		lockedRect = new RectF();
		
		rectRateText = new Rect();
		rectBgRateText = new Rect();
		rectFbText = new Rect();
		rectGamesText = new Rect();
		rectBgFbText = new Rect();		
		rectBmpRate = new Rect();		
		rectBmpFb = new Rect();
		
		rectBmpSound = new Rect();
		rectBmpMusic = new Rect();
		rectBmpTwitter = new Rect();
		rectBmpWeb = new Rect();
		rectBmpAds = new Rect();
		rectBmpLang = new Rect();
		
		rectBackMenuText = new Rect();
		rectBackWorldText = new Rect();
	}

	// set stars on menu worlds selection
	private void setWorldStars(World world) {
		world.setStar1(world.getPosX() - bmpStarBig.getWidth() / 2, world.getPosY() + world.getRadius() - bmpStarBig.getHeight());
		world.setStar2(world.getStar1X() - bmpStarBig.getWidth() / 2 - bmpStarBig.getWidth() / 3 - MENU_LEVEL_STAR_SPACE * 2, world.getStar1Y() - bmpStarBig.getHeight() / 2);
		world.setStar3(world.getStar1X() + bmpStarBig.getWidth() / 2 + bmpStarBig.getWidth() / 3 + MENU_LEVEL_STAR_SPACE * 2, world.getStar1Y() - bmpStarBig.getHeight() / 2);
	}

	// check if world is unlocked each time we enter menu
	public void checkUnlockedWorlds() {
		worldArray.get(0).setUnlocked(true);
		worldArray.get(1).setUnlocked(isUnlocked ? isUnlocked : settings.getBoolean("world1UnlockedBool", false));
		worldArray.get(2).setUnlocked(isUnlocked ? isUnlocked : settings.getBoolean("world2UnlockedBool", false));
		worldArray.get(3).setUnlocked(isUnlocked ? isUnlocked : settings.getBoolean("world3UnlockedBool", false));
		worldArray.get(4).setUnlocked(isUnlocked ? isUnlocked : settings.getBoolean("world4UnlockedBool", false));


		// sum the stars of each world's 50 levels
		int tempSum = 0;
		for (int i = 0; i < 250; i++) {
			tempSum = tempSum + settings.getInt("levelStarCounterInt" + i, 0);
			if (i == 49) {
				worldArray.get(0).setStars(tempSum);
				tempSum = 0;
			} else if (i == 99) {
				worldArray.get(1).setStars(tempSum);
				tempSum = 0;
			} else if (i == 149) {
				worldArray.get(2).setStars(tempSum);
				tempSum = 0;
			} else if (i == 199) {
				worldArray.get(3).setStars(tempSum);
				tempSum = 0;
			} else if (i == 249) {
				worldArray.get(4).setStars(tempSum);
				tempSum = 0;
			}
		}
	}

	// initialize less important variables
	private void initVariables() {
		// Starts the pulse at 0 and growing, and opens on the main menu.
		touchedShift = 0.0f;
		shiftMultiplier = 1.0f;
		isMenu = true;
		isSelectWorld = false;
		isSelectLevel = false;

		lineWidth = width / 8.0f;
		lineHeight = height / 4.0f;
		lineStroke = height / 14.0f;
		
		// Every per-level array holds 50 entries, the size of one world's grid.
		levelStar = new int[50];
		levelsUnlocked = new boolean[50];
		levelsTouched = new boolean[50];
	}

	// initialize bitmaps
	private void initBitmaps() {
		
		// The settings bitmaps use the settings scale factor, which also sizes settUniBtnRect.
		bmpMusicOn = returnScaledBitmap(R.drawable.music_on, getScaleSettFactor());
		bmpMusicOff = returnScaledBitmap(R.drawable.music_off, getScaleSettFactor());
		bmpSoundOn = returnScaledBitmap(R.drawable.sound_on, getScaleSettFactor());
		bmpSoundOff = returnScaledBitmap(R.drawable.sound_off, getScaleSettFactor());
		bmpTwitter = returnScaledBitmap(R.drawable.twitter, getScaleSettFactor());
		bmpWeb = returnScaledBitmap(R.drawable.web, getScaleSettFactor());
		bmpAds = returnScaledBitmap(R.drawable.ads, getScaleAdsFactor());

		bmpLock = returnScaledBitmap(R.drawable.locked, height / 12 - BMP_SPACE_CORNER * 2);
		
		// This is the same strip height initShapes later computes for rectBgLeft; it is computed
		// here because initShapes has not run yet. At 720 pixels: 648 - 216 = 432, one fifth is
		// 86, so the big lock is 129 and the big star is 43 + 34 = 77.
		int rectHDiff = (int) (height / 5.0f * 4.0f + height / 10.0f) - (int) (height / 5.0f + height / 10.0f);
		int rectHeightWorld = rectHDiff / 5;
		
		bmpLockBig = returnScaledBitmap(R.drawable.locked, rectHeightWorld / 2 * 3);
		bmpStar = returnScaledBitmap(R.drawable.star, height / 12 - ROUNDED_RECT_SPACE_H - ROUNDED_RECT_SPACE_H);
		bmpStarBig = returnScaledBitmap(R.drawable.star, rectHeightWorld / 2 + rectHeightWorld / 5 * 2);
		
		bmpLangs = new Bitmap[langId.length];
		bmpLangs[0] = returnScaledBitmap(R.drawable.lang_en,getScaleSettFactor());
		bmpLangs[1] = returnScaledBitmap(R.drawable.lang_de, getScaleSettFactor());
		bmpLangs[2] = returnScaledBitmap(R.drawable.lang_sk, getScaleSettFactor());
		bmpLangs[3] = returnScaledBitmap(R.drawable.lang_cz, getScaleSettFactor());
		bmpLangs[4] = returnScaledBitmap(R.drawable.lang_rs, getScaleSettFactor());
		bmpLangs[5] = returnScaledBitmap(R.drawable.lang_po, getScaleSettFactor());
		bmpLangs[6] = returnScaledBitmap(R.drawable.lang_sp, getScaleSettFactor());
		bmpLangs[7] = returnScaledBitmap(R.drawable.lang_fr, getScaleSettFactor());
		
		// The menu icons all pass 1.0f. settUniRect later takes its size from bmpPlay.
		bmpPlay = returnScaledBitmap(R.drawable.play,1.0f);
		bmpSelect = returnScaledBitmap(R.drawable.select_track,1.0f);
		bmpRate = returnScaledBitmap(R.drawable.rate,1.0f);
		bmpFb = returnScaledBitmap(R.drawable.fb,1.0f);
		bmpGames = returnScaledBitmap(R.drawable.games,1.0f);
		bmpLeaderboard = returnScaledBitmap(R.drawable.leaderboard,1.0f);
		bmpAchievement = returnScaledBitmap(R.drawable.achievements,1.0f);
		bmpExit = returnScaledBitmap(R.drawable.exit,1.0f);


	}

	/**
	 * Runs at construction and again from changeLang after the strings are reloaded. appName comes
	 * straight from resources, while the other labels go through getText.
	 */
	private void initTexts() {
		appName = context.getResources().getString(R.string.app_name);
		worlds = getText("worlds");
		worldLocked = getText("world_locked");
		backMenu = getText("back_to_menu");
		backWorlds = getText("back_to_worlds");
		levels = getText("levels");
		levelLocked = getText("level_locked");
		continueGame = getText("continue_game");
		selectTrack = getText("select_track");
		rate = getText("rate");
		rateFirstTime = getText("rate_first_time");
		fb = getText("fb");
		fbFirstTime = getText("fb_first_time");
		gamesConn = getText("games_connect");
		gamesDisconn = getText("games_disconnect");
		exit = getText("exit");
	}

	// --------------------------------
	// COLLISION
	public boolean isCollidingPlay(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBgPlayText.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same inverse rotation as isCollidingPlay, tested against the select row.
	 */
	public boolean isCollidingSelect(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBgSelectText.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same inverse rotation, tested against the fb row.
	 */
	public boolean isCollidingFb(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBgFbText.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Same inverse rotation, tested against the games row. The row is hit-tested whether or not
	 * isConnected is set.
	 */
	public boolean isCollidingGames(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBgGamesText.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Requires isConnected, matching render, which draws this icon only then. The test is the
	 * inverse rotation against the leaderboard icon rect.
	 */
	public boolean isCollidingLeaderboard(final float x, final float y) {
		if (isRunning) {
			if (isMenu && isConnected) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBmpLeaderboard.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Like isCollidingLeaderboard, but for the achievement icon.
	 */
	public boolean isCollidingAchievement(final float x, final float y) {
		if (isRunning) {
			if (isMenu && isConnected) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBmpAchievement.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * The settings bar is drawn unrotated, so the raw touch point is truncated to int and tested
	 * directly.
	 */
	public boolean isCollidingSound(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {
				return rectBmpSound.contains((int) x, (int) y);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isCollidingMusic(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {
				return rectBmpMusic.contains((int) x, (int) y);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean isCollidingLang(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {
				return rectBmpLang.contains((int) x, (int) y);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean isCollidingTwitter(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {
				return rectBmpTwitter.contains((int) x, (int) y);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean isCollidingWeb(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {
				return rectBmpWeb.contains((int) x, (int) y);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Also false when isUnlocked is set, matching the hidden button.
	 */
	public boolean isCollidingAds(final float x, final float y) {
		if (isRunning) {
			if (isMenu && !isUnlocked) {
				return rectBmpAds.contains((int) x, (int) y);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Inverse rotation, tested against the rate row.
	 */
	public boolean isCollidingRate(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBgRateText.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Inverse rotation, tested against the exit row.
	 */
	public boolean isCollidingExit(final float x, final float y) {
		if (isRunning) {
			if (isMenu) {

				final float angle = RADIAN_VALUE * ROTATE_ANGLE;
				int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
						- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
				int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
						+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

				return rectBgExitText.contains(newx, newy);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	

	/**
	 * No running or screen check here. Every cell's flag is recomputed from this point, so sliding
	 * off a cell clears it.
	 */
	public void isCollidingLevels(float x, float y) {
		float angle = RADIAN_VALUE * ROTATE_ANGLE;
		int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
				- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
		int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
				+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

		for (int i = 0; i < rectArray.length; i++) {
			levelsTouched[i] = rectArray[i].contains(newx, newy);
		}
	}

	/**
	 * Tests the square of side 2*radius around the world centre with strict bounds, so points on
	 * the edges miss. Callers pass already rotated coordinates.
	 */
	private boolean isCollidingCircle(int newx, int newy, World world) {
		if (isRunning) {
			if (isSelectWorld) {
				if (newx > world.getPosX() - world.getRadius()
						&& newx < world.getPosX() + world.getRadius()) {
					if (newy > world.getPosY() - world.getRadius()
							&& newy < world.getPosY() + world.getRadius()) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}

			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * A release selects a world only if isCollidingWorlds had marked it touched and the release
	 * point is still inside it. Every world's touched flag is cleared afterwards. An unlocked
	 * world loads its levels and opens the grid; a locked one restarts the lock dialog fade.
	 * Either case returns true.
	 */
	public boolean isCollidingWorldsUp(float x, float y) {
		boolean touched = false;
		float angle = RADIAN_VALUE * ROTATE_ANGLE;
		int newx = (int) ((x - width / 2) * Math.cos(-angle)
				- (y - height / 2) * Math.sin(-angle) + width / 2);
		int newy = (int) ((x - width / 2) * Math.sin(-angle)
				+ (y - height / 2) * Math.cos(-angle) + height / 2);

		for (int i = 0; i < worldArray.size(); i++) {
			World world = worldArray.get(i);
			if (world.isTouched()) {
				if (isCollidingCircle(newx, newy, world)) {
					if (world.isUnlocked()) {
						selectedWorld = i;
						getLevelData();
						changeScreen(false, false);
						touched = true;
					} else {
						alphaLockedDialog = 0;
						dialogCounter = 0;
						isFadingDialogOut = false;
						displayLockedWorld = true;
						touched = true;
					}
				}
			}
			world.setTouched(false);
		}
		return touched;

	}

	/**
	 * Marks each world as touched or not from the rotated point. isCollidingWorldsUp uses these
	 * marks.
	 */
	public void isCollidingWorlds(float x, float y) {

		float angle = RADIAN_VALUE * ROTATE_ANGLE;
		int newx = (int) ((x - width / 2.0f) * Math.cos(-angle)
				- (y - height / 2.0f) * Math.sin(-angle) + width / 2.0f);
		int newy = (int) ((x - width / 2.0f) * Math.sin(-angle)
				+ (y - height / 2.0f) * Math.cos(-angle) + height / 2.0f);

		for (int i = 0; i < worldArray.size(); i++) {
			World world = worldArray.get(i);
			world.setTouched(isCollidingCircle(newx, newy, world));
		}
	}

	/**
	 * Returns -1 when no pressed cell contains the release point. It returns 1 when a playable
	 * level was chosen and its global index saved synchronously as "levelPositionInt". It returns
	 * 0 when the level is locked and the dialog restarts. All press flags are cleared on the way.
	 */
	public int isCollidingLevelUp(float x, float y) {

		int touched = -1;

		float angle = RADIAN_VALUE * ROTATE_ANGLE;
		int newx = (int) ((x - width / 2) * Math.cos(-angle)
				- (y - height / 2) * Math.sin(-angle) + width / 2);
		int newy = (int) ((x - width / 2) * Math.sin(-angle)
				+ (y - height / 2) * Math.cos(-angle) + height / 2);

		for (int i = 0; i < rectArray.length; i++) {
			if (levelsTouched[i]) {
				if (rectArray[i].contains(newx, newy)) {
					if (selectedWorld * 50 + i <= levelLast) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("levelPositionInt", selectedWorld * 50 + i);
						editor.commit();
						changeScreen(false, false);
						touched = 1;
					} else {
						alphaLockedDialog = 0;
						dialogCounter = 0;
						isFadingDialogOut = false;
						displayLockedLevel = true;
						touched = 0;
					}
				}
			}

			levelsTouched[i] = false;
		}
		return touched;

	}

	/**
	 * The hit box is unrotated and bottom-left: x from 0 to the label width + 10, y from height -
	 * labelHeight - 20 to height, with exclusive edges. At height 720 with a 30-pixel label, y
	 * must fall between 670 and 720.
	 */
	public boolean isCollidingBackWorlds(float x, float y) {
		if (isRunning) {
			if (isSelectWorld) {
				if (x > 0)
					if (x < rectBackMenuText.width() + BMP_SPACE_CORNER)
						if (y > height - rectBackMenuText.height()
								- BMP_SPACE_CORNER * 2)
							if (y < height) {
								return true;
							} else {
								return false;
							}
						else {
							return false;
						}
					else {
						return false;
					}
				else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same box as isCollidingBackWorlds, sized by the back-to-worlds label and active only on the
	 * level grid.
	 */
	public boolean isCollidingBackLevel(float x, float y) {
		if (isRunning) {
			if (isSelectLevel) {
				if (x > 0)
					if (x < rectBackWorldText.width() + BMP_SPACE_CORNER)
						if (y > height - rectBackWorldText.height()
								- BMP_SPACE_CORNER * 2)
							if (y < height) {
								return true;
							} else {
								return false;
							}
						else {
							return false;
						}
					else {
						return false;
					}
				else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// getters and setters
	public boolean isRateBool() {
		return rateBool;
	}
	
	public boolean isFbBool() {
		return fbBool;
	}
	
	/**
	 * Only the field changes; changeRunning reloads it from preferences.
	 */
	public void setRateBool(boolean rateBool) {
		this.rateBool = rateBool;
	}
	
	public void setFbBool(boolean fbBool) {
		this.fbBool = fbBool;
	}

	// change app language and locale
	public void changeLang() {
		langPos ++;
		if (langPos >= langId.length) {
			langPos = 0;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("localeString", langId[langPos]);
		editor.putInt("localePosInt", langPos);
		editor.commit();
		MainActivity.resourceLoader.loadStrings();
		initTexts();
		setMenuBgRect();
	}

}

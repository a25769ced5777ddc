/*
 * Runs one level of a line-following game at a time and draws it. initNewLevel parses a
 * semicolon-separated level record into a polyline of grid points, a list of turn directions,
 * per-level parameters, overlay texts and an exit direction. It also paints the track into an
 * off-screen bitmap used for collision tests. render() is called once per frame: it draws the
 * track, advances the player, tests the player's pixel against that bitmap, and drives the crash,
 * finish, star, effect and hint animations through counters kept in fields. Outside callers feed
 * touches through changeDirTouch, isCollidingBonus, skipLevel and the hit-test methods, and call
 * updateEffect periodically. Scores, times, unlocked worlds and level position are written to the
 * "settings" SharedPreferences. initNewLevel (via playLevel or displayResult) must run before
 * render, because the parsed arrays and path exist only after it.
 */
package com.elvotor.runforyourline.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.enumType.Direction;
import com.elvotor.runforyourline.enumType.EffectType;
import com.elvotor.runforyourline.main.MainActivity;
import com.elvotor.runforyourline.main.GameServicesActivity;
import com.elvotor.runforyourline.model.BonusItem;
import com.elvotor.runforyourline.model.Data;
import com.elvotor.runforyourline.model.Effect;
import com.elvotor.runforyourline.core.LevelData;
import com.elvotor.runforyourline.model.MyProgress;
import com.elvotor.runforyourline.model.Player;
import com.elvotor.runforyourline.model.Sprite;
import com.elvotor.runforyourline.model.Stars;

import java.util.ArrayList;
import java.util.Random;

/**
 * width, height and isRunning are not declared here and come from Sprite; every per-frame method
 * checks or sets isRunning.
 */
public class PlayGame extends Sprite {
	private final Context context;
	
	/**
	 * Holds the fields of the record parsed by parseLevel; the other parse methods read their
	 * strings from it.
	 */
	private LevelData level;
	public boolean displayStars;
	/**
	 * Stars earned on the last finished level, 0 to 3, set by checkStars and forced to 0 by
	 * saveInfo for a skipped level.
	 */
	private int starCounter;
	/**
	 * Alpha of the three-line hint above the skip button; render draws the hint only while it is
	 * above 0 and steps it by 3 per frame.
	 */
	private int moreScoreAlpha;
	public boolean moreScoreIncreasing;
	private Path pathInfo;
	private Path pathInfoRight;
	
	private Typeface tfNormal;
	/**
	 * Level clock in hundredths of a second: render adds 100 once per elapsed second, so time /
	 * 100 is whole seconds.
	 */
	private long time;
	/**
	 * Hundredths within the current second, 0 to 99, derived from the time since the clock last
	 * ticked.
	 */
	private long millis;
	private long score;
	/**
	 * Sum of the per-level best scores; saveInfo replaces one level's old best with the new one
	 * instead of adding the whole score.
	 */
	private long bestScore;
	private long bestTime;
	private long bestTimeMillis;
	private Random rand;
	private Rect rectSkipText;
	private Rect rectLevelText;
	private Rect rectScoreText;
	private Rect rectTimeText;
	private Rect rectBestScoreText;
	private Rect rectBestTimeText;
	private Rect rectMoreScoreText1;
	private Rect rectMoreScoreText2;
	private Rect rectMoreScoreText3;
	private Rect rectEffectText;
	private Paint paint;
	private String timeFull;
	private long timeLastCalled;
	private String scoreFull;
	/**
	 * Index of the next entry in currentDir to apply; it also counts the turns taken, which decide
	 * the finish check and the win score.
	 */
	private int directionPos;
	/**
	 * Track points as [x, y] pairs in grid units; the pixel position is x * gridBlockW and y *
	 * gridBlockH.
	 */
	private float[][] currentLevel;
	/**
	 * Directions applied in order, one per touch, after the start direction firstDir.
	 */
	private Direction[] currentDir;
	public boolean gameMusicState;
	
	private int levelPos;
	private int levelLast;
	private String textScore;
	private String textTime;
	private String textBestTime;
	private String textBestScore;
	private String textMoreScore1;
	private String textMoreScore2;
	private String textMoreScore3;
	/**
	 * Widest info text seen so far on each side; the widths only grow, so the background shapes
	 * never shrink when a number gets shorter.
	 */
	private int textLeftMax;
	private int textRightMax;
	
	private static final int TEXT_SPACE_W = 5;
	private static final int TEXT_SPACE_H = 5;
	/**
	 * The screen is treated as a 20 by 10 grid, so level coordinates do not depend on resolution;
	 * at 1920x1080 a block is 96 by 108 pixels.
	 */
	private static final int GRID_W = 20;
	private static final int GRID_H = 10;
	
	public boolean isTouchedSettings;
	public boolean isTouchedSkipLevel;
	
	private Bitmap settingsBmp;
	private Bitmap skipLevelBmp;
	/**
	 * Screen-sized copy of the track, opaque on the line and transparent elsewhere; render reads
	 * the alpha at the player's pixel to detect leaving the line.
	 */
	private Bitmap bmpCollision;
	private Bitmap skipLevelDisabledBmp;
	
	public boolean rotateBool;
	
	/**
	 * Base tilt in degrees from the level's first-line parameters; rotateCounter swings around it
	 * by up to ROTATE_MAX in steps of rotateMultiplier.
	 */
	private float rotateScreen;
	
	private float rotateCounter;
	
	private float rotateMultiplier;
	
	private static final int ROTATE_MAX = 5;
	
	private static final int STARS_MAX = 25;
	
	/**
	 * Corner points of the player's trail: the start point plus one point per touch. render closes
	 * the path at the player's current position.
	 */
	private ArrayList<PointF> playerLines;
	
	private static final int BTN_ALPHA_OFF = 75;
	
	private static final int BTN_ALPHA_ON = 200;
	
	private static final int BTN_ALPHA_NUMBER = 125;
	
	private Player player;
	
	/**
	 * Frames counted before the player appears; the trail is drawn and moved only once this passes
	 * 20, giving a short pause at level start.
	 */
	private int playerCounter;
	
	public boolean onScreen;
	
	private int colorGenerated;
	
	private Path path;
	
	private int colorPlayer;
	
	public boolean isCrashed;
	
	private static final int SCORE_WIN = 10;
	
	private static final int SCORE_LOSE = 50;
	
	public boolean canFinish;
	
	private int colorCounter;
	
	private Stars stars;
	
	private static final int COLOR_CRASHED = 0xFFFF0000;
	
	private int crashedCounter;
	
	/**
	 * Weight from 1 down to below 0 that render steps by 0.1 per frame after a crash, before the
	 * level is restarted.
	 */
	private float crashRatio;
	
	private int timeCounter;
	
	/**
	 * Grid positions of the overlay texts as x, y pairs, so text i uses entries 2i and 2i + 1;
	 * null when the level has no text.
	 */
	private int[] textPos;
	
	private int colorPlayerBackup;
	
	private static final int COLOR_MAX = 100;
	
	private String colorAlphaText;
	
	/**
	 * Alpha 0 to 255 of the white full-screen flash, kept alongside colorAlphaText, its two-digit
	 * hex form, for Color.parseColor.
	 */
	private int colorValueText;
	
	public boolean finished;
	
	public boolean fadingOut;
	
	private static final int COLOR_BG_INFO = 0xFF000000;
	
	private static final int COLOR_INFO = 0xFFFFFFFF;
	
	private static final int COLOR_SHADOW_GAME = 0x66000000;
	
	private static final int COLOR_SHADOW_GAME_INFO = 0x66FFFFFF;
	
	private String[] textArray;
	
	private int colorText;
	
	private int colorBg;
	
	private int colorPath;
	
	public boolean fadingInStars;
	
	private int star1Alpha;
	
	private int star2Alpha;
	
	private int star3Alpha;
	
	private int starInc;
	
	private Bitmap bmpStar;
	
	public boolean wasKilled;
	
	/**
	 * Per-level numbers: index 0 is used as the screen tilt, 1 as the player speed, and 4 as the
	 * line width in grid-row units.
	 */
	private float[] currentFirstLine;
	
	private float gridBlockW;
	
	private float gridBlockH;
	
	private static final int PROGRESS_LINE_COLOR = 0xffffffff;
	
	private static final int STAR_SPACE = 15;
	
	private static final int PROGRESS_LINE_SPACE = 20;
	
	private static final int PROGRESS_LINE_STROKE = 10;
	
	private static final int SIDE_SPACE = 10;
	
	private SharedPreferences settings;
	
	/**
	 * Per-axis steps for diagonal moves, normalised so the smaller one is 1; initNewLevel explains
	 * the ratio.
	 */
	private float sideShiftW;
	
	private float sideShiftH;
	
	/**
	 * One progress segment per direction; changeDir lights the segment with the same index as the
	 * turn taken.
	 */
	private ArrayList<MyProgress> progressArray;
	
	public boolean skippedLevel;
	
	/**
	 * Skips the player may still use. It is persisted as "skipLevelLong" and starts at
	 * SKIP_LEVEL_MAX when nothing is stored.
	 */
	private long skipLevelCounter;
	
	private static final long SKIP_LEVEL_MAX = 10;
	
	public boolean displayBonus;
	
	private Direction firstDir;
	
	private Bitmap[] bmpBonus;
	
	private ArrayList<BonusItem> bonusArray;
	
	private Direction exitDir;
	
	private Effect effect;
	
	/**
	 * Clock value, in the units of time, at which the first effect starts; a third of it is the
	 * effect's length in updateEffect calls.
	 */
	private long effectDisplayTime;
	
	private long effectLength;
	
	private String effectName;
	
	private long effectDisplayNextTime;
	
	private float colorShift = 10f;
	
	private int colorShiftCounter;
	
	private int effectAlpha;
	
	public boolean effectEnable;
	
	/**
	 * Score improvement needed to earn one extra skip; saveInfo accumulates improvements across
	 * levels in "skipScoreLong".
	 */
	private static final long SKIP_LEVEL_COUNTER = 10000l;
	
	/**
	 * Konstruktor
	 * @param context
	 */
	public PlayGame(Context context) {
		// The order of calls matters: preferences are read first, and the grid size must exist
		// before initBmp scales the images to it. Stars and Effect are built from the inherited
		// width and height.
		super(context);
		this.context = context;
		
		getPrefs();
		setDefaultValues();
		initVariables();
		initTexts();
		initBmp();
	}
	
	/**
	 * Inicializace proměnnych
	 */
	private void initVariables() {
		paint = new Paint();
		
		rand = new Random();
		
		rectSkipText = new Rect();
		
		rectLevelText = new Rect();
		
		rectScoreText = new Rect();
		
		rectTimeText = new Rect();
		
		rectBestScoreText = new Rect();
		
		rectBestTimeText = new Rect();
		
		rectMoreScoreText1 = new Rect();
		
		rectMoreScoreText2 = new Rect();
		
		rectMoreScoreText3 = new Rect();
		
		rectEffectText = new Rect();
		
		level = new LevelData();
		
		player = new Player();
		
		stars = new Stars(STARS_MAX, width, height);
		
		effect = new Effect(width, height);
		
		pathInfo = new Path();
		
		pathInfoRight = new Path();
		
		// The font file name comes from a string resource and is loaded from the app's assets.
		tfNormal = Typeface.createFromAsset(
				context.getResources().getAssets(), 
				context.getResources().getString(R.string.font_neon));
	}
	
	/**
	 * Inicializace textů
	 */
	public void initTexts() {
		// Each text is looked up by key through getText. initTexts is public so it can be called
		// again to reload the labels.
		textBestScore = getText("best_score");
		textScore = getText("score");
		textBestTime = getText("best_time");
		textTime = getText("time");
		textMoreScore1 = getText("more_score_1");
		textMoreScore2 = getText("more_score_2");
		textMoreScore3 = getText("more_score_3");
	}

	/**
	 * Nastavení základních hodnot
	 */
	private void setDefaultValues() {
		// The flash alpha starts fully transparent: "00" parses to 0.
		colorAlphaText = "00";
		colorValueText = Integer.parseInt(colorAlphaText, 16);
		
		// Width and height are ints, so the float cast keeps the fractional block size; 1000 / 20f
		// gives 50.0 rather than integer division.
		gridBlockW = width / (float) GRID_W;
		
		gridBlockH = height / (float) GRID_H;
	}
	
	private void initBmp() {
		// The buttons are 1.5 grid rows tall, and the star and bonus frames are one row; at
		// gridBlockH 108 that is 162 and 108 pixels.
		skipLevelBmp = returnScaledBitmap(
				R.drawable.skip_level, 
				(int) (gridBlockH + (gridBlockH / 2)));
		
		skipLevelDisabledBmp = returnScaledBitmap(
				R.drawable.skip_level_disabled, 
				(int) (gridBlockH + (gridBlockH / 2)));
		
		settingsBmp = returnScaledBitmap(
				R.drawable.settings, 
				(int) (gridBlockH + (gridBlockH / 2)));
		
		bmpStar = returnScaledBitmap(
				R.drawable.star,
				(int) (gridBlockH));
		
		// Four frames of the bonus animation; render cycles each bonus through them one frame per
		// draw.
		bmpBonus = new Bitmap[4];
		
		bmpBonus[0] = returnScaledBitmap(
				R.drawable.bonus_1,
				(int) (gridBlockH));
		
		bmpBonus[1] = returnScaledBitmap(
				R.drawable.bonus_2,
				(int) (gridBlockH));
		
		bmpBonus[2] = returnScaledBitmap(
				R.drawable.bonus_3,
				(int) (gridBlockH));
		
		bmpBonus[3] = returnScaledBitmap(
				R.drawable.bonus_4,
				(int) (gridBlockH));
	}
	
	/**
	 * Runs once the finish flash reaches full white. It banks the score, saves stars and records,
	 * and moves on to the next level or, after the last one, back to the menu. The exceptions from
	 * the activity calls are caught, so a failing sound or achievement call does not stop the
	 * level change.
	 */
	public void displayResult() {
		fadingOut = true;
		isRunning = false;
		try {
			((MainActivity) context).playFinishSound();
		} catch (Exception ex) {}
		// Each turn taken is worth SCORE_WIN, so a level finished after 6 turns adds 60 before the
		// records are compared.
		score += directionPos * SCORE_WIN;
		checkStars();
		saveInfo();
		
		// levelPos is incremented before saveLevel and checkNewWorld, so both see the level to be
		// played next, not the one just finished.
		levelPos++;
		
		// A running effect is switched off so it does not carry into the next level.
		if(effect.isRunning())
			effect.changeRunningState();
		
		saveLevel();
		
		checkNewWorld();
		
		// Positions 0..249 load the next level. Reaching 250 returns to the menu and submits both
		// leaderboards.
		if (levelPos < 250) {
			try {
				((MainActivity) context).unlockScoreAchievements();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			initNewLevel();
			isRunning = true;
		} else {
			finished = false;
			isRunning = false;
			
			try {
				((MainActivity) context).displayMenuScreen();
			} catch (Exception ex) {
				
			}
			
			try {
				((MainActivity) context).unlockIncrementalAchievement(true, 
						"bestScoreBool", 
						"bestScoreLong",
						R.string.leaderboard_best_score);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			
			try {
				((MainActivity) context).unlockTimedAchievement(true, 
						"bestTimeBool", 
						"bestTimeLong",
						R.string.leaderboard_best_time);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Integer division maps the next level to a world: levelPos 50 to 99 gives 1, 100 to 149 gives
	 * 2, and so on, while 0 to 49 unlocks nothing. The flag is written again on every level of
	 * that range, not only when the range is first entered.
	 */
	private void checkNewWorld() {
		if (levelPos / 50 == 1) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("world1UnlockedBool", true);
			editor.commit();
		} else if (levelPos / 50 == 2) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("world2UnlockedBool", true);
			editor.commit();
		} else if (levelPos / 50 == 3) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("world3UnlockedBool", true);
			editor.commit();
		} else if (levelPos / 50 == 4) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("world4UnlockedBool", true);
			editor.commit();
		} else if (levelPos / 50 == 5) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("world5UnlockedBool", true);
			editor.commit();
		}
		
		try {
			((MainActivity) context).unlockWorldAchievements();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a chosen level, for example from a level list, saving it as the current position
	 * first.
	 */
	public void playLevel(int levelPos) {
		this.levelPos = levelPos;
		saveLevel();
		
		initNewLevel();
		isRunning = true;
	}
	
	/**
	 * Resets all per-level state and rebuilds the level from its record. The parse calls must run
	 * first: the colors, texts, directions, player start and collision bitmap all read
	 * currentLevel, currentFirstLine or currentDir.
	 */
	public void initNewLevel() {
		
		path = new Path();
		path.reset();
		
		directionPos = 0;
		playerCounter = 0;
		millis = 0;
		moreScoreAlpha = 3;
		moreScoreIncreasing = false;
		finished = false;
		isCrashed = false;
		canFinish = false;
		onScreen = false;
		isTouchedSkipLevel = false;
		skippedLevel = false;
		fadingInStars = false;
		displayBonus = false;
		crashRatio = 1f;
		wasKilled = false;
		
		/*
		 * efekty
		 */
		if (rand.nextBoolean()) {
			effectEnable = true;
			effectDisplayTime = generateRandomLongNumber(1500L, 3000L);
			effectDisplayNextTime = effectDisplayTime;
			effectLength = 0;
		} else {
			effectEnable = false;
		}
		
		//parsování levelu
		currentLevel = parseLevel();
		currentFirstLine = parseFirstLine();
		currentDir = parseDir();
		
		setProgressBar();
		
		//set colors
		int tempColorValue = generateRandomNumber(0, Data.colors[0].length - 1);
		colorBg = Data.colors[0][tempColorValue];
		colorPath = Data.colors[1][tempColorValue];
		colorPlayer = Data.colors[2][0];
		colorPlayerBackup = Data.colors[2][0];
		colorText = Data.colors[3][0];
		
		//set text
		textArray = parseText();
		// A first text of "-" marks a level without overlay text, so no positions are parsed.
		if (!textArray[0].equals("-")) {
			textPos = parseTextPos();
		} else {
			textPos = null;
		}
		
		//nastavit dir na konci
		exitDir = parseFinishedDir();
		
		//nastavit dir na čáře
		firstDir = parseFirstDir();
		
		//nastavit sideShift pro šikmý směr
		sideShiftW = 14 * gridBlockW;
		sideShiftH = 14 * gridBlockH;
		
		if (sideShiftW < sideShiftH) {
			sideShiftH = sideShiftH / sideShiftW;
			sideShiftW = 1f;
		} else {
			sideShiftW = sideShiftW / sideShiftH;
			sideShiftH = 1f;
		}
		
		//nastavit rotaci
		rotateScreen = currentFirstLine[0];
		
		// Only a level with a nonzero tilt rotates the canvas in render.
		rotateBool = rotateScreen != 0f;
		
		rotateCounter = 0f;
		rotateMultiplier = 0.5f;
		
		//nastavení pozice startovací šipky
		setPlayerDir(firstDir);
		
		//set player
		player.setPos(currentLevel[0][0] * gridBlockW,
				currentLevel[0][1] * gridBlockH);
		// The player's thickness is half the line width: (height / 10) * width factor / 2.
		player.setThickness((height / GRID_H) *
				currentFirstLine[4] / 2f);
		
		// Bonuses appear only after the first level and only with more than two directions,
		// because setBonus reserves both ends of the list.
		if (levelPos != 0 && currentDir.length > 2) {
			displayBonus = true;
		}
		
		if (displayBonus) {
			setBonus();
		} else if (bonusArray != null) {
			bonusArray.clear();
		}
		
		playerLines = new ArrayList<PointF>();
		playerLines.add(new PointF(currentLevel[0][0] * gridBlockW,
				currentLevel[0][1] * gridBlockH));
		
		// The bitmap is made once and reused; each level clears it to transparent before the new
		// track is drawn into it.
		if (bmpCollision == null) {
			bmpCollision = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		
		if (bmpCollision != null) {
			bmpCollision.eraseColor(Color.TRANSPARENT);
			
			// The collision line uses the same width, caps and joins as the visible track, so the
			// player crashes exactly where the drawn line ends.
			Paint paintImg = new Paint(colorPlayer);
			paintImg.setStrokeWidth(gridBlockH * currentFirstLine[4]);
			paintImg.setColor(colorPath);
			paintImg.setStyle(Paint.Style.STROKE);
			paintImg.setStrokeCap(Paint.Cap.ROUND);
			paintImg.setStrokeJoin(Paint.Join.ROUND);
			
			Path pathImg = new Path();
			pathImg.moveTo(currentLevel[0][0] * gridBlockW,
					currentLevel[0][1] * gridBlockH);
			for (int a = 1; a < currentLevel.length; a++) {
				pathImg.lineTo(currentLevel[a][0] * gridBlockW,
						currentLevel[a][1] * gridBlockH);
			}
			
			Canvas canvas = new Canvas(bmpCollision);
			canvas.drawBitmap(bmpCollision, 0f, 0f, null);
			canvas.drawPath(pathImg, paintImg);
		}
	}

	/**
	 * Vykreslení
	 * @param canvas
	 */
	public void render(Canvas canvas) {
		// Nothing is drawn while isRunning is false, which is the case during a skip and after the
		// last level.
		if (isRunning) {
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			
			if (rotateBool) {
				canvas.save();
				
				canvas.save();

				// The canvas is rotated about the screen center. rotateCounter moves by 0.5 per
				// frame and reverses at plus or minus 5, so the view swings 5 degrees either side
				// of rotateScreen.
				canvas.rotate(rotateScreen + rotateCounter, (width / 2),
						(height / 2));
				rotateCounter += rotateMultiplier;

				if (Math.abs(rotateCounter) >= ROTATE_MAX)
					rotateMultiplier *= -1;
			}
			
			paint.setColor(colorBg);
			canvas.drawPaint(paint);

			if (stars != null) {
				stars.draw(canvas);
				stars.update();
			}
			
			if (effect.isRunning()) {
				if (effect.getSelectedEffect() == EffectType.HIDDEN_PATH) {
					// The path alpha is joined with the six-digit RGB of colorPath to build
					// "#AARRGGBB". HIDDEN_PATH lowers it by 3 only while it is above 21, so it
					// stays at 19 or more and toHexString still gives two digits.
					String hexColor = String.format("%06X", (0xFFFFFF & colorPath));
					paint.setColor(Color.parseColor("#" + Integer.toHexString(effect.getPathAlpha()) + hexColor));
					
					if (effect.getPathAlpha() > 21)
						effect.setPathAlpha(effect.getPathAlpha() - 3);
				} else {
					String hexColor = String.format("%06X", (0xFFFFFF & colorPath));
					paint.setColor(Color.parseColor("#" + Integer.toHexString(effect.getPathAlpha()) + hexColor));
					// Outside HIDDEN_PATH the alpha climbs back by 3 while it is below 252, so the
					// path fades in again after the effect.
					if (effect.getPathAlpha() < 252)
						effect.setPathAlpha(effect.getPathAlpha() + 3);
				}
				
				paint.setStrokeWidth((gridBlockH * currentFirstLine[4])
						+ effect.getStrokeWidth());
			} else {
				String hexColor = String.format("%06X", (0xFFFFFF & colorPath));
				paint.setColor(Color.parseColor("#" + Integer.toHexString(effect.getPathAlpha()) + hexColor));
				if (effect.getPathAlpha() < 252)
					effect.setPathAlpha(effect.getPathAlpha() + 3);
				paint.setStrokeWidth((gridBlockH * currentFirstLine[4])
						+ effect.getStrokeWidth());
			}
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);

			path.reset();
			path.moveTo(currentLevel[0][0] * gridBlockW, currentLevel[0][1]
					* gridBlockH);
			for (int a = 1; a < currentLevel.length; a++) {
				path.lineTo(currentLevel[a][0] * gridBlockW,
						currentLevel[a][1] * gridBlockH);
			}
			canvas.drawPath(path, paint);

			if (displayBonus) {
				// Each visible bonus advances one animation frame per draw and wraps to 0 after
				// the fourth. A collected one (not showing) loses 5 alpha and grows 0.5 pixels on
				// each side per frame until its alpha is 5 or less, when it is no longer drawn.
				for (BonusItem bonusItem : bonusArray) {
					if (bonusItem.getAlpha() > 5) {
						paint.setAlpha(bonusItem.getAlpha());
						canvas.drawBitmap(bmpBonus[bonusItem.getCounter()],
								bonusItem.getRectBonusSrc(),
								bonusItem.getRectBonusDst(), paint);
						bonusItem.setCounter(bonusItem.getCounter() + 1);
						if (bonusItem.getCounter() > bmpBonus.length - 1)
							bonusItem.setCounter(0);
						if (!bonusItem.isShowing()) {
							bonusItem.setAlpha(bonusItem.getAlpha() - 5);
							bonusItem.getRectBonusDst().left -= 0.5f;
							bonusItem.getRectBonusDst().right += 0.5f;
							bonusItem.getRectBonusDst().top -= 0.5f;
							bonusItem.getRectBonusDst().bottom += 0.5f;
						}
					}
				}
			}
			
			// Resets the alpha the bonus loop may have changed before the player trail is drawn.
			paint.setAlpha(255);

			if (playerCounter > 20) {
				// COLOR_DISTRACTION picks one of the first two Data.colorDist entries every third
				// frame, so the trail flickers.
				if (effect.isRunning() && effect.getSelectedEffect() == EffectType.COLOR_DISTRACTION) {
					colorCounter++;
					if (colorCounter > 2) {
						colorCounter = 0;
						colorGenerated = Data.colorDist[rand.nextInt(2)];
					}
					paint.setColor(colorGenerated);
				} else {
					String hexColor = String.format("%06X", (0xFFFFFF & colorPlayer));
					paint.setColor(Color.parseColor("#" + Integer.toHexString(effect.getPlayerAlpha()) + hexColor));
				}

				paint.setStrokeWidth((gridBlockH * currentFirstLine[4])
						/ 2 + effect.getStrokePathWidth());
				
				// THIN_STROKE narrows the track by 0.5 and the trail by 0.25 per frame until the
				// track is at most 20% of a grid row; afterwards both grow back at the same rate
				// until the offset returns to 0.
				if (effect.isRunning() 
						&& effect.getSelectedEffect() == EffectType.THIN_STROKE) {
					if (((gridBlockH * currentFirstLine[4]) + effect.getStrokeWidth())
								> gridBlockH * 0.2f) {
						effect.setStrokeWidth(effect.getStrokeWidth() - 0.5f);
						effect.setStrokePathWidth(effect.getStrokePathWidth() - 0.25f);
					}
				} else if (effect.getStrokeWidth() < 0f) {
					effect.setStrokeWidth(effect.getStrokeWidth() + 0.5f);
					effect.setStrokePathWidth(effect.getStrokePathWidth() + 0.25f);
				}

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);

				path.reset();
				path.moveTo(playerLines.get(0).x, playerLines.get(0).y);
				for (int a = 1; a < playerLines.size(); a++) {
					path.lineTo(playerLines.get(a).x, playerLines.get(a).y);
				}
				path.lineTo(player.getPos().x, player.getPos().y);
				canvas.drawPath(path, paint);
				
				//mlha
				paint.setStyle(Paint.Style.FILL);
				if (effect.isRunning() && effect.getSelectedEffect() == EffectType.CLOAK) {
					paint.setColor(Color.parseColor("#" + Integer.toHexString(effect.getMistAlpha()) + "000000"));
					// The dark rectangle is 1.5 times the screen on each axis, which leaves margin
					// beyond the screen edges when the canvas is rotated.
					canvas.drawRect(0f, 0f, (width/2)*3, (height/2)*3, paint);
					
					if (effect.getMistAlpha() < 180) {
						effect.setMistAlpha(effect.getMistAlpha() + 3);
					}
				} else if (effect.getMistAlpha() > 21) {
					effect.setMistAlpha(effect.getMistAlpha() - 3);
					paint.setColor(Color.parseColor("#" + Integer.toHexString(effect.getMistAlpha()) + "000000"));
					canvas.drawRect(0f, 0f, (width/2)*3, (height/2)*3, paint);
				}

				// Leaving the screen after having been on it (canFinish) is the only way to
				// finish; checkFinishedDir decides between a finish and a crash.
				onScreen = isPlayerOnScreen();
				
				if (!onScreen && canFinish) {
					checkFinishedDir();
				}

				if (onScreen && !isCrashed) {
					// The clock adds one second at a time, and timeLastCalled marks the tick that
					// millis is measured from.
					if (SystemClock.elapsedRealtime() - timeLastCalled > 1000) {
						time += 100;
						timeLastCalled = SystemClock.elapsedRealtime();
					}
					canFinish = true;
					//kolize: mimo nakreslenou čáru je pixel průhledný
					int colorARGB = bmpCollision.getPixel(
							(int) player.getPos().x, (int) player.getPos().y);
					int colorAlpha = (colorARGB >> 24) & 0xff;
					
					if (colorAlpha == 0) {
						hitWall();
					}
				}

				if (isCrashed) {
					// After a crash, crashRatio falls by 0.1 per frame from 1 until it is below 0,
					// about 11 frames; crashedCounter then waits 11 more frames before the crash
					// is counted and the level restarts.
					colorPlayer = (int) ((crashRatio * colorPlayerBackup) + ((1f - crashRatio) * COLOR_CRASHED));
					
					if (crashRatio >= 0f) {
						crashRatio -= 0.1f;
					} else {
						crashedCounter++;
						if (crashedCounter > 10) {
							crashedCounter = 0;
							initCrash();
							restartLevel();
						}
					}
				} else {
					// The player stops moving during the finish flash and the fade-out, so its
					// position cannot trigger a crash check then.
					if (!fadingOut && !finished) {
						player.changePos();
					}
				}
			} else {
				playerCounter++;
			}

			paint.setTypeface(tfNormal);

			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize((gridBlockH / 3) * 2);
			
			for (int i = 0; i < textArray.length; i++) {
				if (!textArray[i].equals("-")) {
					paint.setColor(COLOR_SHADOW_GAME);
					paint.setAlpha(150);
					// The shadow is drawn 2 pixels right and down in a translucent color before
					// the text itself; the extra 15 pixels move both below the grid point.
					canvas.drawText(
							textArray[i],
							(textPos[i * 2] * gridBlockW) + 2,
							(textPos[(i * 2) + 1] * gridBlockH) + 15 + 2,
							paint);
					paint.setColor(colorText);
					paint.setAlpha(255);
					canvas.drawText(textArray[i],
							textPos[i * 2] * gridBlockW,
							(textPos[(i * 2) + 1] * gridBlockH)
							+ 15, paint);
				}
			}

			if (finished) {
				// The white overlay grows by 15 alpha per frame, so it is fully opaque after 17
				// frames (17 * 15 = 255), and only then does displayResult run.
				if (colorValueText < 255) {
					colorValueText += 15;
					colorAlphaText = Integer.toHexString(colorValueText);
					if (colorAlphaText.length() == 1)
						colorAlphaText = "0" + colorAlphaText;
				}

				paint.setColor(Color.parseColor("#" + colorAlphaText + "FFFFFF"));			
				canvas.drawPaint(paint);

				if (colorValueText >= 255) {
					displayResult();
				}
			}

			// The rotation is undone before the fade, stars and info bar, so those stay level.
			if (rotateBool)
				canvas.restore();

			if (fadingOut) {
				colorValueText -= 15;
				if (colorValueText <= 0) {
					colorValueText = 0;

					fadingOut = false;

					// levelPos was already incremented by displayResult, so the stars are shown
					// for every finished level except level 0.
					if ((levelPos - 1) > 0) {
						star1Alpha = 0;
						star2Alpha = 0;
						star3Alpha = 0;
						starInc = 0;
						displayStars = true;
						fadingInStars = true;
					}
				}

				colorAlphaText = Integer.toHexString(colorValueText);
				if (colorAlphaText.length() == 1)
					colorAlphaText = "0" + colorAlphaText;

				paint.setColor(Color.parseColor("#" + colorAlphaText + "FFFFFF"));
				canvas.drawPaint(paint);
			}

			//Stars
			if (displayStars) {
				if (fadingInStars) {
					// Earned stars fade in to 255 and unearned ones only to 50. Once star1 reaches
					// its target, starInc counts 21 more frames before fading out. For example,
					// starCounter 2 lights star1 and star2 fully and leaves star3 dim.
					if (starCounter == 0) {
						if (star1Alpha >= 50) {
							if (starInc > 20) {
								fadingInStars = false;
							}
							starInc++;
						}
					} else {
						if (star1Alpha >= 255) {
							if (starInc > 20) {
								fadingInStars = false;
							}
							starInc++;
						}
					}

					if (starCounter == 0) {
						if (star1Alpha < 50)
							star1Alpha += 5;
						if (star2Alpha < 50)
							star2Alpha += 5;
						if (star3Alpha < 50)
							star3Alpha += 5;
					} else if (starCounter == 1) {
						if (star1Alpha < 255)
							star1Alpha += 5;
						if (star2Alpha < 50)
							star2Alpha += 5;
						if (star3Alpha < 50)
							star3Alpha += 5;
					} else if (starCounter == 2) {
						if (star1Alpha < 255)
							star1Alpha += 5;
						if (star2Alpha < 255)
							star2Alpha += 5;
						if (star3Alpha < 50)
							star3Alpha += 5;
					} else {
						if (star1Alpha < 255)
							star1Alpha += 5;
						if (star2Alpha < 255)
							star2Alpha += 5;
						if (star3Alpha < 255)
							star3Alpha += 5;
					}
				} else {
					if (star1Alpha > 0)
						star1Alpha -= 5;
					if (star2Alpha > 0)
						star2Alpha -= 5;
					if (star3Alpha > 0)
						star3Alpha -= 5;
					// The fade-out ends when star1 reaches 0. All three stars fall by the same
					// step, so star1, the highest of them, is the last to go.
					if (star1Alpha <= 0) {
						displayStars = false;
					}
				}

				paint.setAlpha(star3Alpha);
				// star3 is drawn right of center, star2 centered and star1 on the left, each
				// STAR_SPACE apart, one grid row from the top.
				canvas.drawBitmap(bmpStar, width / 2 + bmpStar.getWidth() / 2
						+ STAR_SPACE, gridBlockH, paint);
				paint.setAlpha(star2Alpha);
				canvas.drawBitmap(bmpStar, width / 2 - bmpStar.getWidth() / 2,
						gridBlockH, paint);
				paint.setAlpha(star1Alpha);
				canvas.drawBitmap(bmpStar,
						width / 2 - bmpStar.getWidth() - bmpStar.getWidth() / 2
						- STAR_SPACE, gridBlockH, paint);
			}


			// millis is recomputed every fourth frame as tenths of the milliseconds since the last
			// whole-second tick, that is hundredths, clamped to 99.
			if (onScreen) {
				timeCounter++;
				if (timeCounter > 3) {
					timeCounter = 0;
					millis = (SystemClock.elapsedRealtime() - timeLastCalled) / 10;
					if (millis >= 100) {
						millis = 99;
					}
				}
			}

			displayInfoBar(canvas);

			paint.setColor(PROGRESS_LINE_COLOR);
			paint.setStrokeWidth(PROGRESS_LINE_STROKE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			
			// Segments sit between the two buttons. With integer math at width 1920 and 162-pixel
			// buttons, 4 segments get (1920 - 20 - 324) / 4 = 394 pixels each; segment 0 runs from
			// 182 to 556, leaving a 20-pixel gap. Lit segments rise by 15 to 255, and unlit ones
			// fall back to 45.
			for (int i = 0; i < progressArray.size(); i++) {
				MyProgress myProgress = progressArray.get(i);
				
				if (myProgress.isShowing() && myProgress.getOpacityValue() < 255)
					myProgress.setOpacityValue(myProgress.getOpacityValue() + 15);
				else if (!myProgress.isShowing() && myProgress.getOpacityValue() >= 60)
					myProgress.setOpacityValue(myProgress.getOpacityValue() - 15);
				
				paint.setAlpha(myProgress.getOpacityValue());
				
				canvas.drawLine(
						skipLevelBmp.getWidth() + PROGRESS_LINE_SPACE + ((width - PROGRESS_LINE_SPACE - (skipLevelBmp.getWidth() * 2)) /
							progressArray.size() * i),
						height - (gridBlockH / 3f),
						skipLevelBmp.getWidth() + PROGRESS_LINE_SPACE + ((width - PROGRESS_LINE_SPACE - (skipLevelBmp.getWidth() * 2)) /
								progressArray.size() * (i + 1)) - PROGRESS_LINE_SPACE,
						height - (gridBlockH / 3f),
						paint);
			}
			
			paint.setAlpha(isTouchedSettings ? BTN_ALPHA_ON : BTN_ALPHA_OFF);
			
			canvas.drawBitmap(settingsBmp, SIDE_SPACE,
					height - settingsBmp.getHeight() - SIDE_SPACE, paint);

			paint.setAlpha(isTouchedSkipLevel ? BTN_ALPHA_ON : BTN_ALPHA_OFF);
			
			// The skip button shows its disabled image when no skips are left, and the remaining
			// count is drawn at its bottom-right corner.
			canvas.drawBitmap(skipLevelCounter > 0 ?
					skipLevelBmp : skipLevelDisabledBmp,
					width - skipLevelBmp.getWidth() - SIDE_SPACE, height
					- skipLevelBmp.getHeight() - SIDE_SPACE, paint);

			paint.setTextSize((gridBlockH / 3) * 2);
			paint.setColor(COLOR_INFO);
			
			paint.setAlpha(BTN_ALPHA_NUMBER);
			
			paint.setStyle(Paint.Style.FILL);
			
			paint.getTextBounds("" + skipLevelCounter, 0, ("" + skipLevelCounter).length(),
					rectSkipText);
			
			canvas.drawText("" + skipLevelCounter,
					width - SIDE_SPACE - rectSkipText.width(),
					height - SIDE_SPACE, paint);
			
			// The three hint lines are stacked upward above the skip button, each centered on it,
			// with 10-pixel gaps. The alpha rises while moreScoreIncreasing is set, turns at 255,
			// and falls to 0 or below, where drawing stops.
			if (moreScoreAlpha > 0) {
				paint.setTextSize(gridBlockH / 2);
				paint.setAlpha(moreScoreAlpha);

				paint.getTextBounds(textMoreScore3, 0, textMoreScore3.length(),
						rectMoreScoreText1);
				canvas.drawText(textMoreScore3,
						width - SIDE_SPACE - (skipLevelBmp.getWidth() / 2)
						- (rectMoreScoreText1.width() / 2),
						height - SIDE_SPACE - skipLevelBmp.getHeight()
						- rectMoreScoreText1.height(), paint);
				paint.getTextBounds(textMoreScore2, 0, textMoreScore2.length(),
						rectMoreScoreText2);
				canvas.drawText(textMoreScore2,
						width - SIDE_SPACE - (skipLevelBmp.getWidth() / 2)
						- (rectMoreScoreText2.width() / 2),
						height
						- SIDE_SPACE
						- skipLevelBmp.getHeight()
						- rectMoreScoreText1.height()
						- rectMoreScoreText2.height() - 10, paint);
				paint.getTextBounds(textMoreScore1, 0, textMoreScore1.length(),
						rectMoreScoreText3);
				canvas.drawText(textMoreScore1,
						width - SIDE_SPACE - (skipLevelBmp.getWidth() / 2)
						- (rectMoreScoreText3.width() / 2),
						height - SIDE_SPACE - skipLevelBmp.getHeight()
						- rectMoreScoreText1.height()
						- rectMoreScoreText2.height()
						- rectMoreScoreText3.height() - 20, paint);				

				if (moreScoreAlpha >= 255) {
					moreScoreIncreasing = false;
				}

				if (moreScoreIncreasing) {
					moreScoreAlpha += 3;
				} else {
					moreScoreAlpha -= 3;
				}
			}
			
			// The effect name fades in by 15 per frame to at least 240 while the effect runs, and
			// fades out afterwards.
			if (effect.isRunning()) {
				paint.setTextSize(gridBlockH);
				paint.getTextBounds(effectName, 0, effectName.length(), rectEffectText);
				paint.setColor(COLOR_SHADOW_GAME);
				paint.setAlpha(150);
				canvas.drawText(effectName, (width/2) - (rectEffectText.width()/2) + 2,
						height - gridBlockH + 2, paint);
				paint.setColor(COLOR_INFO);
				paint.setAlpha(effectAlpha);
				canvas.drawText(effectName, (width/2) - (rectEffectText.width()/2),
						height - gridBlockH, paint);
				
				if (effectAlpha < 240)
					effectAlpha += 15;
			} else if (effectAlpha > 15) {
				effectAlpha -= 15;
			}
		}
	}
	
	/**
	 * Builds the four info strings and draws them on two dark trapezoids in the top corners, with
	 * the level name centered at the top. The time shows as seconds and hundredths, both
	 * zero-padded to two digits; 725 with millis 4 shows "07:04".
	 */
	private void displayInfoBar(Canvas canvas) {
		scoreFull = textScore + " " + score;
		timeFull = textTime + " "
				+ ((time / 100 < 10) ? ("0" + time / 100) : (time / 100))
				+ ":" + ((millis < 10) ? "0" : "") + millis;
		
		String bestScoreFull = textBestScore + " " + bestScore;
		String bestTimeFull = textBestTime + " " + (bestTime / 100) + ":" + 
				((bestTimeMillis < 10) ? "0" : "") + bestTimeMillis;

		paint.setTextSize((gridBlockH / 2));
		paint.getTextBounds(level.getName(), 0,
				level.getName().length(), rectLevelText);
		paint.setColor(colorText);
		paint.setAlpha(100);
		canvas.drawText(level.getName(),
				(width / 2) - (rectLevelText.width() / 2),
				(gridBlockH / 2) , paint);
		paint.setAlpha(255);
		paint.setTextSize((gridBlockH / 3));
		paint.getTextBounds(scoreFull, 0, scoreFull.length(),
				rectScoreText);
		paint.getTextBounds(timeFull, 0, timeFull.length(),
				rectTimeText);
		paint.getTextBounds(bestScoreFull, 0, bestScoreFull.length(),
				rectBestScoreText);
		paint.getTextBounds(bestTimeFull, 0, bestTimeFull.length(),
				rectBestTimeText);
		
		// Only the wider of each pair of lines can raise the stored maximum.
		if (rectScoreText.width() > rectTimeText.width()) {
			if (rectScoreText.width() > textRightMax) {
				textRightMax = rectScoreText.width();
			}
		} else {
			if (rectTimeText.width() > textRightMax) {
				textRightMax = rectTimeText.width();
			}
		}
		
		if (rectBestScoreText.width() > rectBestTimeText.width()) {
			if (rectBestScoreText.width() > textLeftMax) {
				textLeftMax = rectBestScoreText.width();
			}
		} else {
			if (rectBestTimeText.width() > textLeftMax) {
				textLeftMax = rectBestTimeText.width();
			}
		}
		
		// A trapezoid behind the top-left text: its bottom edge is textLeftMax + 10 wide and its
		// top edge 20 px wider. pathInfoRight mirrors it on the right.
		pathInfo.reset();
		pathInfo.moveTo(0f, 0f);
		pathInfo.lineTo(0f, rectBestScoreText.height() + rectBestTimeText.height() +
				(2 * TEXT_SPACE_H) + 5);
		pathInfo.lineTo(textLeftMax + (2 * TEXT_SPACE_W),
				rectBestScoreText.height() + rectBestTimeText.height() + (2 * TEXT_SPACE_H) + 5);
		pathInfo.lineTo(textLeftMax + (6 * TEXT_SPACE_W), 0f);
		
		pathInfoRight.reset();
		pathInfoRight.moveTo(width, 0f);
		pathInfoRight.lineTo(width, rectScoreText.height() + rectTimeText.height() +
				(2 * TEXT_SPACE_H) + 5);
		pathInfoRight.lineTo(width - textRightMax - (2 * TEXT_SPACE_W),
				rectScoreText.height() + rectTimeText.height() + (2 * TEXT_SPACE_H) + 5);
		pathInfoRight.lineTo(width - textRightMax - (6 * TEXT_SPACE_W), 0f);
		
		paint.setColor(COLOR_BG_INFO);
		canvas.drawPath(pathInfo, paint);
		canvas.drawPath(pathInfoRight, paint);
		
		paint.setAlpha(255);
		paint.setColor(COLOR_INFO);
		canvas.drawText(bestTimeFull, TEXT_SPACE_W,
				rectBestTimeText.height() + TEXT_SPACE_H, paint);
		canvas.drawText(bestScoreFull, TEXT_SPACE_W,
				rectBestScoreText.height() + (2 * TEXT_SPACE_H) + rectBestTimeText.height(), paint);
		canvas.drawText(timeFull, width - rectTimeText.width() - TEXT_SPACE_W,
				rectTimeText.height() + TEXT_SPACE_H, paint);
		canvas.drawText(scoreFull, width - rectScoreText.width() - TEXT_SPACE_W,
				rectScoreText.height() + (2 * TEXT_SPACE_H) + rectTimeText.height(), paint);
	}
	
	/**
	 * Adds one to the stored crash count and asks the activity to check the crash achievements;
	 * any exception there is swallowed.
	 */
	private void initCrash() {
		long crashCounter = settings.getLong("crashCounter", 0) + 1;
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("crashCounter", crashCounter);
		editor.commit();
		
		try {
			((GameServicesActivity) context).unlockCrashAchievements();
		} catch (Exception exc) {
			
		}
	}
	
	/**
	 * Places currentDir.length / 2 bonuses on distinct random track points, never on the first or
	 * last index. Indices run over the direction list, so the track needs at least as many points
	 * as directions. With 5 directions, indices 0 and 4 are reserved and 2 of 1 to 3 are picked;
	 * since a level gets bonuses only when there are at least 3 directions, enough free slots
	 * remain and the retry loop ends.
	 */
	private void setBonus() {
		if (bonusArray == null)
			bonusArray = new ArrayList<BonusItem>();
		else
			bonusArray.clear();
		
		boolean[] filledBonus = new boolean[currentDir.length];
		
		filledBonus[0] = true;
		filledBonus[filledBonus.length - 1] = true;
		
		for (int a = 0; a < filledBonus.length / 2; a++) {
			int pos = -1;
			do { 
				int gen = generateRandomNumber(0, filledBonus.length - 1);
				if (!filledBonus[gen]) {
					filledBonus[gen] = true; 
					pos = gen;
				}
			} while (pos == -1);
			
			BonusItem bonus = new BonusItem();
			bonus.setRectBonusSrc(new Rect(0, 0, bmpBonus[0].getWidth(), bmpBonus[0].getHeight()));
			// Each bonus is a square centered on its track point, with sides equal to the line
			// width.
			bonus.setRectBonusDst(new RectF(
					(currentLevel[pos][0] * gridBlockW) - ((gridBlockH * currentFirstLine[4]) / 2),
					(currentLevel[pos][1] * gridBlockH) - ((gridBlockH * currentFirstLine[4]) / 2),
					(currentLevel[pos][0] * gridBlockW) + ((gridBlockH * currentFirstLine[4]) / 2),
					(currentLevel[pos][1] * gridBlockH) + ((gridBlockH * currentFirstLine[4]) / 2)));
			bonus.setShowing(true);
			bonus.setAlpha(255);
			bonus.setCounter(generateRandomNumber(0, bmpBonus.length - 1));
			
			bonusArray.add(bonus);
		}
	}
	
	/**
	 * Starts from 3 and loses one star for any crash (wasKilled) and one if any bonus is left
	 * uncollected, so the result is 1 to 3 before saveInfo handles skips.
	 */
	public void checkStars() {
		starCounter = 3;
		
		star1Alpha = 0;
		star2Alpha = 0;
		star3Alpha = 0;
		
		if (wasKilled)
			starCounter--;

		if (bonusArray != null) {
			for (BonusItem bonusItem : bonusArray) {
				if (bonusItem.isShowing()) {
					starCounter--;
					break;
				}
			}
		}
	}
	
	private void setProgressBar() {
		if (progressArray == null) {
			progressArray = new ArrayList<MyProgress>();
		} else {
			progressArray.clear();
		}
		
		// Only the count of directions matters here; each segment starts dim at 45 and unlit.
		for (Direction direction : currentDir) {
			MyProgress mp = new MyProgress();
			mp.setOpacityValue(45);
			mp.setShowing(false);
			progressArray.add(mp);
		}
	}
	
	private void getPrefs() {
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		gameMusicState = settings.getBoolean("gameMusicBool", true);
		levelPos = settings.getInt("levelPositionInt", 0);
		levelLast = settings.getInt("levelLastPosInt", 0);
		bestScore = settings.getLong("bestScoreLong", 0);
		bestTime = settings.getLong("bestTimeLong", 0);
		bestTimeMillis = settings.getLong("bestTimeMillisLong", 0);
		// Without a stored value the player starts with SKIP_LEVEL_MAX skips.
		skipLevelCounter = settings.getLong("skipLevelLong", SKIP_LEVEL_MAX);
	}
	
	/**
	 * Stores the current position and raises the furthest-reached position only when it increases.
	 * From 250 on, the current position is stored as 0, so a later start begins at the first
	 * level.
	 */
	private void saveLevel() {
		int levelLast = settings.getInt("levelLastPosInt", 0);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("levelPositionInt", levelPos);
		if (levelPos > levelLast)
			editor.putInt("levelLastPosInt", levelPos);
		if (levelPos >= 250)
			editor.putInt("levelPositionInt", 0);

		editor.commit();
	}
	
	/**
	 * Called from outside and counts only while the player is on screen and not crashed. A running
	 * effect lasts effectLength calls, then switches off. The next one starts when the clock
	 * reaches effectDisplayNextTime, which doubles each time: from 2000 the starts come at 2000,
	 * 4000 and 8000. It returns true only on the call that starts an effect.
	 */
	public boolean updateEffect() {
		if (effectEnable && onScreen && !isCrashed) {
			if (effectLength > 0l) {
				effectLength--;
			} else if (effectLength <= 0l && effect.isRunning()) {
				effect.changeRunningState();
			} else {
				if (time >= effectDisplayNextTime) {
					effectDisplayNextTime += effectDisplayNextTime;
					effect.changeRunningState();
					effectName = getEffectName(effect.getSelectedEffect());
					effectLength = effectDisplayTime / 3l;
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Any effect type not listed here, including COLOR_DISTRACTION, falls through to the
	 * "hidden_player" text.
	 */
	private String getEffectName(EffectType name) {
		return (name == EffectType.CLOAK ? getText("cloak")
				: name == EffectType.HIDDEN_PATH ? getText("hidden_path")
						: name == EffectType.THIN_STROKE ? getText("thin_stroke")
								: getText("hidden_player"));
	}
	
	/**
	 * Runs when the player has left the screen. For NONE, leaving through the right edge finishes,
	 * with no turn count needed. Every other exit needs the matching edge (either edge for
	 * diagonals) and directionPos at least currentDir.length - 1. Anything else is a crash.
	 */
	private void checkFinishedDir() {
		if (exitDir == Direction.NONE) {
			if (player.getPos().x >= width)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.DOWN) {
			if (player.getPos().y >= height && directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.DOWN_LEFT) {
			if ((player.getPos().y >= height || player.getPos().x <= 0f)
					&& directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.DOWN_RIGHT) {
			if ((player.getPos().y >= height || player.getPos().x >= width)
					&& directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.UP) {			
			if (player.getPos().y <= 0 && directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.UP_LEFT) {
			if ((player.getPos().y <= 0f || player.getPos().x <= 0f)
					&& directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.UP_RIGHT) {
			if ((player.getPos().y <= 0f || player.getPos().x >= width)
					&& directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.LEFT) {
			if (player.getPos().x <= 0 && directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		} else if (exitDir == Direction.RIGHT) {
			if (player.getPos().x >= width && directionPos >= currentDir.length - 1)
				finished = true;
			else
				isCrashed = true;
		}
	}
	
	/**
	 * Puts the player back at the first point with the start direction. The penalty of SCORE_LOSE
	 * is floored at 0, and wasKilled costs a star at the end.
	 */
	private void restartLevel() {
		isCrashed = false;
		crashRatio = 1f;
		colorPlayer = colorPlayerBackup;
		directionPos = 0;
		canFinish = false;
		onScreen = false;
		wasKilled = true;

		score -= SCORE_LOSE;
		if (score < 0l)
			score = 0;

		for (MyProgress progress : progressArray) {
			progress.setShowing(false);
		}

		playerLines.clear();
		playerLines.add(new PointF(currentLevel[0][0] * gridBlockW,
				currentLevel[0][1] * gridBlockH));
		player.setPos(currentLevel[0][0] * gridBlockW,
				currentLevel[0][1] * gridBlockH);
		setPlayerDir(firstDir);
	}

	public void setSkipLevelCounter(long counter) {
		skipLevelCounter = counter;
	}
	
	/**
	 * Writes the finished level's stars and records. levelPos has already been incremented, so
	 * these per-level keys use the next position. A skipped level gets 0 stars, spends one skip
	 * and updates no records; level 0 is always stored with 3 stars. The score and clock reset to
	 * 0 at the end for the next level.
	 */
	private void saveInfo() {
		if (skippedLevel) {
			starCounter = 0;
		}

		// The stored count is reloaded, so the persisted value is the base for the change below.
		skipLevelCounter = settings.getLong("skipLevelLong",
				SKIP_LEVEL_MAX);
		SharedPreferences.Editor editor = settings.edit();
		
		if (levelPos == 0)
			editor.putInt("levelStarCounterInt" + levelPos,
					3);
		else
			editor.putInt("levelStarCounterInt" + levelPos,
					starCounter);

		if (!skippedLevel) {
			long bestTrackTime = settings.getLong("bestTimeLong"
					+ levelPos, 0L);
			long bestTrackScore = settings.getLong("bestScoreLong"
					+ levelPos, 0L);
			long scoreCounter = settings.getLong("skipScoreLong",
					0L);
			// For example, a total of 1000, a level best of 300 and a new score of 450 give a
			// total of 1150, and 150 added to the skip-earning counter. At most one skip is
			// granted per call, and the remainder carries over.
			if (score > bestTrackScore) {
				bestScore = (bestScore - bestTrackScore) + score;
				editor.putLong("bestScoreLong" + levelPos, score);
				editor.putLong("bestScoreLong", bestScore);
				scoreCounter += (score - bestTrackScore);
				if (scoreCounter > SKIP_LEVEL_COUNTER) {
					scoreCounter -= SKIP_LEVEL_COUNTER;
					skipLevelCounter++;
					editor.putLong("skipLevelLong", skipLevelCounter);
				}
				editor.putLong("skipScoreLong", scoreCounter);
			}
			// A stored level time of 0 means no record yet, so the first finish always sets one.
			if (bestTrackTime == 0 || time < bestTrackTime) {
				bestTime = (bestTime - bestTrackTime) + time;
				editor.putLong("bestTimeLong" + levelPos, time);
				editor.putLong("bestTimeLong", bestTime);
				editor.putLong("bestTimeMillisLong", millis);
			}
		} else {
			skipLevelCounter--;
			editor.putLong("skipLevelLong", skipLevelCounter);
		}

		editor.commit();

		score = 0;
		time = 0;
	}
	
	private boolean isPlayerOnScreen() {
		return (player.getPos().x > 0 && player.getPos().x < width
				&& player.getPos().y > 0 && player.getPos().y < height);
	}
	
	private void hitWall() {
		try {
			((MainActivity) context).playHitWallSound();
		} catch (Exception ex) {}
		
		isCrashed = true;
	}
	
	/**
	 * Triggers the normal finish flash with no score; skippedLevel makes saveInfo spend a skip
	 * instead of recording results.
	 */
	public void levelSkipped() {
		score = 0;
		finished = true;
		directionPos = 0;
		skippedLevel = true;
	}
	
	/**
	 * With skips left, it pauses the game and returns true so the caller can confirm; otherwise it
	 * starts the hint fade-in and returns false.
	 */
	public boolean skipLevel() {
		if (skipLevelCounter > 0) {
			isRunning = false;
			return true;
		} else {
			moreScoreIncreasing = true;
			moreScoreAlpha = 3;
			return false;
		}
	}
	
	public boolean isCollidingScreen(float x, float y) {
		return (isRunning
				&& x > 0f
				&& x < width && y > 0 && y < height);
	}
	
	/**
	 * Every touch adds a trail corner at the player's position, even after the last direction is
	 * used; turning happens only while directions remain.
	 */
	public void changeDirTouch() {
		playerLines.add(new PointF(player.getPos().x, player.getPos().y));
		
		if (directionPos < currentDir.length)
			changeDir();
	}
	
	/**
	 * Collects at most one bonus per call, the first showing one whose square contains the player,
	 * worth 200 points. The hidden bonus then fades out in render.
	 */
	public boolean isCollidingBonus() {
		boolean collides = false;
		if (bonusArray != null && isRunning) {
			for (BonusItem bonusItem : bonusArray) {
				if (bonusItem.getRectBonusDst().contains(player.getPos().x, player.getPos().y)
						&& bonusItem.isShowing()) {
					bonusItem.setShowing(false);
					score += 200;
					collides = true;
					break;
				}
			}
		}
		
		return collides;
	}
	
	/**
	 * Hit test for the settings button in the bottom-left corner, including the side margin.
	 */
	public boolean isCollidingSettings(float x, float y) {
		return (isRunning
				&& x > 0f
				&& x < settingsBmp.getWidth() + SIDE_SPACE
				&& y > height - settingsBmp.getHeight() - SIDE_SPACE
				&& y < height);
	}

	public boolean isCollidingSkipLevel(float x, float y) {
		return (isRunning
				&& x > width - skipLevelBmp.getWidth() - SIDE_SPACE
				&& x < width
				&& y > height - skipLevelBmp.getHeight() - SIDE_SPACE
				&& y < height);
	}

	/**
	 * Touching a turn while off screen counts as a crash. The post-increment uses the current
	 * direction and moves the index on.
	 */
	private void changeDir() {
		if (onScreen) {
			progressArray.get(directionPos).setShowing(true);
			Direction dirType = currentDir[directionPos++];

			setPlayerDir(dirType);
		} else {
			isCrashed = true;
		}
	}
	
	/**
	 * Straight moves use the full speed; diagonal ones use half the speed with the sideShift
	 * vector. NONE moves right like RIGHT.
	 */
	private void setPlayerDir(Direction dirType) {
		if (dirType == Direction.UP) {
			player.setDir(0, -1);
			player.setSpeed(currentFirstLine[1]);
		} else if (dirType == Direction.UP_LEFT) {
			player.setDir(sideShiftW * -1f, sideShiftH * -1f);
			player.setSpeed(currentFirstLine[1] / 2);
		} else if (dirType == Direction.UP_RIGHT) {
			player.setDir(sideShiftW * 1f, sideShiftH * -1f);
			player.setSpeed(currentFirstLine[1] / 2);
		} else if (dirType == Direction.DOWN) {
			player.setDir(0, 1);
			player.setSpeed(currentFirstLine[1]);
		} else if (dirType == Direction.DOWN_LEFT) {
			player.setDir(sideShiftW * -1f, sideShiftH * 1f);
			player.setSpeed(currentFirstLine[1] / 2);
		} else if (dirType == Direction.DOWN_RIGHT) {
			player.setDir(sideShiftW * 1f, sideShiftH * 1f);
			player.setSpeed(currentFirstLine[1] / 2);
		} else if (dirType == Direction.LEFT) {
			player.setDir(-1, 0);
			player.setSpeed(currentFirstLine[1]);
		} else if (dirType == Direction.RIGHT) {
			player.setDir(1, 0);
			player.setSpeed(currentFirstLine[1]);
		} else if (dirType == Direction.NONE) {
			player.setDir(1, 0);
			player.setSpeed(currentFirstLine[1]);
		}
	}

	/**
	 * Expects "x, y, x, y"; splitting on ", " and then removing spaces turns "3, 2, 10, 4" into
	 * {3, 2, 10, 4}.
	 */
	private int[] parseTextPos() {
		String[] array = level.getTextCoordinates().split(", ");
		int[] outputArray = new int[array.length];

		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].replaceAll(" ", "");
			outputArray[i] = Integer.parseInt(array[i]);
		}

		return outputArray;
	}

	private Direction parseFirstDir() {
		return Direction.valueOf(level.getFirst());
	}
	
	private Direction parseFinishedDir() {
		return Direction.valueOf(level.getFinished());
	}

	/**
	 * Splits a quoted list such as "Go", "Turn" on the separator and removes the remaining quotes,
	 * giving Go and Turn.
	 */
	private String[] parseText() {
		String[] array = level.getText().split("\", \"");

		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].replaceAll("\"", "");
		}

		return array;
	}

	/**
	 * Expects a braced list of numbers such as "{0, 4, 0, 0, 1}"; the braces and spaces are
	 * removed from each piece before parsing.
	 */
	private float[] parseFirstLine() {
		String[] array = level.getFirstLine().split(",");
		float[] outputArray = new float[array.length];

		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].replaceAll("\\}", "");
			array[i] = array[i].replaceAll("\\{", "");
			array[i] = array[i].replaceAll(" ", "");
			outputArray[i] = Float.parseFloat(array[i]);
		}

		return outputArray;
	}

	/**
	 * Each name must match a Direction constant exactly after spaces are removed, or valueOf
	 * throws.
	 */
	private Direction[] parseDir() {
		String[] array = level.getDirection().split(",");
		Direction[] dir = new Direction[array.length];

		for (int a = 0; a < array.length; a++) {
			array[a] = array[a].replaceAll(" ", "");
			dir[a] = Direction.valueOf(array[a]);
		}

		return dir;
	}

	/**
	 * Loads the record for levelPos and fills level. Fields 0 to 7 are required; field 8, the text
	 * coordinates, may be missing and then becomes "". Coordinates such as "{0, 5},{10, 5}" are
	 * split on "},{", stripped of braces and split on ", ", giving [[0, 5], [10, 5]]. Any parse
	 * failure makes the method return null.
	 */
	private float[][] parseLevel() {
		float[][] outputArray = null;

		try {
			String[] levelPar = MainActivity.resourceLoader.getWorld(""
					+ levelPos).split(";");

			level.setId(Integer.parseInt(levelPar[0]));
			level.setName(levelPar[1]);
			level.setFirstLine(levelPar[2]);
			level.setCoordinates(levelPar[3]);
			level.setDirection(levelPar[4]);
			level.setFirst(levelPar[5]);
			level.setFinished(levelPar[6]);
			level.setText(levelPar[7]);
			
			try {
				level.setTextCoordinates(levelPar[8]);
			} catch (Exception ex) {
				level.setTextCoordinates("");
			}
			
			String[] array = level.getCoordinates().split("\\},\\{");
			outputArray = new float[array.length][2];

			for (int i = 0; i < array.length; i++) {
				array[i] = array[i].replaceAll("\\}", "");
				array[i] = array[i].replaceAll("\\{", "");
			}

			for (int a = 0; a < array.length; a++) {
				String[] splittedFloat = array[a].split(", ");
				for (int b = 0; b < splittedFloat.length; b++) {
					splittedFloat[b] = splittedFloat[b].replaceAll(" ", "");
					outputArray[a][b] = Float.parseFloat(splittedFloat[b]);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			outputArray = null;
		}

		return outputArray;
	}

}

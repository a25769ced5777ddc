/*
 * Runs one level of a line-following game on a canvas. resetLevel parses a semicolon-separated
 * level record into grid waypoints, turn directions and numeric parameters, renders the route into
 * an off-screen bitmap, and puts the runner at the first waypoint. drawGame runs once per frame
 * while isRunning is true: it moves the runner, extends the drawn trail, and reads the route
 * bitmap under the runner to detect crashes. It also animates distractions, stars, hints and the
 * HUD. Input calls addWaypoint to turn, collectBonus to pick up rewards and spawnBonus to toggle
 * effects. Leaving through the correct edge sets finished, which fades the screen to white and
 * then calls finishLevel to save results to SharedPreferences and load the next level.
 */
package com.elvotor.runforyourline.menu;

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
import com.elvotor.runforyourline.core.ColorPalette;
import com.elvotor.runforyourline.core.Flag;
import com.elvotor.runforyourline.core.Glitch;
import com.elvotor.runforyourline.core.LevelData;
import com.elvotor.runforyourline.core.Layout;
import com.elvotor.runforyourline.core.Mover;
import com.elvotor.runforyourline.core.ParticleSystem;
import com.elvotor.runforyourline.core.Screen;
import com.elvotor.runforyourline.model.Direction;
import com.elvotor.runforyourline.model.Distraction;
import com.elvotor.runforyourline.main.GameServicesActivity;
import com.elvotor.runforyourline.main.MainActivity;

import java.util.ArrayList;
import java.util.Random;

// Controls and draws the in-game screen, coordinating paths, crashes and bonus state
public class GameView extends Screen {

    //<editor-fold desc="Attrs">

    private Paint paint;
    private Random random;

    private Typeface font;

    private SharedPreferences pref;

    private Rect scoreBounds;
    private Rect titleBounds;
    private Rect scoreTextBounds;
    private Rect timeTextBounds;
    private Rect leftBoundsA;
    private Rect leftBoundsB;
    private Rect hintBoundsA;
    private Rect hintBoundsB;
    private Rect hintBoundsC;
    private Rect labelBounds;

    /**
     * Screen-sized ARGB copy of the route, redrawn by resetLevel. Only its alpha channel is read,
     * so any pixel off the stroke reads as 0.
     */
    private Bitmap pathBitmap;
    private Bitmap skipIcon;
    private Bitmap skipDisabledIcon;
    private Bitmap settingsIcon;
    private Bitmap[] bonusIcons;
    private Bitmap starIcon;

    /**
     * Waypoints in grid units, one {x, y} pair per row. Multiply x by cellWidth and y by
     * cellHeight to get pixels.
     */
    private float[][] points;
    /**
     * Per-level numbers from the record's third field. Index 0 is the base tilt angle, 1 is the
     * runner speed, and 4 is the stroke width measured in cell heights.
     */
    private float[] params;
    /**
     * Headings applied in order, one per addWaypoint call, indexed by segmentIndex.
     */
    private Direction[] segments;

    /**
     * The screen is treated as a 20 by 10 grid. cellHeight is one tenth of the height and is also
     * the unit for stroke widths and icon sizes.
     */
    private float cellHeight;
    private float cellWidth;
    private int backgroundColor;
    private int pathColor;
    private int lineColor;
    private int baseLineColor;
    private int textColor;
    /**
     * Read from the record's finished field and used only by checkExit, to pick which screen edge
     * counts as the exit. endDirection comes from the first field and is the heading the runner
     * starts with.
     */
    private Direction startDirection;
    private Direction endDirection;

    private ParticleSystem backdrop;

    private Path path;
    private Path leftPanel;
    private Path rightPanel;

    private int levelIndex;
    private int segmentIndex;

    private Mover runner;
    /**
     * Pixel positions where the player turned, starting with the first waypoint. drawGame strokes
     * through them and then to the runner's current position to form the trail.
     */
    private ArrayList pathPoints;

    /**
     * Holds the current distraction plus the alpha, size, dx and dy values that drawGame eases
     * toward their targets a little each frame.
     */
    private Glitch effects;

    public boolean skipEnabled;
    public boolean settingsEnabled;
    public boolean fadingOut;
    public boolean crashed;
    public boolean bonusesActive;
    public boolean bonusEnabled;
    public boolean flashing;
    public boolean flashActive;
    /**
     * While true, messageAlpha climbs by 3 per frame. At 255 it flips to false and the hint fades
     * back out.
     */
    public boolean hintVisible;

    /**
     * Alpha of the out-of-skips hint. The hint is drawn only while this is above 0.
     */
    private int messageAlpha;
    /**
     * Alpha (0 to 255) of the white overlay. It steps by 15 both when fading in on finish and when
     * fading out after the next level loads.
     */
    private int fadeValue;
    private int flashTicks;
    private int crashFrames;

    public boolean finished;
    private String scoreText;
    private String timeText;

    /**
     * Grows by 100 for each real second the runner spends on screen, so timeMillis / 100 is whole
     * seconds. For example, 2300 reads as 23 seconds.
     */
    private long timeMillis;
    /**
     * Milliseconds since the last whole-second tick divided by 10, capped at 99, and shown after
     * the colon in the time text.
     */
    private long timeTenths;
    private int timeCounter;
    /**
     * elapsedRealtime of the last whole-second timer tick. It is also the base for timeTenths.
     */
    private long lastTimeStamp;
    public boolean musicOn;

    /**
     * Frames counted after a level loads. The trail is not drawn and the runner does not move
     * until this passes 20.
     */
    private int introFrames;
    private float fadeAmount;

    /**
     * Sway added to startAngle. It swings between about -5 and 5 degrees in rotationStep
     * increments.
     */
    private float rotation;
    private float rotationStep;
    private float startAngle;
    public boolean rotating;

    /**
     * Diagonal velocity components, normalised so the smaller one is 1 and the larger one is the
     * cell aspect ratio. A diagonal move therefore crosses one cell in each axis at the same time.
     */
    private float stepX;
    private float stepY;

    /**
     * Widest text seen so far in each HUD panel. These values only grow, so a panel keeps its
     * widest size when a number gets shorter.
     */
    private int leftBoxWidth;
    private int rightBoxWidth;

    private String bestScoreLabel;
    private String scoreLabel;
    private String bestTimeLabel;
    private String timeLabel;
    private String moreScore1Label;
    private String moreScore2Label;
    private String moreScore3Label;

    private long score;
    private long bestScore;
    private long bestTime;
    private long bestTimeMillis;

    /**
     * Level text lines. A label of "-" is not drawn, and when the first label is "-"
     * scorePositions stays null.
     */
    private String[] labels;
    /**
     * Flattened grid coordinates, two per label: x at index 2i and y at index 2i + 1.
     */
    private int[] scorePositions;

    /**
     * Skips the player holds, shown beside the skip button. Stored under skipLevelLong with a
     * default of 10.
     */
    private long skipCount;

    /**
     * fadeValue as a two-digit hex string, placed in front of "FFFFFF" to build the white overlay
     * colour.
     */
    private String alphaHex;
    private int lastLevelPos;

    private LevelData levelData;

    /**
     * Chosen per level in timeMillis units. At 100 per second, a value between 1500 and 3000 means
     * 15 to 30 seconds on screen before the first effect.
     */
    private long bonusInterval;
    /**
     * Number of spawnBonus calls left before an active effect is switched off again.
     */
    private long bonusCooldown;
    private long nextBonusTime;
    private String bonusLabel;
    /**
     * Collectable Layout objects. For each one, index is the draw alpha, count is the current icon
     * frame, and visible turns false once it is collected.
     */
    private ArrayList bonuses;

    private int colorTicks;
    private int currentColor;

    public boolean retried;
    /**
     * Stars for the level just finished. countStars sets it, and saveResults sets it to 0 for a
     * skipped level.
     */
    private int starCount;
    public boolean skipped;

    /**
     * Per-star alpha for the star animation. An earned star climbs to 255 and an unearned one only
     * to 50.
     */
    private int starAlphaLeft;
    private int starAlphaMid;
    private int starAlphaRight;

    /**
     * Alpha of the effect name shown near the bottom. It rises by 15 per frame while an effect is
     * active and falls by 15 after.
     */
    private int hintAlpha;

    /**
     * Set once the runner has been on screen, so leaving the screen calls checkExit only after the
     * runner has actually entered.
     */
    public boolean wasInside;
    public boolean inBounds;

    private float gridScale = 10.0f;

    /**
     * One Flag per segment, drawn as a bar along the bottom. An enabled flag marks a turn already
     * taken, and count holds that bar's alpha.
     */
    private ArrayList markers;

    //</editor-fold>

    public GameView(Context context){
        super(context);

        // The order of these calls matters. loadSettings restores levelIndex and the stored
        // totals. initDefaults must run before loadBitmaps, because icon sizes are derived from
        // cellHeight.
        loadSettings();
        initDefaults();
        initObjects();
        loadLabels();
        loadBitmaps();
    }

    //<editor-fold desc="Init">
    private void initObjects() {
        paint = new Paint();
        random = new Random();
        scoreBounds = new Rect();
        titleBounds = new Rect();
        scoreTextBounds = new Rect();
        timeTextBounds = new Rect();
        leftBoundsA = new Rect();
        leftBoundsB = new Rect();
        hintBoundsA = new Rect();
        hintBoundsB = new Rect();
        hintBoundsC = new Rect();
        labelBounds = new Rect();
        levelData = new LevelData();
        runner = new Mover();
        // Twenty-five background particles spanning the full screen, drawn and advanced every
        // frame by drawGame.
        backdrop = new ParticleSystem(25, screenWidth, screenHeight);
        effects = new Glitch(screenWidth, screenHeight);
        leftPanel = new Path();
        rightPanel = new Path();
        font = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_neon));
    }


    // Loads localized labels for HUD elements
    public void loadLabels() {
        bestScoreLabel = getString("best_score");
        scoreLabel = getString("score");
        bestTimeLabel = getString("best_time");
        timeLabel = getString("time");
        moreScore1Label = getString("more_score_1");
        moreScore2Label = getString("more_score_2");
        moreScore3Label = getString("more_score_3");
    }


    private void initDefaults() {
        alphaHex = "00";
        // Parsing "00" gives 0, so the overlay starts fully transparent and alphaHex agrees with
        // fadeValue.
        fadeValue = Integer.parseInt(alphaHex, 16);

        // Gives 20 columns and 10 rows. A 1920x1080 screen yields cells 96 wide and 108 tall.
        cellWidth = screenWidth / 20f;
        cellHeight = screenHeight / 10f;
    }

    private void loadBitmaps() {
        // Buttons are 1.5 cell heights square, for example 162 px when cellHeight is 108. Stars
        // and bonuses are one cell height.
        skipIcon = loadSquareResource(R.drawable.skip_level, (int) (cellHeight + cellHeight / 2f));
        skipDisabledIcon = loadSquareResource(R.drawable.skip_level_disabled, (int) (cellHeight + cellHeight / 2f));
        settingsIcon = loadSquareResource(R.drawable.settings, (int) (cellHeight + cellHeight / 2f));
        starIcon = loadSquareResource(R.drawable.star, (int) cellHeight);
        // The four bonus bitmaps act as animation frames. drawGame moves each bonus to the next
        // frame on every draw.
        bonusIcons = new Bitmap[4];
        bonusIcons[0] = loadSquareResource(R.drawable.bonus_1, (int) cellHeight);
        bonusIcons[1] = loadSquareResource(R.drawable.bonus_2, (int) cellHeight);
        bonusIcons[2] = loadSquareResource(R.drawable.bonus_3, (int) cellHeight);
        bonusIcons[3] = loadSquareResource(R.drawable.bonus_4, (int) cellHeight);
    }

    //</editor-fold>

    //<editor-fold desc="Core game logic">
    // Completes a level, updates stats and schedules the next stage
    public void finishLevel() {
        // initiate screen fade
        fadingOut = true;
        // isRunning stays false while results are saved and the next level is built. On the normal
        // path it is set true again only after resetLevel.
        isRunning = false;

        try {
            ((MainActivity) context).playFinishSound();
        } catch (Exception e) {
            // ignore sound failures
        }
        // Each turn taken adds 10 points. A skipped level arrives here with score and segmentIndex
        // already zeroed by skipLevel.
        score += segmentIndex * 10;

        // calculate stars earned
        countStars();

        // save high scores and stars
        saveResults();

        // levelIndex is advanced only after countStars and saveResults, so results are stored
        // under the finished level's index. saveLevelPosition and unlockWorld then see the next
        // level.
        levelIndex++;

        // Switches off an effect that is still running so it does not carry into the next level.
        if (effects.isActive())
            effects.toggle();

        // store current level position
        saveLevelPosition();

        // Runs with the advanced index, so world unlocks are checked against the level the player
        // is about to play.
        unlockWorld();

        // check if all levels played
        if (levelIndex < 250) {
            try {
                ((MainActivity) context).unlockScoreAchievements();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ((MainActivity) context).showInterstitialWhenResumed();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Builds the next level under the white overlay. Because fadingOut was set above,
            // drawGame then fades that overlay away.
            resetLevel();
            isRunning = true;
        } else {
            // finish the whole game
            finished = false;
            // After the last level the view stops drawing, hands control to the menu screen and
            // submits the totals to the leaderboards.
            isRunning = false;

            try {
                ((MainActivity) context).displayMenuScreen();
            } catch (Exception e) {
                // ignore ad load errors
            }

            try {
                ((MainActivity) context).unlockIncrementalAchievement(true, "bestScoreBool", "bestScoreLong", R.string.leaderboard_best_score);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((MainActivity) context).unlockTimedAchievement(true, "bestTimeBool", "bestTimeLong", R.string.leaderboard_best_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * levelIndex here is the next level to play. Integer division by 50 gives the world band:
     * finishing level 49 (levelIndex 50) writes world1UnlockedBool, and every later finish in the
     * same band writes the same flag again. Reaching 250 writes world5UnlockedBool.
     */
    private void unlockWorld() {
        // unlock next world at milestones
        if (levelIndex / 50 == 1) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("world1UnlockedBool", true);
            editor.apply();
        } else if (levelIndex / 50 == 2) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("world2UnlockedBool", true);
            editor.apply();
        } else if (levelIndex / 50 == 3) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("world3UnlockedBool", true);
            editor.apply();
        } else if (levelIndex / 50 == 4) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("world4UnlockedBool", true);
            editor.apply();
        } else if (levelIndex / 50 == 5) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("world5UnlockedBool", true);
            editor.apply();
        }
        // World achievements are refreshed on every call, whether or not a flag was written above.
        try {
            ((MainActivity) context).unlockWorldAchievements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Switches the view to a specific level and resets state
    public void setLevel(int level){
        // Saving first makes the chosen level the resume point. levelLastPosInt also rises if the
        // chosen level is past the furthest one reached.
        this.levelIndex = level;
        // save the level position and rebuild the level
        saveLevelPosition();
        resetLevel();
        isRunning = true;
    }


    // Rebuilds paths, bonuses and colors for the current level
    public void resetLevel() {
        // reset core drawing objects
        path = new Path();
        path.reset();
        // path progress and timers reset
        segmentIndex = 0;
        introFrames = 0;
        timeTenths = 0;
        // A start value of 3 with hintVisible false lets any leftover hint vanish within one
        // frame, since drawGame subtracts 3 per frame.
        messageAlpha = 3;
        hintVisible = false;
        finished = false;
        crashed = false;
        wasInside = false;
        inBounds = false;

        skipEnabled = false;
        skipped = false;
        flashActive = false;
        bonusesActive = false;
        // fadeAmount 1 keeps the trail at its base colour. Only a crash walks it down toward 0.
        fadeAmount = 1;
        retried = false;

        // randomize bonus timing
        if (random.nextBoolean()) {
            bonusEnabled = true;
            bonusInterval = randomLong(1500, 3000);
            nextBonusTime = bonusInterval;
            bonusCooldown = 0;
        } else
            bonusEnabled = false;

        // load level layout and setup path data
        points = loadLevelData();
        // read speed and style parameters for this level
        params = parseSpeeds();
        // cache direction changes along the route
        segments = parseDirections();
        // prepare progress markers for each turn
        createMarkers();

        // pick random colors
        int p = randomInt(0, ColorPalette.palettes[0].length - 1);
        // Background and route colours come from the same random column p so they stay paired.
        // Line and text colours always use column 0.
        backgroundColor = ColorPalette.palettes[0][p];
        pathColor = ColorPalette.palettes[1][p];
        lineColor =  ColorPalette.palettes[2][0];
        baseLineColor =  ColorPalette.palettes[2][0];
        textColor =  ColorPalette.palettes[3][0];

        // load score labels to draw on screen
        labels = parseLabels();
        // loadLabels and the other parsers read levelData, which loadLevelData fills earlier in
        // this method, so that call has to come first.
        scorePositions = labels[0].equals("-") ? null : parseScorePositions();

        // remember where the path starts and finishes
        startDirection = parseStartDirection();
        endDirection = parseEndDirection();

        // Worked example: with cells 96 by 108, these are 1344 and 1512. stepX is smaller, so
        // stepY becomes 1.125 and stepX becomes 1. The factor 14 cancels out.
        stepX = cellWidth * 14f;
        stepY = cellHeight * 14f;

        if (stepX < stepY) {
            stepY = stepY / stepX;
            stepX = 1;
        } else {
            stepX = stepX / stepY;
            stepY = 1;
        }

        // params[0] is the base tilt of the canvas. A nonzero value also switches on the sway in
        // drawGame.
        startAngle = params[0];

        // enable rotation of screen if angle is not 0
        rotating = startAngle != 0;
        rotation = 0;
        rotationStep = 0.5f;

        // endDirection is the starting heading, so the runner leaves the first waypoint moving
        // that way.
        applyDirection(endDirection);
        runner.setPosition(points[0][0] * cellWidth, points[0][1] * cellHeight);
        // The runner scale is half of params[4] cell heights, which is half the route's stroke
        // width.
        runner.setScale((screenHeight / 10 * params[4]) / 2f);

        // bonuses appear from the second level on when the route has enough turns
        if (levelIndex != 0 && segments.length > 2) {
            // More than two segments also lets createBonuses always find its picks: it needs
            // segments.length / 2 of the segments.length - 2 inner indices.
            bonusesActive = true;
        }

        // Without bonuses this level, leftovers from the previous level are cleared so countStars
        // and collectBonus cannot see them.
        if (bonusesActive) {
            createBonuses();
        } else if (bonuses != null) {
            bonuses.clear();
        }

        // The trail starts again from the first waypoint in pixels.
        pathPoints = new ArrayList<>();
        pathPoints.add(new PointF(points[0][0] * cellWidth, points[0][1] * cellHeight));

        // render path bitmap used for pixel-based collision checks
        if (pathBitmap == null) {
            // Allocated once at screen size and reused for every later level.
            pathBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        }

        if (pathBitmap != null) {
            // Erasing to 0 makes every pixel fully transparent, so only the stroke drawn below has
            // nonzero alpha for the crash test.
            pathBitmap.eraseColor(0);
            Paint paint = new Paint(lineColor);

            // Uses the same width as the visible route, but without the effects' dx, so hit tests
            // follow the unmodified route.
            paint.setStrokeWidth(cellHeight * params[4]);
            paint.setColor(pathColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Path cPath = new Path();
            cPath.moveTo(points[0][0] * cellWidth, points[0][1] * cellHeight);

            for (int i = 1; i < points.length; i++)
                cPath.lineTo(points[i][0] * cellWidth, points[i][1] * cellHeight);

            Canvas cCanvas = new Canvas(pathBitmap);
            cCanvas.drawBitmap(pathBitmap, 0, 0, null);
            cCanvas.drawPath(cPath, paint);
        }
    }

    // Draws all game visuals including effects, player and UI layers
    public void drawGame(Canvas canvas) {
        // Everything is drawn only while isRunning is true. resetLevel and setLevel set it;
        // tryUseSkip and finishLevel clear it.
        if (isRunning) {
            // One Paint serves the whole frame. Each section below sets its own colour, alpha and
            // style before drawing.
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // apply slight rotation to background when enabled
            if (rotating) {
                canvas.save();
                canvas.save();
                // Rotates about the screen centre by the base tilt plus the current sway.
                canvas.rotate(startAngle + rotation,  screenWidth / 2, screenHeight / 2);
                rotation += rotationStep;

                // From 0 with a step of 0.5, rotation reaches 5 after 10 frames. The step then
                // flips and rotation heads to -5, then back again.
                if (Math.abs(rotation) >= 5) {
                    rotationStep *= -1;
                }
            }

            // draw background
            paint.setColor(backgroundColor);
            canvas.drawPaint(paint);

            // draw background particles
            if (backdrop != null) {
                backdrop.draw(canvas);
                backdrop.update();
            }

            // draw mask stroke when needed
            if (effects.isActive() && effects.getEffect() == Distraction.HIDDEN_PATH) {
                // Builds an #AARRGGBB string from the effect alpha and the route's RGB.
                // HIDDEN_PATH lowers the alpha by 3 per frame and stops once it is no longer above
                // 21; otherwise it climbs back by 3 up to 255.
                String colorHex = String.format("%06X", (0xFFFFFF & pathColor));
                paint.setColor(Color.parseColor("#" + Integer.toHexString(effects.getAlpha()) + colorHex));

                if (effects.getAlpha() > 21) {
                    effects.setAlpha(effects.getAlpha() - 3);
                }
            } else {
                String colorHex = String.format("%06X", (0xFFFFFF & pathColor));
                paint.setColor(Color.parseColor("#" + Integer.toHexString(effects.getAlpha()) + colorHex));

                if (effects.getAlpha() < 252) {
                    effects.setAlpha(effects.getAlpha() + 3);
                }
            }

            // dx widens or narrows the route stroke. THIN_STROKE below drives dx negative.
            paint.setStrokeWidth(cellHeight * params[4] + effects.getDx());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            path.reset();
            // The route is rebuilt from the waypoints every frame because the shared path object
            // is reused for the trail.
            path.moveTo(points[0][0] * cellWidth, points[0][1] * cellHeight);

            for (int i = 1; i < points.length; i++) {
                path.lineTo(points[i][0] * cellWidth, points[i][1] * cellHeight);
            }

            canvas.drawPath(path, paint);

            // draw bonus collectables with fade and animation
            if(bonusesActive) {
                for (Layout bonus : (ArrayList<Layout>) bonuses) {
                    // A bonus's index doubles as its alpha, and it is drawn only while that alpha
                    // is above 5.
                    if (bonus.getIndex() > 5) {
                        paint.setAlpha(bonus.getIndex());

                        canvas.drawBitmap(bonusIcons[bonus.getCount()], bonus.getBounds(), bonus.getRectBounds(), paint);

                        // count steps through the icon frames and wraps after the last: 0, 1, 2,
                        // 3, 0.
                        bonus.setCount(bonus.getCount() + 1);

                        if (bonus.getCount() > bonusIcons.length - 1)
                            bonus.setCount(0);

                        // A collected bonus loses 5 alpha and grows 0.5 px on every side each
                        // frame. Starting from 255, it takes 50 frames to fall to 5 and stop
                        // drawing.
                        if (!bonus.isVisible()) {
                            bonus.setIndex(bonus.getIndex() - 5);

                            bonus.getRectBounds().left -= 0.5f;
                            bonus.getRectBounds().right += 0.5f;
                            bonus.getRectBounds().top -= 0.5f;
                            bonus.getRectBounds().bottom += 0.5f;
                        }
                    }
                }
            }

            // Restores full alpha so the trail and later layers are not drawn with a bonus's
            // fading alpha.
            paint.setAlpha(255);

            // start stroke animation once intro wait finishes
            if (introFrames > 20) {
                // choose stroke color or apply color-distraction effect
                if (effects.isActive() && effects.getEffect() == Distraction.COLOR_DISTRACTION) {
                    // COLOR_DISTRACTION picks a new trail colour every third frame, choosing from
                    // the first two mask colours.
                    colorTicks++;

                    if (colorTicks > 2) {
                        colorTicks = 0;
                        currentColor = ColorPalette.maskColors[random.nextInt(2)];
                    }

                    paint.setColor(currentColor);
                } else {
                    // The trail uses lineColor's RGB with the effect's maximum alpha. lineColor
                    // itself shifts during a crash.
                    String colorHex = String.format("%06X", (0xFFFFFF & lineColor));
                    paint.setColor(Color.parseColor("#" + Integer.toHexString(effects.getMaxAlpha()) + colorHex));
                }

                // The trail is half the route's width. dy adjusts the trail the same way dx
                // adjusts the route.
                paint.setStrokeWidth(cellHeight * params[4] / 2 + effects.getDy());

                // adjust stroke thickness based on active effect
                if (effects.isActive() && effects.getEffect() == Distraction.THIN_STROKE) {
                    // THIN_STROKE lowers dx by 0.5 and dy by 0.25 per frame while the route is
                    // wider than 0.2 cell heights. For example, with a 108 px route it shrinks
                    // until 21.6 px. After the effect ends, both values climb back until dx is no
                    // longer negative.
                    if (cellHeight * params[4] + effects.getDx() > cellHeight * 0.2f) {
                        effects.setDx(effects.getDx() - 0.5f);
                        effects.setDy(effects.getDy() - 0.25f);
                    }
                } else {
                    if (effects.getDx() < 0) {
                        effects.setDx(effects.getDx() + 0.5f);
                        effects.setDy(effects.getDy() + 0.25f);
                    }
                }

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                path.reset();
                // The trail runs through the turn points and then to the runner's live position,
                // so the last leg grows as the runner moves.
                path.moveTo(((PointF) pathPoints.get(0)).x, ((PointF) pathPoints.get(0)).y);

                for (int i = 1; i < pathPoints.size(); i++) {
                    path.lineTo(((PointF) pathPoints.get(i)).x, ((PointF) pathPoints.get(i)).y);
                }

                path.lineTo(runner.getPosition().x, runner.getPosition().y);

                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);

                // draw mask
                if (effects.isActive() && effects.getEffect() == Distraction.CLOAK) {
                    // CLOAK darkens the screen with black whose alpha is the effect size, rising
                    // by 3 up to 180. The rectangle extends past the screen edges, which keeps the
                    // corners covered while the canvas is tilted.
                    paint.setColor(Color.parseColor("#" + Integer.toHexString(effects.getSize()) + "000000"));
                    canvas.drawRect(0, 0, screenWidth / 2 * 3, screenHeight / 2 * 3, paint);

                    if (effects.getSize() < 180) {
                        effects.setSize(effects.getSize() + 3);
                    }
                } else {
                    // When CLOAK is off, a remaining darkening fades by 3 per frame while it is
                    // above 21.
                    if (effects.getSize() > 21) {
                        effects.setSize(effects.getSize() - 3);
                        paint.setColor(Color.parseColor("#" + Integer.toHexString(effects.getSize()) + "000000"));
                        canvas.drawRect(0, 0, screenWidth / 2 * 3, screenHeight / 2 * 3, paint);
                    }
                }

                // inBounds is refreshed once per frame after the intro. spawnBonus, advanceSegment
                // and the timer read this same value.
                inBounds = isInsideBounds();

                // Only the move from inside to outside counts. checkExit then decides between
                // finishing and crashing.
                if (!inBounds && wasInside) {
                    checkExit();
                }

                if(inBounds && !crashed) {
                    // Adds 100 for each full second spent on screen. The part of the second since
                    // the last tick is shown through timeTenths.
                    if (SystemClock.elapsedRealtime() - lastTimeStamp > 1000) {
                        timeMillis += 100;
                        lastTimeStamp = SystemClock.elapsedRealtime();
                    }

                    wasInside = true;

                    // check pixel under runner using alpha channel of path bitmap
                    int mColor = (pathBitmap.getPixel((int) runner.getPosition().x, (int) runner.getPosition().y));
                    // Shifting by 24 extracts the alpha byte of the ARGB pixel. It is 0 wherever
                    // the route stroke was not drawn.
                    int R = (mColor >> 24) & 0xFF;

                    // crash when the runner leaves the drawn path
                    if (R == 0) {
                        onCrash();
                    }
                }

                // crash detected - blend the line towards red
                // play crash animation and reset state
                if (crashed) {
                    // Interpolates the packed colour value toward -65536 (0xFFFF0000) as
                    // fadeAmount drops by 0.1 per frame. After roughly ten frames of this,
                    // crashFrames counts eleven more frames before the crash is recorded and the
                    // level restarts.
                    lineColor = (int) ((fadeAmount * (baseLineColor)) + (1 - fadeAmount) * (-65536));

                    if (fadeAmount >= 0.0f)
                        fadeAmount -= 0.1f;
                    else {
                        crashFrames++;

                        if (crashFrames > 10) {
                            crashFrames = 0;
                            recordCrash();
                            resetAfterCrash();
                        }
                    }
                }
                else if (!fadingOut && !finished) {
                    // The runner moves only when it is not crashing, not finishing, and not fading
                    // into a new level.
                    runner.update();
                }
            } else
                introFrames++;

            paint.setTypeface(font);
            paint.setStyle(Paint.Style.FILL);
            // Level text is two thirds of a cell height tall.
            paint.setTextSize(cellHeight / 3f * 2f);

            for (int i = 0; i < labels.length; i++) {
                if (!labels[i].equals("-")) {
                    // Draws a translucent black shadow offset 2 px right and down, then the text
                    // itself in textColor. Both sit 15 px below the grid point.
                    paint.setColor(0x66000000);
                    paint.setAlpha(150);
                    canvas.drawText(labels[(i)], scorePositions[(i) * 2] * cellWidth + 2, scorePositions[(i) * 2 + 1] * cellHeight + 15 + 2, paint);

                    paint.setColor(textColor);
                    paint.setAlpha(255);
                    canvas.drawText(labels[(i)], scorePositions[(i) * 2] * cellWidth, scorePositions[(i) * 2 + 1] * cellHeight + 15, paint);
                }
            }

            // final screen fade out
            if (finished) {
                // While finishing, the white overlay gains 15 per frame, so it takes 17 frames
                // from 0 to reach 255. Values below 16 need the leading 0 so parseColor receives
                // eight hex digits.
                if (fadeValue < 255) {
                     fadeValue += 15;

                    alphaHex = Integer.toHexString(fadeValue);

                    if (alphaHex.length() == 1) {
                        alphaHex = "0" + alphaHex;
                    }
                }

                paint.setColor(Color.parseColor("#" + alphaHex + "FFFFFF"));
                canvas.drawPaint(paint);

                // finishLevel saves results and resets the level, and resetLevel clears finished,
                // so this branch runs only once.
                if (fadeValue >= 255) {
                    finishLevel();
                }
            }

            // Undoes the rotation so the overlays, stars and HUD below are drawn upright.
            if (rotating)
                canvas.restore();

            if (fadingOut) {
                // After finishLevel, the overlay falls from 255 by 15 per frame, uncovering the
                // freshly built level.
                fadeValue -= 15;

                if (fadeValue <= 0) {
                    fadeValue = 0;
                    fadingOut = false;

                    // show the earned stars for every level after the first
                    if (levelIndex - 1 > 0) {
                        // levelIndex has already been advanced, so levelIndex - 1 is the level
                        // just finished. Finishing level 0 shows no stars.
                        starAlphaLeft = 0;
                        starAlphaMid = 0;
                        starAlphaRight = 0;
                        flashTicks = 0;
                        flashing = true;
                        flashActive = true;
                    }
                }

                alphaHex = Integer.toHexString(fadeValue);
                if (alphaHex.length() == 1) {
                    alphaHex = "0" + alphaHex;
                }

                paint.setColor(Color.parseColor("#" + alphaHex + "FFFFFF"));
                canvas.drawPaint(paint);
            }

            // animate the earned stars
            if (flashing) {
                // Stars fade in by 5 per frame. Once the left star reaches its target (255 if any
                // star was earned, 50 if none), flashTicks runs a little over 20 frames before the
                // fade-out starts.
                if (flashActive) {
                    if (starCount == 0) {
                        if (starAlphaLeft >= 50) {
                            if (flashTicks > 20) flashActive = false;
                            flashTicks++;
                        }
                    } else {
                        if (starAlphaLeft >= 255) {
                            if (flashTicks > 20) flashActive = false;
                            flashTicks++;
                        }
                    }

                    if (starCount == 0) {
                        if (starAlphaLeft < 50) starAlphaLeft += 5;
                        if (starAlphaMid < 50) starAlphaMid += 5;
                        if (starAlphaRight < 50) starAlphaRight += 5;

                    } else if (starCount == 1) {
                        if (starAlphaLeft < 255) starAlphaLeft += 5;
                        if (starAlphaMid < 50) starAlphaMid += 5;
                        if (starAlphaRight < 50) starAlphaRight += 5;

                    } else if (starCount == 2) {
                        if (starAlphaLeft < 255) starAlphaLeft += 5;
                        if (starAlphaMid < 255) starAlphaMid += 5;
                        if (starAlphaRight < 50) starAlphaRight += 5;

                    } else {
                        if (starAlphaLeft < 255) starAlphaLeft += 5;
                        if (starAlphaMid < 255) starAlphaMid += 5;
                        if (starAlphaRight < 255) starAlphaRight += 5;
                    }
                } else {
                    // The left star always has the highest target, so it reaches 0 last, and the
                    // animation ends only when all three have faded out.
                    if (starAlphaLeft > 0) starAlphaLeft -= 5;
                    if (starAlphaMid > 0) starAlphaMid -= 5;
                    if (starAlphaRight > 0) starAlphaRight -= 5;
                    if (starAlphaLeft <= 0) flashing = false;
                }

                paint.setAlpha(starAlphaRight);
                // Three stars sit one cell below the top with 15 px gaps: the right star is offset
                // from the centre, the middle one centred, and the left one mirrors the right.
                canvas.drawBitmap(starIcon, screenWidth / 2 + starIcon.getWidth() / 2 + 15, cellHeight, paint);
                paint.setAlpha(starAlphaMid);
                canvas.drawBitmap(starIcon, screenWidth / 2 - starIcon.getWidth() / 2, cellHeight, paint);
                paint.setAlpha(starAlphaLeft);
                canvas.drawBitmap(starIcon, screenWidth / 2 - starIcon.getWidth() - starIcon.getWidth() / 2 - 15, cellHeight, paint);
            }

            // update the sub-second part of the timer
            if (inBounds) {
                // Every fourth on-screen frame refreshes timeTenths. For example, 640 ms after the
                // last tick gives 64.
                timeCounter++;
                if (timeCounter > 3) {
                    timeCounter = 0;
                    timeTenths = (SystemClock.elapsedRealtime() - lastTimeStamp) / 10;
                    if (timeTenths >= 100) timeTenths = 99;
                }
            }

            // The HUD is drawn after the white overlays, so it stays visible through both fades.
            drawHud(canvas);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(10f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);

            // render marker indicators for collected turns
            for (int i = 0; i < markers.size(); i++) {
                Flag flag = (Flag) markers.get(i);

                // Enabled bars brighten by 15 per frame up to 255. Disabled bars dim while at 60
                // or above, which brings them back to the resting 45.
                if (flag.isEnabled() && flag.getCount() < 255) {
                    flag.setCount(flag.getCount() + 15);
                }
                else if (!flag.isEnabled() && flag.getCount() >= 60) {
                    flag.setCount(flag.getCount() - 15);
                }

                // The bars share the width between the two buttons, each 20 px short of its slot.
                // Example: 1920 wide, 162 px icons and 4 markers give slots of (1920 − 20 − 324) /
                // 4 = 394, so the first bar runs from 182 to 556.
                paint.setAlpha(flag.getCount());
                canvas.drawLine(skipIcon.getWidth() + 20 + (screenWidth - 20 - skipIcon.getWidth() * 2) / markers.size() * i,
                        screenHeight - cellHeight / 3f, skipIcon.getWidth() + 20 + (screenWidth - 20 - skipIcon.getWidth() * 2) / markers.size() * (i + 1) - 20,
                        screenHeight - cellHeight / 3f, paint);
            }

            // Each button is drawn dimmer when its enabled flag is false.
            paint.setAlpha(settingsEnabled ? 200 : 75);
            canvas.drawBitmap(settingsIcon, 10, screenHeight - settingsIcon.getHeight() - 10, paint);
            paint.setAlpha(skipEnabled ? 200 : 75);
            // The greyed icon appears when no skips are left. Its position uses skipIcon's size,
            // and both icons were loaded at the same size.
            canvas.drawBitmap(skipCount > 0 ? skipIcon : skipDisabledIcon, screenWidth - skipIcon.getWidth() - 10, screenHeight - skipIcon.getHeight() - 10, paint);
            paint.setTextSize(cellHeight / 3f * 2f);
            paint.setColor(Color.WHITE);
            paint.setAlpha(125);
            paint.setStyle(Paint.Style.FILL);
            // The skip count is right-aligned 10 px from the screen edge, on the skip button's
            // bottom line.
            paint.getTextBounds(skipCount + "", 0, (skipCount + "").length(), scoreBounds);
            canvas.drawText(skipCount + "", screenWidth - 10 - scoreBounds.width(), screenHeight - 10, paint);

            // Three hint lines are stacked upward above the skip button, each centred on it:
            // moreScore3Label is lowest, then moreScore2Label, then moreScore1Label.
            if (messageAlpha > 0) {
                paint.setTextSize((1 / 2f) * cellHeight);
                paint.setAlpha(messageAlpha);
                paint.getTextBounds(moreScore3Label, 0, moreScore3Label.length(), hintBoundsA);
                canvas.drawText(moreScore3Label, screenWidth - 10 - skipIcon.getWidth() / 2 - hintBoundsA.width() / 2, screenHeight - 10 - skipIcon.getHeight() - hintBoundsA.height(), paint);

                paint.getTextBounds(moreScore2Label, 0, moreScore2Label.length(), hintBoundsB);
                canvas.drawText(moreScore2Label, screenWidth - 10 - skipIcon.getWidth() / 2 - hintBoundsB.width() / 2, screenHeight - 10 - skipIcon.getHeight() - hintBoundsA.height() - hintBoundsB.height() - 10, paint);

                paint.getTextBounds(moreScore1Label, 0, moreScore1Label.length(), hintBoundsC);
                canvas.drawText(moreScore1Label, screenWidth - 10 - skipIcon.getWidth() / 2 - hintBoundsC.width() / 2, screenHeight - 10 - skipIcon.getHeight() - hintBoundsA.height() - hintBoundsB.height() - hintBoundsC.height() - 20, paint);

                // The alpha climbs from 3 to 255 and falls back in steps of 3. Since 255 is a
                // multiple of 3 it is reached exactly.
                if (messageAlpha >= 255) {
                    hintVisible = false;
                }

                if (hintVisible) {
                    messageAlpha += 3;
                } else {
                    messageAlpha -= 3;
                }
            }

            // bonusLabel was set by spawnBonus when the effect started. It is centred one cell
            // above the bottom and has a shadow.
            if (effects.isActive()) {
                paint.setTextSize(cellHeight);
                paint.getTextBounds(bonusLabel, 0, bonusLabel.length(), labelBounds);
                paint.setColor(0x66000000);
                paint.setAlpha(150);
                canvas.drawText(bonusLabel, screenWidth / 2 - labelBounds.width() / 2 + 2, screenHeight - cellHeight + 2, paint);
                paint.setColor(Color.WHITE);
                paint.setAlpha(hintAlpha);
                canvas.drawText(bonusLabel, screenWidth / 2 - labelBounds.width() / 2, screenHeight - cellHeight, paint);

                if (hintAlpha < 240)
                    hintAlpha += 15;
            } else if (hintAlpha > 15) {
                hintAlpha -= 15;
            }
        }
    }

    // Composes the score and time bars along the screen edges
    private void drawHud(Canvas canvas) {
        scoreText = scoreLabel + " " + score;
        // Both parts are padded to two digits. For example, timeMillis 700 and timeTenths 5 give
        // "07:05".
        timeText = timeLabel + " " + (timeMillis / 100 < 10 ? "0" + timeMillis / 100 : (timeMillis / 100)) + ":" + (timeTenths < 10 ? "0" : "") + timeTenths;
        String bestScoreText = bestScoreLabel + " " + bestScore;
        // bestTime is the sum of per-level best times in timeMillis units, shown as seconds,
        // followed by the stored fraction of the latest record.
        String bestTimeText = bestTimeLabel + " " + bestTime / 100 + ":" + (bestTimeMillis < 10 ? "0" : "") + bestTimeMillis;

        paint.setTextSize((1 / 2f) * cellHeight);
        // The level name is centred at the top in half-cell text at alpha 100.
        paint.getTextBounds(levelData.getName(), 0, levelData.getName().length(), titleBounds);
        paint.setColor(textColor);
        paint.setAlpha(100);
        canvas.drawText(levelData.getName(), screenWidth / 2 - titleBounds.width() / 2, cellHeight / 2, paint);

        paint.setAlpha(255);
        paint.setTextSize(cellHeight / 3f);
        paint.getTextBounds(scoreText, 0, scoreText.length(), scoreTextBounds);
        paint.getTextBounds(timeText, 0, timeText.length(), timeTextBounds);
        paint.getTextBounds(bestScoreText, 0, bestScoreText.length(), leftBoundsA);
        paint.getTextBounds(bestTimeText, 0, bestTimeText.length(), leftBoundsB);

        // Each panel's width only grows to fit the wider of its two lines.
        if (scoreTextBounds.width() > timeTextBounds.width()) {
            if (scoreTextBounds.width() > rightBoxWidth) {
                rightBoxWidth = scoreTextBounds.width();
            }
        } else {
            if (timeTextBounds.width() > rightBoxWidth) {
                rightBoxWidth = timeTextBounds.width();
            }
        }

        if (leftBoundsA.width() > leftBoundsB.width()) {
            if (leftBoundsA.width() > leftBoxWidth) {
                leftBoxWidth = leftBoundsA.width();
            }
        } else {
            if (leftBoundsB.width() > leftBoxWidth) {
                leftBoxWidth = leftBoundsB.width();
            }
        }

        // The left panel is a quadrilateral from the top-left corner down below both text lines,
        // across to the width plus 10, and back up to the width plus 30, giving it a slanted edge.
        // The right panel mirrors it from the right edge.
        leftPanel.reset();
        leftPanel.moveTo(0, 0);
        leftPanel.lineTo(0, leftBoundsA.height() + leftBoundsB.height() + 15);
        leftPanel.lineTo(leftBoxWidth + 10, leftBoundsA.height() + leftBoundsB.height() + 15);
        leftPanel.lineTo(leftBoxWidth + 30, 0);

        rightPanel.reset();
        rightPanel.moveTo(screenWidth, 0);
        rightPanel.lineTo(screenWidth, scoreTextBounds.height() + timeTextBounds.height() + 15);
        rightPanel.lineTo(screenWidth - rightBoxWidth - 10, scoreTextBounds.height() + timeTextBounds.height() + 15);
        rightPanel.lineTo(screenWidth - rightBoxWidth - 30, 0);

        paint.setColor(Color.BLACK);
        canvas.drawPath(leftPanel, paint);
        canvas.drawPath(rightPanel, paint);
        paint.setAlpha(255);
        paint.setColor(0xFFFFFFFF);
        // On the left, the best time sits above the best score. On the right, the current time
        // sits above the current score.
        canvas.drawText(bestTimeText, 5, leftBoundsB.height() + 5, paint);
        canvas.drawText(bestScoreText, 5, leftBoundsA.height() + 10 + leftBoundsB.height(), paint);
        canvas.drawText(timeText, screenWidth - timeTextBounds.width() - 5, timeTextBounds.height() + 5, paint);
        canvas.drawText(scoreText, screenWidth - scoreTextBounds.width() - 5, scoreTextBounds.height() + 10 + timeTextBounds.height(), paint);
    }

    // Updates the crash counter shared preference and alerts game services
    private void recordCrash() {
        // Adds one to the stored crash total before asking the game services activity to update
        // crash achievements. A failed cast or call is ignored.
        long count = pref.getLong("crashCounter", 0);
        count++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("crashCounter", count);
        editor.apply();

        try {
            ((GameServicesActivity) context).unlockCrashAchievements();
        } catch (Exception ignored) {
        }
    }


    // Places floating rewards on about half of the inner waypoints
    private void createBonuses() {
        if (bonuses == null) {
            bonuses = new ArrayList<Layout>();
        } else {
            bonuses.clear();
        }

        // create bonuses in about half of segments that are not used
        boolean[] flags = new boolean[segments.length];
        // The first and last indices are pre-flagged, so bonuses land only on inner waypoints.
        flags[0] = true;
        flags[flags.length - 1] = true;

        // Picks half the segment count in distinct inner indices. With 6 segments, that is 3
        // bonuses among indices 1 to 4. resetLevel's check for more than two segments guarantees
        // enough free indices, so the loop ends.
        for (int i = 0; i < flags.length / 2; i++) {
            int rValue = -1;

            do {
                int value = randomInt(0, flags.length - 1);
                if (!flags[value]) {
                    flags[value] = true;
                    rValue = value;
                }
            } while (rValue == -1);

            Layout bonus = new Layout();
            bonus.setBounds(new Rect(0, 0, bonusIcons[0].getWidth(), bonusIcons[0].getHeight()));
            // A square centred on the waypoint whose side equals the route's stroke width.
            bonus.setRectBounds(new RectF(points[rValue][0] * cellWidth - cellHeight * params[4] / 2, points[rValue][1] * cellHeight - cellHeight * params[4] / 2, points[rValue][0] * cellWidth + cellHeight * params[4] / 2, points[rValue][1] * cellHeight + cellHeight * params[4] / 2));
            bonus.setVisible(true);
            bonus.setIndex(255);
            // A random starting frame, so the bonuses do not animate in step.
            bonus.setCount(randomInt(0, bonusIcons.length -1 ));

            bonuses.add(bonus);
        }
    }

    // Counts how many stars the player earned in this level
    public void countStars() {
        // Starts at 3 and loses one star for a retry and one star if any bonus was left, so the
        // result here is 1 to 3. For example, a retried level with one bonus left scores 1.
        starCount = 3;
        starAlphaLeft = 0;
        starAlphaMid = 0;
        starAlphaRight = 0;

        if (retried)
            starCount--;

        if (bonuses != null) {
            // The break means missed bonuses cost at most one star, however many remain.
            for (Layout bonus : (ArrayList<Layout>) bonuses) {
                if (bonus.isVisible()) {
                    starCount--;
                    break;
                }
            }
        }
    }


    private void createMarkers() {
        if (markers == null)
            markers = new ArrayList<Flag>();
        else
            markers.clear();

        // one marker per segment
        for (Direction segment: segments) {
            Flag marker = new Flag();
            // Starts at 45, the same dimmed level that drawGame settles disabled bars back to.
            marker.setCount(45);
            marker.setEnabled(false);
            markers.add(marker);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Storage and state">
    // Loads saved game preferences such as music state and unlocked levels
    private void loadSettings() {
        // Defaults apply on first run: music on, level 0, zero totals and 10 skips.
        pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        musicOn = pref.getBoolean("gameMusicBool", true);
        levelIndex = pref.getInt("levelPositionInt", 0);
        lastLevelPos = pref.getInt("levelLastPosInt", 0);
        bestScore = pref.getLong("bestScoreLong", 0);
        bestTime = pref.getLong("bestTimeLong", 0);
        bestTimeMillis = pref.getLong("bestTimeMillisLong", 0);
        skipCount = pref.getLong("skipLevelLong", 10);
    }

    // Persists the current progress back to shared preferences
    private void saveLevelPosition() {
        // levelLastPosInt keeps the furthest level reached. After the last level, the resume point
        // wraps to 0 while the furthest stays at 250.
        int last = pref.getInt("levelLastPosInt", 0);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("levelPositionInt", levelIndex);

        if (levelIndex > last)
            editor.putInt("levelLastPosInt", levelIndex);

        if (levelIndex >= 250) editor.putInt("levelPositionInt", 0);

        editor.apply();
    }

    // Toggles a distraction effect when its timer allows it
    public boolean spawnBonus() {
        boolean activated = false;

        // Effects change only while the runner is on screen and not crashing.
        if (bonusEnabled && inBounds && !crashed) {
            // When an effect is running, the cooldown counts down one call at a time and then
            // switches the effect off. Otherwise a new effect starts once the timer passes the
            // threshold.
            if (bonusCooldown > 0) {
                bonusCooldown--;
            } else if (bonusCooldown <= 0 && effects.isActive()) {
                effects.toggle();
            } else if (timeMillis >= nextBonusTime) {
                // Doubles the threshold, for example 2000 to 4000 to 8000, so the gaps between
                // effects grow over the level.
                nextBonusTime += nextBonusTime;
                effects.toggle();
                activated = true;

                bonusLabel = getEffectLabel(effects.getEffect());

                // The effect lasts a third of the interval in calls. For example, an interval of
                // 2400 gives 800 calls.
                bonusCooldown = bonusInterval / 3;
            }
        }

        return activated;
    }

    private String getEffectLabel(Distraction effect) {
        // Any effect not listed here, such as COLOR_DISTRACTION, gets the hidden_player label.
        return effect == Distraction.CLOAK ? getString("cloak") :
                (effect == Distraction.HIDDEN_PATH ? getString("hidden_path") :
                        (effect == Distraction.THIN_STROKE ? getString("thin_stroke")
                                : getString("hidden_player")));
    }

    // Decides whether leaving the screen finishes the level or counts as a crash
    private void checkExit() {
       // For NONE, only the right edge counts, and no number of turns is required.
       if (startDirection == Direction.NONE) {
           if (runner.getPosition().x >= screenWidth)
               finished = true;
           else
               crashed = true;
       }  else if (startDirection == Direction.DOWN) {
            // Every other exit side needs its edge plus segmentIndex of at least segments.length -
            // 1. With 5 segments, that means at least 4 turns taken.
            if (runner.getPosition().y >= screenHeight && segmentIndex >= segments.length - 1)
                finished = true;
            else
                crashed = true;
        } else if (startDirection == Direction.DOWN_LEFT) {
            if ((runner.getPosition().y >= screenHeight || runner.getPosition().x <= 0) && segmentIndex >= segments.length - 1)
                finished = true;
            else
                crashed = true;
        } else if (startDirection == Direction.DOWN_RIGHT) {
           if ((runner.getPosition().y >= screenHeight || runner.getPosition().x >= screenWidth) && segmentIndex >= segments.length - 1)
               finished = true;
           else
               crashed = true;
        } else if (startDirection == Direction.UP) {
            if (runner.getPosition().y <= 0 && segmentIndex >= segments.length - 1)
                finished = true;
            else
                crashed = true;
        } else if (startDirection == Direction.UP_LEFT) {
            if ((runner.getPosition().y <= 0 || runner.getPosition().x <= 0) && segmentIndex >= segments.length - 1)
                finished = true;
            else
                crashed = true;
        } else if (startDirection == Direction.UP_RIGHT) {
            if ((runner.getPosition().y <= 0 || runner.getPosition().x >= screenWidth) && segmentIndex >= segments.length - 1)
                finished = true;
            else
                crashed = true;
        } else if (startDirection == Direction.LEFT) {
            if (runner.getPosition().x <= 0 && segmentIndex >= segments.length - 1)
                finished = true;
            else
                crashed = true;
        } else if (startDirection == Direction.RIGHT) {
           if (runner.getPosition().x >= screenWidth && segmentIndex >= segments.length - 1)
               finished = true;
           else
               crashed = true;
        }
    }

    // Restores the player and level state after a crash occurs
    private void resetAfterCrash() {
        // The time, collected bonuses and effect state carry over into the retry. Only the path
        // progress and line colour are reset.
        crashed = false;
        fadeAmount = 1;
        lineColor = baseLineColor;
        segmentIndex = 0;
        wasInside = false;
        inBounds = false;
        // Marks the level as retried, which costs a star in countStars.
        retried = true;

        // The 50-point penalty is clamped at 0, so a score of 30 becomes 0.
        score -= 50;

        if (score < 0) score = 0;

        for (Flag marker : (ArrayList<Flag>) markers) {
            marker.setEnabled(false);
        }

        // The trail restarts at the first waypoint, matching the runner's new position.
        pathPoints.clear();
        pathPoints.add(new PointF(points[0][0] * cellWidth, points[0][1] * cellHeight));

        runner.setPosition(points[0][0] * cellWidth, points[0][1] * cellHeight);
        applyDirection(endDirection);
    }

    public void setSkipCount(long skipCount) {
        this.skipCount = skipCount;
    }

    // Saves high scores and star counts for the current level
    private void saveResults() {
        if (skipped) starCount = 0;
        // Re-reads the stored count so the award or deduction below applies to the persisted
        // value.
        skipCount = pref.getLong("skipLevelLong", 10);

        SharedPreferences.Editor editor = pref.edit();

        // the first level always gets three stars
        if (levelIndex == 0)
            editor.putInt("levelStarCounterInt" + levelIndex, 3);
        else
            editor.putInt("levelStarCounterInt" + levelIndex, starCount);

        // update per-level and total bests unless the level was skipped
        if (!skipped) {
            long timeLevelBest = pref.getLong("bestTimeLong" + levelIndex, 0);
            long pointLevelBest = pref.getLong("bestScoreLong" + levelIndex, 0);
            // skipScoreLong accumulates score improvements toward the next free skip.
            long cPoint = pref.getLong("skipScoreLong", 0);

            if (score > pointLevelBest) {
                // The total is kept as the sum of per-level bests. With a total of 5000, a level
                // best of 800 and a new 1200, it becomes 5400.
                bestScore = bestScore - pointLevelBest + score;
                editor.putLong("bestScoreLong" + levelIndex, score);
                editor.putLong("bestScoreLong" + "", bestScore);
                cPoint = score - pointLevelBest + cPoint;

                // Crossing 10000 grants one skip and carries over the remainder. For example, 9500
                // plus an improvement of 700 gives 200 and one extra skip.
                if (cPoint > 10000) {
                    cPoint = cPoint - 10000;
                    skipCount++;
                    editor.putLong("skipLevelLong", skipCount);
                }

                editor.putLong("skipScoreLong", cPoint);
            }

            // A stored 0 means no record yet. Otherwise the per-level best is replaced in the
            // total the same way as the score.
            if (timeLevelBest == 0 || timeMillis < timeLevelBest) {
                bestTime = bestTime - timeLevelBest + timeMillis;
                editor.putLong("bestTimeLong" + levelIndex, timeMillis);
                editor.putLong("bestTimeLong" + "", bestTime);
                editor.putLong("bestTimeMillisLong", timeTenths);
            }
        } else {
            skipCount--;
            editor.putLong("skipLevelLong", skipCount);
        }

        editor.apply();

        // Zeroed so the next level's score and time start from nothing.
        score = 0;
        timeMillis = 0;
    }

    //</editor-fold>

    //<editor-fold desc="Movement and stroke logic">
    private boolean isInsideBounds() {
        // The comparisons are strict, so a position exactly on an edge counts as outside. This
        // also keeps getPixel within the bitmap.
        return runner.getPosition().x > 0 && (runner.getPosition().x < screenWidth) &&
                runner.getPosition().y > 0 && runner.getPosition().y < screenHeight;
    }

    // Marks a crash when the runner leaves the path
    private void onCrash() {
        try {
            ((MainActivity) context).playHitWallSound();
        } catch (Exception ignored) {

        }
        // Only sets the flag. drawGame plays the colour blend and performs the reset on later
        // frames.
        crashed = true;
    }

    public void skipLevel() {
        // Setting finished starts the white fade. skipped makes saveResults record zero stars and
        // spend a skip instead of saving bests.
        score = 0;
        finished = true;
        segmentIndex = 0;
        skipped = true;
    }

    // Checks whether a skip is available, otherwise shows the hint
    public boolean tryUseSkip() {
        boolean skip = true;

        // With skips left, clearing isRunning stops drawing and input until the level is reset;
        // otherwise the out-of-skips hint fades in.
        if (skipCount > 0)
            isRunning = false;
        else {
            hintVisible = true;
            messageAlpha = 3;
            skip = false;
        }

        return skip;
    }

    // Checks whether a tap happens inside the observable play area
    public boolean isInsidePlayArea(float x, float y) {
        // Requires isRunning to be true, the state in which drawGame runs.
        return isRunning && x > 0 && x < screenWidth &&
                y > 0 && y < screenHeight;
    }

    // Registers the player's next waypoint within the level
    public void addWaypoint() {
        // The turn point is recorded even after all segments are used, but a turn is applied only
        // while segments remain.
        pathPoints.add(new PointF(runner.getPosition().x, runner.getPosition().y));

        if (segmentIndex < segments.length)
            advanceSegment();
    }

    public boolean collectBonus() {
        boolean collected = false;

        if (bonuses != null && isRunning) {
            for (Layout bonus : (ArrayList<Layout>) bonuses) {
                // Takes at most one bonus per call, worth 200 points, and only one the runner is
                // standing on that has not been collected yet.
                if (bonus.getRectBounds().contains(runner.getPosition().x, runner.getPosition().y) && bonus.isVisible()) {
                    collected = true;
                    bonus.setVisible(false);
                    score += 200;
                    break;
                }
            }
        }

        return collected;
    }

    public boolean isOnSettingsButton(float x, float y) {
        // The hit box covers the icon drawn at (10, bottom − height − 10) plus its 10 px margin.
        return isRunning && x > 0 && x < settingsIcon.getWidth() + 10 &&
                y > screenHeight - settingsIcon.getHeight() - 10 && y < screenHeight;
    }

    public boolean isOnSkipButton(float x, float y) {
        return isRunning && x > screenWidth - skipIcon.getWidth() - 10 &&
                x < screenWidth && y > screenHeight - skipIcon.getHeight() - 10 && y < screenHeight;
    }

    private void advanceSegment() {
        // Trying to turn while off screen counts as a crash.
        if (inBounds) {
            ((Flag) markers.get(segmentIndex)).setEnabled(true);
            // Applies the current segment and then advances the index, so the first turn uses
            // segments[0].
            applyDirection(segments[segmentIndex++]);
        } else
            crashed = true;
    }


    // Applies the velocity and speed expected for a given direction
    private void applyDirection(Direction direction) {
        // Straight moves use unit velocities at full speed. Diagonals use stepX and stepY at half
        // speed. NONE moves right, the same as RIGHT.
        if (direction == Direction.UP) {
            runner.setVelocity(0, -1);
            runner.setSpeed(params[1]);
        } else if (direction == Direction.UP_LEFT) {
            runner.setVelocity(stepX * -1, stepY * -1);
            runner.setSpeed(params[1] / 2);
        } else if (direction == Direction.UP_RIGHT) {
            runner.setVelocity(stepX * 1, stepY * -1);
            runner.setSpeed(params[1] / 2);
        } else if (direction == Direction.DOWN) {
            runner.setVelocity(0, 1);
            runner.setSpeed(params[1]);
        } else if (direction == Direction.DOWN_LEFT) {
            runner.setVelocity(stepX * -1, stepY * 1);
            runner.setSpeed(params[1] / 2);
        } else if (direction == Direction.DOWN_RIGHT) {
            runner.setVelocity(stepX * 1, stepY * 1);
            runner.setSpeed(params[1] / 2);
        } else if (direction == Direction.LEFT) {
            runner.setVelocity(-1, 0);
            runner.setSpeed(params[1]);
        } else if (direction == Direction.RIGHT) {
            runner.setVelocity(1, 0);
            runner.setSpeed(params[1]);
        } else if (direction == Direction.NONE) {
            runner.setVelocity(1, 0);
            runner.setSpeed(params[1]);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Indirect helpers">

    private int[] parseScorePositions() {
        // For example, "3, 4, 10, 2" becomes {3, 4, 10, 2}, giving two grid positions.
        String[] tmp = levelData.getTextCoordinates().split(", ");
        int[] result = new int[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = tmp[i].replaceAll(" ", "");
            result[i] = Integer.parseInt(tmp[i]);
        }

        return result;
    }

    private Direction parseEndDirection() {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant.
        return Direction.valueOf(levelData.getFirst());
    }

    private Direction parseStartDirection() {
        return Direction.valueOf(levelData.getFinished());
    }

    private String[] parseLabels() {
        // Splitting on quote-comma-space-quote and then removing the remaining quotes turns
        // "\"A\", \"B\"" into {"A", "B"}.
        String[] tmp = levelData.getText().split("\", \"");

        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = tmp[i].replaceAll("\"", "");
        }

        return tmp;
    }

    private float[] parseSpeeds() {
        // For example, "{0, 2.5, 1, 1, 0.8}" becomes {0, 2.5, 1, 1, 0.8} once the braces and
        // spaces are stripped.
        String[] tmp = levelData.getFirstLine().split(",");
        float[] result = new float[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = tmp[i].replaceAll("\\}", "");
            tmp[i] = tmp[i].replaceAll("\\{", "");
            tmp[i] = tmp[i].replaceAll(" ", "");
            result[i] = Float.parseFloat(tmp[i]);
        }

        return result;
    }

    private Direction[] parseDirections() {
        // Directions are comma separated, with spaces removed before each name is looked up.
        String[] tmp = levelData.getDirection().split(",");
        Direction[] result = new Direction[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = tmp[i].replaceAll(" ", "");
            result[i] = Direction.valueOf(tmp[i]);
        }

        return result;
    }

    private float[][] loadLevelData() {
        float[][] result = null;

        try {
            // The record has semicolon-separated fields: id, name, parameters, coordinates,
            // directions, first heading, exit side, text, and optionally text positions.
            String rawData = MainActivity.resourceLoader.getWorld(levelIndex + "");

            String[] tmp = rawData.split(";");

            levelData.setId(Integer.parseInt(tmp[0]));
            levelData.setName(tmp[1]);
            levelData.setFirstLine(tmp[2]);
            levelData.setCoordinates(tmp[3]);
            levelData.setDirection(tmp[4]);
            levelData.setFirst(tmp[5]);
            levelData.setFinished(tmp[6]);
            levelData.setText(tmp[7]);

            // A record without the ninth field throws on tmp[8], and the text positions fall back
            // to an empty string.
            try {
                levelData.setTextCoordinates(tmp[8]);
            } catch (Exception e) {
                levelData.setTextCoordinates("");
            }

            // Coordinates look like {x, y},{x, y}. Splitting on "},{" and stripping the leftover
            // braces leaves one "x, y" string per row.
            String[] rows = levelData.getCoordinates().split("\\},\\{");

            result = new float[rows.length][2];

            for (int i = 0; i < rows.length; i++) {
                rows[i] = rows[i].replaceAll("\\}", "");
                rows[i] = rows[i].replaceAll("\\{", "");
            }

            for (int i = 0; i < rows.length; i++) {
                String[] items = rows[i].split(", ");

                for (int j = 0; j < items.length; j++) {
                    items[j] = items[j].replaceAll(" ", "");
                    // Each row has room for exactly two numbers. A row with more throws, and the
                    // outer catch handles it.
                    result[i][j] = Float.parseFloat(items[j]);
                }
            }
        } catch (Exception e) {
            // On any parse failure the level comes back as null.
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    //</editor-fold>
}

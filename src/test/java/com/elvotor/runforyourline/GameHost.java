package com.elvotor.runforyourline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvotor.runforyourline.core.Mover;
import com.elvotor.runforyourline.main.GameThread;
import com.elvotor.runforyourline.main.MainActivity;
import com.elvotor.runforyourline.menu.GameView;
import com.elvotor.runforyourline.menu.MenuScreen;
import com.elvotor.runforyourline.menu.SkipPrompt;
import com.elvotor.runforyourline.model.Direction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the screen and the finger: builds MainActivity as Robolectric does, draws frames
 * through GameView.update() and render() into a screen-sized bitmap (the clock moving 20 ms a
 * frame, as GameThread does), and sends taps and the back key.
 */
public class GameHost {

    private static final List<String> TILTED = Arrays.asList("continueRect", "selectTrackRect",
            "rateRect", "fbRect", "gamesRect", "exitRect", "leaderboardRect", "achievementsRect");

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Bitmap screen;
    public int frame;

    public GameHost() {
        // Each sound lasts an hour: Robolectric's looping player gets slower with every loop it
        // completes, and no game rule waits for a sound to end.
        for (Field field : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                        + RuntimeEnvironment.getApplication().getPackageName() + "/" + field.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(3600000, 0));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        screen = Bitmap.createBitmap(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
    }

    /**
     * The stored settings as the game reads them. The intro wipes them on its first run unless
     * "resetPrefsBool" is false, so a test that stores progress before the start sets it too.
     */
    public static SharedPreferences.Editor stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("resetPrefsBool", false);
    }

    /** Starts with the given level stored as the one reached, taps Continue and lets the menu fade. */
    public static GameHost startAt(int level) {
        stored().putInt("levelPositionInt", level).putInt("levelLastPosInt", level).commit();
        GameHost host = new GameHost().toMenu();
        host.tapMenu("continueRect");
        host.frames(30);
        return host;
    }

    public SharedPreferences prefs() {
        return activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void frame() {
        // A GameThread that the program starts finds no surface here (lockCanvas gives null):
        // the host is the only frame source, so any such loop is ended.
        GameThread.running = false;
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        activity.gameView.update();
        // Like the surface's canvas, each frame's canvas starts with no saved state.
        activity.gameView.render(new Canvas(screen));
        ShadowLooper.idleMainLooper();
        frame++;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames until the intro has ended and the main menu has faded in. */
    public GameHost toMenu() {
        while (activity.gameView.state != com.elvotor.runforyourline.main.GameState.GAME_RUNNING) {
            frame();
        }
        frames(40);
        return this;
    }

    public MenuScreen menu() {
        return view("menu");
    }

    public GameView runner() {
        return view("runner");
    }

    public SkipPrompt prompt() {
        return view("skipPrompt");
    }

    /** Taps the centre of a rect of the menu's tilted panel, turned by the menu's 8 degrees. */
    public void tapTilted(Rect r) {
        tapTilted(r.exactCenterX(), r.exactCenterY());
    }

    public void tapTilted(RectF r) {
        tapTilted(r.centerX(), r.centerY());
    }

    public void tapTilted(float x, float y) {
        float cx = screen.getWidth() / 2f;
        float cy = screen.getHeight() / 2f;
        double a = Math.toRadians(8);
        tap((float) ((x - cx) * Math.cos(a) - (y - cy) * Math.sin(a) + cx),
                (float) ((x - cx) * Math.sin(a) + (y - cy) * Math.cos(a) + cy));
    }

    /** Taps a control of the menu given by the name of its rect field. */
    public void tapMenu(String rect) {
        Rect r = field(menu(), rect);
        if (TILTED.contains(rect)) {
            tapTilted(r);
        } else {
            tap(r.exactCenterX(), r.exactCenterY());
        }
    }

    /** Taps the middle of the play area, which turns the runner. */
    public void turn() {
        tap(screen.getWidth() / 2f, screen.getHeight() / 2f);
    }

    /**
     * Plays the running level, tapping when the runner is nearest its next corner, until the level
     * index changes or the frame budget runs out. Returns true when the level changed.
     */
    public boolean playLevel(int maxFrames) {
        GameView runner = runner();
        int level = field(runner, "levelIndex");
        for (int i = 0; i < maxFrames; i++) {
            int segment = field(runner, "segmentIndex");
            Direction[] segments = field(runner, "segments");
            if (segment < segments.length && (Integer) field(runner, "introFrames") > 20
                    && runner.isRunning && !runner.crashed && !runner.finished) {
                float[][] points = field(runner, "points");
                float cellWidth = field(runner, "cellWidth");
                float cellHeight = field(runner, "cellHeight");
                Mover mover = field(runner, "runner");
                PointF velocity = field(mover, "velocity");
                float speed = field(mover, "speed");
                PointF at = mover.getPosition();
                float cx = points[segment + 1][0] * cellWidth;
                float cy = points[segment + 1][1] * cellHeight;
                double now = Math.hypot(at.x - cx, at.y - cy);
                double next = Math.hypot(at.x + velocity.x * speed - cx, at.y + velocity.y * speed - cy);
                if (next > now && now < cellHeight) {
                    down(screen.getWidth() / 2f, screen.getHeight() / 2f);
                    up(screen.getWidth() / 2f, screen.getHeight() / 2f);
                }
            }
            frame();
            if ((Integer) field(runner, "levelIndex") != level) {
                return true;
            }
        }
        return false;
    }

    public void down(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void up(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void tap(float x, float y) {
        down(x, y);
        up(x, y);
        frame();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.gameView.dispatchTouchEvent(event);
        event.recycle();
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** Reads a private field of the program's own objects. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    public <T> T view(String name) {
        return field(activity.gameView, name);
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Plays through GameHost from the menu and checks what the running game shows and stores: the
 * level and music that start, finishing, crashing, scoring, bonuses, effects, skipping and the
 * back key. Some tests reach a case directly through GameView's private members by reflection.
 * Sounds are checked by the raw resource the player was last made from.
 */
package com.elvotor.runforyourline;

import static com.elvotor.runforyourline.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elvotor.runforyourline.core.Glitch;
import com.elvotor.runforyourline.core.Mover;
import com.elvotor.runforyourline.core.Node;
import com.elvotor.runforyourline.menu.GameView;
import com.elvotor.runforyourline.menu.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Playing from the menu: Continue, Select track, turns, crashes, finishing, bonuses, skips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {

    /**
     * Gives the raw resource id the effect player was last created from, which tells which sound
     * played last.
     */
    private int effect(GameHost host) {
        return shadowOf(host.activity.gameView.effectPlayer).getSourceResId();
    }

    private int level(GameHost host) {
        return field(host.runner(), "levelIndex");
    }

    @Test
    public void continuePlaysTheStoredLevelWithGameMusic() {
        // Level 3 is stored as both reached and current, so Continue opens it. The menu stops
        // running, the runner starts, and the music swaps to game music.
        GameHost host = GameHost.startAt(3);
        assertEquals(3, level(host));
        assertEquals(R.raw.music_game, shadowOf(host.activity.gameView.musicPlayer).getSourceResId());
        assertFalse(host.menu().isRunning);
        assertTrue(host.runner().isRunning);
    }

    @Test
    public void selectTrackLeadsThroughWorldsToAnOpenLevel() {
        // Levels 0 to 4 are open, so world node 1 and level cell 5 are locked, while cell 4
        // starts.
        GameHost.stored().putInt("levelLastPosInt", 4).commit();
        GameHost host = new GameHost().toMenu();
        MenuScreen menu = host.menu();
        host.tapMenu("selectTrackRect");
        assertTrue(menu.worldsActive);
        host.frames(15);
        ArrayList<Node> nodes = field(menu, "worldNodes");
        host.tapTilted(nodes.get(1).getPosX(), nodes.get(1).getPosY());
        assertTrue("locked world says so", (Boolean) field(menu, "worldLockedShowing"));
        host.tapTilted(nodes.get(0).getPosX(), nodes.get(0).getPosY());
        assertTrue(menu.levelsActive);
        host.frames(15);
        RectF[] cells = field(menu, "levelRects");
        host.tapTilted(cells[5]);
        assertTrue("locked level says so", (Boolean) field(menu, "levelLockedShowing"));
        // A tap near the bottom-left corner steps back one screen: from levels to worlds, then
        // from worlds to the menu.
        host.tap(5, host.screen.getHeight() - 5);
        assertTrue("back to worlds", menu.worldsActive);
        host.tap(5, host.screen.getHeight() - 5);
        assertTrue("back to menu", menu.menuActive);

        // The second pass taps without waiting and reuses the nodes and cells read before.
        // Choosing level 4 stores it as the current position.
        host.tapMenu("selectTrackRect");
        host.tapTilted(nodes.get(0).getPosX(), nodes.get(0).getPosY());
        host.tapTilted(cells[4]);
        assertEquals(4, level(host));
        assertEquals(4, host.prefs().getInt("levelPositionInt", 0));
        assertEquals(R.raw.music_game, shadowOf(host.activity.gameView.musicPlayer).getSourceResId());
    }

    @Test
    public void tapsAtTheCornersFinishTheLevelAndTheNextOneStarts() {
        // Playing level 0 by corner taps moves on to level 1. It stores position and reach 1,
        // three stars, a best score of 10 and a nonzero best time, and plays the finish sound.
        GameHost host = GameHost.startAt(0);
        assertTrue(host.playLevel(2000));
        assertEquals(1, level(host));
        assertEquals(1, host.prefs().getInt("levelPositionInt", 0));
        assertEquals(1, host.prefs().getInt("levelLastPosInt", 0));
        assertEquals(3, host.prefs().getInt("levelStarCounterInt0", 0));
        assertEquals(10, host.prefs().getLong("bestScoreLong0", 0));
        assertTrue(host.prefs().getLong("bestTimeLong0", 0) > 0);
        assertTrue(host.runner().isRunning);
        assertEquals(R.raw.finish, effect(host));
    }

    @Test
    public void leavingTheLineIsACrashThatRestartsTheLevelAndCostsAStar() {
        GameHost host = GameHost.startAt(5);
        GameView runner = host.runner();
        // With no taps, the runner runs until it leaves the line. The loop stops on the first
        // stored crash and notes whether the line colour ever differed from its base colour.
        float[][] points = field(runner, "points");
        boolean red = false;
        while (host.prefs().getLong("crashCounter", 0) == 0) {
            host.frame();
            red |= (Integer) field(runner, "lineColor") != (int) (Integer) field(runner, "baseLineColor");
        }
        assertTrue("the line fades to red", red);
        assertEquals(R.raw.hit_wall, effect(host));
        // A crash puts the runner back on segment 0, at the first point converted to pixels.
        assertEquals(0, (int) field(runner, "segmentIndex"));
        Mover mover = field(runner, "runner");
        assertEquals(points[0][0] * (Float) field(runner, "cellWidth"), mover.getPosition().x, 0.01f);

        // Finishing after the crash gives two stars, one fewer than a clean run.
        assertTrue(host.playLevel(2000));
        assertEquals(2, host.prefs().getInt("levelStarCounterInt5", 0));
    }

    @Test
    public void aCrashCostsFiftyPointsAndNeverGoesBelowZero() throws Exception {
        GameHost host = GameHost.startAt(5);
        GameView runner = host.runner();
        java.lang.reflect.Field score = GameView.class.getDeclaredField("score");
        score.setAccessible(true);
        // Trace: 120 minus 50 is 70, then 20; the third crash would give -30, so the score stays
        // at 0.
        score.setLong(runner, 120);
        java.lang.reflect.Method reset = GameView.class.getDeclaredMethod("resetAfterCrash");
        reset.setAccessible(true);
        reset.invoke(runner);
        assertEquals(70, score.getLong(runner));
        reset.invoke(runner);
        reset.invoke(runner);
        assertEquals(0, score.getLong(runner));
    }

    @Test
    public void runningOverABonusAddsTwoHundredWithThePickupSound() {
        // Level 30 has bonuses. Single-frame playLevel calls keep the corner taps going until the
        // score reaches 200, the bonus value.
        GameHost host = GameHost.startAt(30);
        GameView runner = host.runner();
        assertTrue(runner.bonusesActive);
        while ((Long) field(runner, "score") < 200) {
            host.playLevel(1);
        }
        assertEquals(R.raw.pickup_item, effect(host));
        assertTrue(host.playLevel(2000));
        assertEquals(3, host.prefs().getInt("levelStarCounterInt30", 0));
        // The stored best is 200 from the bonus plus 30 from the run.
        assertEquals(200 + 10 * 3, host.prefs().getLong("bestScoreLong30", 0));
    }

    @Test
    public void aDistractionEffectStartsWhenItsTimeComesWithTheEffectSound() throws Exception {
        GameHost host = GameHost.startAt(5);
        GameView runner = host.runner();
        // Whether a level start schedules effects varies between starts, so resetLevel is repeated
        // up to 50 times until one does.
        for (int i = 0; i < 50 && !runner.bonusEnabled; i++) {
            runner.resetLevel();
        }
        assertTrue("a level start schedules effects on one side of its coin", runner.bonusEnabled);
        java.lang.reflect.Field time = GameView.class.getDeclaredField("timeMillis");
        time.setAccessible(true);
        // Moving the game clock to nextBonusTime makes the effect due; up to 100 frames are
        // allowed for it to start.
        time.setLong(runner, (Long) field(runner, "nextBonusTime"));
        Glitch effects = field(runner, "effects");
        for (int i = 0; i < 100 && !effects.isActive(); i++) {
            host.frame();
        }
        assertTrue(effects.isActive());
        assertEquals(R.raw.effect, effect(host));
    }

    private void tapSkip(GameHost host) {
        // Taps 20 px in from the bottom-right corner, where the skip control is.
        host.tap(host.screen.getWidth() - 20, host.screen.getHeight() - 20);
    }

    private void tapPrompt(GameHost host, boolean yes) {
        int gap = field(host.prompt(), "maxTextWidth");
        Bitmap button = field(host.prompt(), yes ? "yesButton" : "noButton");
        // Yes sits left of centre and No right of it, each half of maxTextWidth plus 20 plus half
        // a button away. With an 800 px screen, maxTextWidth 300 and a 100 px button, Yes is at
        // 180 and No at 620.
        float x = host.screen.getWidth() / 2f + (yes ? -1 : 1) * (gap / 2f + 20 + button.getWidth() / 2f);
        host.tap(x, host.screen.getHeight() / 2f);
    }

    @Test
    public void skipAsksAndYesSkipsTheLevelWhileNoAndBackGoOnPlaying() {
        // There are three stored skips. No and the back key each close the prompt after 12 frames,
        // and the level goes on. Yes moves to level 3, spends one skip and stores no stars for
        // level 2.
        GameHost.stored().putLong("skipLevelLong", 3).commit();
        GameHost host = GameHost.startAt(2);
        tapSkip(host);
        assertTrue(host.prompt().isRunning);
        assertFalse(host.runner().isRunning);
        host.frames(10);
        tapPrompt(host, false);
        host.frames(12);
        assertFalse(host.prompt().isRunning);
        assertTrue(host.runner().isRunning);

        tapSkip(host);
        host.frames(10);
        host.back();
        host.frames(12);
        assertFalse(host.prompt().isRunning);
        assertTrue(host.runner().isRunning);
        assertEquals(2, level(host));

        tapSkip(host);
        host.frames(10);
        tapPrompt(host, true);
        host.frames(40);
        assertEquals(3, level(host));
        assertEquals(2, host.prefs().getLong("skipLevelLong", 0));
        assertEquals(0, host.prefs().getInt("levelStarCounterInt2", -1));
    }

    @Test
    public void withNoSkipsLeftTheHintShowsInsteadOfThePrompt() {
        // With no skips left, the tap shows the runner's hint and the game keeps running with no
        // prompt.
        GameHost.stored().putLong("skipLevelLong", 0).commit();
        GameHost host = GameHost.startAt(2);
        tapSkip(host);
        assertFalse(host.prompt().isRunning);
        assertTrue(host.runner().hintVisible);
        assertTrue(host.runner().isRunning);
    }

    @Test
    public void settingsOrBackOpenTheMenuAndBackStepsOutToQuit() {
        GameHost host = GameHost.startAt(1);
        // Tapping the bottom-left corner during play opens the menu with menu music. Pressing back
        // from a running level does the same.
        host.tap(20, host.screen.getHeight() - 20);
        assertTrue(host.menu().isRunning);
        assertEquals(R.raw.music_menu, shadowOf(host.activity.gameView.musicPlayer).getSourceResId());
        host.tapMenu("continueRect");
        host.frames(30);
        host.back();
        assertTrue(host.menu().isRunning);

        host.tapMenu("selectTrackRect");
        assertTrue(host.menu().worldsActive);
        host.back();
        assertTrue(host.menu().menuActive);
        assertFalse(host.activity.isFinishing());
        host.back();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void finishingLevelFiftyOpensTheSecondWorld() {
        // Finishing level 49 unlocks world 1 only, so the worlds screen marks node 1 as selected
        // but not node 2.
        GameHost host = GameHost.startAt(49);
        assertTrue(host.playLevel(3000));
        assertTrue(host.prefs().getBoolean("world1UnlockedBool", false));
        assertFalse(host.prefs().getBoolean("world2UnlockedBool", false));
        host.tap(20, host.screen.getHeight() - 20);
        host.tapMenu("selectTrackRect");
        ArrayList<Node> nodes = field(host.menu(), "worldNodes");
        assertTrue(nodes.get(1).isSelected());
        assertFalse(nodes.get(2).isSelected());
    }
}

/*
 * Plays all 250 levels in one session by tapping at their corners. It checks that each one
 * finishes without a crash and with three stars, and that the stored progress afterwards wraps the
 * position back to 0.
 */
package com.elvotor.runforyourline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelsTest {

    @Test
    public void everyLevelLoadsAndIsFinishedByTappingAtItsCorners() {
        // The settings are fresh, so Continue opens level 0.
        GameHost host = new GameHost().toMenu();
        host.tapMenu("continueRect");
        for (int level = 0; level < 250; level++) {
            assertEquals(level, (int) GameHost.field(host.runner(), "levelIndex"));
            // 4000 frames give 80 s of game clock at 20 ms each.
            assertTrue("level " + level + " finished", host.playLevel(4000));
            assertEquals("level " + level + " without a crash", 0, host.prefs().getLong("crashCounter", 0));
            assertEquals("level " + level + " stars", 3, host.prefs().getInt("levelStarCounterInt" + level, 0));
        }
        assertEquals(250, host.prefs().getInt("levelLastPosInt", 0));
        // The position wraps to 0 while the last level reached stays 250.
        assertEquals(0, host.prefs().getInt("levelPositionInt", -1));
        assertTrue(host.prefs().getBoolean("world4UnlockedBool", false));
    }
}

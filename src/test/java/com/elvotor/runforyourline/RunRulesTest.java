/*
 * Checks level rules on a level started through GameHost by setting GameView's private fields and
 * calling its private methods directly. It covers which screen edge finishes or crashes a run, how
 * per-level and total bests and skips are stored, and how stars are counted.
 */
package com.elvotor.runforyourline;

import static com.elvotor.runforyourline.GameHost.field;
import static org.junit.Assert.assertEquals;

import com.elvotor.runforyourline.core.Layout;
import com.elvotor.runforyourline.core.Mover;
import com.elvotor.runforyourline.menu.GameView;
import com.elvotor.runforyourline.model.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** The rules a level rests on: the exit decision, the score and time totals, the stars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RunRulesTest {

    /**
     * Sets a field declared on GameView itself, not on a superclass, by reflection.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Calls a no-argument method declared on GameView by reflection.
     */
    private static void call(Object owner, String name) throws Exception {
        Method method = GameView.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(owner);
    }

    /** "F" when leaving by that edge (right, left, top, bottom) finishes, "C" when it crashes. */
    private String exits(GameView runner, Direction exit, int segmentIndex) throws Exception {
        float w = runner.screenWidth;
        float h = runner.screenHeight;
        // The points lie one pixel outside the right, left, top and bottom edges, in that order,
        // so each result has four letters.
        float[][] edges = {{w + 1, h / 2}, {-1, h / 2}, {w / 2, -1}, {w / 2, h + 1}};
        StringBuilder result = new StringBuilder();
        for (float[] edge : edges) {
            set(runner, "startDirection", exit);
            set(runner, "segmentIndex", segmentIndex);
            // Both flags are cleared so each edge gives its own result; '?' would mean checkExit
            // set neither.
            runner.finished = false;
            runner.crashed = false;
            ((Mover) field(runner, "runner")).setPosition(edge[0], edge[1]);
            call(runner, "checkExit");
            result.append(runner.finished ? "F" : runner.crashed ? "C" : "?");
        }
        return result.toString();
    }

    @Test
    public void leavingByTheExitEdgeAfterTheTurnsFinishesAndAnyOtherExitCrashes() throws Exception {
        GameView runner = GameHost.startAt(15).runner();
        int turns = ((Direction[]) field(runner, "segments")).length;
        // On the last segment, each straight exit finishes only by its own edge, each diagonal by
        // its two edges, and NONE by the right edge.
        String[][] table = {
                {"RIGHT", "FCCC"}, {"LEFT", "CFCC"}, {"UP", "CCFC"}, {"DOWN", "CCCF"},
                {"UP_RIGHT", "FCFC"}, {"UP_LEFT", "CFFC"}, {"DOWN_RIGHT", "FCCF"}, {"DOWN_LEFT", "CFCF"},
                {"NONE", "FCCC"}};
        for (String[] row : table) {
            assertEquals(row[0], row[1], exits(runner, Direction.valueOf(row[0]), turns - 1));
        }
        // One segment short of the last, every edge crashes, while NONE finishes by the right edge
        // even on segment 0.
        assertEquals("turns missing", "CCCC", exits(runner, Direction.RIGHT, turns - 2));
        assertEquals("NONE ignores the turns", "FCCC", exits(runner, Direction.NONE, 0));
    }

    @Test
    public void totalsGrowOnlyByImprovementsAndEvery10000PointsGiveASkip() throws Exception {
        // Trace: level 7's best rises from 400 to 700, so the score total grows by the 300 gained,
        // to 20300. skipScoreLong goes from 9800 to 10100, crossing 10000, which leaves 100 and
        // adds one skip for 11. The best time falls from 500 to 300, cutting the time total by 200
        // to 800.
        GameHost.stored().putLong("bestScoreLong", 20000).putLong("skipScoreLong", 9800).putLong("bestScoreLong7", 400)
                .putLong("bestTimeLong", 1000).putLong("bestTimeLong7", 500).commit();
        GameHost host = GameHost.startAt(7);
        GameView runner = host.runner();
        android.content.SharedPreferences prefs = host.prefs();

        set(runner, "score", 700L);
        set(runner, "timeMillis", 300L);
        call(runner, "saveResults");
        assertEquals(700, prefs.getLong("bestScoreLong7", 0));
        assertEquals(20300, prefs.getLong("bestScoreLong", 0));
        assertEquals(100, prefs.getLong("skipScoreLong", 0));
        assertEquals(11, prefs.getLong("skipLevelLong", 0));
        assertEquals(300, prefs.getLong("bestTimeLong7", 0));
        assertEquals(800, prefs.getLong("bestTimeLong", 0));

        set(runner, "score", 600L);
        set(runner, "timeMillis", 400L);
        // A worse score and a slower time change no best, no total and no skip count.
        call(runner, "saveResults");
        assertEquals(700, prefs.getLong("bestScoreLong7", 0));
        assertEquals(20300, prefs.getLong("bestScoreLong", 0));
        assertEquals(300, prefs.getLong("bestTimeLong7", 0));
        assertEquals(11, prefs.getLong("skipLevelLong", 0));
    }

    @Test
    public void starsAreThreeLessARetryLessABonusLeftAndNoneForASkip() throws Exception {
        GameHost host = GameHost.startAt(30);
        GameView runner = host.runner();
        ArrayList<Layout> bonuses = field(runner, "bonuses");
        // Three stars, less one for the retry and one for the bonus still visible, gives 1.
        runner.retried = true;
        bonuses.get(0).setVisible(true);
        runner.countStars();
        assertEquals(1, (int) field(runner, "starCount"));

        runner.retried = false;
        bonuses.get(0).setVisible(false);
        runner.countStars();
        assertEquals(3, (int) field(runner, "starCount"));

        // A skipped level stores 0 stars whatever countStars gave.
        runner.skipped = true;
        call(runner, "saveResults");
        assertEquals(0, host.prefs().getInt("levelStarCounterInt30", -1));

        bonuses.get(0).setVisible(true);
        set(runner, "levelIndex", 0);
        // Level 0 has no bonuses, so resetting to it leaves none of level 30's visible bonus to
        // cost a star.
        runner.resetLevel();
        runner.countStars();
        assertEquals("a level without bonuses keeps none of the last one's", 3, (int) field(runner, "starCount"));
    }
}

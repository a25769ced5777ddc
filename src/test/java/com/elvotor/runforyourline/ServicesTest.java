/*
 * Drives the game activity through the GameHost harness under Robolectric on an 800x480 landscape
 * screen and checks its outside services: Play Games sign-in, leaderboards and achievements, the
 * rate dialog, interstitial ads, analytics and the loop's pause and resume. Preferences seeded
 * with GameHost.stored() are committed before a host is built, so the activity reads them as it
 * starts. Each test then taps or calls into the activity and reads back stored preferences, the
 * games client's recorded unlocks and scores, started intents or the static GameThread.running
 * flag. That flag is shared by every test, so the teardown clears it.
 */
package com.elvotor.runforyourline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.elvotor.runforyourline.main.GameThread;
import com.elvotor.runforyourline.main.MainActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Play Games, ads, the rate dialog, analytics and pausing, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServicesTest {

    /**
     * Runs after every test; GameThread.running is static and outlives this instance, so clearing
     * it keeps a loop from this test from running into the next.
     */
    @After
    public void endGameLoops() {
        GameThread.running = false;
    }

    /**
     * Achievement ids the games client has recorded as unlocked; tests compare it with lists built
     * from resource strings, so order and count both matter.
     */
    private static List<String> unlocked(MainActivity activity) {
        return activity.getApiClient().unlockedAchievements;
    }

    /**
     * Leaderboard id mapped to the last value submitted; an empty map means no score was sent.
     */
    private static HashMap<String, Long> scores(MainActivity activity) {
        return activity.getApiClient().bestScores;
    }

    /**
     * Each tap on the games row toggles sign-in, and the menu's gamesConnected flag follows it.
     */
    @Test
    public void theGamesRowSignsInAndOutAndTheScreenButtonsFollow() {
        GameHost host = new GameHost().toMenu();
        host.tapMenu("gamesRect");
        assertTrue(host.activity.isSignedIn());
        assertTrue(host.menu().gamesConnected);

        host.tapMenu("gamesRect");
        assertFalse(host.activity.isSignedIn());
        assertFalse(host.menu().gamesConnected);

        // A sign-in made by calling the activity directly is reflected in the menu after the
        // controller runs a pause and resume cycle.
        host.activity.signIn();
        host.controller.pause().resume();
        assertTrue(host.menu().gamesConnected);
    }

    @Test
    public void leaderboardAndAchievementButtonsOpenTheScreensAndResultsRestartTheLoop() {
        GameHost host = new GameHost().toMenu();
        host.tapMenu("gamesRect");
        host.frames(2);
        host.tapMenu("leaderboardRect");
        // Each button starts a screen for a result; the intent action names the Play Games screen
        // opened.
        Intent leaderboards = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.getAction());
        host.tapMenu("achievementsRect");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        host.activity.showLeaderboards();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());

        // Each of these request codes with RESULT_OK sets the loop running again; the flag is
        // cleared before every call so each assertion sees only that call's effect.
        for (int code : new int[] {100, 200, 300, 500, 600, 10001}) {
            GameThread.running = false;
            host.activity.onActivityResult(code, Activity.RESULT_OK, null);
            assertTrue("request " + code, GameThread.running);
        }
        // Request 700 is not in that set and leaves the loop stopped.
        GameThread.running = false;
        host.activity.onActivityResult(700, Activity.RESULT_OK, null);
        assertFalse(GameThread.running);

        // Request 10001 also re-reads unlockedBool, so a purchase stored in preferences shows up
        // as the menu's allUnlocked.
        host.prefs().edit().putBoolean("unlockedBool", true).commit();
        host.activity.onActivityResult(10001, Activity.RESULT_OK, null);
        assertTrue(host.menu().allUnlocked);
    }

    @Test
    public void aCrashWhileSignedInUnlocksItsAchievementWithTheFinishSound() {
        // Seeds the saved level position before the host exists, so the continue row starts there.
        GameHost.stored().putInt("levelPositionInt", 5).commit();
        GameHost host = new GameHost().toMenu();
        host.activity.signIn();
        host.tapMenu("continueRect");
        // Steps one frame at a time until the game stores its first crash; there is no frame cap,
        // so this waits for the level to produce one.
        while (host.prefs().getLong("crashCounter", 0) == 0) {
            host.frame();
        }
        // Exactly one achievement, the first-crash one, is recorded.
        assertEquals(List.of(host.activity.getString(R.string.achievement_taste_the_explosion)), unlocked(host.activity));
        assertTrue(host.prefs().getBoolean("", false));
        // The unlock leaves the effect player loaded with the finish sound.
        assertEquals(R.raw.finish, shadowOf(host.activity.gameView.effectPlayer).getSourceResId());
    }

    @Test
    public void finishingTheLastLevelSubmitsTheBestScoreAndTime() {
        // Seeds level 249 with a best score of 4000 and both time parts at zero, so the finished
        // level sets the values submitted.
        GameHost.stored().putInt("levelPositionInt", 249).putLong("bestScoreLong", 4000)
                .putLong("bestTimeMillisLong", 0).putLong("bestTimeLong", 0).commit();
        GameHost host = new GameHost().toMenu();
        host.activity.signIn();
        host.tapMenu("continueRect");
        assertTrue(host.playLevel(3000));
        HashMap<String, Long> scores = scores(host.activity);
        long best = host.prefs().getLong("bestScoreLong", 0);
        // The submitted best score equals the stored one after the level, which the run may have
        // raised above the seeded 4000.
        assertEquals(best, (long) scores.get(host.activity.getString(R.string.leaderboard_best_score)));
        // The best-time value is ten times the sum of the two stored time parts; for example 40
        // and 3 give 400 + 30 = 430.
        assertEquals(host.prefs().getLong("bestTimeMillisLong", 0) * 10 + host.prefs().getLong("bestTimeLong", 0) * 10,
                (long) scores.get(host.activity.getString(R.string.leaderboard_best_time)));
        // Both pending flags are cleared once submitted, and the menu is running again.
        assertFalse(host.prefs().getBoolean("bestScoreBool", true));
        assertFalse(host.prefs().getBoolean("bestTimeBool", true));
        assertTrue(host.menu().isRunning);
    }

    @Test
    public void nothingIsSentWhileSignedOut() {
        // Without sign-in, neither a finished last level nor a crash counter of 3 records any
        // achievement or score.
        GameHost host = GameHost.startAt(249);
        assertTrue(host.playLevel(3000));
        host.prefs().edit().putLong("crashCounter", 3).commit();
        host.activity.unlockCrashAchievements();
        assertTrue(unlocked(host.activity).isEmpty());
        assertTrue(scores(host.activity).isEmpty());
    }

    @Test
    public void aScoreIsSubmittedWhenAskedOrStillPendingAndThePendingFlagClears() {
        GameHost host = new GameHost().toMenu();
        MainActivity activity = host.activity;
        activity.signIn();
        String id = activity.getString(R.string.leaderboard_best_score);
        host.prefs().edit().putLong("bestScoreLong", 700).commit();
        // With the first argument false and no pending bestScoreBool, nothing is submitted even
        // though a score is stored.
        activity.unlockIncrementalAchievement(false, "bestScoreBool", "bestScoreLong", R.string.leaderboard_best_score);
        assertTrue(scores(activity).isEmpty());

        host.prefs().edit().putBoolean("bestScoreBool", true).commit();
        // With the pending flag set, the stored 700 goes to the best-score leaderboard and the
        // flag is cleared.
        activity.unlockIncrementalAchievement(false, "bestScoreBool", "bestScoreLong", R.string.leaderboard_best_score);
        assertEquals(700L, (long) scores(activity).get(id));
        assertFalse(host.prefs().getBoolean("bestScoreBool", true));

        host.prefs().edit().putLong("bestScoreLong", 3).putLong("bestTimeMillisLong", 40).commit();
        // With the first argument true, no pending flag is needed; the value is the named long key
        // times ten plus bestTimeMillisLong times ten: 3*10 + 40*10 = 430.
        activity.unlockTimedAchievement(true, "bestTimeBool", "bestScoreLong", R.string.leaderboard_best_time);
        assertEquals(430L, (long) scores(activity).get(activity.getString(R.string.leaderboard_best_time)));
        assertFalse(host.prefs().getBoolean("bestTimeBool", true));
    }

    /** Each family's first achievement unlocks at its threshold and not one step below it. */
    @Test
    public void eachFamilyOfAchievementsStartsAtItsThreshold() {
        GameHost host = new GameHost().toMenu();
        MainActivity a = host.activity;
        a.signIn();
        // Each row holds the preference key, a value one step below the threshold, the threshold
        // itself, the expected achievement and the activity method that checks that family.
        Object[][] table = {
                {"crashCounter", 0L, 1L, R.string.achievement_taste_the_explosion, (Runnable) a::unlockCrashAchievements},
                {"runCounter", 9L, 10L, R.string.achievement_novice, (Runnable) a::unlockRunAchievements},
                {"bestScoreLong", 999L, 1000L, R.string.achievement_first_ptz, (Runnable) a::unlockScoreAchievements},
                {"world1UnlockedBool", false, true, R.string.achievement_1__world, (Runnable) a::unlockWorldAchievements}};
        for (Object[] row : table) {
            // Pass 1 writes the below-threshold value and expects no unlock; pass 2 writes the
            // threshold and expects exactly that achievement.
            for (int i = 1; i <= 2; i++) {
                SharedPreferences.Editor editor = host.prefs().edit().putBoolean("", false);
                // Counters and the score are stored as longs and the world flag as a boolean, so
                // the write must match the stored type.
                if (row[i] instanceof Long) {
                    editor.putLong((String) row[0], (Long) row[i]);
                } else {
                    editor.putBoolean((String) row[0], (Boolean) row[i]);
                }
                editor.commit();
                // The recorded list is cleared on every pass, so an unlock from an earlier pass
                // cannot satisfy this one.
                unlocked(a).clear();
                ((Runnable) row[4]).run();
                assertEquals(row[0] + "=" + row[i], i == 2 ? List.of(a.getString((Integer) row[3])) : List.of(),
                        unlocked(a));
            }
        }
    }

    @Test
    public void theRateDialogShowsOnEveryFifteenthStartUntilRated() {
        // Seeds 14, one below fifteen; after this start and the yes tap the counter reads 15, and
        // the dialog is shown.
        GameHost.stored().putInt("rateCounterInt", 14).commit();
        GameHost host = new GameHost().toMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Do you like the game?", shadowOf(dialog).getTitle().toString());
        // Yes opens the store page and stores isRatedBool; idling the main looper runs the work
        // the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.elvotor.runforyourline", store.getDataString());
        assertTrue(host.prefs().getBoolean("isRatedBool", false));
        assertEquals(15, host.prefs().getInt("rateCounterInt", 0));

        // Even at the next fifteenth start (29 seeded) a rated game shows no dialog; the shadow is
        // reset first so the earlier dialog cannot be found.
        host.prefs().edit().putInt("rateCounterInt", 29).commit();
        ShadowAlertDialog.reset();
        new GameHost().toMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterStoresTheAnswer() {
        GameHost.stored().putInt("rateCounterInt", 29).commit();
        GameHost host = new GameHost().toMenu();
        // Later also stores isRatedBool, which stops the dialog from coming back, and starts
        // nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.prefs().getBoolean("isRatedBool", false));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void yesWithoutNetworkSaysSo() {
        GameHost.stored().putInt("rateCounterInt", 44).commit();
        GameHost host = new GameHost().toMenu();
        // Removing the active network makes yes show a toast, store no rating and start nothing.
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(host.prefs().getBoolean("isRatedBool", false));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void anAdLoadsAtTheEndOfTheIntroAndShowsAfterALevel() {
        GameHost host = new GameHost().toMenu();
        // The first ad is already loaded when the menu opens.
        InterstitialAd first = host.activity.interstitialAd;
        assertNotNull(first);
        assertTrue(first.isLoaded());
        host.tapMenu("continueRect");
        assertTrue(host.playLevel(2000));
        // Showing the ad after the level closes it at once, and the close handler builds and loads
        // a new instance.
        assertNotSame("closing the shown ad loads the next", first, host.activity.interstitialAd);
        assertFalse(first.isLoaded());
        assertTrue(host.activity.interstitialAd.isLoaded());
    }

    @Test
    public void theStartIsTrackedAsAScreenView() {
        GameHost host = new GameHost();
        // Building the host alone records one screen-view hit on the app tracker, with the screen
        // name copied into its &cd field.
        Tracker tracker = ((MyApp) host.activity.getApplication()).getTracker(TrackerId.APP_TRACKER);
        assertEquals("Run for your line game Activity", tracker.screenName);
        assertEquals("screenview", tracker.hits.get(0).get("&t"));
        assertEquals("Run for your line game Activity", tracker.hits.get(0).get("&cd"));
    }

    @Test
    public void leavingStopsTheLoopAndANewSurfaceStartsOne() throws InterruptedException {
        GameHost host = new GameHost().toMenu();
        // Starts a loop explicitly so the pause has one to stop.
        host.activity.gameView.restartGameThread();
        assertTrue(GameThread.running);
        host.controller.pause();
        assertFalse(GameThread.running);
        ((Thread) GameHost.field(host.activity.gameView, "gameThread")).join();
        host.controller.resume();
        host.activity.gameView.surfaceCreated(host.activity.gameView.getHolder());
        assertTrue(GameThread.running);

        // A surface lost without a pause ends the loop too; the timer only frees a hung join.
        java.util.Timer hung = new java.util.Timer();
        // Backstop: if surfaceDestroyed waits on a loop that never stops, clearing the flag after
        // ten seconds lets it return.
        hung.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                GameThread.running = false;
            }
        }, 10000);
        // surfaceDestroyed must return within five seconds, well before the ten-second timer
        // fires, so the timer cannot be what ended the loop.
        long start = System.nanoTime();
        host.activity.gameView.surfaceDestroyed(host.activity.gameView.getHolder());
        hung.cancel();
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }
}

/*
 * Drives each main-menu control by tapping its rect through GameHost, then checks the stored
 * settings, the menu's own fields and the intents the activity starts. Several tests store
 * settings before building a host, or build a second host to see what a later start reads back.
 * Started intents are taken from Robolectric's record of the activity.
 */
package com.elvotor.runforyourline;

import static com.elvotor.runforyourline.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.net.Uri;

import com.elvotor.runforyourline.core.PromoBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The main menu's options: sound, music, language, rate, share, links, exit and the banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuOptionsTest {

    /**
     * Takes the next started intent off Robolectric's record, so two calls see two separate
     * starts; null means nothing was started.
     */
    private Intent nextStarted(GameHost host) {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void soundAndMusicToggleAtOnceAndAreKeptForTheNextStart() {
        GameHost host = new GameHost().toMenu();
        host.tapMenu("soundRect");
        host.tapMenu("musicRect");
        assertFalse(host.prefs().getBoolean("soundEffectBool", true));
        assertFalse(host.prefs().getBoolean("gameMusicBool", true));
        assertFalse(host.menu().soundState);
        assertFalse(host.menu().musicState);
        assertFalse(host.activity.gameView.musicPlayer.isPlaying());

        // A second host on the same stored settings acts as the next launch. With music off, no
        // music player exists until the toggle creates one and starts it.
        GameHost next = new GameHost().toMenu();
        assertFalse(next.menu().soundState);
        assertFalse(next.menu().musicState);
        assertNull("no menu music", next.activity.gameView.musicPlayer);
        next.tapMenu("musicRect");
        assertTrue(next.activity.gameView.musicPlayer.isPlaying());
        assertTrue(next.menu().musicState);
    }

    @Test
    public void theFlagCyclesTheLanguagesAndTheTextsFollow() {
        GameHost host = new GameHost().toMenu();
        // From the default position 0, one tap moves to position 1, German, and the menu's labels
        // change at once.
        host.tapMenu("langRect");
        assertEquals("de", host.prefs().getString("localeString", ""));
        assertEquals(1, host.prefs().getInt("localePosInt", 0));
        assertEquals("Weiter", field(host.menu(), "continueLabel"));
        // The prompt builds its lines in reset, so it is reset before they are read.
        host.prompt().reset();
        assertEquals("Dieses Level überspringen?", field(host.prompt(), "questionLine1"));
    }

    @Test
    public void afterTheLastLanguageTheFlagWrapsToTheFirst() {
        // Position 7 is stored as the current one; the next tap wraps to position 0 and English.
        GameHost.stored().putInt("localePosInt", 7).putString("localeString", "fr").commit();
        GameHost host = new GameHost().toMenu();
        assertEquals("Continuer", field(host.menu(), "continueLabel"));
        host.tapMenu("langRect");
        assertEquals("en", host.prefs().getString("localeString", ""));
        assertEquals(0, host.prefs().getInt("localePosInt", -1));
        assertEquals("Continue", field(host.menu(), "continueLabel"));
    }

    @Test
    public void rateOpensTheStorePageAndGrantsFiveSkipsOnce() {
        GameHost host = new GameHost().toMenu();
        // Registering a store activity for this market intent lets it resolve; the next test
        // covers the case where nothing can open it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + host.activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(market, store);

        host.tapMenu("rateRect");
        assertEquals(market.getData(), nextStarted(host).getData());
        // The count reads 15 after the first tap, and the running game's skipCount matches it.
        // rateBool turning false marks the grant as used, so the second tap still opens the page
        // but adds no skips.
        assertEquals(15, host.prefs().getLong("skipLevelLong", 0));
        assertFalse(host.prefs().getBoolean("rateBool", true));
        assertFalse(host.menu().isRateFirstTime());
        assertEquals(15L, (long) (Long) field(host.runner(), "skipCount"));

        host.tapMenu("rateRect");
        assertEquals(market.getData(), nextStarted(host).getData());
        assertEquals(15, host.prefs().getLong("skipLevelLong", 0));
    }

    @Test
    public void rateWithNoStoreSaysSo() {
        GameHost host = new GameHost().toMenu();
        host.tapMenu("rateRect");
        // Nothing resolves the market intent here, so no activity starts and a toast says so
        // instead.
        assertNull(nextStarted(host));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensASendChooserAndGrantsFiveSkipsOnce() {
        GameHost host = new GameHost().toMenu();
        host.tapMenu("fbRect");
        // The share goes out as a chooser wrapping an ACTION_SEND whose text ends with the game's
        // store link.
        Intent chooser = nextStarted(host);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                ": https://play.google.com/store/apps/details?id=com.elvotor.runforyourline"));
        // As with rate, fbBool turning false keeps a second tap from granting skips again.
        assertEquals(15, host.prefs().getLong("skipLevelLong", 0));
        assertFalse(host.prefs().getBoolean("fbBool", true));

        host.tapMenu("fbRect");
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(host).getAction());
        assertEquals(15, host.prefs().getLong("skipLevelLong", 0));
    }

    @Test
    public void twitterAndWebOpenTheirLinksAndExitCloses() {
        GameHost host = new GameHost().toMenu();
        host.tapMenu("twitterRect");
        Intent twitter = nextStarted(host);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/example_account", twitter.getDataString());
        host.tapMenu("webRect");
        assertEquals("http://www.studio.example", nextStarted(host).getDataString());
        // The two link taps start activities but leave this one running; only exitRect finishes
        // it.
        assertFalse(host.activity.isFinishing());
        host.tapMenu("exitRect");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void onTheTenthStartTheBannerShowsAndATapOpensItsLink() {
        // A stored 9 makes this start the tenth, so the banner shows and the counter goes back to
        // 0.
        GameHost.stored().putInt("promoCounter", 9).commit();
        GameHost host = new GameHost().toMenu();
        PromoBanner banner = host.view("promoBanner");
        assertTrue((Boolean) field(banner, "visible"));
        assertEquals(0, host.prefs().getInt("promoCounter", -1));
        // 120 frames (2.4 s of clock) pass before panelRect is read for the tap, which lands 10 px
        // inside its left edge.
        host.frames(120);
        RectF panel = field(banner, "panelRect");
        host.tap(panel.left + 10, panel.centerY());
        Intent link = nextStarted(host);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://apps.example/"));
        // 15 frames after the link opens, the banner is no longer visible.
        host.frames(15);
        assertFalse((Boolean) field(banner, "visible"));
    }

    @Test
    public void theCloseMarkDismissesTheBannerWithoutALink() {
        GameHost.stored().putInt("promoCounter", 19).commit();
        GameHost host = new GameHost().toMenu();
        PromoBanner banner = host.view("promoBanner");
        host.frames(120);
        android.graphics.Rect close = field(banner, "closeIconDst");
        // Tapping the centre of closeIconDst hides the banner within 15 frames and starts no
        // intent.
        host.tap(close.exactCenterX(), close.exactCenterY());
        host.frames(15);
        assertNull(nextStarted(host));
        assertFalse((Boolean) field(banner, "visible"));
    }

    @Test
    public void theBannerCountsStartsAndSkipsTheTenthWhenItMayNotDisplay() {
        // From 8 the count rises to 9 with no banner. The second start reaches 10, yet
        // promoCanDisplay false keeps the banner hidden while the count still advances.
        GameHost.stored().putInt("promoCounter", 8).commit();
        GameHost host = new GameHost().toMenu();
        assertFalse((Boolean) field(host.view("promoBanner"), "visible"));
        assertEquals(9, host.prefs().getInt("promoCounter", -1));

        GameHost.stored().putBoolean("promoCanDisplay", false).commit();
        GameHost next = new GameHost().toMenu();
        assertFalse((Boolean) field(next.view("promoBanner"), "visible"));
        assertEquals(10, next.prefs().getInt("promoCounter", -1));
    }
}

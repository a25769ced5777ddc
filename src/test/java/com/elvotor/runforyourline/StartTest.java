/*
 * Checks startup under Robolectric: the intro is still running at frame 100, and once the host
 * moves on, the main menu is running and active with the menu music playing. A back press during
 * the intro skips straight to the running state.
 */
package com.elvotor.runforyourline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.elvotor.runforyourline.main.GameState;
import com.elvotor.runforyourline.menu.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

    @Test
    public void introRunsToItsEndThenTheMainMenuOpensWithMenuMusic() {
        GameHost host = new GameHost();
        host.frames(100);
        assertEquals(GameState.INTRO, host.activity.gameView.state);

        host.toMenu();
        MenuScreen menu = host.view("menu");
        assertTrue(menu.isRunning);
        assertTrue(menu.menuActive);
        assertEquals(R.raw.music_menu, shadowOf(host.activity.gameView.musicPlayer).getSourceResId());
        assertTrue(host.activity.gameView.musicPlayer.isPlaying());
    }

    @Test
    public void backSkipsTheIntro() {
        GameHost host = new GameHost();
        host.frames(50);
        // The key is sent once directly and once through the host's back helper; the second
        // arrives before the menu is built and must not finish the activity.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.back();
        assertEquals(GameState.GAME_RUNNING, host.activity.gameView.state);
        assertFalse("a second back before the menu is built does nothing", host.activity.isFinishing());
        // Five frames later the menu has been built and is running.
        host.frames(5);
        assertTrue(host.menu().isRunning);
    }
}

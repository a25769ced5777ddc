/*
 * The entry activity, which sets the game view as its content, reads the settings, and loads
 * strings, flags and world data. Back presses go to the view, which decides whether the activity
 * closes. Pausing clears the loop thread's static running flag. Returning from another activity
 * restarts the loop thread, and one result code also re-reads the unlock flag.
 */
package com.elvotor.runforyourline.main;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.resources.ActivityHelper;
import com.elvotor.runforyourline.resources.ResourceLoader;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends GameServicesActivity {

    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static MainActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // Crash reporting is set up before the game view is created.
        Fabric.with(this, new Crashlytics());

        gameView = new GameView(this);
        setContentView(gameView);

        prefs = getSharedPreferences("settings", MODE_PRIVATE);

        // The unlock state comes from the stored unlockedBool, which defaults to false.
        gameView.setUnlocked(prefs.getBoolean("unlockedBool", false));

        connectionChecker = new ActivityHelper(this);
        trackScreen();
        incrementCounter("runCounter");

        initBilling();
        loadResources();
    }

    private void loadResources() {

        resourceLoader = new ResourceLoader(this);
        resourceLoader.loadStrings();
        resourceLoader.loadLanguageFlags();
        resourceLoader.loadWorlds();
    }

    /**
     * Reloads the strings of the locale now stored in preferences.
     */
    public void applyLocale() {

        // Only the strings are reloaded. Flags and world lines keep what was loaded at start.
        resourceLoader.loadStrings();
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {

        super.onResume();
        gameView.setGamesConnected(isGamesConnected());
    }

    @Override
    protected void onDestroy() {

        try {

            if (billingHelper != null) {

                billingHelper.dispose();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onPause() {

        // The flag is cleared before super, so the loop ends after its current frame.
        // surfaceCreated or restartGameThread starts a new loop later.
        GameThread.running = false;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // True means close the activity. Otherwise the key is reported as not handled.
            if (gameView.handleBackPressed()) {

                MainActivity.this.finish();
            } else {

                return false;
            }
        } else {

            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    public void displayMenuScreen() {

        gameView.resetLevel();
    }

    public void playHitWallSound() {

        gameView.playSound(R.raw.hit_wall);
    }

    public void playFinishSound() {

        gameView.playSound(R.raw.finish);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each listed request code restarts the loop thread on return.
        if (requestCode == 100) {

            gameView.restartGameThread();
        } else if (requestCode == 200) {

            gameView.restartGameThread();
        } else if (requestCode == 300) {

            gameView.restartGameThread();
        } else if (requestCode == 500) {

            gameView.restartGameThread();
        } else if (requestCode == 600) {

            gameView.restartGameThread();
        } else if (requestCode == 10001) {

            gameView.restartGameThread();
            // Only this result also re-reads unlockedBool and passes it to the view.
            gameView.setUnlocked(prefs.getBoolean("unlockedBool", false));
        }
    }
}

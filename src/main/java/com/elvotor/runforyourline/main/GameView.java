/*
 * Hosts the whole game on a drawing surface and owns the loop thread, starting it when the surface
 * appears and joining it when the surface goes away. The loop's update and render calls lazily
 * build the objects for the current GameState, and rebuild them whenever the initialized flag is
 * cleared. Touches work in two phases: a press only marks the control it hit, and the release acts
 * only if that marked control is still under the finger. Every mark is then cleared. The view also
 * plays effects and looping music and stores the sound and music switches in the settings
 * preferences.
 */
package com.elvotor.runforyourline.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.core.PromoBanner;
import com.elvotor.runforyourline.menu.IntroScreen;
import com.elvotor.runforyourline.menu.MenuScreen;
import com.elvotor.runforyourline.menu.SkipPrompt;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private final Context context;
    private GameThread gameThread;
    /**
     * Written from both the loop thread (in update) and the UI thread (back key). It stays INTRO
     * until the intro finishes or is skipped.
     */
    public GameState state = GameState.INTRO;
    private IntroScreen introScreen;
    private MenuScreen menu;
    /**
     * The runner, skip prompt, menu and banner stay null until initGame runs in the running state.
     * The touch and back handlers check for null for this reason.
     */
    private com.elvotor.runforyourline.menu.GameView runner;
    private SkipPrompt skipPrompt;
    private PromoBanner promoBanner;
    /**
     * The previous player is released before each new one is created, so at most one music player
     * and one effect player exist at a time.
     */
    public MediaPlayer musicPlayer = null;
    public MediaPlayer effectPlayer = null;
    private SharedPreferences preferences;
    /**
     * Copies of the gameMusicBool and soundEffectBool preferences. They are read once in the
     * constructor and written back when toggled in the menu.
     */
    private boolean musicEnabled;
    private boolean soundEnabled;
    /**
     * Held here so that a menu built later starts with the latest values. The setters also push
     * them into an existing menu.
     */
    private boolean gamesConnected;
    private boolean unlocked;
    /**
     * False means the objects for the current state still need building. It is cleared on each
     * state switch so the next update or render builds them.
     */
    private boolean initialized;

    public GameView(Context context) {
        super(context);

        this.context = context;
        getValues();
        getHolder().addCallback(this);
        // Created here but started only in surfaceCreated, once there is a surface to draw on.
        gameThread = new GameThread(getHolder(), this);
        setFocusable(true);
    }

    private void getValues() {

        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        musicEnabled = preferences.getBoolean("gameMusicBool", true);
        soundEnabled = preferences.getBoolean("soundEffectBool", true);
    }

    /**
     * Returns true when the activity should close. In the intro it jumps to the running state.
     * When running, it closes an open skip prompt and resumes the runner, steps the menu back
     * (quitting when switchMode returns false), or opens the menu over a running game.
     */
    public boolean handleBackPressed() {

        boolean quit = false;

        if (state == GameState.INTRO) {

            // Clearing initialized makes the next update or render free the intro and build the
            // running-state objects.
            introScreen.introPlayed = true;
            state = GameState.GAME_RUNNING;
            initialized = false;
        } else if (menu == null) {

            // The running screens are built on the next frame; until then back does nothing.
        } else if (state == GameState.GAME_RUNNING) {

            if (skipPrompt.isRunning) {
                skipPrompt.close();
                runner.changeState();
            } else if (menu.isRunning) {

                playSound(R.raw.select);
                if (!menu.switchMode()) {

                    quit = true;
                }
            } else if (runner.isRunning) {
                startGame();

            } else {

                // When neither the prompt, the menu nor the runner is running, back closes the
                // game.
                quit = true;
            }
        } else {

            quit = true;
        }

        return quit;
    }

    /**
     * Pauses the runner and opens the menu with menu music. Does nothing outside the running state
     * or when the menu is already open.
     */
    public void startGame() {

        // Dereferences menu, so it needs the running-state objects to exist already.
        if (state == GameState.GAME_RUNNING && !menu.isRunning) {

            playSound(R.raw.select);
            runner.changeState();
            menu.open();
            playMusic(musicEnabled, R.raw.music_menu);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // ignore
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // NEW on the first surface. TERMINATED after surfaceDestroyed has joined the old loop, and
        // since a Thread cannot be started twice, a fresh one is needed.
        if (gameThread.getState() == Thread.State.NEW) {
            gameThread.setRunning(true);
            gameThread.start();
        } else if (gameThread.getState() == Thread.State.TERMINATED) {

            restartGameThread();
        }
    }

    /**
     * Also called by the activity on return from other screens. Menu music restarts only outside
     * the intro.
     */
    public void restartGameThread() {

        gameThread = new GameThread(getHolder(), this);
        gameThread.setRunning(true);
        gameThread.start();
        if (state != GameState.INTRO) {

            playMusic(musicEnabled, R.raw.music_menu);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Music stops first, then the loop is told to end. The join is retried on interrupt, so this
        // returns only after the loop has ended and can no longer lock the canvas.
        playMusic(false, R.raw.music_menu);
        // Clearing the shared static flag ends the loop after its current frame.
        gameThread.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // try again
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // In the press phase, the first match in this chain wins, so runner buttons take priority
        // over the skip prompt, banner and menu. Nothing is recorded until the running-state
        // objects exist.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (state == GameState.GAME_RUNNING && runner != null && skipPrompt != null && menu != null) {

                // The settings button is ignored while the skip prompt is open.
                if (runner.isOnSettingsButton(event.getRawX(), event.getRawY()) && !skipPrompt.isRunning) {

                    runner.settingsEnabled = true;
                } else if (runner.isOnSkipButton(event.getRawX(), event.getRawY())) {

                    runner.skipEnabled = true;
                } else if (runner.isInsidePlayArea(event.getRawX(), event.getRawY())) {

                    // A touch inside the play area adds a waypoint at once instead of waiting for
                    // the release.
                    runner.addWaypoint();
                } else if (skipPrompt.hitsYesButton(event.getRawX(), event.getRawY())) {

                    skipPrompt.yesEnabled = true;
                } else if (skipPrompt.hitsNoButton(event.getRawX(), event.getRawY())) {

                    skipPrompt.noEnabled = true;
                } else if (promoBanner.onTouch(event.getRawX(), event.getRawY())) {

                    // banner touches are handled on release
                } else if (menu.isContinueTouched(event.getRawX(), event.getRawY())) {

                    menu.continueSelected = true;
                } else if (menu.isSelectTrackTouched(event.getRawX(), event.getRawY())) {

                    menu.selectTrackSelected = true;
                } else if (menu.isSoundTouched(event.getRawX(), event.getRawY())) {

                    menu.soundPressed = true;
                } else if (menu.isMusicTouched(event.getRawX(), event.getRawY())) {

                    menu.musicPressed = true;
                } else if (menu.isLangTouched(event.getRawX(), event.getRawY())) {

                    menu.langPressed = true;
                } else if (menu.isTwitterTouched(event.getRawX(), event.getRawY())) {

                    menu.twitterPressed = true;
                } else if (menu.isWebTouched(event.getRawX(), event.getRawY())) {

                    menu.webPressed = true;
                } else if (menu.isAdsTouched(event.getRawX(), event.getRawY())) {

                    menu.adsPressed = true;
                } else if (menu.isRateTouched(event.getRawX(), event.getRawY())) {

                    menu.rateSelected = true;
                } else if (menu.isFbTouched(event.getRawX(), event.getRawY())) {

                    menu.fbSelected = true;
                } else if (menu.isGamesTouched(event.getRawX(), event.getRawY())) {

                    menu.gamesSelected = true;
                } else if (menu.isLeaderboardTouched(event.getRawX(), event.getRawY())) {

                    menu.leaderboardSelected = true;
                } else if (menu.isAchievementsTouched(event.getRawX(), event.getRawY())) {

                    menu.achievementsSelected = true;
                } else if (menu.isExitTouched(event.getRawX(), event.getRawY())) {

                    menu.exitSelected = true;
                } else if (menu.isBackMenuTouched(event.getRawX(), event.getRawY())) {

                    menu.backMenuPressed = true;
                } else if (menu.isBackWorldsTouched(event.getRawX(), event.getRawY())) {

                    menu.backWorldsPressed = true;
                } else if (menu.isRunning && menu.worldsActive) {

                    // Outside every button, an open world or level list receives the touch
                    // position directly.
                    menu.updateNodeTouch(event.getRawX(), event.getRawY());
                } else if (menu.isRunning && menu.levelsActive) {

                    menu.updateLevelTouch(event.getRawX(), event.getRawY());
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // In the release phase, an action fires only if the release is over the control whose
            // press flag is set. Sliding off a button therefore cancels it.
            if (state == GameState.GAME_RUNNING && runner != null && skipPrompt != null && menu != null) {

                // Same steps as startGame: pause the runner, open the menu, switch to menu music.
                if (runner.isOnSettingsButton(event.getRawX(), event.getRawY()) && runner.settingsEnabled && !menu.isRunning) {

                    playSound(R.raw.select);
                    runner.changeState();
                    menu.open();
                    playMusic(musicEnabled, R.raw.music_menu);
                } else if (runner.isOnSkipButton(event.getRawX(), event.getRawY()) && runner.skipEnabled && !skipPrompt.isRunning) {

                    playSound(R.raw.select);
                    // The skip prompt is reset only when tryUseSkip returns true.
                    if (runner.tryUseSkip()) {
                        skipPrompt.reset();
                    }
                } else if (skipPrompt.hitsYesButton(event.getRawX(), event.getRawY()) && skipPrompt.yesEnabled && skipPrompt.isRunning && !runner.isRunning) {

                    // The prompt answers only while the runner is paused. Both answers close it
                    // and resume the runner, and yes also skips the level.
                    playSound(R.raw.select);
                    skipPrompt.close();
                    runner.changeState();
                    runner.skipLevel();
                } else if (skipPrompt.hitsNoButton(event.getRawX(), event.getRawY()) && skipPrompt.noEnabled && skipPrompt.isRunning && !runner.isRunning) {

                    playSound(R.raw.select);
                    skipPrompt.close();
                    runner.changeState();
                } else if (promoBanner.onTouch(event.getRawX(), event.getRawY()) && (promoBanner.appPressed || promoBanner.closePressed)) {

                    promoBanner.onClick();
                } else if (menu.isContinueTouched(event.getRawX(), event.getRawY()) && menu.continueSelected && menu.isRunning) {

                    // Continue resumes at the level stored under levelPositionInt (0 if absent)
                    // and swaps to game music.
                    playSound(R.raw.select);
                    menu.fadeOut();
                    SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    runner.setLevel(prefs.getInt("levelPositionInt", 0));
                    playMusic(musicEnabled, R.raw.music_game);
                } else if (menu.isSelectTrackTouched(event.getRawX(), event.getRawY()) && menu.selectTrackSelected && menu.isRunning) {

                    playSound(R.raw.select);
                    menu.setMode(false, true);
                } else if (menu.isSoundTouched(event.getRawX(), event.getRawY()) && menu.soundPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    // The click above used the old value, so switching sound off still clicks once
                    // and switching it on does not.
                    soundEnabled = !soundEnabled;
                    menu.changeSoundState();
                    SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("soundEffectBool", soundEnabled);
                    // apply writes in the background. The field above is what the game uses right
                    // away.
                    editor.apply();
                } else if (menu.isMusicTouched(event.getRawX(), event.getRawY()) && menu.musicPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    musicEnabled = !musicEnabled;
                    menu.changeMusicState();
                    SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("gameMusicBool", musicEnabled);
                    editor.apply();
                    // Restarts the menu music when switched on and stops it when switched off.
                    playMusic(musicEnabled, R.raw.music_menu);
                } else if (menu.isLangTouched(event.getRawX(), event.getRawY()) && menu.langPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    menu.switchLocale();
                } else if (menu.isTwitterTouched(event.getRawX(), event.getRawY()) && menu.twitterPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).openUrl("https://twitter.com/example_account");
                    }
                } else if (menu.isWebTouched(event.getRawX(), event.getRawY()) && menu.webPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).openUrl("http://www.studio.example");
                    }
                } else if (menu.isAdsTouched(event.getRawX(), event.getRawY()) && menu.adsPressed) {

                    // Unlike the other menu buttons, this one does not also require the menu to be
                    // open.
                    playSound(R.raw.select);
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).checkUnlockPurchase();
                    }
                } else if (menu.isRateTouched(event.getRawX(), event.getRawY()) && menu.rateSelected && menu.isRunning) {

                    playSound(R.raw.select);
                    // Only on the first rate tap: adds five skips to the stored count (default 10,
                    // so 15 on a first grant) and clears the first-time flag both in preferences
                    // and in the menu.
                    if (menu.isRateFirstTime()) {

                        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        long counter = prefs.getLong("skipLevelLong", 10);
                        counter += 5;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("rateBool", false);
                        editor.putLong("skipLevelLong", counter);
                        editor.apply();

                        menu.setRateFirstTime(false);

                        if (runner != null) {

                            // Keeps the live game's skip counter in step with the stored one.
                            runner.setSkipCount(counter);
                        }
                    }
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).openPlayStore();
                    }
                } else if (menu.isFbTouched(event.getRawX(), event.getRawY()) && menu.fbSelected && menu.isRunning) {

                    playSound(R.raw.select);
                    // Same five-skip grant as rating, but once only for sharing, tracked by
                    // fbBool.
                    if (menu.isFbFirstTime()) {

                        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        long counter = prefs.getLong("skipLevelLong", 10);
                        counter += 5;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("fbBool", false);
                        editor.putLong("skipLevelLong", counter);
                        editor.apply();

                        menu.setFbFirstTime(false);

                        if (runner != null) {

                            runner.setSkipCount(counter);
                        }
                    }
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).shareApp();
                    }
                } else if (menu.isExitTouched(event.getRawX(), event.getRawY()) && menu.exitSelected && menu.isRunning) {

                    exitGame();
                } else if (menu.isGamesTouched(event.getRawX(), event.getRawY()) && menu.gamesSelected && menu.isRunning) {

                    playSound(R.raw.select);
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).onSignInClicked();
                    }
                } else if (menu.isLeaderboardTouched(event.getRawX(), event.getRawY()) && menu.leaderboardSelected && menu.isRunning) {

                    playSound(R.raw.select);
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).showLeaderboards();
                    }
                } else if (menu.isAchievementsTouched(event.getRawX(), event.getRawY()) && menu.achievementsSelected && menu.isRunning) {

                    playSound(R.raw.select);
                    if (getContext() != null) {

                        ((MainActivity) this.getContext()).showAchievements();
                    }
                } else if (menu.isBackMenuTouched(event.getRawX(), event.getRawY()) && menu.backMenuPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    menu.setMode(true, false);
                } else if (menu.isBackWorldsTouched(event.getRawX(), event.getRawY()) && menu.backWorldsPressed && menu.isRunning) {

                    playSound(R.raw.select);
                    menu.setMode(false, true);
                } else if (menu.isRunning) {

                    if (menu.worldsActive) {

                        // handleWorldTap returns true when a world was chosen, and only then does
                        // a click play.
                        if (menu.handleWorldTap(event.getRawX(), event.getRawY())) {

                            playSound(R.raw.select);
                        }
                    } else if (menu.levelsActive) {

                        // A negative result means nothing was hit. A result of 1 starts the chosen
                        // level just as Continue does, and any other non-negative value only
                        // clicks.
                        int result = menu.handleLevelTap(event.getRawX(), event.getRawY());
                        if (result >= 0) {

                            playSound(R.raw.select);
                            if (result == 1) {

                                menu.fadeOut();
                                SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                runner.setLevel(prefs.getInt("levelPositionInt", 0));
                                playMusic(musicEnabled, R.raw.music_game);
                            }
                        }
                    }
                }

                // Any release while the main menu page is open asks the menu to lay itself out
                // again.
                if (menu.isRunning && menu.menuActive) {

                    menu.needsLayout = true;
                }

                // Every press mark is cleared after each release, whether or not it hit, so a
                // later release cannot fire from an old press.
                runner.settingsEnabled = false;
                runner.skipEnabled = false;
                skipPrompt.yesEnabled = false;
                skipPrompt.noEnabled = false;
                promoBanner.appPressed = false;
                menu.adsPressed = false;
                menu.langPressed = false;
                menu.webPressed = false;
                menu.twitterPressed = false;
                menu.continueSelected = false;
                menu.selectTrackSelected = false;
                menu.soundPressed = false;
                menu.musicPressed = false;
                menu.rateSelected = false;
                menu.fbSelected = false;
                menu.gamesSelected = false;
                menu.leaderboardSelected = false;
                menu.achievementsSelected = false;
                menu.exitSelected = false;
                menu.backMenuPressed = false;
                menu.backWorldsPressed = false;
                menu.bounceOffset = 0;
                menu.bounceSpeed = 1;
            }
        }

        // Consuming every event keeps the view receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Reopens the menu. The activity's displayMenuScreen calls this.
     */
    public void resetLevel() {

        menu.open();
    }

    private void exitGame() {

        playSound(R.raw.select);
        if (getContext() != null) {

            ((MainActivity) this.getContext()).finish();
        }
    }

    /**
     * Synchronized because the loop thread (bonus sounds) and the UI thread (clicks) both call it.
     * Each call stops and frees the previous effect, so a new sound cuts off one still playing.
     * Failures, such as create returning null, are printed and ignored.
     */
    public synchronized void playSound(int id) {

        if (soundEnabled) {

            try {

                if (effectPlayer != null) {

                    if (effectPlayer.isPlaying()) {

                        effectPlayer.stop();
                    }

                    effectPlayer.release();
                    effectPlayer = null;
                }

                effectPlayer = MediaPlayer.create(context, id);
                effectPlayer.setLooping(false);
                effectPlayer.setVolume(0.6f, 0.6f);
                effectPlayer.seekTo(0);
                effectPlayer.start();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * When start is true, the current track is replaced with id. When false, the player is only
     * stopped, not released, and id is unused.
     */
    public void playMusic(boolean start, int id) {

        if (start) {

            startMusic(id);
        } else if (musicPlayer != null) {

            if (musicPlayer.isPlaying()) {

                musicPlayer.stop();
            }
        }
    }

    private void startMusic(int id) {

        if (musicPlayer != null) {

            if (musicPlayer.isPlaying()) {

                musicPlayer.stop();
            }

            musicPlayer.release();
            musicPlayer = null;
        }

        musicPlayer = MediaPlayer.create(context, id);
        // Looping keeps the track repeating until it is stopped or replaced.
        musicPlayer.setLooping(true);
        musicPlayer.setVolume(0.4f, 0.4f);
        musicPlayer.seekTo(0);
        musicPlayer.start();
    }

    /**
     * Builds the state's objects if update has not yet done so. Exceptions while drawing are
     * printed so that one bad frame does not end the loop thread.
     */
    public void render(Canvas canvas) {

        try {

            if (!initialized) {

                initialized = true;
                initGame();
            }

            if (state == GameState.GAME_RUNNING) {

                // menu exists only after running-state init. Drawing order is game, then skip
                // prompt, then menu, with the banner only over the open menu.
                if (menu != null) {

                    runner.drawGame(canvas);
                    skipPrompt.draw(canvas);
                    menu.drawFrame(canvas);
                    if (menu.isRunning)
                        promoBanner.draw(canvas);
                }
            } else if (state == GameState.INTRO && introScreen != null) {

                introScreen.draw(canvas);
            }
        } catch (Exception error) {

            error.printStackTrace();
        }
    }

    /**
     * In the running state, each step may spawn or collect a bonus, each with its own sound. In
     * the intro, it waits for the intro to finish, then switches state and clears initialized so
     * the next call builds the game.
     */
    public void update() {

        if (!initialized) {

            initGame();
            initialized = true;
        }

        if (state == GameState.GAME_RUNNING) {

            if (runner.spawnBonus()) {

                playSound(R.raw.effect);
            }

            if (runner.collectBonus()) {

                playSound(R.raw.pickup_item);
            }
        } else if (state == GameState.INTRO && introScreen != null) {

            if (introScreen.isFinished()) {

                state = GameState.GAME_RUNNING;
                // An interstitial is requested on leaving the intro. Failures, such as a context
                // that is not MainActivity, are only printed.
                try {
                    ((MainActivity) this.getContext()).showInterstitialWhenResumed();
                } catch (Exception ignored) {

                    ignored.printStackTrace();
                }
                initialized = false;
            }
        }
    }

    /**
     * In the running state, this frees the intro, builds the runner, skip prompt, menu and banner,
     * and opens the menu over the game with menu music. It also passes in the stored games and
     * unlock flags. In the intro state, it creates the intro screen and calls its changeState.
     */
    private void initGame() {

        if (state == GameState.GAME_RUNNING) {

            introScreen.release();
            runner = new com.elvotor.runforyourline.menu.GameView(context);
            runner.resetLevel();
            skipPrompt = new SkipPrompt(context);
            menu = new MenuScreen(context);
            menu.gamesConnected = gamesConnected;
            menu.allUnlocked = unlocked;
            promoBanner = new PromoBanner(context);
            menu.open();
            // The runner uses the separate GameState type from the core package, not this one.
            runner.state = com.elvotor.runforyourline.core.GameState.GAME_RUNNING;
            playMusic(musicEnabled, R.raw.music_menu);
            try {
                ((MainActivity) this.getContext()).unlockRunAchievements();
            } catch (Exception ignored) {

            }
            try {

                ((MainActivity) this.getContext()).countRunForRating();
            } catch (Exception ignored) {

                ignored.printStackTrace();
            }
        } else if (state == GameState.INTRO) {

            introScreen = new IntroScreen(context);
            introScreen.changeState();
        }
    }

    /**
     * Stores the flag for a menu not yet built. If the menu exists, it is updated and a relayout
     * is requested.
     */
    public void setGamesConnected(boolean connected) {

        this.gamesConnected = connected;
        if (menu != null) {

            menu.gamesConnected = gamesConnected;
            menu.needsLayout = true;
        }
    }

    public void setUnlocked(boolean unlocked) {

        this.unlocked = unlocked;
        if (menu != null) {

            menu.allUnlocked = this.unlocked;
        }
    }

    public void playFinishSound() {

        playSound(R.raw.finish);
    }
}

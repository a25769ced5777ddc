/*
 * A SurfaceView that hosts the game: it owns the loop thread, stores the intro, game, skip-level
 * dialog and menu screens, sends touch and back/menu presses to them, saves settings in the
 * "settings" SharedPreferences, and plays music and effects through MediaPlayer. The constructor
 * reads the sound settings and creates the thread, and surfaceCreated starts it. The thread calls
 * update and then render on each frame. The first of those calls builds objects for the current
 * state through removeObjects, starting with the intro. When the intro finishes, update switches
 * to GAME_RUNNING and clears firstTimeInitialized, so the next call builds the game, dialog and
 * menu.
 */
package com.elvotor.runforyourline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvotor.runforyourline.model.Sprite;
import com.elvotor.runforyourline.screen.IntroScreen;
import com.elvotor.runforyourline.screen.MenuScreen;
import com.elvotor.runforyourline.screen.PlayGame;
import com.elvotor.runforyourline.screen.SkipLevelDialog;

public class MainGamePanel extends SurfaceView
        implements SurfaceHolder.Callback {

    /**
     * Only INTRO and GAME_RUNNING are tested or assigned in this class.
     */
    public enum GameState {
        INTRO,
        SETTINGS,
        GAME_RUNNING,
        SHOWING_TUTORIAL,
        GAME_OVER
    }
    public static final int COLOR_BACK = 0xff0d1e38;
    /**
     * Passed to MediaPlayer.setVolume for both the left and right channels, on its 0 to 1 scale.
     */
    public static final float DEFAULT_VOLUME_MUSIC = 0.4f;
    public static final float DEFAULT_VOLUME_EFFECT = 0.6f;

    private static final String TAG = MainGamePanel.class.getSimpleName();

    /**
     * Written by update on the loop thread when the intro ends, and read by the touch and key
     * handlers on the UI thread.
     */
    public GameState state = GameState.INTRO;

    /**
     * Each play call stops and releases the old player and then creates a new one.
     */
    public MediaPlayer playerGameMusic = null;
    public MediaPlayer playerSoundEffect = null;

    private final Context context;

    /** The thread that actually draws the animation */
    private MainThread thread;

    private PlayGame playGame;
    private SkipLevelDialog skipLevelDialog;
    private MenuScreen menuScreen;
    private IntroScreen introScreen;

    private final int height;
    /**
     * Loaded by getValues, flipped by the menu's music and sound buttons, and written back to
     * preferences on each flip.
     */
    private boolean gameMusicState;
    private boolean soundEffectState;

    private boolean isTouching;

    /**
     * While false, the next update or render builds the objects for the current state before using
     * them.
     */
    private boolean firstTimeInitialized;

    /**
     * The thread is only created here; surfaceCreated starts it once the surface exists.
     */
    public MainGamePanel(Context context) {
        super(context);
        this.context = context;
        getValues();
        // adding the callback (this) to the surface holder to intercept events
        getHolder().addCallback(this);
        // create the game loop thread
        thread = new MainThread(getHolder(), this);
        height = context.getResources().getDisplayMetrics().heightPixels;

        // make the GamePanel focusable so it can handle events
        setFocusable(true);
    }

    /**
     * Both settings default to true when their keys are absent, so sound is on the first time the
     * app runs.
     */
    private void getValues() {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        gameMusicState = settings.getBoolean("gameMusicBool", true);
        soundEffectState = settings.getBoolean("soundEffectBool", true);
    }

    /**
     * Checks the overlays from top to bottom: skip dialog, then menu, then game. It returns false
     * after closing the dialog, after opening the menu, or before the game objects exist. While
     * the menu is open it returns the inverse of goBack. In every other case it returns true.
     */
    public boolean backPressed() {
        if (state == MainGamePanel.GameState.GAME_RUNNING && menuScreen != null) {
            // close dialog
            if (skipLevelDialog.isRunning) {
                skipLevelDialog.hideDialog();
                playGame.changeState();
                return false;
            }

            if (menuScreen.isRunning) {
                playEffect(R.raw.select);
                boolean finish = menuScreen.goBack();
                return !finish;
            }

            // A back press during play opens the menu, just as menuPressed does.
            if (playGame.isRunning) {
                menuPressed();
                return false;
            }
            return true;
        } else if (state == GameState.INTRO || menuScreen == null) {
            return false;
        }
        return true;

    }

    /**
     * Opens the menu only if it is closed, so a repeated press does not call changeState a second
     * time.
     */
    public void menuPressed() {
        if (state == MainGamePanel.GameState.GAME_RUNNING) {
            if (!menuScreen.isRunning) {
                playEffect(R.raw.select);
                playGame.changeState();
                menuScreen.changeRunning();
                changeStateGameMusic(gameMusicState, R.raw.music_menu);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // at this point the surface is created and
        // we can safely start the game loop
        // this means the thread has not yet started
        if (thread.getState() == Thread.State.NEW) {
            thread.setRunning(true);
            thread.start();
        } else if (thread.getState() == Thread.State.TERMINATED) {
            startThreadAgain();
        }
    }

    /**
     * Past the intro, a restart brings back the menu music and asks the activity for an ad. Any
     * exception from the cast or the call is printed, not thrown.
     */
    public void startThreadAgain() {
        thread = new MainThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();
        if (state != GameState.INTRO) {
            changeStateGameMusic(gameMusicState, R.raw.music_menu);
            try {
                ((MainActivity) getContext()).callAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Passing false stops the music before the panel waits for the loop thread.
        changeStateGameMusic(false, R.raw.music_menu);
        boolean retry = true;
        // join blocks until the loop thread ends, and an interrupt simply retries the wait.
        while(retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                // try again shutting down the thread
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On press, this only flags the first element found under the finger, checking them in
        // this order. Nothing acts until the release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (state == GameState.INTRO) {
                if (introScreen != null && introScreen.isCollidingScreen(event.getRawX(), event.getRawY())) {
                    introScreen.setCanFinish(true);
                    introScreen.changeState();
                }
            } else if (state == MainGamePanel.GameState.GAME_RUNNING && playGame != null && skipLevelDialog != null && menuScreen != null) {
                if (playGame.isCollidingSettings(event.getRawX(), event.getRawY())) {
                    playGame.isTouchedSettings = true;
                } else if (playGame.isCollidingSkipLevel(event.getRawX(), event.getRawY())) {
                    playGame.isTouchedSkipLevel = true;
                }else if (playGame.isCollidingScreen(event.getRawX(), event.getRawY())) {
                    playGame.changeDirTouch();
                } else if (skipLevelDialog.isCollidingYes(event.getRawX(), event.getRawY())) {
                    skipLevelDialog.isTouchedYes = true;
                } else if (skipLevelDialog.isCollidingNo(event.getRawX(), event.getRawY())) {
                    skipLevelDialog.isTouchedNo = true;
                } else if (menuScreen.isCollidingPlay(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedPlay = true;
                } else if (menuScreen.isCollidingSelect(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedSelect = true;
                } else if (menuScreen.isCollidingSound(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedSound = true;
                } else if (menuScreen.isCollidingMusic(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedMusic = true;
                } else if (menuScreen.isCollidingRate(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedRate = true;
                } else if (menuScreen.isCollidingFb(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedFb = true;
                } else if (menuScreen.isCollidingExit(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedExit = true;
                } else if (menuScreen.isCollidingBackWorlds(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedBackWorld = true;
                } else if (menuScreen.isCollidingCredits(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedCredits = true;
                } else if (menuScreen.isCollidingBackLevel(event.getRawX(), event.getRawY())) {
                    menuScreen.isTouchedBackLevel = true;
                } else if (menuScreen.isRunning && (menuScreen.isSelectWorld || menuScreen.isSelectLevel)) {
                    menuScreen.isCollidingWorlds(event.getRawX(), event.getRawY());
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && state == MainGamePanel.GameState.GAME_RUNNING && playGame != null && skipLevelDialog != null && menuScreen != null) {
            if (playGame.isCollidingSettings(event.getRawX(), event.getRawY()) && playGame.isTouchedSettings && !menuScreen.isRunning) {
                playEffect(R.raw.select);
                playGame.changeState();
                menuScreen.changeRunning();
                changeStateGameMusic(gameMusicState, R.raw.music_menu);
            } else if (playGame.isCollidingSkipLevel(event.getRawX(), event.getRawY()) && playGame.isTouchedSkipLevel && !skipLevelDialog.isRunning) {
                playEffect(R.raw.select);
                if (playGame.skipLevel()) {
                    skipLevelDialog.changeRunning();
                }
            } else if (skipLevelDialog.isCollidingYes(event.getRawX(), event.getRawY()) && skipLevelDialog.isTouchedYes && skipLevelDialog.isRunning && !playGame.isRunning) {
                playEffect(R.raw.select);
                skipLevelDialog.hideDialog();
                playGame.changeState();
                playGame.levelSkipped();
            } else if (skipLevelDialog.isCollidingNo(event.getRawX(), event.getRawY()) && skipLevelDialog.isTouchedNo && skipLevelDialog.isRunning && !playGame.isRunning) {
                playEffect(R.raw.select);
                skipLevelDialog.hideDialog();
                playGame.changeState();
            } else if (menuScreen.isCollidingPlay(event.getRawX(), event.getRawY()) && menuScreen.isTouchedPlay && menuScreen.isRunning) {
                playEffect(R.raw.select);
                menuScreen.hideDialog();
                // Play resumes at the saved level position, or at 0 when none is stored.
                SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                playGame.playLevel(settings.getInt("levelPosInt", 0));
                changeStateGameMusic(gameMusicState, R.raw.music_game);
            } else if (menuScreen.isCollidingSelect(event.getRawX(), event.getRawY()) && menuScreen.isTouchedSelect && menuScreen.isRunning) {
                playEffect(R.raw.select);
                menuScreen.changeScreen(false, true, false);
            } else if (menuScreen.isCollidingSound(event.getRawX(), event.getRawY()) && menuScreen.isTouchedSound && menuScreen.isRunning) {
                playEffect(R.raw.select);
                // The toggle updates the menu icon and saves the new value with commit, a
                // synchronous write.
                soundEffectState = !soundEffectState;
                menuScreen.changeSoundState();
                SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("soundEffectBool", soundEffectState);
                editor.commit();
            } else if (menuScreen.isCollidingMusic(event.getRawX(), event.getRawY()) && menuScreen.isTouchedMusic && menuScreen.isRunning) {
                playEffect(R.raw.select);
                gameMusicState = !gameMusicState;
                menuScreen.changeMusicState();
                SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("gameMusicBool", gameMusicState);
                editor.commit();
                // Turning music on restarts the menu track, and turning it off stops playback.
                changeStateGameMusic(gameMusicState, R.raw.music_menu);
            } else if (menuScreen.isCollidingRate(event.getRawX(), event.getRawY()) && menuScreen.isTouchedRate && menuScreen.isRunning) {
                playEffect(R.raw.select);
                // The reward is granted once, because rateBool is cleared in preferences and in
                // the menu. With no stored counter the default is 10, so the first grant stores 20
                // and gives it to the running game.
                if (menuScreen.isRateBool()) {
                    SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    long skipLevelCounter = settings.getLong("skipLevelLong", 10);
                    skipLevelCounter += 10;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("rateBool", false);
                    editor.putLong("skipLevelLong", skipLevelCounter);
                    editor.commit();
                    menuScreen.setRateBool(false);
                    if (playGame != null) {
                        playGame.setSkipLevelCounter(skipLevelCounter);
                    }
                }

                // The rating intent opens on every tap, whether or not a reward was given.
                if (getContext() != null) {
                    ((MainActivity)getContext()).callRateIntent();
                }
            }  else if (menuScreen.isCollidingFb(event.getRawX(), event.getRawY()) && menuScreen.isTouchedFb && menuScreen.isRunning) {
                playEffect(R.raw.select);
                if (menuScreen.isFbBool()) {
                    SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    long skipLevelCounter = settings.getLong("skipLevelLong", 10);
                    skipLevelCounter += 10;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("fbBool", false);
                    editor.putLong("skipLevelLong", skipLevelCounter);
                    editor.commit();
                    menuScreen.setFbBool(false);
                    if (playGame != null) {
                        playGame.setSkipLevelCounter(skipLevelCounter);
                    }
                }
                if (getContext() != null) {
                    ((MainActivity)getContext()).callFbIntent();
                }
            }  else if (menuScreen.isCollidingExit(event.getRawX(), event.getRawY()) && menuScreen.isTouchedExit && menuScreen.isRunning) {
                closeApp();
            } else if (menuScreen.isCollidingBackWorlds(event.getRawX(), event.getRawY()) && menuScreen.isTouchedBackWorld && menuScreen.isRunning) {
                playEffect(R.raw.select);
                menuScreen.changeScreen(true, false, false);
            } else if (menuScreen.isCollidingCredits(event.getRawX(), event.getRawY()) && menuScreen.isTouchedCredits && menuScreen.isRunning) {
                playEffect(R.raw.select);
                if (getContext() != null) {
                    ((MainActivity)getContext()).callEmailIntent();
                }
            } else if (menuScreen.isCollidingBackLevel(event.getRawX(), event.getRawY()) && menuScreen.isTouchedBackLevel && menuScreen.isRunning) {
                playEffect(R.raw.select);
                menuScreen.changeScreen(false, true, false);
            } else if (menuScreen.isRunning) {
                if (menuScreen.isSelectWorld) {
                    if (menuScreen.isCollidingWorldsUp(event.getRawX(), event.getRawY())) {
                        playEffect(R.raw.select);
                    }
                } else if (menuScreen.isSelectLevel) {
                    int state = menuScreen.isCollidingLevelUp(event.getRawX(), event.getRawY());
                    if (state >= 0) {
                        playEffect(R.raw.select);
                        if (state == 1) {
                            menuScreen.hideDialog();
                            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                            playGame.playLevel(settings.getInt("levelPosInt", 0));
                            changeStateGameMusic(gameMusicState, R.raw.music_game);
                        }
                    }
                }
            }
            // The flags are cleared after every release in the running state, matched or not, so
            // an old press can never fire on a later release. touchedShift and shiftMultiplier go
            // back to 0 and 2.
            playGame.isTouchedSettings = false;
            playGame.isTouchedSkipLevel = false;
            skipLevelDialog.isTouchedYes = false;
            skipLevelDialog.isTouchedNo = false;
            menuScreen.isTouchedPlay = false;
            menuScreen.isTouchedSelect = false;
            menuScreen.isTouchedSound = false;
            menuScreen.isTouchedMusic = false;
            menuScreen.isTouchedRate = false;
            menuScreen.isTouchedFb = false;
            menuScreen.isTouchedExit = false;
            menuScreen.isTouchedBackWorld = false;
            menuScreen.isTouchedCredits = false;
            menuScreen.isTouchedBackLevel = false;
            menuScreen.touchedShift = 0;
            menuScreen.shiftMultiplier = 2;
        }
        return true;
    }

    public void callMenuScreen() {
        menuScreen.changeRunning();
    }

    /**
     * The click sound is started just before the activity finishes.
     */
    private void closeApp() {
        playEffect(R.raw.select);
        if (getContext() != null) {
            ((MainActivity)getContext()).finish();
        }
    }

    /**
     * A new player is made for each effect. Any exception, such as the NullPointerException when
     * MediaPlayer.create returns null on failure, is swallowed so a missing sound cannot break
     * input handling.
     */
    public void playEffect(int soundName) {
        if (soundEffectState) {
            try {
                if(playerSoundEffect != null){
                    if(playerSoundEffect.isPlaying()){
                        playerSoundEffect.stop();
                    }
                    playerSoundEffect.release();
                }

                playerSoundEffect = MediaPlayer.create(context, soundName);
                playerSoundEffect.setLooping(false);
                playerSoundEffect.setVolume(DEFAULT_VOLUME_EFFECT, DEFAULT_VOLUME_EFFECT);

                // seekTo(0) rewinds the new player before it starts, so the effect plays from its
                // beginning.
                playerSoundEffect.seekTo(0);
                playerSoundEffect.start();
            } catch (Exception e) {}
        }
    }

    /**
     * Turning music off only stops the player and does not release it. Turning it on always
     * replaces the player, even with the same track.
     */
    public void changeStateGameMusic(boolean isGameMusicOn, int raw) {
        if (isGameMusicOn) {
            playMusic(raw);
        } else {
            if(playerGameMusic != null && playerGameMusic.isPlaying()){
                playerGameMusic.stop();
            }
        }
    }

    /**
     * The old player is reset and released before a new looping player is created, so only one
     * music player exists at a time.
     */
    private void playMusic(int id){
        if(playerGameMusic != null){
            playerGameMusic.reset();
            playerGameMusic.release();
        }
        playerGameMusic = MediaPlayer.create(context, id);
        playerGameMusic.setLooping(true);
        playerGameMusic.setVolume(DEFAULT_VOLUME_MUSIC, DEFAULT_VOLUME_MUSIC);
        playerGameMusic.seekTo(0);
        playerGameMusic.start();
    }

    /**
     * Either render or update may run first and build the objects; the flag keeps removeObjects
     * from running twice.
     */
    public void render(Canvas canvas) {
        if (!firstTimeInitialized) {
            firstTimeInitialized = true;
            removeObjects();
        }
        // Later draws cover earlier ones, so the menu appears above the dialog and the dialog
        // above the game.
        if (state == MainGamePanel.GameState.GAME_RUNNING) {
            playGame.render(canvas);
            skipLevelDialog.render(canvas);
            menuScreen.render(canvas);
        } else if (state == GameState.INTRO && introScreen != null) {
            introScreen.render(canvas);
        }
    }

    public void update() {
        if (!firstTimeInitialized) {
            removeObjects();
            firstTimeInitialized = true;
        }

        if (state == MainGamePanel.GameState.GAME_RUNNING) {
            // Each frame where updateEffect or isCollidingBonus returns true starts its sound and
            // cuts off any effect already playing.
            if (playGame.updateEffect()) {
                playEffect(R.raw.effect);
            }
            if (playGame.isCollidingBonus()) {
                playEffect(R.raw.pickup_item);
            }
        } else if (state == GameState.INTRO && introScreen != null) {
            if (introScreen.isFinished()) {
                // Clearing the flag makes the next update or render call removeObjects, which
                // builds the game objects for GAME_RUNNING.
                state = GameState.GAME_RUNNING;
                firstTimeInitialized = false;
            }
        }
    }

    /**
     * Builds the objects for the current state. For GAME_RUNNING it recycles the intro bitmap,
     * creates the game, dialog and open menu, starts the menu music and requests an ad. For INTRO
     * it creates and starts the intro screen.
     */
    private void removeObjects() {
        if (state == GameState.GAME_RUNNING) {
            introScreen.recycleBitmap();
            playGame = new PlayGame(context);
            playGame.initNewLevel();
            skipLevelDialog = new SkipLevelDialog(context);
            menuScreen = new MenuScreen(context);
            menuScreen.changeRunning();
            playGame.state = Sprite.State.GAME_RUNNING;
            changeStateGameMusic(gameMusicState, R.raw.music_menu);
            try {
                ((MainActivity) getContext()).callAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == GameState.INTRO) {
            introScreen = new IntroScreen(context);
            introScreen.changeState();
        }
    }

}

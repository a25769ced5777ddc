/*
 * Hosts the game on a SurfaceView: a separate thread is started when the surface appears. The
 * render and update methods lazily build the screen objects for the current GameState the first
 * time either runs after a state change. The intro screen comes first; once it finishes or back is
 * pressed, the play screen, skip-level dialog, menu and promo are built together and shown with
 * the menu open. Touches are handled in two phases: a press marks the control under the finger,
 * and a release over that same marked control performs its action. Sound and music toggles are
 * read from and written to the "settings" preferences.
 */
package com.elvotor.runforyourline.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvotor.runforyourline.MainThread;
import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.model.Promo;
import com.elvotor.runforyourline.model.Sprite;
import com.elvotor.runforyourline.screen.IntroScreen;
import com.elvotor.runforyourline.screen.MenuScreen;
import com.elvotor.runforyourline.screen.PlayGame;
import com.elvotor.runforyourline.screen.SkipLevelDialog;

public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {

	// Default volume for game music
	public static final float DEFAULT_VOLUME_MUSIC = 0.4f;
	/**
	 * Volume for sound effects, passed as both left and right volume in playEffect; MediaPlayer
	 * volumes range from 0.0 to 1.0.
	 */
	public static final float DEFAULT_VOLUME_EFFECT = 0.6f;

	/**
	 * Only two phases: INTRO builds just the intro screen, GAME_RUNNING builds the play, dialog,
	 * menu and promo objects.
	 */
	public static enum GameState {
		INTRO, GAME_RUNNING,
	}

	/**
	 * Starts in INTRO and moves to GAME_RUNNING from update when the intro finishes or from
	 * backPressed; nothing here sets it back.
	 */
	public MainGamePanel.GameState state = MainGamePanel.GameState.INTRO;
	/**
	 * Replaced in startThreadAgain once the old thread has terminated, since a Java Thread cannot
	 * be started twice.
	 */
	private MainThread thread;

	/**
	 * Each player is released and recreated on every play request, so at most one music player and
	 * one effect player are alive at a time.
	 */
	public MediaPlayer playerGameMusic = null;
	public MediaPlayer playerSoundEffect = null;

	private IntroScreen introScreen;
	/**
	 * These stay null until removeObjects runs in GAME_RUNNING, so code that may run earlier
	 * checks menuScreen, or all three, for null first.
	 */
	private PlayGame playGame;
	private MenuScreen menuScreen;
    private SkipLevelDialog skipLevelDialog;
	private Promo promo;

	private final Context context;

	/**
	 * False means the objects for the current state still need building; the default false makes
	 * the first frame build the intro, and each state switch resets it.
	 */
	private boolean firstTimeInitialized;
	/**
	 * Cached copies of the stored toggles, read once in getValues and rewritten when the menu's
	 * sound or music button is released.
	 */
	private boolean gameMusicState;
	private boolean soundEffectState;
	private SharedPreferences settings;

	/**
	 * Kept here so a menu built later in removeObjects receives the current values.
	 */
	private boolean isGPlayConnected;
	private boolean unlockedApp;

	public MainGamePanel(Context context) {
		super(context);

		this.context = context;
		// Preferences are read before the thread exists, so the first frame already follows the
		// stored toggles.
		getValues();

		// Registering the callback is what makes surfaceCreated start the drawing thread.
		getHolder().addCallback(this);

		thread = new MainThread(getHolder(), this);

		// Focus lets the view receive key events.
		setFocusable(true);
	}

	/*
	 * Get data from phone memory - music and sound effect states
	 */
	private void getValues() {
		// Both toggles default to on when no value has been stored yet.
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		gameMusicState = settings.getBoolean("gameMusicBool", true);
		soundEffectState = settings.getBoolean("soundEffectBool", true);
	}

	/*
	 * Distribution of back pressed event - back to menu, exit game
	 */
	public boolean backPressed() {

		// Back during the intro skips it: the state jumps to GAME_RUNNING, and clearing the flag
		// makes the next frame build the running screens.
		if (state == GameState.INTRO) {
			introScreen.isSoundPlaying = true;
			state = GameState.GAME_RUNNING;
			firstTimeInitialized = false;
			return false;
		} else if (menuScreen == null) {
			// The running screens are built on the next frame; until then back is ignored.
			return false;
		} else if (state == GameState.GAME_RUNNING) {
            // The skip-level dialog is checked before the menu, so it closes first; changeState
            // brings the play screen back as the No button does.
            if (skipLevelDialog.isRunning) {
                skipLevelDialog.hideDialog();
                playGame.changeState();
                return false;
            } else if (menuScreen.isRunning) {
				playEffect(R.raw.select);
				// When the menu cannot step back any further, true is returned, so the press is
				// not consumed here.
				if (menuScreen.goBack()) {
					return false;
				} else {
					return true;
				}
			} else if (playGame.isRunning) {
				// Back during play opens the menu the same way the menu key does.
				menuPressed();
				return false;
			}
		}

		// Also reached in GAME_RUNNING when neither the dialog, the menu nor the play screen is
		// running.
		return true;
	}

	/*
	 * Distribution of menu pressed event
	 */
	public void menuPressed() {
		if (state == GameState.GAME_RUNNING) {
			// Acts only while the menu is closed, so repeated presses don't restart the menu
			// music.
			if (!menuScreen.isRunning) {
				playEffect(R.raw.select);
				playGame.changeState();
				menuScreen.changeRunning();
				// Restarts the menu track from the beginning when music is on.
				changeStateGameMusic(gameMusicState, R.raw.music_menu);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Only a NEW or TERMINATED thread is acted on; a thread that is still alive is left alone.
        if (thread.getState() == Thread.State.NEW) {
            thread.setRunning(true);
            thread.start();
        } else if (thread.getState() == Thread.State.TERMINATED) {
            startThreadAgain();
        }
	}

    public void startThreadAgain() {
        thread = new MainThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();

        // Outside the intro, menu music stopped in surfaceDestroyed is restarted and the activity
        // is asked for an interstitial; the cast throws if the context is not MainActivity, and
        // the catch absorbs it.
        if (state != GameState.INTRO) {
            changeStateGameMusic(gameMusicState, R.raw.music_menu);

            try {
                ((MainActivity) getContext()).showInterstitialWhenResumed();
            } catch (Exception e) {e.printStackTrace();}
        }
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Music is stopped before waiting on the thread.
		changeStateGameMusic(false, R.raw.music_menu);

		boolean retry = true;
		// join blocks until the drawing thread ends; an interruption just retries, so this method
		// only returns once that thread has finished.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On press, the first control under the finger in this priority order gets its touched
		// flag set; no action runs yet.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (state == GameState.GAME_RUNNING) {
				// Nothing is handled until removeObjects has built the running screens.
				if (playGame != null && skipLevelDialog != null && menuScreen != null) {
					// Hit tests use getRawX and getRawY, which are screen coordinates, not
					// view-relative ones. The settings button is ignored while the skip-level
					// dialog is open.
					if (playGame.isCollidingSettings(event.getRawX(),
							event.getRawY())
							&& !skipLevelDialog.isRunning) {
						playGame.isTouchedSettings = true;
					} else if (playGame.isCollidingSkipLevel(event.getRawX(), event.getRawY())) {
						playGame.isTouchedSkipLevel = true;
					} else if (playGame.isCollidingScreen(event.getRawX(),
							event.getRawY())) {
						playGame.changeDirTouch();
					} else if (skipLevelDialog.isCollidingYes(event.getRawX(), event.getRawY())) {
                        skipLevelDialog.isTouchedYes = true;
                    } else if (skipLevelDialog.isCollidingNo(event.getRawX(), event.getRawY())) {
                        skipLevelDialog.isTouchedNo = true;
                    } else if (!promo.checkCollision(event.getRawX(), event.getRawY())) {
						if (menuScreen.isCollidingPlay(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedPlay = true;
						} else if (menuScreen.isCollidingSelect(
								event.getRawX(), event.getRawY())) {
							menuScreen.isTouchedSelect = true;
						} else if (menuScreen.isCollidingSound(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedSound = true;
						} else if (menuScreen.isCollidingMusic(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedMusic = true;
						} else if (menuScreen.isCollidingLang(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedLang = true;
						} else if (menuScreen.isCollidingTwitter(
								event.getRawX(), event.getRawY())) {
							menuScreen.isTouchedTwitter = true;
						} else if (menuScreen.isCollidingWeb(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedWeb = true;
						} else if (menuScreen.isCollidingAds(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedAds = true;
						} else if (menuScreen.isCollidingRate(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedRate = true;
						} else if (menuScreen.isCollidingFb(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedFb = true;
						} else if (menuScreen.isCollidingGames(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedGames = true;
						} else if (menuScreen.isCollidingLeaderboard(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedLeaderBoard = true;
						} else if (menuScreen.isCollidingAchievement(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedAchievement = true;
						} else if (menuScreen.isCollidingExit(event.getRawX(),
								event.getRawY())) {
							menuScreen.isTouchedExit = true;
						} else if (menuScreen.isCollidingBackWorlds(
								event.getRawX(), event.getRawY())) {
							menuScreen.isTouchedBackWorld = true;
						} else if (menuScreen.isCollidingBackLevel(
								event.getRawX(), event.getRawY())) {
							menuScreen.isTouchedBackLevel = true;
						} else if (menuScreen.isRunning
								&& menuScreen.isSelectWorld) {
							menuScreen.isCollidingWorlds(event.getRawX(), event.getRawY());
						} else if (menuScreen.isRunning && menuScreen.isSelectLevel) {
							menuScreen.isCollidingLevels(event.getRawX(), event.getRawY());
						}
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, an action runs only if the finger is still over the control marked on
			// press, so sliding off a button cancels it.
			if (state == GameState.GAME_RUNNING) {
				if (playGame != null && skipLevelDialog != null && menuScreen != null) {
					if (playGame.isCollidingSettings(event.getRawX(),
							event.getRawY())
							&& playGame.isTouchedSettings
							&& !menuScreen.isRunning) {
						playEffect(R.raw.select);
						playGame.changeState();
						menuScreen.changeRunning();
						changeStateGameMusic(gameMusicState, R.raw.music_menu);
                    } else if (playGame.isCollidingSkipLevel(event.getRawX(), event.getRawY()) && playGame.isTouchedSkipLevel && !skipLevelDialog.isRunning) {
                        playEffect(R.raw.select);
                        if (playGame.skipLevel()) {
                            skipLevelDialog.changeRunning();
                        }
                    } else if (skipLevelDialog.isCollidingYes(event.getRawX(), event.getRawY()) && skipLevelDialog.isTouchedYes
                            && skipLevelDialog.isRunning && !playGame.isRunning) {
                        playEffect(R.raw.select);
                        // Both buttons close the dialog and resume play; only Yes also calls
                        // levelSkipped.
                        skipLevelDialog.hideDialog();
                        playGame.changeState();
                        playGame.levelSkipped();
                    } else if (skipLevelDialog.isCollidingNo(event.getRawX(), event.getRawY()) && skipLevelDialog.isTouchedNo
                            && skipLevelDialog.isRunning && !playGame.isRunning) {
                        playEffect(R.raw.select);
                        skipLevelDialog.hideDialog();
                        playGame.changeState();
                    } else if (promo.checkCollision(event.getRawX(),
							event.getRawY())
							&& (promo.isTouched || promo.isTouchedClose)) {
						promo.finishCollision();
					} else if (menuScreen.isCollidingPlay(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedPlay
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						menuScreen.hideDialog();

						// The stored level index defaults to 0 when none has been saved.
						SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
						playGame.playLevel(settings.getInt("levelPositionInt",
								0));
						changeStateGameMusic(gameMusicState,
								R.raw.music_game);
					} else if (menuScreen.isCollidingSelect(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedSelect
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);

						menuScreen.changeScreen(false, true);
					} else if (menuScreen.isCollidingSound(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedSound
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);

						// The new value is committed synchronously under the key that getValues
						// reads, so it survives a restart.
						soundEffectState = !soundEffectState;
						menuScreen.changeSoundState();

						SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("soundEffectBool", soundEffectState);
						editor.commit();
					} else if (menuScreen.isCollidingMusic(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedMusic
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						gameMusicState = !gameMusicState;

						menuScreen.changeMusicState();

						SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("gameMusicBool", gameMusicState);
						editor.commit();

						// Applied after saving: turning music on starts the menu track from the
						// start, and turning it off stops the player.
						changeStateGameMusic(gameMusicState, R.raw.music_menu);
					} else if (menuScreen.isCollidingLang(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedLang
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						menuScreen.changeLang();
					} else if (menuScreen.isCollidingTwitter(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedTwitter
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						if (getContext() != null) {
							((MainActivity) getContext())
									.openUrl("https://twitter.com/sample_dev");
						}
					} else if (menuScreen.isCollidingWeb(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedWeb
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						if (getContext() != null) {
							((MainActivity) getContext())
									.openUrl("http://www.studio.example");
						}
					} else if (menuScreen.isCollidingAds(event.getRawX(),
							event.getRawY()) && menuScreen.isTouchedAds) {
						playEffect(R.raw.select);
						if (getContext() != null) {
							((MainActivity) getContext()).checkUnlockPurchase();
						}
					} else if (menuScreen.isCollidingRate(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedRate
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						// The bonus is granted once, because rateBool is cleared alongside it.
						// With no stored counter, 10 is read and becomes 15; a stored 12 becomes
						// 17.
						if (menuScreen.isRateBool()) {
							SharedPreferences settings = context
									.getSharedPreferences("settings", Context.MODE_PRIVATE);
							long skipLevelCounter = settings.getLong(
									"skipLevelLong", 10);
							skipLevelCounter += 5;
							SharedPreferences.Editor editor = settings
									.edit();
							editor.putBoolean("rateBool", false);
							editor.putLong("skipLevelLong", skipLevelCounter);
							editor.commit();

							menuScreen.setRateBool(false);
                            // The play screen's own counter is updated too, so the bonus applies
                            // without reloading preferences.
                            if (playGame != null) {
							    playGame.setSkipLevelCounter(skipLevelCounter);
                            }
						}
						// The store opens whether or not the bonus had already been granted.
						if (getContext() != null) {
							((MainActivity) getContext()).openPlayStore();
						}
					} else if (menuScreen.isCollidingFb(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedFb
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						// Same once-only bonus of 5 as rating, tracked by fbBool, followed by
						// shareApp.
						if (menuScreen.isFbBool()) {
							SharedPreferences settings = context
									.getSharedPreferences("settings", Context.MODE_PRIVATE);
							long skipLevelCounter = settings.getLong(
									"skipLevelLong", 10);
							skipLevelCounter += 5;
							SharedPreferences.Editor editor = settings
									.edit();
							editor.putBoolean("fbBool", false);
							editor.putLong("skipLevelLong", skipLevelCounter);
							editor.commit();

							menuScreen.setFbBool(false);
                            if (playGame != null) {
                                playGame.setSkipLevelCounter(skipLevelCounter);
                            }
						}
						if (getContext() != null) {
							((MainActivity) getContext()).shareApp();
						}
					} else if (menuScreen.isCollidingExit(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedExit
							&& menuScreen.isRunning) {
						// closeApp plays its own click, so none is played here.
						closeApp();
					} else if (menuScreen.isCollidingGames(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedGames
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						if (getContext() != null) {
							((MainActivity) getContext()).onSignInClicked();
						}
					} else if (menuScreen.isCollidingLeaderboard(
							event.getRawX(), event.getRawY())
							&& menuScreen.isTouchedLeaderBoard
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						if (getContext() != null) {
							((MainActivity) getContext())
									.showLeaderboards();
						}
					} else if (menuScreen.isCollidingAchievement(event.getRawX(),
							event.getRawY())
							&& menuScreen.isTouchedAchievement
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						if (getContext() != null) {
							((MainActivity) getContext())
									.showAchievements();
						}
					} else if (menuScreen.isCollidingBackWorlds(
							event.getRawX(), event.getRawY())
							&& menuScreen.isTouchedBackWorld
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						menuScreen.changeScreen(true, false);
					} else if (menuScreen.isCollidingBackLevel(
							event.getRawX(), event.getRawY())
							&& menuScreen.isTouchedBackLevel
							&& menuScreen.isRunning) {
						playEffect(R.raw.select);
						menuScreen.changeScreen(false, true);
					} else if (menuScreen.isRunning) {
						if (menuScreen.isSelectWorld) {
							if (menuScreen.isCollidingWorldsUp(event.getRawX(),
									event.getRawY())) {
								playEffect(R.raw.select);
							}
						} else if (menuScreen.isSelectLevel) {
							// This local state shadows the GameState field inside the block. Any
							// value of 0 or more plays the click; only 1 starts the stored level,
							// as the Play button does.
							int state = menuScreen.isCollidingLevelUp(event.getRawX(),
									event.getRawY());

							if (state >= 0) {
								playEffect(R.raw.select);
								if (state == 1) {
									menuScreen.hideDialog();

									SharedPreferences settings = context
											.getSharedPreferences("settings", Context.MODE_PRIVATE);
									playGame.playLevel(settings.getInt("levelPositionInt", 0));
									changeStateGameMusic(gameMusicState,
											R.raw.music_game);
								}
							}
						}
					}

					// Every release while the main menu is showing sets reloadRect.
					if (menuScreen.isRunning && menuScreen.isMenu) {
						menuScreen.reloadRect = true;
					}

					// Touched flags are cleared after every release, so a stale press can't fire
					// on a later release elsewhere.
					playGame.isTouchedSettings = false;
					playGame.isTouchedSkipLevel = false;
                    skipLevelDialog.isTouchedYes = false;
                    skipLevelDialog.isTouchedNo = false;
					promo.isTouched = false;
					menuScreen.isTouchedAds = false;
					menuScreen.isTouchedLang = false;
					menuScreen.isTouchedWeb = false;
					menuScreen.isTouchedTwitter = false;
					menuScreen.isTouchedPlay = false;
					menuScreen.isTouchedSelect = false;
					menuScreen.isTouchedSound = false;
					menuScreen.isTouchedMusic = false;
					menuScreen.isTouchedRate = false;
					menuScreen.isTouchedFb = false;
					menuScreen.isTouchedGames = false;
					menuScreen.isTouchedLeaderBoard = false;
					menuScreen.isTouchedAchievement = false;
					menuScreen.isTouchedExit = false;
					menuScreen.isTouchedBackWorld = false;
					menuScreen.isTouchedBackLevel = false;
					menuScreen.touchedShift = 0;
					menuScreen.shiftMultiplier = 1;
				}
			}
		}
		// Every event is reported as handled, so the view keeps receiving the rest of each gesture
		// after ACTION_DOWN.
		return true;
	}

	public void callMenuScreen() {
		// Toggles the menu through changeRunning only; music and play state are left unchanged.
		// menuScreen must already exist.
		menuScreen.changeRunning();
	}

	/*
	 * Close activity
	 */
	private void closeApp() {
		// The click starts before finish; the context is cast, so it must be a MainActivity.
		playEffect(R.raw.select);
		if (getContext() != null) {
			((MainActivity) getContext()).finish();
		}
	}

	/*
	 * Play sound effect if an event occured
	 */
	public synchronized void playEffect(int soundName) {
		// No player is created at all while the sound toggle is off.
		if (soundEffectState) {
			try {
				// The previous player is stopped and released first, so a quick second effect cuts
				// off the first.
				if (playerSoundEffect != null) {
					if (playerSoundEffect.isPlaying()) {
						playerSoundEffect.stop();
					}
					playerSoundEffect.release();
					playerSoundEffect = null;
				}
				// MediaPlayer.create returns null when the resource can't be prepared; the catch
				// then absorbs the resulting exception.
				playerSoundEffect = MediaPlayer.create(context, soundName);
				playerSoundEffect.setLooping(false); // Set looping
				playerSoundEffect.setVolume(DEFAULT_VOLUME_EFFECT,
						DEFAULT_VOLUME_EFFECT);
				playerSoundEffect.seekTo(0);
				playerSoundEffect.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Change game music
	 */
	public void changeStateGameMusic(boolean isGameMusicOn, int raw) {
		// Turning on always restarts the given track from the start, even if it is already
		// playing; turning off only stops the player and leaves its release to the next playMusic.
		if (isGameMusicOn) {
			playMusic(raw);
		} else {
			if (playerGameMusic != null && playerGameMusic.isPlaying()) {
				playerGameMusic.stop();
			}
		}
	}

	/*
	 * Play game music
	 */
	private void playMusic(int id) {
		if (playerGameMusic != null) {
			if (playerGameMusic.isPlaying()) {
				playerGameMusic.stop();
			}
			playerGameMusic.release();
			playerGameMusic = null;
		}
		// Music loops and plays at DEFAULT_VOLUME_MUSIC on both channels.
		playerGameMusic = MediaPlayer.create(context, id);
		playerGameMusic.setLooping(true); // Set looping
		playerGameMusic.setVolume(DEFAULT_VOLUME_MUSIC, DEFAULT_VOLUME_MUSIC);
		playerGameMusic.seekTo(0);
		playerGameMusic.start();
	}

	/*
	 * Render all game objects on canvas
	 */
	public void render(Canvas canvas) {
		try {
			// Whichever of render or update runs first after a state change builds the objects.
			if (!firstTimeInitialized) {
				firstTimeInitialized = true;
				removeObjects();
			}

			if (state == GameState.GAME_RUNNING) {
				if (menuScreen != null) {
					// Drawing order sets the layering: play screen, then dialog, then menu on top,
					// with the promo drawn only over an open menu.
					playGame.render(canvas);
                    skipLevelDialog.render(canvas);

					menuScreen.render(canvas);

					if (menuScreen.isRunning) {
						promo.render(canvas);
					}
				}
			} else if (state == GameState.INTRO) {
				if (introScreen != null) {
					introScreen.render(canvas);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Update game state for each frame, play sound effects
	 */
	public void update() {
		// Same lazy build as in render, so update finds the running objects in place once the
		// state is GAME_RUNNING.
		if (!firstTimeInitialized) {
			removeObjects();
			firstTimeInitialized = true;
		}
		if (state == GameState.GAME_RUNNING) {
			// Play effect sound when the game reports an effect
			if (playGame.updateEffect()) {
				playEffect(R.raw.effect);
			}

			// Both sounds can fire in the same frame; the second playEffect then replaces the
			// first.
			if (playGame.isCollidingBonus()) {
				playEffect(R.raw.pickup_item);
			}
		} else if (state == GameState.INTRO) {
			if (introScreen != null) {

				// Check if introScreen finished running
				if (introScreen.isFinished()) {
					// Clearing the flag makes the next render or update build the running screens.
					state = GameState.GAME_RUNNING;
					firstTimeInitialized = false;
				}
			}
		}
	}

	/*
	 * Initialize all game objects
	 */
	private void removeObjects() {
		// For GAME_RUNNING the intro screen must exist, since its bitmap is recycled first; the
		// state only reaches GAME_RUNNING from the intro.
		if (state == GameState.GAME_RUNNING) {
			introScreen.recycleBitmap();

			playGame = new PlayGame(context);
			playGame.initNewLevel();

            skipLevelDialog = new SkipLevelDialog(context);

			menuScreen = new MenuScreen(context);
			menuScreen.isConnected = this.isGPlayConnected;
			menuScreen.isUnlocked = this.unlockedApp;

			promo = new Promo(context);

			// The running phase opens on the menu, so menu music starts rather than game music.
			menuScreen.changeRunning();

			playGame.state = Sprite.State.GAME_RUNNING;

			changeStateGameMusic(gameMusicState, R.raw.music_menu);

			// Show ad
			try {
				((MainActivity) getContext()).showInterstitialWhenResumed();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each activity call sits in its own try, so a failure in one, such as the context not
			// being a MainActivity, doesn't skip the rest.
			try {
				((MainActivity) getContext()).unlockRunAchievements();
			} catch (Exception e) {}

			try {
				((MainActivity) getContext()).countRunForRating();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (state == GameState.INTRO) {
			// The intro starts as soon as it is built.
			introScreen = new IntroScreen(context);
			introScreen.changeState();
		}

	}

	/*
	 * Change state of play services
	 */
	public void changeGPlayState(boolean state) {
		// Stored even before the menu exists so removeObjects can pass it on; a live menu is
		// updated at once and gets reloadRect set.
		this.isGPlayConnected = state;
		if (menuScreen != null) {
			menuScreen.isConnected = this.isGPlayConnected;
			menuScreen.reloadRect = true;
		}
	}

	/*
	 * Change state of unlocked app
	 */
	public void changeUnlockedState(boolean state) {
		// Same caching as changeGPlayState, but without setting reloadRect.
		this.unlockedApp = state;
		if (menuScreen != null) {
			menuScreen.isUnlocked = this.unlockedApp;
		}
	}

	/*
	 * Play unlock effect
	 */
	public void playUnlockEffect() {
		// Goes through playEffect, so it is silent while effects are off.
		playEffect(R.raw.finish);
	}
}

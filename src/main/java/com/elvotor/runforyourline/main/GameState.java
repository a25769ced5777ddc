/*
 * The two top-level screens the game view switches between.
 */
package com.elvotor.runforyourline.main;

public enum GameState {
    INTRO, GAME_RUNNING
}

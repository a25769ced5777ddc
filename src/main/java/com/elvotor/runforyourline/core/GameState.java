/*
 * Lists the game's modes; Screen initialises its state field to TUTORIAL.
 */
package com.elvotor.runforyourline.core;

/*
 * GameState enumeration
 */
public enum GameState {
    TUTORIAL, GAME_RUNNING, GAME_OVER, SETTINGS
}

/*
 * Lists movement directions: none, the four straight ones, the four diagonals and exitDir.
 */
package com.elvotor.runforyourline.model;

/*
 * Direction enumeration
 */
public enum Direction {
    NONE, UP, DOWN, LEFT, RIGHT, UP_LEFT, UP_RIGHT, DOWN_LEFT, DOWN_RIGHT, exitDir
}

/*
 * Lists the effects a Glitch can take on when it is activated.
 */
package com.elvotor.runforyourline.model;

/*
 * Distraction effect enumeration
 */
public enum Distraction {
    THIN_STROKE, HIDDEN_PATH, COLOR_DISTRACTION, CLOAK;

    /**
     * Picks uniformly: Math.random, which is below 1, times the four values floors to an index
     * from 0 to 3.
     */
    public static Distraction pickRandom() {
        return values()[(int) (Math.random() * values().length)];
    }
}

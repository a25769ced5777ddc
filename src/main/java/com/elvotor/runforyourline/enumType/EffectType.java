/*
 * Enumerates four effect kinds; getRandom scales Math.random() by the count and truncates, so the
 * index stays 0 to 3.
 */
package com.elvotor.runforyourline.enumType;

public enum EffectType {

    THIN_STROKE,
    HIDDEN_PATH,
    COLOR_DISTRACTION,
    CLOAK;

    public static EffectType getRandom(){
        return values()[(int) (Math.random() * values().length)];
    }
}

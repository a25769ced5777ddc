/*
 * Collects constants shared across the app as public static finals. PREFS names the preferences
 * file and LANG_ID the key Content reads from it to choose the text file; the other key strings
 * follow the same naming, most ending in a hint of a value type such as Int, Long or Bool.
 */
package com.elvotor.runforyourline.util;

/**
 * Holds only static constants, no state or methods, so it is used by class name and never needs an
 * instance.
 */
public class MyPrefs {

    // Konstanty pre preferencie
    public static final String PREFS = "settings";
    /**
     * Content reads this key with "en" as default and puts its value into the asset path
     * texts/strings_<value>.properties, so a stored value must match a file there.
     */
    public static final String LANG_ID = "localeString";
    public static final String LANG_POS = "localePosInt";
    public static final String LEVEL_POS = "levelPositionInt";
    public static final String LEVEL_LAST = "levelLastPosInt";
    public static final String LEVEL_STAR = "levelStarCounterInt";
    /**
     * Score and time each have a Long key and a separate Bool key beside it, with distinct string
     * values.
     */
    public static final String BEST_SCORE = "bestScoreLong";
    public static final String BEST_SCORE_BOOL = "bestScoreBool";
    public static final String BEST_TIME = "bestTimeLong";
    public static final String BEST_TIME_BOOL = "bestTimeBool";
    public static final String BEST_TIME_MILLIS = "bestTimeMillisLong";
    public static final String RUN_COUNTER = "runCounter";
    public static final String CRASH_COUNTER = "crashCounter";
    public static final String GAME_MUSIC = "gameMusicBool";
    public static final String SOUND_EFFECT = "soundEffectBool";
    public static final String RATE_BOOLEAN = "isRatedBool";
    public static final String RATE_COUNTER = "rateCounterInt";
    public static final String SKIP_LEVEL = "skipLevelLong";
    public static final String LIKE_BOOL = "likeBool";
    public static final String SHARE_BOOL = "shareFbBool";
    public static final String RESET_RUN = "resetPrefsBool";
    public static final String UNLOCKED_APP = "unlockedBool";
    /**
     * These values differ from those of WORLD_1_BOOL to WORLD_5_BOOL below ("world1UnlockedBool"
     * against "world1Bool"), so the two groups name separate entries.
     */
    public static final String WORLD_1 = "world1UnlockedBool";
    public static final String WORLD_2 = "world2UnlockedBool";
    public static final String WORLD_3 = "world3UnlockedBool";
    public static final String WORLD_4 = "world4UnlockedBool";
    public static final String WORLD_5 = "world5UnlockedBool";
    
    // Produkt IAB obchodu
    public static final String SKU_PREMIUM = "unlock_app";
    
    // Konstanty priamo suvisiace s Google Play
    public static final int RATE = 15;
    public static final int RC_REQUEST = 10001;
    
    // Konstanty rychle dostupne z menu
    public static final String WEB_LINK = "http://www.studio.example";
    public static final String TWITTER_LINK = "https://twitter.com/example_user";
    public static final String CAN_RATE_BOOL = "rateBool";
    public static final String CAN_FB_BOOL = "fbBool";
    
    // Konstanty nastaveni obrazovky
    public static final String WORLD_1_BOOL = "world1Bool";
    public static final String WORLD_2_BOOL = "world2Bool";
    public static final String WORLD_3_BOOL = "world3Bool";
    public static final String WORLD_4_BOOL = "world4Bool";
    public static final String WORLD_5_BOOL = "world5Bool";
    
    // Stringy k Achievementom
    public static final String CRASH_1_BOOL = "crash1Bool";
    /**
     * The number in each achievement name is repeated in its value, as CRASH_25_BOOL holds
     * "crash25Bool"; a new constant kept in this form stays distinct from the rest.
     */
    public static final String CRASH_25_BOOL = "crash25Bool";
    public static final String CRASH_100_BOOL = "crash100Bool";
    public static final String CRASH_500_BOOL = "crash500Bool";
    public static final String CRASH_1000_BOOL = "crash1000Bool";
    public static final String CRASH_2500_BOOL = "crash2500Bool";
    public static final String PLAY_10_BOOL = "play10Bool";
    public static final String PLAY_50_BOOL = "play50Bool";
    public static final String PLAY_100_BOOL = "play100Bool";
    public static final String PLAY_250_BOOL = "play250Bool";
    public static final String SCORE_1000_BOOL = "score1000Bool";
    public static final String SCORE_5000_BOOL = "score5000Bool";
    public static final String SCORE_10000_BOOL = "score10000Bool";
    public static final String SCORE_25000_BOOL = "score25000Bool";
    public static final String SCORE_50000_BOOL = "score50000Bool";
    public static final String SCORE_100000_BOOL = "score100000Bool";
    
}

/*
 * Handles the result of an immediate achievement unlock requested by
 * GameServicesActivity.unlockAchievement. On status 3003 it stores true under the given preference
 * key, which makes unlockAchievement skip later requests for that key, and plays the finish sound.
 */
package com.elvotor.runforyourline.main;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

class AchievementUnlockCallback implements ResultCallback{

    final GameServicesActivity activity;
    final String prefKey;

    AchievementUnlockCallback(GameServicesActivity activity, String prefKey){
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void onResult(Result result) {
        // The raw ResultCallback type delivers a plain Result, so it is cast to the achievement
        // update result type.
        onAchievementResult((Achievements.UpdateAchievementResult) result);
    }

    public void onAchievementResult(Achievements.UpdateAchievementResult result) {
        // Status code 3003 means the achievement is unlocked
        if (result.getStatus().getStatusCode() == 3003) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean(prefKey, true);
            editor.apply();
            activity.gameView.playFinishSound();
        }
    }
}

package com.elvotor.runforyourline.main;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;

class AchievementUnlockCallback implements aa{

    final GameServicesActivity activity;
    final String prefKey;

    AchievementUnlockCallback(GameServicesActivity activity, String prefKey){
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void a(z result) {
        onAchievementResult((com.google.android.gms.games.achievement.c) result);
    }

    public void onAchievementResult(com.google.android.gms.games.achievement.c result) {
        // Status code 3003 means the achievement is unlocked
        if (result.a().f() == 3003) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean(prefKey, true);
            editor.apply();
            activity.gameMenu.playFinishSound();
        }
    }
}

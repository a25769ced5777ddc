package com.elvotor.runforyourline.main;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;

class TimeSubmitCallback implements aa{

    final GameServicesActivity activity;
    final String prefKey;

    TimeSubmitCallback(GameServicesActivity activity, String prefKey){
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void a(z result) {
        onTimeResult((com.google.android.gms.games.a.b) result);
    }

    public void onTimeResult(com.google.android.gms.games.a.b result) {
        // Status code 0 means the submission succeeded
        if(result.a().f() == 0) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean(prefKey, false);
            editor.apply();
        }
    }
}

/*
 * Completes a leaderboard submission from GameServicesActivity.unlockTimedAchievement, whose score
 * is ten times the sum of the best time and the stored counter; for example, 1200 and 3 give
 * 12030. Status 0 clears the pending flag; otherwise it stays true and the next call submits
 * again.
 */
package com.elvotor.runforyourline.main;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;

class TimeSubmitCallback implements ResultCallback{

    final GameServicesActivity activity;
    final String prefKey;

    TimeSubmitCallback(GameServicesActivity activity, String prefKey){
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void onResult(Result result) {
        onTimeResult((Leaderboards.SubmitScoreResult) result);
    }

    public void onTimeResult(Leaderboards.SubmitScoreResult result) {
        // Status code 0 means the submission succeeded
        if(result.getStatus().getStatusCode() == 0) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean(prefKey, false);
            editor.apply();
        }
    }
}

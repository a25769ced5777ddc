/*
 * Handles the negative button of the dialog from GameServicesActivity.showRateDialog by setting
 * isRatedBool, which stops countRunForRating from showing the dialog again, then closes it.
 */
package com.elvotor.runforyourline.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RateLaterClickListener implements DialogInterface.OnClickListener {

    final GameServicesActivity activity;

    RateLaterClickListener(GameServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // User cancelled the dialog
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("isRatedBool", true);
        editor.apply();
        dialog.cancel();
    }
}

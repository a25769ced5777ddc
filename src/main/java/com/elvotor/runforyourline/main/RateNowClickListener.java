/*
 * Handles the positive button of the rate dialog. With a network connection it sets isRatedBool,
 * which ends further prompts from countRunForRating, and opens the app's Play Store web page;
 * without one it only shows a no-connection toast.
 */
package com.elvotor.runforyourline.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

class RateNowClickListener implements DialogInterface.OnClickListener {

    final GameServicesActivity activity;

    RateNowClickListener(GameServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // User clicked OK button

        //Go to Play market to leave a rate
        if (activity.connectionChecker.isNetworkAvailable()) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean("isRatedBool", true);
            editor.apply();

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        } else {
            Toast.makeText(activity, MainActivity.resourceLoader.getStrings().get
                    ("no_connection"), Toast.LENGTH_SHORT).show();
        }
        // The dialog closes in both branches, so without a connection the user is asked again only
        // at the next multiple of 15 runs.
        dialog.cancel();
    }
}

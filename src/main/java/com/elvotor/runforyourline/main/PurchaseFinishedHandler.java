/*
 * Handles the inventory returned by the query that BillingSetupHandler starts after a successful
 * billing setup, where this object is the activity's purchaseListener. A failed query is shown as
 * a toast; otherwise the game is unlocked when the inventory holds an unlock_app purchase and
 * purchases are available, and set locked in every other case.
 */
package com.elvotor.runforyourline.main;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.elvotor.runforyourline.billing.BillingResult;
import com.elvotor.runforyourline.billing.Inventory;
import com.elvotor.runforyourline.billing.PurchaseFinishedListener;

class PurchaseFinishedHandler implements PurchaseFinishedListener {

    final GameServicesActivity activity;

    PurchaseFinishedHandler(GameServicesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Inventory inventory) {

        if (result.isFailure()) {
            Toast.makeText(activity, result + "", Toast.LENGTH_LONG).show();
        }
        else {
            if (inventory.getPurchase("unlock_app") != null && activity.isPurchaseAvailable()){
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putBoolean("unlockedBool", true);
                editor.putInt("levelLastPosInt", 249);
                editor.apply();
                activity.gameView.setUnlocked(true);
            }

            else activity.gameView.setUnlocked(false);
        }
    }
}

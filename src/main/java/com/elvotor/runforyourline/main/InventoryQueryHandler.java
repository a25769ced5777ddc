/*
 * Handles the outcome of the purchase flow that GameServicesActivity.checkUnlockPurchase starts,
 * which passes this object as its listener. A failed result or an unavailable purchase is shown as
 * a toast; otherwise the game is unlocked only when the purchase is for the unlock_app product.
 */
package com.elvotor.runforyourline.main;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.elvotor.runforyourline.billing.BillingResult;
import com.elvotor.runforyourline.billing.InventoryQueryListener;
import com.elvotor.runforyourline.billing.Purchase;

class InventoryQueryHandler implements InventoryQueryListener {

    final GameServicesActivity activity;

    InventoryQueryHandler(GameServicesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onInventoryQueryFinished(BillingResult result, Purchase purchase) {

        if (result.isFailure()) {
            Toast.makeText(activity, result + "", Toast.LENGTH_LONG).show();
        }
        else {
            if (!activity.isPurchaseAvailable()) {
                Toast.makeText(activity, result + "", Toast.LENGTH_LONG).show();
            }
            else {
                if (purchase.getSku().equals("unlock_app")) {
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    // Persists the unlock together with levelLastPosInt 249 so it survives
                    // restarts, before the running game view is told.
                    editor.putBoolean("unlockedBool", true);
                    editor.putInt("levelLastPosInt", 249);
                    editor.apply();
                    activity.gameView.setUnlocked(true);
                }

                else activity.gameView.setUnlocked(false);
            }
        }
    }
}

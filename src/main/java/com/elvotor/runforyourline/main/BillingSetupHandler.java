/*
 * Reacts to the end of the in-app billing setup started by GameServicesActivity.initBilling: a
 * failure is shown as a long toast, and success starts an inventory query whose answer goes to the
 * activity's purchaseListener.
 */
package com.elvotor.runforyourline.main;

import android.widget.Toast;

import com.elvotor.runforyourline.billing.BillingResult;
import com.elvotor.runforyourline.billing.BillingSetupListener;

class BillingSetupHandler implements BillingSetupListener {

    final GameServicesActivity activity;

    BillingSetupHandler(GameServicesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Toast.makeText(activity, result + "", Toast.LENGTH_LONG).show();
        }
        else {
            activity.billingHelper.queryInventory(activity.purchaseListener);
        }
    }
}

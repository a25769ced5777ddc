// Stand-in for the in-app billing service (the store cannot be reached here):
// setup succeeds, and the store answers unpaid: the inventory holds no purchase and a purchase
// flow ends in a failure. Only a test may set paid.
package com.elvotor.runforyourline.billing;

import android.app.Activity;
import android.content.Context;

public class BillingHelper {

    static boolean paid;

    private boolean setupDone;

    public BillingHelper(Context context, String publicKey) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void startSetup(BillingSetupListener listener) {
        setupDone = true;
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void queryInventory(PurchaseFinishedListener listener) {
        checkSetupDone();
        Inventory inventory = new Inventory();
        if (paid) {
            inventory.addPurchase(new Purchase("unlock_app"));
        }
        listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   InventoryQueryListener listener, String payload) {
        checkSetupDone();
        if (paid) {
            listener.onInventoryQueryFinished(new BillingResult(BillingResult.OK, "Purchase successful."), new Purchase(sku));
        } else {
            listener.onInventoryQueryFinished(new BillingResult(BillingResult.USER_CANCELED, "Payment not completed."), null);
        }
    }

    public void endAsyncOperation() {
    }

    public void dispose() {
        setupDone = false;
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }
}

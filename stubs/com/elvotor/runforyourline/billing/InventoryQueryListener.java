// Stand-in for the in-app billing service (the store cannot be reached here):
// told how a purchase flow ended, with the purchase made.
package com.elvotor.runforyourline.billing;

public interface InventoryQueryListener {

    void onInventoryQueryFinished(BillingResult result, Purchase purchase);
}

// Stand-in for the in-app billing service (the store cannot be reached here):
// told the inventory of owned purchases.
package com.elvotor.runforyourline.billing;

public interface PurchaseFinishedListener {

    void onPurchaseFinished(BillingResult result, Inventory inventory);
}

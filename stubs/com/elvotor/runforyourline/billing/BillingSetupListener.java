// Stand-in for the in-app billing service (the store cannot be reached here):
// told when setup is done.
package com.elvotor.runforyourline.billing;

public interface BillingSetupListener {

    void onSetupFinished(BillingResult result);
}

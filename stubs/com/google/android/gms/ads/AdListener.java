// Stand-in for the ad listener of the ads service (Google Play services are not served by any
// registry).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

// Stand-in for the ad request of the ads service (Google Play services are not served by any
// registry).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Play Games services (Google Play services are not served by any registry):
// the callback that receives a result.
package com.google.android.gms.common.api;

public interface ResultCallback {

    void onResult(Result result);
}

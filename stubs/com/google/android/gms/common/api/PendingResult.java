// Stand-in for Play Games services (Google Play services are not served by any registry):
// a result that is ready at once and goes to the callback set with setResultCallback().
package com.google.android.gms.common.api;

public class PendingResult {

    private final Result result;

    public PendingResult(Result result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback callback) {
        callback.onResult(result);
    }
}

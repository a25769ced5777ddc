// Stand-in for Play Games services (Google Play services are not served by any registry):
// a result that is ready at once and goes to the callback set with a().
package com.google.android.gms.common.api;

public class PendingResult {

    private final z result;

    public PendingResult(z result) {
        this.result = result;
    }

    public void a(aa callback) {
        callback.a(result);
    }
}

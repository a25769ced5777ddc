// Stand-in for Play Games services (Google Play services are not served by any registry):
// the status of a result, with its code.
package com.google.android.gms.common.api;

public class Status {

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }
}

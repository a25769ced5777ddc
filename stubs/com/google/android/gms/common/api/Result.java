// Stand-in for Play Games services (Google Play services are not served by any registry):
// the result of a games call, with its status.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}

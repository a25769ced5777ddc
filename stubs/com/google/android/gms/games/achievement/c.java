// Stand-in for Play Games services (Google Play services are not served by any registry):
// the result of an achievement unlock.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

public interface c extends z {

    Status a();
}

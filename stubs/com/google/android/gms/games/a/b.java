// Stand-in for Play Games services (Google Play services are not served by any registry):
// the result of a score submission.
package com.google.android.gms.games.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

public interface b extends z {

    Status a();
}

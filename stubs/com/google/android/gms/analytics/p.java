// Stand-in for the analytics screen-view hit builder (Google Play services are not served by any
// registry): builds the fields of one screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class p {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        return hit;
    }
}

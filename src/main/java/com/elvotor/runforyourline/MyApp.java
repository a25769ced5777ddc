package com.elvotor.runforyourline;

import android.app.Application;

import com.google.android.gms.analytics.v;

import java.util.HashMap;

/**
 * Application that hands out one analytics tracker per TrackerId.
 */
public class MyApp extends Application {

    private final HashMap<TrackerId, v> trackers = new HashMap<>();

    public synchronized v getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, new v());
        }
        return trackers.get(trackerId);
    }
}

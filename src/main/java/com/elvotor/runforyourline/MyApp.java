/*
 * Hands out one Tracker per TrackerId. The first request for an id creates it, and later requests
 * return the same one. Synchronization keeps two threads from both creating it.
 */
package com.elvotor.runforyourline;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application that hands out one analytics tracker per TrackerId.
 */
public class MyApp extends Application {

    private final HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, new Tracker());
        }
        return trackers.get(trackerId);
    }
}

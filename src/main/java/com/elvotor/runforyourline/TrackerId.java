package com.elvotor.runforyourline;

/**
 * Analytics trackers used by the app.
 */
public enum TrackerId {
    APP_TRACKER
}

// Stand-in for Play Games services (Google Play services are not served by any registry):
// the games client; connecting signs in at once. It holds what the service keeps for its player:
// the unlocked achievement ids and the best score per leaderboard id.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleApiClient {

    public final ArrayList<String> unlockedAchievements = new ArrayList<>();
    public final HashMap<String, Long> bestScores = new HashMap<>();

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }
}

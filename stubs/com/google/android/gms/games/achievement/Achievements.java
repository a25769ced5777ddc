// Stand-in for Play Games services (Google Play services are not served by any registry):
// unlocks an achievement for the client's player, answers an unlock with 3003 and gives an Intent for the
// achievements screen that lists them.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public class Achievements {

    public interface UpdateAchievementResult extends Result {
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<>(client.unlockedAchievements));
    }

    public PendingResult unlockImmediate(GoogleApiClient client, String id) {
        client.checkConnected();
        if (!client.unlockedAchievements.contains(id)) {
            client.unlockedAchievements.add(id);
        }
        final Status status = new Status(3003);
        return new PendingResult(new UpdateAchievementResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}

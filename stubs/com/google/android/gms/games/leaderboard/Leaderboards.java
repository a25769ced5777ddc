// Stand-in for Play Games services (Google Play services are not served by any registry):
// keeps the client's player's best score per leaderboard id, answers a submission with 0 and
// gives an Intent for the leaderboards screen that holds them.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

public class Leaderboards {

    public interface SubmitScoreResult extends Result {
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
                .putExtra("scores", new HashMap<>(client.bestScores));
    }

    public PendingResult submitScoreImmediate(GoogleApiClient client, String id, long score) {
        client.checkConnected();
        Long best = client.bestScores.get(id);
        if (best == null || score > best) {
            client.bestScores.put(id, score);
        }
        final Status status = new Status(0);
        return new PendingResult(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}

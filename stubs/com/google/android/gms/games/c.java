// Stand-in for Play Games services (Google Play services are not served by any registry):
// the entry point with its achievements (g) and leaderboards (j).
package com.google.android.gms.games;

import com.google.android.gms.games.a.Leaderboards;
import com.google.android.gms.games.achievement.Achievements;

public final class c {

    public static final Achievements g = new Achievements();
    public static final Leaderboards j = new Leaderboards();
}

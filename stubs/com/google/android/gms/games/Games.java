/*
 * Stand-in for Google Play Games' entry point (written from the app's calls only): the API and
 * scope labels that the stand-in API client takes, and the leaderboards. Submitted scores are
 * kept in memory per leaderboard id; nothing is sent. The leaderboard screen is an Intent with
 * a stand-in action, which no installed app handles. Both calls need a connected client, as the
 * service's do.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain strings here, unlike Play services, where Games.API is an Api object and SCOPE_GAMES is a
 * Scope.
 */
public final class Games {

    public static final String API = "games:api";
    public static final String SCOPE_GAMES = "games:scope";

    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }

    public static final class Leaderboards {

        public static final String ACTION_SHOW_LEADERBOARDS =
                "com.google.android.gms.games.SHOW_LEADERBOARDS";

        private final Map<String, Long> submittedScores = new LinkedHashMap<String, Long>();

        private Leaderboards() {
        }

        /** The last score submitted to each leaderboard is kept. */
        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            requireConnected(client);
            if (leaderboardId == null) {
                throw new IllegalArgumentException("leaderboardId is null");
            }
            // Each call overwrites the stored score, so a lower later score replaces a higher one,
            // whereas Play Games keeps the best score by the leaderboard's sort order.
            submittedScores.put(leaderboardId, score);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            requireConnected(client);
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        private static void requireConnected(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("the API client is not connected");
            }
        }

        /** For tests: leaderboard id to last submitted score, a copy. */
        public synchronized Map<String, Long> getSubmittedScores() {
            return Collections.unmodifiableMap(new LinkedHashMap<String, Long>(submittedScores));
        }
    }
}

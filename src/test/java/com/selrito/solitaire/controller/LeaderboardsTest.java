/*
 * Exercises the Statistics page's FAB with Games.Leaderboards, whose getSubmittedScores records
 * what was sent. The first tap only starts connecting. Once the looper runs the connection, the
 * best scores are submitted and the leaderboards screen opens. A score is sent only when it is
 * non-zero and its mode's submitted flag in preferences is not set. Connection failures either
 * start the resolution for a result or, without one, show an error dialog.
 */
package com.selrito.solitaire.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {
    private SolitaireActivity activity;

    /** Launches the main screen with the given best scores and shows the Statistics page. */
    private void launchWithBestScores(int oneDraw, int threeDraw) {
        // Both modes' best scores are written before launch so the activity reads them on start.
        // Tab 1 is Statistics.
        AppRun.prefs().edit().putInt("best_score_value", oneDraw).putInt("three_draw_best_score_value", threeDraw).commit();
        activity = AppRun.launchMainScreen().get();
        AppRun.tab(activity, 1);
    }

    private void clickFab() {
        activity.findViewById(R.id.btn_fab).performClick();
    }

    /** Asserts that the leaderboards screen was started exactly once since the last call. */
    private void assertLeaderboardsStartedOnce() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARDS, started.getAction());
        // A second read returning null shows that nothing else was started, so the leaderboards
        // opened only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statisticsFabSignsInSubmitsTheBestScoreOnceAndShowsLeaderboards() {
        launchWithBestScores(731, 0);

        clickFab();
        // Nothing starts until the looper runs the connection callback, so the tap alone only
        // begins signing in.
        assertNull("connecting first", shadowOf(activity).getNextStartedActivity());
        AppRun.idle();
        assertEquals(Long.valueOf(731), Games.Leaderboards.getSubmittedScores().get("leaderboard_one_draw"));
        assertTrue(AppRun.prefs().getBoolean("best_score_submitted", false));
        assertLeaderboardsStartedOnce();

        // connected now: the leaderboards come at once, and the submitted score is not sent again
        AppRun.prefs().edit().putInt("best_score_value", 745).commit();
        clickFab();
        assertLeaderboardsStartedOnce();
        assertEquals(Long.valueOf(731), Games.Leaderboards.getSubmittedScores().get("leaderboard_one_draw"));
    }

    @Test
    public void aTapBeforeTheClientIsBuiltSignsInFirst() {
        launchWithBestScores(731, 0);
        // Clearing the static client before the tap makes the FAB build it anew. The outcome must
        // match that of a normal first tap.
        BaseGameActivity.apiClient = null;

        clickFab();
        AppRun.idle();

        assertEquals(Long.valueOf(731), Games.Leaderboards.getSubmittedScores().get("leaderboard_one_draw"));
        assertLeaderboardsStartedOnce();
    }

    @Test
    public void aScoreOfZeroOrAlreadySubmittedIsNotSent() {
        // Three-draw's 955 is already marked submitted and the one-draw score is 0, so neither is
        // sent, yet the leaderboards still open.
        AppRun.prefs().edit().putBoolean("three_draw_best_score_submitted", true).commit();
        launchWithBestScores(0, 955);
        // Snapshot of what was submitted before the tap. Equality afterwards means this tap sent
        // nothing.
        Map<String, Long> before = Games.Leaderboards.getSubmittedScores();

        clickFab();
        AppRun.idle();

        assertEquals(before, Games.Leaderboards.getSubmittedScores());
        assertFalse(AppRun.prefs().getBoolean("best_score_submitted", false));
        assertLeaderboardsStartedOnce();
    }

    @Test
    public void connectionFailuresStartTheResolutionOrShowTheErrorDialog() {
        launchWithBestScores(0, 0);
        // A resolution with a recognisable action lets the test identify the activity it starts.
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);

        // A failure carrying a resolution is started for a result, with 1001 as the request code.
        activity.onConnectionFailed(new ConnectionResult(4, resolution));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("resolve", started.intent.getAction());
        assertEquals(1001, started.requestCode);
        shadowOf(activity).getNextStartedActivity(); // the same start, in the plain list

        // the resolution's result retries the connection, which signs in
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // After idling, the retried connection has signed in and opened the leaderboards exactly
        // once.
        AppRun.idle();
        assertLeaderboardsStartedOnce();

        // Without a resolution there is nothing to start, so an error dialog shows instead.
        activity.onConnectionFailed(new ConnectionResult(2, null));
        AppRun.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

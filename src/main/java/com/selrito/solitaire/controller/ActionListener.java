/*
 * Callback interface whose single method reports a click on the leaderboard.
 */
package com.selrito.solitaire.controller;

public interface ActionListener {
    void onLeaderboardClick();
}

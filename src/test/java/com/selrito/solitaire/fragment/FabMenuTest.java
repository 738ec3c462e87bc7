/*
 * Drives the Solitaire page's floating menu with real clicks and table taps. Effects are read back
 * from the game, the clock view, the shadow SoundPool and preferences. Each restart or mode switch
 * shows the interstitial once more, adds to the played-games counter of the mode being left and
 * replaces the table. A restart replays the same deal, while a switch deals afresh in the new
 * mode. Every action follows the order FAB click, item click, idle, because the menu items are
 * clickable only while the menu is open.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrito.ads.fragment.InterstitialFragment;
import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.rules.ThreeDrawRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

/** The FAB menu on the Solitaire page: restart the same deal, switch mode, played-games counters. */
@RunWith(RobolectricTestRunner.class)
public class FabMenuTest {

    @Test
    public void restartDealsTheSameCardsAgainAfterTheInterstitial() throws Exception {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        // The window is shown first so the chronometer ticks and its text can read 00:05.
        AppRun.showWindow(activity);
        SolitaireFragment fragment = AppRun.solitaire(activity);
        Table table = fragment.game.getTable();
        // The dealt cards as text, compared after the restart to show the same order is dealt
        // again.
        String dealt = PlayTest.cards(table);
        // A deck tap makes a move before the restart. Five seconds on the looper clock then read
        // 00:05.
        AppRun.tap(activity, (int) table.getDeck().getCenterX(), (int) table.getDeck().getCenterY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView clock = activity.findViewById(R.id.chronometer);
        assertEquals("00:05", clock.getText().toString());

        // The FAB opens the menu, a tap on the table closes it, the FAB opens it again.
        View restart = activity.findViewById(R.id.btn_restart);
        activity.findViewById(R.id.btn_fab).performClick();
        // A tap at (5, 5) on the table closes the menu, so the restart item stops being clickable.
        AppRun.tap(activity, 5, 5);
        assertFalse(restart.isClickable());
        activity.findViewById(R.id.btn_fab).performClick();
        assertTrue(restart.isClickable());
        InterstitialFragment ad = AppRun.interstitial(activity);
        // Read before the restart so the assertion can expect exactly one more show.
        int adsShown = ad.getShowCount();
        ShadowSoundPool sounds = shadowOf(WinTest.soundPool());
        // Clearing earlier playbacks makes get(0) the shuffle played by this restart.
        sounds.clearPlayed();
        restart.performClick();
        AppRun.idle();

        assertEquals(adsShown + 1, ad.getShowCount());
        // The shuffle sounds at half volume and plays at its normal rate.
        ShadowSoundPool.Playback shuffle = sounds.getResourcePlaybacks(R.raw.card_shuffle_1).get(0);
        assertEquals(0.5f, shuffle.leftVolume, 0f);
        assertEquals(0.5f, shuffle.rightVolume, 0f);
        assertEquals(1f, shuffle.rate, 0f);
        table = fragment.game.getTable();
        // Same cards, zero moves and a clock back at 00:00: the original deal is replayed rather
        // than reshuffled.
        assertEquals(dealt, PlayTest.cards(table));
        assertEquals(0, table.getMoves());
        assertEquals("00:00", clock.getText().toString());
        // The abandoned one-draw game is counted once under played_games.
        assertEquals(1, AppRun.prefs().getLong("played_games", 0));
        assertFalse(restart.isClickable());
    }

    @Test
    public void switchLabelStartsANewDealInThatModeAndStoresIt() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        SolitaireFragment fragment = AppRun.solitaire(activity);
        Table oneDrawTable = fragment.game.getTable();
        InterstitialFragment ad = AppRun.interstitial(activity);
        int adsShown = ad.getShowCount();
        activity.findViewById(R.id.btn_fab).performClick();
        // Clicking the label alone switches mode: it stores THREE_DRAW and counts the one-draw
        // game left behind.
        activity.findViewById(R.id.label_btn_three_draw).performClick();
        AppRun.idle();

        assertEquals("THREE_DRAW", AppRun.prefs().getString("pref_gameType", null));
        assertEquals(1, AppRun.prefs().getLong("played_games", 0));
        assertEquals(adsShown + 1, ad.getShowCount());
        assertTrue(fragment.game instanceof ThreeDrawRules);
        Table table = fragment.game.getTable();
        // The new table is not equal to the one-draw table, so the switch built a new one.
        assertNotEquals(oneDrawTable, table);
        AppRun.tap(activity, (int) table.getDeck().getCenterX(), (int) table.getDeck().getCenterY());
        // A three-draw deck tap moves three cards: the deck's 24 become 21, with 3 uncovered.
        assertEquals(21, table.getDeck().getCardCollection().size());
        assertEquals(3, table.getUncoveredDeck().getCardCollection().size());
    }

    /** Each restart or switch counts the abandoned game under the mode it was played in. */
    @Test
    public void playedGamesAreCountedPerMode() {
        // Starting in three-draw makes the counters show which mode's key each action increments.
        AppRun.prefs().edit().putString("pref_gameType", "THREE_DRAW").commit();
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        activity.findViewById(R.id.btn_fab).performClick();
        activity.findViewById(R.id.label_btn_restart_draw).performClick();
        AppRun.idle();
        assertEquals(1, AppRun.prefs().getLong("three_draw_played_games", 0));
        assertEquals(0, AppRun.prefs().getLong("played_games", 0));

        activity.findViewById(R.id.btn_fab).performClick();
        // Switching to one-draw counts the three-draw game being left, so three_draw_played_games
        // reaches 2 while played_games stays 0.
        activity.findViewById(R.id.btn_one_draw).performClick();
        AppRun.idle();
        assertEquals(2, AppRun.prefs().getLong("three_draw_played_games", 0));
        assertEquals(0, AppRun.prefs().getLong("played_games", 0));

        activity.findViewById(R.id.btn_fab).performClick();
        // Now in one-draw, a restart counts under played_games, and pref_gameType still holds
        // ONE_DRAW from the switch.
        activity.findViewById(R.id.btn_restart).performClick();
        AppRun.idle();
        assertEquals(2, AppRun.prefs().getLong("three_draw_played_games", 0));
        assertEquals(1, AppRun.prefs().getLong("played_games", 0));
        assertEquals("ONE_DRAW", AppRun.prefs().getString("pref_gameType", null));
    }
}

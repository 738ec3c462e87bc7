/*
 * End-to-end Robolectric tests of winning a game. arrangeAllButLastKingHome rebuilds the table so
 * that 51 cards sit on the foundations and the last king is alone in the first column, which lets
 * a single tap win in one move. Idling the main looper for a set time fixes the elapsed game time,
 * and that time drives both the time bonus and the stored best time. The tests then read the
 * results dialog through its fragment tag, count win-sound playbacks and check the records in
 * shared preferences for each game mode, also after a relaunch.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.entity.BaseCardStack;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.MainCardStack;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.view.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The last card played onto the foundations ends the game, shows the results, stores the records. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {

    @Test
    public void lastKingTappedHomeShowsResultsAndStoresRecords() throws Exception {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        AppRun.showWindow(activity);
        Card king = arrangeAllButLastKingHome(activity);
        // Advancing the looper 60 s makes the game clock read 60 s when the king is played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ShadowSoundPool sounds = shadowOf(soundPool());
        // The count is taken before the tap, so the check below sees exactly one new win sound.
        int winsPlayed = sounds.getResourcePlaybacks(R.raw.card_win).size();

        AppRun.tap(activity, (int) king.getCenterX(), (int) king.getCenterY());

        // 10 for the king, plus the time bonus 700000 / 60 s.
        assertResults(activity, "11677", "1", "01:00");
        assertEquals(winsPlayed + 1, sounds.getResourcePlaybacks(R.raw.card_win).size());
        SharedPreferences prefs = AppRun.prefs();
        assertEquals(11677, prefs.getInt("best_score_value", 0));
        // The default of true makes this fail if the flag was never written for the new best
        // score.
        assertFalse(prefs.getBoolean("best_score_submitted", true));
        assertEquals(1, prefs.getInt("best_moves_value", 0));
        // The best time is stored in milliseconds, so dividing by 1000 gives 60.
        assertEquals(60, prefs.getLong("best_time_value", 0) / 1000);
        assertEquals(1, prefs.getLong("games_won", 0));

        // Ended: the clock stays stopped and a drag of the king back to a column is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView clock = activity.findViewById(R.id.chronometer);
        // Ten more seconds passed, but the clock still reads 01:00.
        assertEquals("01:00", clock.getText().toString());
        Table table = AppRun.solitaire(activity).game.getTable();
        BaseCardStack column = table.getColumnStackList().get(0);
        // The drag runs from the king's centre to the first column's centre.
        AppRun.drag(activity, (int) king.getCenterX(), (int) king.getCenterY(), (int) column.getCenterX(), (int) column.getCenterY());
        // All 13 cards are still on the fourth foundation, so the drag moved nothing.
        assertEquals(13, table.getFourthMainStack().getCardCollection().size());
    }

    /** A three-draw win that betters nothing keeps the stored records and their submitted flag. */
    @Test
    public void worseThreeDrawWinKeepsStoredRecords() {
        // The stored three-draw records are set so that this win cannot beat them: 1 move, a score
        // of 20000 and 1000 ms, with 4 wins already.
        AppRun.prefs().edit().putString("pref_gameType", "THREE_DRAW")
                .putInt("three_draw_best_moves_value", 1).putInt("three_draw_best_score_value", 20000)
                .putLong("three_draw_best_time_value", 1000).putBoolean("three_draw_best_score_submitted", true)
                .putLong("three_draw_games_won", 4).commit();
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        Card king = arrangeAllButLastKingHome(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppRun.tap(activity, (int) king.getCenterX(), (int) king.getCenterY());

        SharedPreferences prefs = AppRun.prefs();
        assertEquals(1, prefs.getInt("three_draw_best_moves_value", 0));
        assertEquals(20000, prefs.getInt("three_draw_best_score_value", 0));
        assertEquals(1000, prefs.getLong("three_draw_best_time_value", 0));
        assertTrue(prefs.getBoolean("three_draw_best_score_submitted", false));
        // The win count still goes from 4 to 5 even though no record was beaten.
        assertEquals(5, prefs.getLong("three_draw_games_won", 0));
        // A three-draw win never writes the one-draw win count.
        assertFalse(prefs.contains("games_won"));
    }

    /** Native graphics measure text as a device does, so a dialog too narrow for its text shows here. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultsButtonsOpenLeaderboardsAndStartAGame() {
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        Card king = arrangeAllButLastKingHome(activity);
        AppRun.tap(activity, (int) king.getCenterX(), (int) king.getCenterY());
        DialogFragment dialog = resultsDialog(activity);
        // Laid out whole: each button at a height that can be seen and tapped, the title on one line.
        for (int id : new int[] {R.id.btn_leaderboard, R.id.btn_results_one_draw, R.id.btn_results_three_draw}) {
            // A height of zero would mean the button was laid out out of sight.
            assertTrue(dialog.getDialog().findViewById(id).getHeight() > 0);
        }
        View icon = dialog.getDialog().findViewById(android.R.id.icon);
        // The icon's parent is taken to hold the title text as its second child. That title must
        // fit on one line.
        assertEquals(1, ((TextView) ((ViewGroup) icon.getParent()).getChildAt(1)).getLineCount());

        dialog.getDialog().findViewById(R.id.btn_leaderboard).performClick();
        AppRun.idle();
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());

        // This button closes the dialog, switches the stored mode to three-draw and deals a new
        // game.
        dialog.getDialog().findViewById(R.id.btn_results_three_draw).performClick();
        AppRun.idle();
        assertNull(resultsDialog(activity));
        assertEquals("THREE_DRAW", AppRun.prefs().getString("pref_gameType", null));
        Table table = AppRun.solitaire(activity).game.getTable();
        // 52 cards minus the 28 dealt into seven columns (1 + 2 + … + 7) leaves 24 in the deck.
        assertEquals(24, table.getDeck().getCardCollection().size());
        AppRun.tap(activity, (int) table.getDeck().getCenterX(), (int) table.getDeck().getCenterY());
        // In three-draw mode one tap on the deck turns up 3 cards.
        assertEquals(3, table.getUncoveredDeck().getCardCollection().size());
    }

    @Test
    public void endedGameShowsResultsAgainOnNextLaunch() {
        ActivityController<SolitaireActivity> first = AppRun.launchMainScreen();
        Card king = arrangeAllButLastKingHome(first.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        AppRun.tap(first.get(), (int) king.getCenterX(), (int) king.getCenterY());
        // The first activity is torn down after the win, so the next launch starts from stored
        // state alone.
        first.pause().stop().destroy();

        // This uses launch, not launchMainScreen, and the results dialog must come back on its
        // own.
        SolitaireActivity activity = AppRun.launch().get();
        // 10 for the king, plus the time bonus 700000 / 40 s.
        assertResults(activity, "17510", "1", "00:40");
        // The relaunch does not count the same win a second time.
        assertEquals(1, AppRun.prefs().getLong("games_won", 0));
    }

    /** All cards but the king of the fourth seed on the foundations, that king alone in the first column. */
    private static Card arrangeAllButLastKingHome(SolitaireActivity activity) {
        Table table = AppRun.solitaire(activity).game.getTable();
        // Copied, so that adding the deck stacks leaves the table's own column list unchanged.
        List<BaseCardStack> stacks = new ArrayList<BaseCardStack>(table.getColumnStackList());
        stacks.add(table.getDeck());
        stacks.add(table.getUncoveredDeck());
        // Indexed as [seed ordinal][value]. Width 14 lets values 1 to 13 index directly, and slot
        // 0 is never used.
        Card[][] bySeed = new Card[4][14];
        for (BaseCardStack stack : stacks) {
            for (Card card : stack.getCardCollection()) {
                // Each seed and value pair is expected once. A duplicate would overwrite the
                // earlier card.
                bySeed[card.getSeed().ordinal()][card.getValue()] = card;
            }
            // Cleared after reading, so every card now exists only in bySeed until it is placed
            // again.
            stack.getCardCollection().clear();
        }
        MainCardStack[] homes = {table.getFirstMainStack(), table.getSecondMainStack(),
                table.getThirdMainStack(), table.getFourthMainStack()};
        for (int seed = 0; seed < 4; seed++) {
            for (int value = 1; value <= 13; value++) {
                Card card = bySeed[seed][value];
                // Every card is turned face up and loses any nextCard link left from its old
                // stack.
                card.setFace(Card.Face.FRONT);
                card.setNextCard(null);
                // All cards except the king of seed 3 (the fourth seed) go home.
                if (seed < 3 || value < 13) {
                    // Foundation i takes seed i, built in order from ace upward.
                    homes[seed].addCard(card);
                }
            }
        }
        // The king is placed straight into the collection, bypassing any move rule.
        table.getColumnStackList().get(0).getCardCollection().add(bySeed[3][13]);
        ((TableView) activity.findViewById(R.id.solitaire_game_view)).updateLayout();
        // Idling lets the layout pass run, so the king's centre reflects its new place before a
        // test taps it.
        AppRun.idle();
        return bySeed[3][13];
    }

    private static void assertResults(SolitaireActivity activity, String score, String moves, String time) {
        DialogFragment dialog = resultsDialog(activity);
        assertEquals(score, text(dialog, R.id.tv_results_score));
        assertEquals(moves, text(dialog, R.id.tv_results_moves));
        assertEquals(time, text(dialog, R.id.tv_results_time));
    }

    private static DialogFragment resultsDialog(SolitaireActivity activity) {
        // Gives null when no results dialog is shown, which the three-draw check relies on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gameResultsDialog");
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /**
     * Reads the private soundPool of the SoundManager singleton by reflection, so that its shadow
     * can count playbacks.
     */
    static SoundPool soundPool() throws Exception {
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundManager.getInstance());
    }
}

/*
 * Checks that a game outlives its activity: on stop, a PersistentGameData holding history, table
 * and play state is serialized into shared preferences under "PersistentGameData", and the next
 * launch reads it back. The tests cover a game going on after relaunch, the history cap in
 * preferences, an unreadable entry, an ended game, the setup screen locking the game type while a
 * game is saved, and the serialize round trip itself. table reads the live Table through the given
 * activity's Solitaire fragment, tapDeck touches the deck centre without idling the looper, and
 * saved deserializes whatever is stored.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import com.selrito.commons.util.GeneralUtils;
import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.ColumnCardStack;
import com.selrito.solitaire.entity.GameState;
import com.selrito.solitaire.entity.PersistentGameData;
import com.selrito.solitaire.entity.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {

    private static Table table(SolitaireActivity activity) {
        return AppRun.solitaire(activity).game.getTable();
    }

    private static void tapDeck(SolitaireActivity activity) {
        Table t = table(activity);
        AppRun.tap(activity, (int) t.getDeck().getCenterX(), (int) t.getDeck().getCenterY());
    }

    private static PersistentGameData saved() {
        // Casts the stored object back, so it must be a PersistentGameData.
        return (PersistentGameData) GeneralUtils.deserialize(AppRun.prefs().getString("PersistentGameData", ""));
    }

    @Test
    public void gameInProgressIsRestoredOnNextLaunchAndGoesOn() {
        ActivityController<SolitaireActivity> first = AppRun.launchMainScreen();
        // Three deck draws make three moves and three history entries.
        tapDeck(first.get());
        tapDeck(first.get());
        tapDeck(first.get());
        table(first.get()).addScore(25);
        // Moves the main looper's clock by five seconds so the chronometer counts at least 5000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Table before = table(first.get());
        // The whole table as text, compared after the restore.
        String cards = PlayTest.cards(before);
        first.pause().stop().destroy();
        // Read after destroy, when the time has stopped, so the restored game must show exactly
        // this value.
        long elapsed = before.getElapsedTime();
        assertTrue(elapsed >= 5000);

        SolitaireActivity activity = AppRun.launch().get();
        Table restored = table(activity);
        assertEquals(cards, PlayTest.cards(restored));
        assertEquals(25, restored.getScore());
        assertEquals(3, restored.getMoves());
        assertEquals(elapsed, restored.getElapsedTime());
        // The chronometer shows whole seconds, so the elapsed milliseconds are divided by 1000.
        assertEquals(DateUtils.formatElapsedTime(elapsed / 1000), AppRun.text(activity, R.id.chronometer));
        assertEquals(Table.GamePlayState.IN_PROGRESS, restored.getGamePlayState());
        assertEquals(3, AppRun.solitaire(activity).game.getHistory().size());

        // Undo takes back the third draw, leaving two uncovered cards, and a new draw brings it
        // back to three; the counter ends on 3 again.
        activity.findViewById(R.id.btn_moves).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, restored.getUncoveredDeck().getCardCollection().size());
        tapDeck(activity);
        assertEquals(3, restored.getUncoveredDeck().getCardCollection().size());
        assertTrue(AppRun.text(activity, R.id.btn_moves).endsWith(" 3"));
    }

    @Test
    public void stopKeepsWholeHistoryInMemoryAndNewestHundredInPreferences() {
        ActivityController<SolitaireActivity> controller = AppRun.launchMainScreen();
        SolitaireFragment fragment = AppRun.solitaire(controller.get());
        LinkedList<GameState> history = new LinkedList<GameState>();
        // 150 history entries, each marked by its moves value 0 to 149.
        for (int i = 0; i < 150; i++) {
            GameState state = new GameState();
            state.setMoves(i);
            history.add(state);
        }
        fragment.game.setHistory(history);
        controller.pause().stop();

        // The in-memory holder fragment tagged "data" keeps all 150 entries.
        Fragment holder = fragment.getFragmentManager().findFragmentByTag("data");
        assertEquals(150, ((PersistentDataFragment) holder).getGameData().getGameStates().size());
        LinkedList<GameState> kept = saved().getGameStates();
        assertEquals(100, kept.size());
        // Preferences keep the newest 100, oldest first: entry 0 has moves 50 and entry 99 has
        // moves 149.
        for (int i = 0; i < 100; i++) {
            assertEquals(50 + i, kept.get(i).getMoves());
        }
    }

    @Test
    public void unreadableSavedGameStartsNewGame() {
        // Text that cannot be read as a saved game; the launch still deals a full new game.
        AppRun.prefs().edit().putString("PersistentGameData", "no saved game here").commit();
        SolitaireActivity activity = AppRun.launchMainScreen().get();
        Table t = table(activity);
        assertEquals(24, t.getDeck().getCardCollection().size());
        assertEquals(0, t.getMoves());
        assertEquals(Table.GamePlayState.IN_PROGRESS, t.getGamePlayState());
    }

    @Test
    public void endedGameComesBackEnded() {
        ActivityController<SolitaireActivity> first = AppRun.launchMainScreen();
        tapDeck(first.get());
        first.pause().stop().destroy();
        PersistentGameData data = saved();
        // The saved game is marked ended before being written back.
        data.setGamePlayState(Table.GamePlayState.END);
        AppRun.prefs().edit().putString("PersistentGameData", GeneralUtils.serialize(data)).commit();

        ActivityController<SolitaireActivity> again = AppRun.launch();
        // An extra stop and start must not show the results dialog twice.
        again.pause().stop().start().resume();
        AppRun.idle();
        SolitaireActivity activity = again.get();
        assertEquals(Table.GamePlayState.END, table(activity).getGamePlayState());
        int dialogs = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            dialogs += f instanceof GameResultsDialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);
        // Together the tap and the undo leave the deck as saved, 23 cards after the one draw, with
        // the one saved history entry.
        tapDeck(activity);
        activity.findViewById(R.id.btn_moves).performClick();
        assertEquals(23, table(activity).getDeck().getCardCollection().size());
        assertEquals(1, AppRun.solitaire(activity).game.getHistory().size());
    }

    @Test
    public void setupScreenLocksGameTypeWhileGameIsSaved() {
        SelfSelectPreferencesFragment setup = setupScreen(AppRun.launch().get());
        assertTrue(setup.findPreference("pref_gameType").isEnabled());

        // Any saved game, even an empty PersistentGameData, disables the game type choice on the
        // next launch.
        AppRun.prefs().edit().putString("PersistentGameData", GeneralUtils.serialize(new PersistentGameData())).commit();
        setup = setupScreen(AppRun.launch().get());
        assertFalse(setup.findPreference("pref_gameType").isEnabled());
    }

    private static SelfSelectPreferencesFragment setupScreen(SolitaireActivity activity) {
        return (SelfSelectPreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("SelfSelectPreferencesFragment");
    }

    @Test
    public void serializeRoundTripKeepsCardsLinksAndPlayState() {
        Card top = new Card(5, Card.Seed.HEARTS, Card.Face.FRONT);
        Card under = new Card(6, Card.Seed.SPADES, Card.Face.BACK);
        under.setNextCard(top);
        Table t = new Table();
        t.addColumnStack(new ColumnCardStack(new LinkedList<Card>(Arrays.asList(under, top))));
        t.setMoves(7);
        t.setGamePlayState(Table.GamePlayState.IN_PROGRESS);

        // The data's own play state is PAUSE while the table was set to IN_PROGRESS, so the two
        // can be told apart after the round trip.
        String text = GeneralUtils.serialize(new PersistentGameData(new LinkedList<GameState>(), null, t, Table.GamePlayState.PAUSE));
        PersistentGameData back = (PersistentGameData) GeneralUtils.deserialize(text);
        assertEquals(Table.GamePlayState.PAUSE, back.getGamePlayState());
        // The table's own play state comes back null; only the data's field survives.
        assertNull(back.getTable().getGamePlayState());
        assertEquals(7, back.getTable().getMoves());
        List<Card> column = back.getTable().getColumnStackList().get(0).getCardCollection();
        assertEquals(Card.Face.BACK, column.get(0).getFace());
        assertEquals(5, column.get(1).getValue());
        // The lower card's link points to the very object in the list, so card identity holds
        // through the round trip.
        assertSame(column.get(1), column.get(0).getNextCard());
    }
}

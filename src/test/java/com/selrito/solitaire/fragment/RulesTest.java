/*
 * Checks the rules that play and undo depend on: which cards a column or foundation accepts, when
 * a foundation counts as complete, how each drop changes the score, what a history entry keeps and
 * how undo puts it back, that a deep clone shares no cards, that the deal favours no card and how
 * the time bonus is figured. card builds a lone face-up card, and game launches the Solitaire page
 * and lays it out through PlayTest.arrange with a one-card deck, so tests needing a live Table
 * start from a known position.
 */
package com.selrito.solitaire.fragment;

import static com.selrito.solitaire.entity.Card.Seed.CLUBS;
import static com.selrito.solitaire.entity.Card.Seed.DIAMONDS;
import static com.selrito.solitaire.entity.Card.Seed.HEARTS;
import static com.selrito.solitaire.entity.Card.Seed.SPADES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.ColumnCardStack;
import com.selrito.solitaire.entity.GameState;
import com.selrito.solitaire.entity.MainCardStack;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.rules.SolitaireRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/** The rules that play and undo rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Card card(int value, Card.Seed seed) {
        return new Card(value, seed, Card.Face.FRONT);
    }

    /**
     * Column specs left empty give empty columns, except column 7, which also gets every card no
     * spec named, face down.
     */
    private SolitaireFragment game(String... columns) {
        SolitaireFragment f = AppRun.solitaire(AppRun.launchMainScreen().get());
        PlayTest.arrange(f, "2C", columns);
        return f;
    }

    @Test
    public void whatColumnsAndFoundationsAccept() {
        ColumnCardStack column = new ColumnCardStack();
        assertTrue(column.canAddCard(card(13, SPADES)));      // an empty column takes only a King
        assertFalse(column.canAddCard(card(12, SPADES)));
        // A column holding one face-up 7H.
        column = new ColumnCardStack(new LinkedList<>(java.util.Arrays.asList(card(7, HEARTS))));
        assertTrue(column.canAddCard(card(6, CLUBS)));
        assertFalse(column.canAddCard(card(6, DIAMONDS)));    // same colour
        assertFalse(column.canAddCard(card(5, CLUBS)));
        column.getCardCollection().getLast().setFace(Card.Face.BACK);
        assertFalse(column.canAddCard(card(6, CLUBS)));       // not onto a face-down card

        MainCardStack foundation = new MainCardStack();
        assertFalse(foundation.canAddCard(card(2, HEARTS)));  // an empty foundation takes only an Ace
        // A null table is passed, so the drop works without a live game; the Ace it adds is what
        // lets the 2 of Hearts in next.
        assertTrue(foundation.onDropEvent(card(1, HEARTS), null));
        assertTrue(foundation.canAddCard(card(2, HEARTS)));
        assertFalse(foundation.canAddCard(card(2, DIAMONDS)));
        assertFalse(foundation.canAddCard(card(3, HEARTS)));
        Card run = card(2, HEARTS);
        // A card with a next card counts as a run.
        run.setNextCard(card(1, CLUBS));
        assertFalse(foundation.canAddCard(run));              // one card at a time
    }

    @Test
    public void isOrderedOnlyForAllThirteenInSequence() {
        MainCardStack foundation = new MainCardStack();
        assertFalse(foundation.isOrdered());
        for (int v = 1; v <= 12; v++) {
            foundation.getCardCollection().add(card(v, SPADES));
        }
        assertFalse(foundation.isOrdered());
        foundation.getCardCollection().add(card(13, SPADES));
        assertTrue(foundation.isOrdered());
        // Index 6 held 7; with 9 there the sequence breaks although there are still thirteen
        // cards.
        foundation.getCardCollection().get(6).setValue(9);
        assertFalse(foundation.isOrdered());
    }

    @Test
    public void scoreForEachEvent() {
        // The drops below call onDropEvent directly, so the same card objects are added to several
        // stacks without leaving the earlier ones; only the score is under test.
        SolitaireFragment f = game("8H", "8D", "2S", "", "", "", "KC");
        Table t = f.game.getTable();
        Card seven = card(7, SPADES);
        t.getColumnStackList().get(0).onDropEvent(seven, t);
        assertEquals(5, t.getScore());                        // first arrival in a column
        t.getColumnStackList().get(1).onDropEvent(seven, t);
        assertEquals(5, t.getScore());                        // later arrivals: nothing
        Card ace = card(1, HEARTS);
        t.getFirstMainStack().onDropEvent(ace, t);
        assertEquals(15, t.getScore());                       // onto a foundation
        t.getColumnStackList().get(2).onDropEvent(ace, t);
        // 15 minus 15: the Ace lands in a column straight from a foundation.
        assertEquals(0, t.getScore());                        // back from a foundation
        t.getSecondMainStack().onDropEvent(ace, t);
        // A foundation drop scores 10 again even though this Ace was on a foundation before.
        assertEquals(10, t.getScore());
    }

    @Test
    public void commitKeepsOnlyChangedStacksAndUndoRestoresThem() {
        SolitaireFragment f = game("-KS AH", "8H", "7S", "2H", "3S", "QD", "KC");
        Table t = f.game.getTable();
        ColumnCardStack untouched = t.getColumnStackList().get(1);
        // Tapping the face-up Ace of column 1 sends it to the first foundation and records one
        // history entry.
        PlayTest.tap((SolitaireActivity) f.getActivity(), t.getColumnStackList().get(0).getCardCollection().getLast());
        GameState step = f.game.getHistory().getLast();
        // The entry holds the stacks as they were before the move, and only those the move
        // changed; the others are left null.
        assertNull(step.getDeck());
        assertNull(step.getUncoveredDeck());
        assertNull(step.getSecondMainStack());
        assertTrue(step.getFirstMainStack().getCardCollection().isEmpty());
        // Column 1 before the move: KS and AH.
        assertEquals(2, step.getColumnStakList().get(0).getCardCollection().size());
        for (int i = 1; i < 7; i++) {
            assertTrue(step.getColumnStakList().get(i).isNull());
        }

        f.game.undo();
        // Undo puts back only the saved stacks, so an untouched column stays the very same object.
        assertSame(untouched, t.getColumnStackList().get(1));  // unchanged stacks are kept
        assertEquals("[13, 1]", PlayTest.values(t.getColumnStackList().get(0)));
        assertTrue(t.getFirstMainStack().getCardCollection().isEmpty());
        assertEquals(0, t.getScore());
        assertEquals(0, t.getMoves());
    }

    @Test
    public void deepCloneCopiesEveryStack() {
        Table t = AppRun.solitaire(AppRun.launchMainScreen().get()).game.getTable();
        t.setScore(35);
        // GameState(t) snapshots the table and deepClone copies it; the stacks compare equal, yet
        // changing the copy leaves the table alone.
        GameState clone = new GameState(t).deepClone();
        assertEquals(35, clone.getScore());
        assertEquals(t.getColumnStackList(), clone.getColumnStakList());
        assertEquals(t.getDeck(), clone.getDeck());
        clone.getDeck().getCardCollection().clear();
        clone.getColumnStakList().get(0).getCardCollection().getFirst().flip();
        assertEquals(24, t.getDeck().getCardCollection().size());
        assertEquals(Card.Face.BACK, t.getColumnStackList().get(0).getCardCollection().getFirst().getFace());
    }

    /**
     * Every card is as likely as any other to be dealt to the deck (24 of 52): the first and last
     * cards of the ordered pack land there in about 46% of deals.
     */
    @Test
    public void dealPicksEveryCardForTheDeckAlike() {
        SolitaireRules game = AppRun.solitaire(AppRun.launchMainScreen().get()).game;
        int inDeck = 0;
        // 300 deals with two watched cards each gives 600 chances; the threshold of 220 lies
        // between the two expected counts.
        for (int deal = 0; deal < 300; deal++) {
            // createTable deals a new table each time, replacing the one read below through
            // getTable.
            game.createTable();
            for (Card c : game.getTable().getDeck().getCardCollection()) {
                // && binds tighter than ||, so this counts either the Ace of Clubs or the King of
                // Spades.
                if (c.getValue() == 1 && c.getSeed() == CLUBS || c.getValue() == 13 && c.getSeed() == SPADES) {
                    inDeck++;
                }
            }
        }
        // 600 chances: about 277 when uniform, about 162 when the ends are picked half as often.
        assertTrue("first and last card dealt to the deck " + inDeck + " times of 600", inDeck > 220);
    }

    @Test
    public void standardScoreAddsATimeBonusPastThirtySeconds() {
        Table t = AppRun.solitaire(AppRun.launchMainScreen().get()).game.getTable();
        t.setScore(100);
        // The chronometer base is moved back against Robolectric's clock, so exactly 30 s have
        // elapsed and no bonus is added.
        t.getChronometer().setBase(SystemClock.elapsedRealtime() - 30_000);
        assertEquals(100, t.getStandardScore());
        // 45.5 s counts as 45 whole seconds; 700000 / 45 is about 15555.6, which the expected
        // 15556 shows rounded to the nearest point.
        t.getChronometer().setBase(SystemClock.elapsedRealtime() - 45_500);
        assertEquals(100 + 15556, t.getStandardScore());       // 700000 / 45 whole seconds
    }
}

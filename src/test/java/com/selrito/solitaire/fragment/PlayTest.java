/*
 * Drives the Solitaire page of a Robolectric-run activity through simulated touches and checks the
 * table, score and move counter after each one. arrange rebuilds a freshly dealt table into a
 * chosen layout by pulling the named cards out of the deck and columns, relinking them and
 * redrawing, so touches land on known cards. tap, tapDeck and drag send touches through AppRun at
 * a card's current rectangle and then call settle, which advances the main looper so animations
 * finish before anything is asserted. cards, top and values turn stacks into strings or cards for
 * assertions, and the other test classes in this package reuse them.
 */
package com.selrito.solitaire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrito.solitaire.AppRun;
import com.selrito.solitaire.R;
import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.entity.BaseCardStack;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.ColumnCardStack;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.view.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play by touches (both modes) and undo on the Solitaire page. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /** Lays the table out by spec ("AH", "-KS" face down, bottom first); the other cards lie face down under column 7. */
    static void arrange(SolitaireFragment f, String deck, String... columns) {
        Table t = f.game.getTable();
        // Only the deck and the seven columns are collected, so cards already on the foundations
        // or the uncovered pile stay where they are; the layout comes out as specified only while
        // those stacks are empty.
        List<Card> pool = new ArrayList<>(t.getDeck().getCardCollection());
        for (ColumnCardStack c : t.getColumnStackList()) {
            pool.addAll(c.getCardCollection());
        }
        // The deck spec is taken first, so its cards are claimed before any column can take them.
        fill(t.getDeck(), take(pool, deck));
        List<List<Card>> cols = new ArrayList<>();
        // Exactly seven column specs are needed: with fewer, cols.get(6) below throws, and any
        // extra ones are never placed.
        for (String spec : columns) {
            cols.add(take(pool, spec));
        }
        // Whatever no spec named is turned face down.
        for (Card c : pool) {
            c.setFace(Card.Face.BACK);
        }
        // The leftovers go under column 7's own cards at index 0, so a spec "KC" leaves every
        // unnamed card face down beneath a face-up King of Clubs.
        cols.get(6).addAll(0, pool);
        for (int i = 0; i < 7; i++) {
            fill(t.getColumnStackList().get(i), cols.get(i));
        }
        // The table is written back and the view's layout recomputed, because the touch helpers
        // aim at each card's rectangle and those must match the new positions.
        f.game.setTable(t);
        ((TableView) f.getView().findViewById(R.id.solitaire_game_view)).updateLayout();
        settle();
    }

    private static List<Card> take(List<Card> pool, String specs) {
        List<Card> taken = new ArrayList<>();
        // An empty spec gives no cards; splitting it would yield one empty token instead.
        for (String spec : specs.isEmpty() ? new String[0] : specs.split(" ")) {
            // Drops an optional leading '-' and the trailing seed letter, so "-10D" leaves "10"
            // and "KS" leaves "K".
            String v = spec.substring(spec.startsWith("-") ? 1 : 0, spec.length() - 1);
            // A, J, Q and K map to 1, 11, 12 and 13 by their position in "AJQK"; any other text is
            // parsed as a number, so "10" gives 10.
            int value = "AJQK".contains(v) ? new int[] {1, 11, 12, 13}["AJQK".indexOf(v)] : Integer.parseInt(v);
            for (Card c : pool) {
                // The seed matches on the first letter of its enum name, e.g. "H" for HEARTS; a
                // card already taken is no longer in the pool, so naming it a second time adds
                // nothing.
                if (c.getValue() == value && spec.endsWith(c.getSeed().name().substring(0, 1))) {
                    // Removing from the list being iterated works only because the loop breaks at
                    // once; going on would throw ConcurrentModificationException.
                    pool.remove(c);
                    c.setFace(spec.startsWith("-") ? Card.Face.BACK : Card.Face.FRONT);
                    taken.add(c);
                    break;
                }
            }
        }
        return taken;
    }

    private static void fill(BaseCardStack stack, List<Card> cards) {
        for (int i = 0; i < cards.size(); i++) {
            // Each card links to the one above it and the top card to null; these links are what a
            // drag lifts along with a card, as the 7S 6H run below shows.
            cards.get(i).setNextCard(i + 1 < cards.size() ? cards.get(i + 1) : null);
        }
        // The stack's own collection is cleared and refilled in place rather than replaced, then
        // refreshSeed is called on the new contents.
        stack.getCardCollection().clear();
        stack.getCardCollection().addAll(cards);
        stack.refreshSeed();
    }

    /** Lets the card animations end. */
    static void settle() {
        // The main looper is paused under Robolectric, so queued animation callbacks run only when
        // its clock is moved; one second covers them here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(SolitaireActivity a, Card c) {
        // Touches a point just inside the card's bottom edge, then lets the result animate.
        AppRun.tap(a, (int) c.getCenterX(), c.getRect().bottom - 3);
        settle();
    }

    static void tapDeck(SolitaireActivity a, Table t) {
        AppRun.tap(a, (int) t.getDeck().getCenterX(), (int) t.getDeck().getCenterY());
        settle();
    }

    /** Holds the card near its top edge and drops it on the middle of the target stack. */
    static void drag(SolitaireActivity a, Card c, BaseCardStack to) {
        // In a fanned column only the top strip of a covered card shows, so gripping there picks
        // that card together with the run linked above it.
        AppRun.drag(a, (int) c.getCenterX(), c.getRect().top + 3, (int) to.getCenterX(), (int) to.getCenterY());
        settle();
    }

    /** Every stack of the table, bottom to top, each card as value, seed and face. */
    static String cards(Table t) {
        // Columns come first, then the deck, the uncovered pile and the four foundations; a '|'
        // closes every stack so an empty one still shows, and each card prints like "1HEARTSFRONT
        // ".
        List<BaseCardStack> stacks = new ArrayList<BaseCardStack>(t.getColumnStackList());
        stacks.addAll(Arrays.asList(t.getDeck(), t.getUncoveredDeck(), t.getFirstMainStack(),
                t.getSecondMainStack(), t.getThirdMainStack(), t.getFourthMainStack()));
        StringBuilder sb = new StringBuilder();
        for (BaseCardStack stack : stacks) {
            for (Card c : stack.getCardCollection()) {
                sb.append(c.getValue()).append(c.getSeed()).append(c.getFace()).append(' ');
            }
            sb.append('|');
        }
        return sb.toString();
    }

    static Card top(BaseCardStack s) {
        return s.getCardCollection().getLast();
    }

    /**
     * List.toString gives strings such as "[9, 2]", bottom card first, which the tests compare
     * directly.
     */
    static String values(BaseCardStack s) {
        List<Integer> values = new ArrayList<>();
        for (Card c : s.getCardCollection()) {
            values.add(c.getValue());
        }
        return values.toString();
    }

    @Test
    public void oneDrawGamePlayedByTouches() {
        SolitaireActivity a = AppRun.launch().get();
        // AppRun.launch starts on the setup screen; next_button leaves it for the game.
        a.findViewById(R.id.next_button).performClick();
        AppRun.idle();
        SolitaireFragment f = AppRun.solitaire(a);
        Table t = f.game.getTable();
        // Each column sets the bit for its card count; columns of 1 to 7 cards set bits 1 to 7,
        // giving 0b11111110, while two columns of the same size would leave a bit clear.
        int dealt = 0;
        for (ColumnCardStack c : t.getColumnStackList()) {
            List<Card> cards = c.getCardCollection();
            dealt |= 1 << cards.size();
            for (Card card : cards) {
                assertEquals(card == top(c) ? Card.Face.FRONT : Card.Face.BACK, card.getFace());
            }
        }
        assertEquals(0b11111110, dealt);
        // 52 cards minus the 28 dealt to the columns.
        assertEquals(24, t.getDeck().getCardCollection().size());
        assertEquals("Score 0", AppRun.text(a, R.id.score));
        assertEquals("Moves 0", AppRun.text(a, R.id.btn_moves));
        assertTrue(t.getChronometer().isShown());

        // Deck 2C under 9D; the columns hold KS face down under AH, 8H, 7S under 6H, 2H, 3S, QD,
        // and KC over every leftover card.
        arrange(f, "2C 9D", "-KS AH", "8H", "7S 6H", "2H", "3S", "QD", "KC");
        List<ColumnCardStack> cols = t.getColumnStackList();
        // Kept now because once the Ace leaves, this card becomes the top one.
        Card kingOfSpades = cols.get(0).getCardCollection().getFirst();
        tap(a, top(cols.get(0)));                 // the Ace goes to a foundation: +10
        assertEquals(1, t.getFirstMainStack().getCardCollection().size());
        tap(a, kingOfSpades);                     // a face-down top card flips
        assertEquals(Card.Face.FRONT, kingOfSpades.getFace());
        drag(a, cols.get(2).getCardCollection().getFirst(), cols.get(1)); // the run 7S 6H onto 8H: +5 once
        assertEquals(3, cols.get(1).getCardCollection().size());
        drag(a, top(cols.get(3)), t.getFirstMainStack());                 // 2H onto the Ace: +10
        assertEquals(2, t.getFirstMainStack().getCardCollection().size());
        drag(a, top(t.getFirstMainStack()), cols.get(4));                 // 2H back onto 3S: -15
        assertEquals(2, cols.get(4).getCardCollection().size());
        Card three = cols.get(4).getCardCollection().getFirst();
        drag(a, three, cols.get(5));                                      // 3S onto QD is refused
        assertEquals(2, cols.get(4).getCardCollection().size());
        assertEquals(three.getY(), three.getTop());                       // and goes back
        // Score trace: 10 for the Ace, 0 for the flip, 5 for the run, 10 for 2H onto the Ace,
        // minus 15 for taking it back, and nothing for the refused drop, which is also left out of
        // the five moves.
        assertEquals("Score 10", AppRun.text(a, R.id.score));
        assertEquals("Moves 5", AppRun.text(a, R.id.btn_moves));

        // The deck's top card is 9D, so the first tap draws 9 and the second draws 2.
        tapDeck(a, t);                             // one card each tap
        tapDeck(a, t);
        assertEquals("[9, 2]", values(t.getUncoveredDeck()));
        assertTrue(t.getDeck().getCardCollection().isEmpty());
        tapDeck(a, t);                             // the empty deck takes the pile back, in the order it was drawn
        assertEquals("[2, 9]", values(t.getDeck()));
        assertEquals(Card.Face.BACK, top(t.getDeck()).getFace());
        assertTrue(t.getUncoveredDeck().getCardCollection().isEmpty());
        // Five table moves plus three deck taps; recycling the pile counts as a move.
        assertEquals("Moves 8", AppRun.text(a, R.id.btn_moves));
    }

    @Test
    public void threeDrawDrawsUpToThreeAndRecycles() {
        // The game type is read at launch, so it is written first.
        AppRun.prefs().edit().putString("pref_gameType", "THREE_DRAW").commit();
        SolitaireActivity a = AppRun.launchMainScreen().get();
        SolitaireFragment f = AppRun.solitaire(a);
        Table t = f.game.getTable();
        // The first tap draws three of the four deck cards, leaving one behind.
        arrange(f, "9D AH 5C AS", "KS", "8H", "7S", "2H", "3S", "QD", "KC");
        tapDeck(a, t);
        assertEquals(3, t.getUncoveredDeck().getCardCollection().size());
        assertEquals(1, t.getDeck().getCardCollection().size());
        tap(a, top(t.getUncoveredDeck()));         // the fanned top card, an Ace, goes to a foundation
        assertEquals(1, t.getFirstMainStack().getCardCollection().size());
        assertEquals("Score 10", AppRun.text(a, R.id.score));
        // Only one card is left, so this tap draws just that one, bringing the uncovered pile from
        // 2 back to 3.
        tapDeck(a, t);
        assertEquals(3, t.getUncoveredDeck().getCardCollection().size());
        // The empty deck takes back all three uncovered cards.
        tapDeck(a, t);
        assertEquals(3, t.getDeck().getCardCollection().size());
        assertTrue(t.getUncoveredDeck().getCardCollection().isEmpty());
        // Three deck taps and one move to a foundation.
        assertEquals("Moves 4", AppRun.text(a, R.id.btn_moves));
    }

    @Test
    public void movesButtonUndoesTheLastMove() {
        SolitaireActivity a = AppRun.launchMainScreen().get();
        SolitaireFragment f = AppRun.solitaire(a);
        Table t = f.game.getTable();
        arrange(f, "2C 9D", "-KS AH", "8H", "7S", "2H", "3S", "QD", "KC");
        List<ColumnCardStack> cols = t.getColumnStackList();
        // +10 for the Ace, then the tap on KS only flips it, then 2H onto the Ace adds 10, giving
        // 20.
        tap(a, top(cols.get(0)));
        tap(a, top(cols.get(0)));
        drag(a, top(cols.get(3)), t.getFirstMainStack());
        assertEquals("Score 20", AppRun.text(a, R.id.score));

        // Each click of the moves button undoes one move.
        a.findViewById(R.id.btn_moves).performClick();
        settle();
        assertEquals(1, t.getFirstMainStack().getCardCollection().size());
        Card two = top(t.getColumnStackList().get(3));   // undo puts back fresh copies of the changed stacks
        assertEquals("2HEARTS", two.getValueString() + two.getSeed());
        // Columns 4 and 5 now hold one card each, so the restored 2H must sit at the same height
        // as the 3S beside it.
        assertEquals(top(t.getColumnStackList().get(4)).getTop(), two.getTop());   // drawn back in its column
        assertEquals("Score 10", AppRun.text(a, R.id.score));
        assertEquals("Moves 2", AppRun.text(a, R.id.btn_moves));
        a.findViewById(R.id.btn_moves).performClick();
        a.findViewById(R.id.btn_moves).performClick();
        settle();
        // Read again, since undo may have replaced the column objects.
        cols = t.getColumnStackList();
        assertEquals(Card.Face.BACK, cols.get(0).getCardCollection().getFirst().getFace());
        assertEquals(1, top(cols.get(0)).getValue());
        assertTrue(t.getFirstMainStack().getCardCollection().isEmpty());
        assertEquals("Score 0", AppRun.text(a, R.id.score));
        assertEquals("Moves 0", AppRun.text(a, R.id.btn_moves));
        tap(a, top(cols.get(0)));                 // play scores again after undo
        assertEquals("Score 10", AppRun.text(a, R.id.score));
    }

    @Test
    public void scoreCountsAfterTheActivityPausesAndResumes() {
        ActivityController<SolitaireActivity> controller = AppRun.launchMainScreen();
        SolitaireActivity a = controller.get();
        SolitaireFragment f = AppRun.solitaire(a);
        arrange(f, "", "AH", "8H", "7S", "2H", "3S", "QD", "KC");
        // The pause and resume must not stop scoring: the later tap on the lone AH still adds 10.
        controller.pause().resume();
        AppRun.idle();
        tap(a, top(f.game.getTable().getColumnStackList().get(0)));
        assertEquals("Score 10", AppRun.text(a, R.id.score));
    }
}

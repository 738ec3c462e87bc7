/*
 * Draw-one variant of the game rules: it builds the face-down stock from randomly chosen cards and
 * pairs it with a one-card uncovered pile. createDeck is called from the base class while it deals
 * a new table, so it installs the uncovered pile on the shared table and registers this object as
 * observer of both piles. drawCards turns over one card from the stock onto that pile and records
 * the move through commitMove so undo can reverse it.
 */
package com.selrito.solitaire.rules;

import android.graphics.Rect;

import com.selrito.solitaire.controller.SolitaireActivity;
import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.entity.Card;
import com.selrito.solitaire.entity.DeckCardStack;
import com.selrito.solitaire.entity.OneDrawUncoveredDeckCardStack;
import com.selrito.solitaire.entity.Table;
import com.selrito.solitaire.entity.UncoveredDeckCardStack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OneDrawRules extends SolitaireRules {

    public OneDrawRules(Table table, SolitaireActivity activity) {
        super(table, activity);
    }

    @Override
    protected DeckCardStack createDeck(int maxCards, List<Card> cards) {
        DeckCardStack deck = new DeckCardStack();
        deck.addObserver(this);

        // The uncovered pile is installed here because createTable never sets one; this needs
        // table to be assigned already, which createTable does before it calls createDeck.
        table.setUncoveredDeck(new OneDrawUncoveredDeckCardStack());
        table.getUncoveredDeck().addObserver(this);

        List<Card> cardsList = cards;
        LinkedList<Card> deckCardList = new LinkedList<>();
        int sizeRandom = cardsList.size();
        int num;
        Card prev = null;
        Card current = null;
        for (int i = 0; i < maxCards; i++) {
            // Index falls in 0..sizeRandom-1, and sizeRandom shrinks with each removal so it
            // tracks the list size. Removing from the caller's list keeps the columns from dealing
            // the same card: 52 cards minus 24 leaves 28 for the columns. A maxCards larger than
            // the list makes remove throw.
            num = (int) (Math.random() * sizeRandom);
            sizeRandom--;
            current = cardsList.remove(num);
            current.setFace(Card.Face.BACK);
            current.setRect(new Rect(deck.getDefaultRect()));
            deckCardList.add(current);
            if (prev != null) {
                // Links each card to the one after it, so every card but the last points to its
                // successor.
                prev.setNextCard(current);
            }

            prev = current;
        }

        deck.setCardCollection(deckCardList);

        return deck;
    }

    @Override
    public List<Card> drawCards(int x, int y) {
        List<Card> cardList = Collections.emptyList();
        DeckCardStack deck = table.getDeck();
        UncoveredDeckCardStack uncoveredDeck = table.getUncoveredDeck();

        // Only a touch on the stock's last card, the top of the pile, draws. An empty stock or a
        // miss returns the immutable empty list and commits no move.
        if (!table.getDeck().getCardCollection().isEmpty()
                && table.getDeck().getCardCollection().getLast().getRect().contains(x, y)) {
            cardList = deck.getLastCards(1);
            for (Card card : cardList) {
                deck.detachCard(card);
                // The slide sound plays once per drawn card, here once per draw.
                SoundManager.getInstance().playSounds(SoundManager.getInstance().getSlideSoundIds());
                uncoveredDeck.onDropEvent(card, table);
            }
            commitMove();
        }

        return cardList;
    }
}

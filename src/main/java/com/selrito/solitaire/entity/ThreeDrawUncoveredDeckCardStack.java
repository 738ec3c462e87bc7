package com.selrito.solitaire.entity;

/**
 * represents the uncovered deck in a table
 * this stack supports the mechanism when playing with 3 cards
 * Set the cards position according to the scheme below.
 *      *** ** *
 *      1  2 3
 *      Cards are stacked 1, 2, 3.
 *
 */
public class ThreeDrawUncoveredDeckCardStack extends UncoveredDeckCardStack {

    /**
     * Calls flip, clears the card's next link, chains it from the previous top card, appends it,
     * then lays out without animation. Always returns true.
     */
    @Override
    public boolean onDropEvent(Card _card, Table _table) {
        _card.flip();
        _card.setNextCard(null);
        if (!cardCollection.isEmpty()) {
            cardCollection.getLast().setNextCard(_card);
        }
        cardCollection.add(_card);
        refreshCardsPosition();
        return true;
    }

    private void layoutCards(boolean noAnim) {
        // Set the position where to move and add cards.
        // Offset the last 3 cards in the collection (or all cards if less than 3); older cards stay at the left edge.
        int renderLength = (cardCollection.size() > 3) ? 3 : cardCollection.size();
        for (int i = 0; i < cardCollection.size(); i++) {
            Card tmpDeckCard = cardCollection.get(cardCollection.size() - 1 - i);
            // i counts from the newest card. Example: width 100 gives offset 37. The newest card
            // is at left+74, the next at left+37, the third at left. Older cards get offset 0 and
            // sit at left.
            int offset = (i < renderLength) ? (int) (tmpDeckCard.getWidth() * 0.37f) : 0;
            int x = (2 - i) * offset + getDefaultRect().left;
            int y = getDefaultRect().top;
            if (!noAnim) {
                tmpDeckCard.updatePosition(x, y);
            } else {
                tmpDeckCard.setX(x);
                tmpDeckCard.setY(y);
            }
        }
    }
    /**
     * setCardsPosition animates via updatePosition; refreshCardsPosition sets X and Y directly.
     */
    @Override
    public void setCardsPosition() {
        layoutCards(false);
    }

    @Override
    public void refreshCardsPosition() {
        layoutCards(true);
    }
}

/*
 * Waste pile for one-card draws: each dropped card is turned face up, linked on top and moved to
 * the default corner, and every drop is accepted.
 */
package com.selrito.solitaire.entity;

public class OneDrawUncoveredDeckCardStack extends UncoveredDeckCardStack {

    @Override
    public boolean onDropEvent(Card card, Table table)
    {
        card.flip();
        card.setNextCard(null);
        if(!cardCollection.isEmpty())
        {
            cardCollection.getLast().setNextCard(card);
        }
        cardCollection.add(card);
        refreshCardsPosition();
        return true;
    }
    
    /**
     * Only the top card moves: refreshCardsPosition sets its target position, while
     * setCardsPosition also moves its drawn rect.
     */
    @Override
    public void refreshCardsPosition()
    {
        if(!cardCollection.isEmpty())
        {
            Card lastCard = cardCollection.getLast();
            final int initialX = getDefaultRect().left;
            final int initialY = getDefaultRect().top;
            
            lastCard.setX(initialX);
            lastCard.setY(initialY);
        }
        
    }
    
    @Override
    public void setCardsPosition()
    {
        if(!cardCollection.isEmpty())
        {
            Card lastCard = cardCollection.getLast();
            final int initialX = getDefaultRect().left;
            final int initialY = getDefaultRect().top;
            
            lastCard.updatePosition(initialX, initialY);
        }
        
    }


}

/*
 * Holds one tableau column. A card or run may join only when its head is a King on an empty
 * column, or is one lower than the face-up top card and of the other colour. addCard scores the
 * move, then appends the card and every card chained after it through nextCard, each one offset
 * downward, and notifies observers of the scoring event.
 */
package com.selrito.solitaire.entity;

import com.selrito.solitaire.R;
import com.selrito.solitaire.application.XApplication;
import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.rules.SolitaireRules.GameEvent;

import java.util.LinkedList;

public class ColumnCardStack extends BaseCardStack
{
    /**
     * Set to true by EmptyColumnCardStack to mark a placeholder column.
     */
    private boolean isNull;
    
    public ColumnCardStack()
    {
        
    }
    
    public ColumnCardStack(LinkedList<Card> collection)
    {
        setCardCollection(collection);
        this.seed = collection.getLast().getSeed();
    }
    
    @Override
    public void setCardCollection(LinkedList<Card> collection){
        this.cardCollection = collection;
        this.seed = collection.getLast().getSeed();
    }
    
    public boolean onDropEvent(Card card, Table table)
    {
        return addCard(card);
    }
    
    public boolean canAddCard(Card card)
    {
        if(cardCollection.isEmpty())
        {
            return card.getValue() == 13; //Is it a King? Only a King can be added to an empty stack
        }
        final Card lastCard = cardCollection.getLast();
        // The colour comes from the stack's seed, which tracks the top card: a face-up 8 of hearts
        // accepts a 7 of clubs or of spades.
        return Card.Face.FRONT == lastCard.getFace() && lastCard.getValue() == card.getValue() + 1 &&
                this.seed.getColor() != card.getSeed().getColor();
    }
    
    public boolean addCard(Card card)
    {
        if(canAddCard(card))
        {
            // The first entry to any column scores 5. A card whose column and main flags are both
            // set, as MainCardStack leaves them, pushes -15 and clears the main flag. Every other
            // move pushes 0, so each successful add records exactly one delta.
            if(!card.isColumnStackScoreAdded())
            {
                card.setPointAdded(5);
                card.setColumnStackScoreAdded(true);
                setChanged();
                notifyObservers(GameEvent.ADDED_CARD_TO_COLUMN_STACK);
            }
            else if(card.isMainStackScoreAdded())
            {
                card.setMainStackScoreAdded(false);
                card.setPointAdded(-15);
                setChanged();
                notifyObservers(GameEvent.REMOVED_CARD_TO_MAIN_STACK);
            }
            else
            {
                // no score for you
                card.setPointAdded(0);
            }
            int initialX ;
            int initialY;
            
            do
            {
                if(cardCollection.isEmpty())
                {
                   initialX = this.getRect().left;
                   initialY = this.getRect().top ;
                }
                else
                {
                    // If the card height were 200 and the resource fraction resolved to 0.25, each
                    // chained card would sit 50 pixels below its predecessor, at the same x.
                    initialX = cardCollection.getLast().getX();
                    initialY = cardCollection.getLast().getY();
                    // cards stacked on another card are shifted down by a fraction of the card height
                    initialY += (int)(card.getHeight()*XApplication.getAppContext().getResources().getFraction(R.fraction.column_uncovered_card_offset, 1, 1));
                }
                
                card.setX(initialX);
                card.setY(initialY);
                if(!cardCollection.isEmpty())
                {
                    cardCollection.getLast().setNextCard(card);
                }
                cardCollection.add(card);
                // The seed ends up as that of the chain's last card, which becomes the new top.
                seed = card.getSeed();
                card = card.getNextCard();
            }
            while(card != null);
            
            // The bounds are recomputed only after the whole run is placed, so they cover every
            // added card.
            refreshRect();
            SoundManager.getInstance().playSounds(SoundManager.getInstance().getPlaceSoundIds());
            return true;
        }
        return false;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }
}

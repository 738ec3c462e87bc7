/*
 * A foundation pile built upward from the Ace in a single seed. onDropEvent checks canAddCard,
 * appends the card and awards 10 points once per card, setting both score flags so that a later
 * return to a column costs 15 there. isOrdered reports a completed pile.
 */
package com.selrito.solitaire.entity;

import com.selrito.solitaire.controller.SoundManager;
import com.selrito.solitaire.rules.SolitaireRules.GameEvent;

public class MainCardStack extends BaseCardStack 
{
    public boolean isOrdered()
    {
        if(cardCollection.isEmpty())
        {
            return false;
        }
        else
        {
            // True only for exactly 13 cards, each one higher than the card below it. Seeds are
            // not checked here, since canAddCard already keeps them matching. Empty or shorter
            // piles give false.
            if(cardCollection.size() == 13)
            {
                Card previousCard = null;
                for (int i = 0; i < cardCollection.size() ; i++) 
                {
                    Card currentCard = cardCollection.get(i);
                    if(previousCard == null || currentCard.getValue() == previousCard.getValue() + 1)
                    {
                        previousCard = currentCard;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
            return true;
        }
    }
 
    public boolean canAddCard(Card card)
    {
        if(card.getNextCard() != null)
        {
            //only root card or single card can be added to this stack
            return false;
        }
        if(cardCollection.isEmpty())
        {
            return card.getValue() == 1; //Only an Ace is allowed on an empty stack
        }
        final Card lastCard = cardCollection.getLast();
        // On a non-empty pile the seed is that of the top card, so a 4 of hearts accepts only the
        // 5 of hearts.
        return lastCard.getValue() == card.getValue() - 1 && card.getSeed() == this.getSeed();
    }
    
    public void addCard(Card card)
    {
        if(!cardCollection.isEmpty())
        {
            cardCollection.getLast().setNextCard(card);
        }
        
        card.setNextCard(null);
        seed = card.getSeed();
        // Every card is placed at the stack's current top-left corner, so the pile is drawn as a
        // single overlapping stack.
        card.setX(left);
        card.setY(top);

        refreshRect();
        
        cardCollection.add(card);
        SoundManager.getInstance().playSounds(SoundManager.getInstance().getPlaceSoundIds());
    }
    
    public boolean onDropEvent(Card card, Table table)
    {
        boolean ret = false;
        if(canAddCard(card))
        {
            addCard(card);
            if(!card.isMainStackScoreAdded())
            {
                card.setPointAdded(10); 
                card.setMainStackScoreAdded(true);
                // Setting the column flag as well makes a later ColumnCardStack.addCard take its
                // -15 branch instead of awarding a fresh 5.
                card.setColumnStackScoreAdded(true);
                this.setChanged();
                this.notifyObservers(GameEvent.ADDED_CARD_TO_MAIN_STACK);
            }
            else
            {
                // no points for you man ! Thanks for playing
                card.setPointAdded(0); 
            }
            ret = true;
        }
        return ret;
    }
}

/*
 * Holds the face-down draw pile; its setCardCollection reads no seed, so it accepts an empty list.
 */
package com.selrito.solitaire.entity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeckCardStack extends BaseCardStack 
{
    @Override
    public void setCardCollection(LinkedList<Card> collection)
    {
        this.cardCollection = collection;
    }
    
    public List<Card> getLastCards(int pickCount)
    {
        List<Card> result = new ArrayList<Card>(pickCount);
        int cardCount = cardCollection.size() <= pickCount ? cardCollection.size():pickCount;
        for (int i = 0; i < cardCount; i++) 
        {
            // Copies up to pickCount top cards without removing them, in pile order: 5 cards with
            // pickCount 3 give indices 2, 3 and 4.
            result.add(0, cardCollection.get(cardCollection.size() - i - 1));
        }
        return result;
    }
}

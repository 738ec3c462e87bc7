/*
 * Base for a pile of cards that tracks two rectangles: a fixed default area set through
 * updateDefaultRect, and a live bounding area that refreshRect builds from the cards' final rects,
 * falling back to the default area when the pile is empty. The pile's seed follows its last card.
 * detachCard cuts a card and everything above it off the pile, unlinks the nextCard chain at the
 * new top and shrinks the bounds. Equality and hashing depend only on the ordered cards.
 */
package com.selrito.solitaire.entity;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.LinkedList;

public abstract class BaseCardStack extends CustomObservable implements Serializable
{   
    /**
     * These Rect objects and the int bounds below are transient, so a deserialized stack starts
     * with null Rects and all bounds at zero until updateRect, updateDefaultRect or refreshRect
     * run again.
     */
    private transient Rect rect;
    private transient Rect defaultRect;
    protected transient int left,right,top,bottom,defLeft,defRight,defTop, defBottom;
    protected Card.Seed seed;
    /**
     * The last element is the most recently added card; seed, nextCard links and placement all key
     * off it.
     */
    protected LinkedList<Card> cardCollection = new LinkedList<Card>();
    
    public BaseCardStack(){}
    
    /**
     * A null rect is ignored, leaving the previous bounds in place; updateDefaultRect does the
     * same.
     */
    public void updateRect(Rect rect)
    {
        if(rect != null)
        {
            this.left = rect.left;
            this.right = rect.right;
            this.top = rect.top;
            this.bottom = rect.bottom;
        }
    }
    
    public void updateDefaultRect(Rect rect)
    {
        if(rect != null)
        {
            this.defLeft = rect.left;
            this.defRight = rect.right;
            this.defTop = rect.top;
            this.defBottom = rect.bottom;
        }
    }
    
    /**
     * Rect.intersects needs a strictly positive overlap, so a card whose edge only touches the
     * stack's edge does not count as colliding.
     */
    public boolean hasCollision(Card otherCard)
    {
        return getRect() != null && Rect.intersects(getRect(), otherCard.getRect()); 
    }
    
    /**
     * On an empty stack the seed keeps its last value rather than being cleared.
     */
    public void refreshSeed()
    {
        if(!cardCollection.isEmpty())
        {
            this.seed = cardCollection.getLast().getSeed();
        }
    }
    
    public Card.Seed getSeed() {
        return seed;
    }

    public void setSeed(Card.Seed seed) {
        this.seed = seed;
    }
    
    /**
     * Get the card stack computed area. Every time a new card is added or removed this rect is calculated
     * according to the new card position. 
     * @return Rect of the card stack
     */
    public final Rect getRect()
    {
        // The same Rect instance is returned on every call and overwritten from the int bounds, so
        // a caller that keeps it sees later changes; getDefaultRect works the same way.
        if(rect == null)
        {
            rect = new Rect();
        }
        rect.set(left,top,right,bottom);
        return rect;
    }
    
    /**
     * Get the card stack canvas area. This is a fixed rect representing the area that the card stack should occupy
     * where the user can see the card stack.
     * @return Rect of the card stack
     */
    public final Rect getDefaultRect()
    {
        if(defaultRect == null)
        {
            defaultRect = new Rect();
        }
        defaultRect.set(defLeft,defTop,defRight, defBottom);
        return defaultRect;
    }
    
    public LinkedList<Card> getCardCollection() {
        return cardCollection;
    }
    
    /**
     * The list must be non-empty, since getLast on an empty LinkedList throws
     * NoSuchElementException; the list object itself is stored.
     */
    public void setCardCollection(LinkedList<Card> collection){
        this.cardCollection = collection;
        this.seed = collection.getLast().getSeed();
    }
   
    public void refreshRect(){
        if(cardCollection.isEmpty())
        {
            this.left = this.defLeft;
            this.top = this.defTop;
            this.right = this.defRight;
            this.bottom = this.defBottom;
        }
        else
        {
            // Takes the union of all cards' final rects: cards at (10,20,85,120) and
            // (10,50,85,150) give bounds (10,20,85,150).
            Rect firstRect = cardCollection.getFirst().getFinalRect();
            left = firstRect.left;
            top = firstRect.top;
            right = firstRect.right;
            bottom = firstRect.bottom;
            
            for (int i = 1; i < cardCollection.size(); i++) 
            {
                Rect currentRect = cardCollection.get(i).getFinalRect();
                left = currentRect.left < left ? currentRect.left:left;
                top = currentRect.top < top ? currentRect.top:top;
                right = currentRect.right > right ? currentRect.right:right;
                bottom = currentRect.bottom > bottom ? currentRect.bottom:bottom;
            }
        }
    }
    
    public int getWidth()
    {
        return right - left;
    }
    
    public int getHeight()
    {
        return bottom - top;
    }
    
    /**
     * getWidth()/2 is integer division, so a width of 75 with left 10 yields 47.0, not 47.5.
     */
    public float getCenterX()
    {
        return getRect().left + getWidth()/2;
    }
    
    public float getCenterY()
    {
        return getRect().top + getHeight()/2;
    }
    
    public void detachCard(Card card)
    {
        if(!cardCollection.isEmpty() && cardCollection.contains(card))
        {
            int position = cardCollection.indexOf(card); 
            // Removes the card and every card above it: with 5 cards and the card at index 2, the
            // loop runs 3 times and pops indices 4, 3 and 2.
            for (int i = cardCollection.size() - position; i > 0; i--) 
            {
                cardCollection.removeLast();
                refreshSeed();
            }
            
            // The new top card must stop pointing at the detached card, otherwise its chain would
            // still reach cards no longer in this stack.
            if(!cardCollection.isEmpty())
            {
                cardCollection.getLast().setNextCard(null);
            }
            refreshRect();
        }
    }
    /**
     * Built only from the cards in order, so two stacks that are equal under equals get the same
     * hash; an empty stack hashes to 1.
     */
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        for (Card card : cardCollection) 
        {
            result = prime * result + card.hashCode(); 
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseCardStack other = (BaseCardStack) obj;
        if (getCardCollection().size() != other.getCardCollection().size()){
            return false;
        }
        else
        {
            for (int i = 0; i < cardCollection.size(); i++) {
                Card thisCard = cardCollection.get(i);
                Card otherCard = other.getCardCollection().get(i);
                // Card.equals ignores the face, so faces are compared here as well: the same cards
                // with one of them face-down make the stacks unequal.
                if (!thisCard.equals(otherCard) || !thisCard.getFace().equals(otherCard.getFace())) {
                    return false;
                }
            }
            return true;
        }
    }
}

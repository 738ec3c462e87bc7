/*
 * Models one playing card plus the geometry and score bookkeeping that the stacks drive. It keeps
 * two positions: a target one in x, y, width and height, read through getFinalRect and used by the
 * stacks to compute their bounds, and a drawn one in left, top, right and bottom, read through
 * getRect and moved by updateGraphicalPosition, which setCurrentAnimation also calls. nextCard
 * links a card to the one placed on it so a run can be moved as a chain, and pointAdded records
 * each score change the stacks apply to the card. Equality covers seed and value only.
 */
package com.selrito.solitaire.entity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * This class represents a Card.
 * 
 *  A card has a value, seed and face. The value of a card is represented with an integer varying from 1 to 13. 
 *  Cards can have only 2 faces: BACK and FRONT
 *  Cards can have 4 different seeds (HEARTS, SPADES, CLUBS and DIAMONDS)
 *  Cards can point to the next card attached
 */
public class Card implements Serializable
{
    /**
     * Card seed definition and colors
     */
    public static enum Seed
    {
        //CARD Type   ID  Color
        CLUBS     (0, Color.BLACK),
        DIAMONDS  (1, Color.RED),
        HEARTS    (2, Color.RED),
        SPADES    (3, Color.BLACK);
        
        private final int mId; 
        private final int mColor;
        
        Seed(int id, int color) 
        {
            mId = id;
            mColor = color;
        }
        
        public int getColor()
        {
            return mColor;
        }
        
        /**
         * Looks a seed up by id; an unknown id falls back to CLUBS, the first constant, rather
         * than returning null.
         */
        public static Seed getValue(int id)
        {
            for (Seed seed : Seed.values()) 
            {
                if(seed.mId == id)
                {
                    return seed;
                }
            }
            return Seed.values()[0];
        }
    }
    
    /**
     * Card face definition. These 2 faces are possible for every game card  
     */
    public static enum Face
    {
        //CARD Face             ID
        BACK (0),
        FRONT(1);
        
        private final int mId; 
        Face(int id) 
        {
           mId = id;
        }
        public static Face getValue(int id)
        {
            for (Face face : Face.values()) 
            {
                if(face.mId == id)
                {
                    return face;
                }
            }
            // An unknown id falls back to BACK, the first constant.
            return Face.values()[0];
        }
    }
    private int value;
    private Seed seed;
    private Face face;
    /**
     * Card placed directly on this one; ColumnCardStack.addCard walks this chain to move a whole
     * run, and the stacks reset it to null when the card becomes the top.
     */
    private Card nextCard;
    private transient Rect rect;
    private transient Rect finalRect;
    /**
     * Geometry and animation bounds are transient, so a deserialized card has zero geometry until
     * a stack positions it again.
     */
    private transient int x, y;
    private transient int left, right, top, bottom, width, animLeft, animRight, animTop,
            animBottom, height;
    /**
     * Read by ColumnCardStack and MainCardStack to decide whether a placement earns points; unlike
     * the geometry they are serialized with the card.
     */
    private boolean columnStackScoreAdded, mainStackScoreAdded;
    /**
     * Stack of score deltas: one entry is pushed per successful placement, and
     * removeLastPointAdded pops them last-first.
     */
    private final LinkedList<Integer> pointAdded = new LinkedList<Integer>();

    private transient ObjectAnimator animator;

    public Card(int value, Seed seed, Face face)
    {
        this.value = value;
        this.seed = seed;
        this.face = face;
        this.columnStackScoreAdded = false;
        this.mainStackScoreAdded = false;
    }
    
    /**
     * Records the target bounds of a running animation so that isAnimRectEquals can tell whether a
     * new move aims at the same place; setCurrentAnimation(null) resets them to -1.
     */
    public void setAnimRect(int left, int top, int right, int bottom)
    {
        this.animLeft = left;
        this.animTop = top;
        this.animRight = right;
        this.animBottom = bottom;
    }
    
    public boolean isAnimRectEquals(int left, int top, int right, int bottom)
    {
        boolean leftEq = animLeft == left;
         boolean topEq = animTop == top;
         boolean rightEq = animRight == right;
         boolean bottomEq = animBottom == bottom;
         return leftEq && topEq && rightEq && bottomEq;
    }
    
    public boolean isColumnStackScoreAdded() {
        return columnStackScoreAdded;
    }

    public void setColumnStackScoreAdded(boolean columnStackScoreAdded) {
        this.columnStackScoreAdded = columnStackScoreAdded;
    }

    public boolean isMainStackScoreAdded() {
        return mainStackScoreAdded;
    }

    public void setMainStackScoreAdded(boolean mainStackScoreAdded) {
        this.mainStackScoreAdded = mainStackScoreAdded;
    }

    public int getValue()
    {
        return value;
    }    
    
    /**
     * Maps 1 to A and 11, 12 and 13 to J, Q and K; any other value, such as 7, is rendered as its
     * decimal digits, "7".
     */
    public String getValueString()
    {
        String ret = String.valueOf(value);
        if(value == 11)
        {
            //symbol Jack here
            ret = "J";
        }
        else if(value == 12)
        {
        	//symbol Queen here
            ret = "Q";
        }
        else if(value == 13)
        {
            //symbol King here
            ret = "K";
        }
        else if(value == 1)
        {
        	//symbol Ace here
        	ret = "A";
        }
        
        return ret;
    }
    
    public Seed getSeed()
    {
        return seed;
    }
    
    public Face getFace()
    {
        return face;
    }
    
    public void setFace(Face face)
    {
        this.face = face;
    }
    
    /**
     * Uses the drawn rect, not the final one; the width is halved as an int, so width 75 at left
     * 10 gives 47.0.
     */
    public float getCenterX()
    {
        return getRect().left + getWidth()/2;
    }
    
    public float getCenterY()
    {
        return getRect().top + getHeight()/2;
    }
    
    public Card getNextCard()
    {
        return nextCard;
    }
    
    public void setNextCard(Card nextCard)
    {
        this.nextCard = nextCard;
    }

    public Rect getRect()
    {
        if(rect == null)
        {
            rect = new Rect();
        }
        rect.set(left, top, right, bottom);
        return rect;
    }
    
    /**
     * Derived from the target position: x 10, y 20, width 75 and height 100 give (10,20,85,120).
     */
    public Rect getFinalRect()
    {
        if(finalRect == null)
        {
            finalRect = new Rect();
        }
        finalRect.set(x, y, x + width, y + height);
        return finalRect;
    }
    
    /**
     * Changes only the target position and size; the drawn rect stays where it is until
     * updatePosition, setWidth or setHeight sync it.
     */
    public void setPosition(final Rect rect)
    {
        x = rect.left;
        y = rect.top;
        width = rect.right - rect.left;
        height = rect.bottom - rect.top;
    }
    
    /**
     * Sets the drawn position and the target position to the same rect.
     */
    public void setRect(final Rect rect)
    {
        left = rect.left;
        right = rect.right;
        top = rect.top;
        bottom = rect.bottom;
        
        x = rect.left;
        y = rect.top;
        width = rect.right - rect.left;
        height = rect.bottom - rect.top;
    }
    
    public void setValue(int value)
    {
        this.value = value;
    }
    
    public void setSeed(Seed seed)
    {
        this.seed = seed;
    }
    
    public int getX()
    {
        return x;
    }
    
    public int getY()
    {
        return y;
    }
    
    /**
     * Besides storing the width, this snaps the drawn rect onto the target position x, y;
     * setHeight does the same.
     */
    public void setWidth(int width)
    {
        this.width = width;
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }
    
    public void setHeight(int height)
    {
        this.height = height;
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    /**
     * Moves the target and the drawn position together, keeping the current width and height.
     */
    public void updatePosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }
    
    /**
     * Moves only the drawn rect and keeps its size; the target position x, y is untouched.
     */
    public void updateGraphicalPosition(int left,int top)
    {
        this.left = left;
        this.top = top;
        right = left + width;
        bottom = top + height;
    }
    
    public boolean isPointAdded() {
        return !pointAdded.isEmpty();
    }
    
    /**
     * Returns 0 when nothing was recorded, so popping more times than there were placements does
     * no harm.
     */
    public int removeLastPointAdded() {
        return pointAdded.isEmpty() ? 0:pointAdded.removeLast();
    }

    public void setPointAdded(int scoreAdded) {
        pointAdded.add(scoreAdded);
    }

    /**
     * Updates only the target x; the drawn rect keeps its old left until another method syncs it,
     * and setY behaves the same.
     */
    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    /**
     * Listeners are removed before cancel so the old animator's end and cancel callbacks do not
     * fire; the drawn rect is then rebuilt from its current left and top so that right and bottom
     * match the card size again.
     */
    public void setCurrentAnimation(ObjectAnimator animator) {
        if(this.animator != null)
        {
            this.animator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
            updateGraphicalPosition(getLeft(), getTop());
        }
        // A null animator resets the recorded animation target to -1, which no coordinate of zero
        // or more can match.
        if(animator == null)
        {
            setAnimRect(-1, -1, -1, -1);
        }
        this.animator = animator;
    }
    
    public ObjectAnimator getCurrentAnimation() {
        return animator;
    }

    /**
     * Only ever turns the card face up; setFace is needed to turn it face down.
     */
    public void flip() 
    {
        face = Face.FRONT; 
    }
    
    /**
     * The face is not part of hashCode or equals, so a face-down and a face-up card of the same
     * seed and value are equal.
     */
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((seed == null) ? 0 : seed.hashCode());
        result = prime * result + value;
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Card other = (Card) obj;
        if (seed != other.seed)
        {
            return false;
        }
        if (value != other.value)
        {
            return false;
        }
        return true;
    }
}

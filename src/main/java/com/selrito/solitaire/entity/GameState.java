/*
 * Snapshot of a game: score, move count, the deck, the uncovered deck, four foundation stacks and
 * the column list. The Table constructor stores whatever the table getters return, while deepClone
 * builds an independent copy by writing each stack through Java serialization and reading it back.
 * Rect and coordinate fields in the stacks and cards are transient, so a cloned state has all
 * geometry at zero until positions are set again. Score flags, faces, pointAdded history and
 * nextCard links do survive the copy.
 */
package com.selrito.solitaire.entity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 
 * Holds the game state: score, moves count and all the card stacks. In
 * addition, it keeps track of card faces.
 */
public class GameState implements Serializable
{
    private int score;
    private int moves;
    private DeckCardStack deck;
    private UncoveredDeckCardStack uncoveredDeck;
    private MainCardStack firstMainStack;
    private MainCardStack fourthMainStack;
    private MainCardStack secondMainStack;
    private MainCardStack thirdMainStack;
    /**
     * deepClone serializes the list object itself, so its implementation must be Serializable for
     * the copy to succeed.
     */
    private List<ColumnCardStack> columnStakList;

    public GameState()
    {

    }

    /**
     * Stores the references returned by the table's getters; nothing is copied here.
     */
    public GameState(Table table)
    {
        score = table.getScore();
        moves = table.getMoves();
        deck = table.getDeck();
        uncoveredDeck = table.getUncoveredDeck();
        firstMainStack = table.getFirstMainStack();
        fourthMainStack = table.getFourthMainStack();
        secondMainStack = table.getSecondMainStack();
        thirdMainStack = table.getThirdMainStack();
        columnStakList = table.getColumnStackList();
    }

    /**
     * Round-trips obj through an in-memory byte buffer to get a new object graph, so every object
     * reachable from obj, such as cards and their nextCard links, must be Serializable. Any
     * IOException, NotSerializableException included, or any ClassNotFoundException is printed,
     * and null is returned.
     */
    private static <T> T copyBySerialization(T obj)
    {
        T cp = null;
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        ByteArrayOutputStream baos = null;
        try
        {
            baos = new ByteArrayOutputStream(); // could use size of original object
            // as argument to improve performance

            out = new ObjectOutputStream(new BufferedOutputStream(baos));
            out.writeObject(obj);
            // The flush must come before toByteArray, since the BufferedOutputStream may still
            // hold unwritten bytes.
            out.flush();
            out.reset(); // to avoid caching

            in = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(baos
                    .toByteArray())));
            // Unchecked cast; the object read back is of the same class as the one written.
            cp = (T) in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Null when the copy failed, and deepClone stores that null in the clone as it is.
        return cp;
    }

    /**
     * Each stack is serialized on its own, so a Card object reachable from two stacks would become
     * two separate objects in the clone.
     */
    public GameState deepClone()
    {
        GameState clone = new GameState();
        clone.setScore(score);
        clone.setMoves(moves);
        clone.setDeck(copyBySerialization(deck));
        clone.setUncoveredDeck(copyBySerialization(uncoveredDeck));
        clone.setFirstMainStack(copyBySerialization(firstMainStack));
        clone.setSecondMainStack(copyBySerialization(secondMainStack));
        clone.setThirdMainStack(copyBySerialization(thirdMainStack));
        clone.setFourthMainStack(copyBySerialization(fourthMainStack));
        clone.setColumnStakList(copyBySerialization(columnStakList));
        return clone;
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public int getMoves()
    {
        return moves;
    }

    public void setMoves(int moves)
    {
        this.moves = moves;
    }

    public DeckCardStack getDeck()
    {
        return deck;
    }

    public void setDeck(DeckCardStack deck)
    {
        this.deck = deck;
    }

    public UncoveredDeckCardStack getUncoveredDeck()
    {
        return uncoveredDeck;
    }

    public void setUncoveredDeck(UncoveredDeckCardStack uncoveredDeck)
    {
        this.uncoveredDeck = uncoveredDeck;
    }

    public MainCardStack getFirstMainStack()
    {
        return firstMainStack;
    }

    public void setFirstMainStack(MainCardStack firstMainStack)
    {
        this.firstMainStack = firstMainStack;
    }

    public MainCardStack getFourthMainStack()
    {
        return fourthMainStack;
    }

    public void setFourthMainStack(MainCardStack fourthMainStack)
    {
        this.fourthMainStack = fourthMainStack;
    }

    public MainCardStack getSecondMainStack()
    {
        return secondMainStack;
    }

    public void setSecondMainStack(MainCardStack secondMainStack)
    {
        this.secondMainStack = secondMainStack;
    }

    public MainCardStack getThirdMainStack()
    {
        return thirdMainStack;
    }

    public void setThirdMainStack(MainCardStack thirdMainStack)
    {
        this.thirdMainStack = thirdMainStack;
    }

    public List<ColumnCardStack> getColumnStakList()
    {
        return columnStakList;
    }

    public void setColumnStakList(List<ColumnCardStack> columnStakList)
    {
        this.columnStakList = columnStakList;
    }
}

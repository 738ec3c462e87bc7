/*
 * Bundles a list of game states, the first state, the table and the play state into one
 * Serializable object for saving and restoring a game; it only holds the references it is given.
 * The play state is kept here because Table marks its own copy transient, so it would otherwise be
 * lost when the table is serialized.
 */
package com.selrito.solitaire.entity;

import java.io.Serializable;
import java.util.LinkedList;

public class PersistentGameData implements Serializable {
    private LinkedList<GameState> gameStates;
    private Table.GamePlayState mGamePlayState;
    private GameState mFirstGameState;
    private Table table;

    /**
     * Leaves every field null.
     */
    public PersistentGameData(){}

    public PersistentGameData(LinkedList<GameState> gameStates, GameState firstGameState, Table table, Table.GamePlayState gamePlayState){
        this.gameStates=gameStates;
        this.table=table;
        this.mGamePlayState=gamePlayState;
        mFirstGameState=firstGameState;
    }

    public LinkedList<GameState> getGameStates() {
        return gameStates;
    }

    public void setGameStates(LinkedList<GameState> gameStates) {
        this.gameStates = gameStates;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Table.GamePlayState getGamePlayState() {
        return mGamePlayState;
    }

    public void setGamePlayState(Table.GamePlayState mGamePlayState) {
        this.mGamePlayState = mGamePlayState;
    }

    public GameState getFirstGameState() {
        return mFirstGameState;
    }

    public void setFirstGameState(GameState mFirstGameState) {
        this.mFirstGameState = mFirstGameState;
    }
}

/*
 * Immutable value holding a finished game's score, move count and clock text, set once in the
 * constructor and read back through getters.
 */
package com.selrito.solitaire.entity;

import java.io.Serializable;

/**
 * What the results dialog shows at the end of a game: the score, the moves and the clock's text.
 * Serializable, since it travels in the dialog's arguments.
 */
public class GameResultsDialogRequest implements Serializable {
    private final int score;
    private final int moves;
    private final String time;

    /**
     * No checks are made: negative counts or a null time are stored as given.
     */
    public GameResultsDialogRequest(int score, int moves, String time) {
        this.score = score;
        this.moves = moves;
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public int getMoves() {
        return moves;
    }

    public String getTime() {
        return time;
    }
}

/*
 * Pairs a card with one of three actions, flip, touch or auto drop, both held in final fields.
 */
package com.selrito.solitaire.entity;

public class TouchResponse {
    private final Card card;
    private final Action action;

    public enum Action {
        FLIP,
        TOUCH,
        AUTO_DROP
    }

    public TouchResponse(Card card, Action action) {
        this.card = card;
        this.action = action;
    }

    public Card getCard() {
        return card;
    }

    public Action getAction() {
        return action;
    }
}

/*
 * Base for the uncovered deck stack; subclasses supply drop handling and card layout, while
 * setCardCollection adopts the given list itself instead of copying it.
 */
package com.selrito.solitaire.entity;

import java.util.LinkedList;

public abstract class UncoveredDeckCardStack extends BaseCardStack {

	public abstract boolean onDropEvent(Card _card, Table _table);

	public abstract void refreshCardsPosition();

	public abstract void setCardsPosition();
	@Override
	public void setCardCollection(LinkedList<Card> cardCollection) {
		this.cardCollection=cardCollection;
	}
}

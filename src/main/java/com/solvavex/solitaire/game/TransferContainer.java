/*
 * Read-only CardContainer view over a CardSet, as built by PlayerAction.setCards. It exposes the
 * cards through getAllCards, but every take, add and peek throws UnsupportedOperationException,
 * and canAddCards is false.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;

public class TransferContainer extends CardContainer {
	private CardSet cards;

	public TransferContainer(CardSet cards) {
		this.cards = cards;
		this.eventBus = null;
		// Locked from the start, and setLocked ignores later calls, so it stays locked.
		this.locked = true;
	}

	@Override
	public Card peekTopCard() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CardSet getAllCards() {
		return cards;
	}

	@Override
	public void addCards(CardSet cards) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addCards(CardSet cards, boolean undo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Card takeTopCard() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CardSet takeCards(CardSet cards) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canAddCards(CardSet cards) {
		return false;
	}

	@Override
	public void setLocked(boolean isLocked) {

	}
}

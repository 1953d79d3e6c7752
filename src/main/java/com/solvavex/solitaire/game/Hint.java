package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.cards.CardSet;

/**
 * Result of {@link com.solvavex.solitaire.game.helpers.HintHelper#getHint()}: what the player may
 * do next; cards and target pile are set for a MOVE only.
 */
public class Hint {
	public enum HintType {
		MAGNET, MOVE, DECK, MAGIC, NEW_GAME
	}

	private HintType type;
	private CardSet cards;
	private CardPile targetPile;
	private boolean actionable;

	/**
	 * Nothing here checks cards or targetPile against the type, and actionable is taken as given
	 * rather than derived from the type.
	 */
	public Hint(HintType type, CardSet cards, CardPile targetPile, boolean actionable) {
		this.type = type;
		this.cards = cards;
		this.targetPile = targetPile;
		this.actionable = actionable;
	}

	public HintType getType() {
		return type;
	}

	public CardSet getCards() {
		return cards;
	}

	public CardPile getTargetPile() {
		return targetPile;
	}

	/**
	 * True for hints that name something the player can use now (magnet, a move, magic).
	 */
	public boolean isActionable() {
		return actionable;
	}
}

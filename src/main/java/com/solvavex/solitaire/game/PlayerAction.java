package com.solvavex.solitaire.game;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.utils.GameException;

import net.zenvevik.android.utils.Logger;

/**
 * One move of cards between containers, with the state needed to undo it.
 */
public class PlayerAction {
	private CardContainer originContainer;
	private CardContainer targetContainer;
	private CardSet cards;
	private ActionScore score;
	private int originActionResult;
	private int targetActionResult;
	private int actionPerformed = 0;
	private boolean reverseOnUndo = false;
	private TransferContainer transferContainer;

	/***
	 * When set, the cards are taken out of the origin container before being added to the target.
	 */
	private boolean takeCards = false;

	public PlayerAction() {
	}

	public PlayerAction(CardContainer fromContainer, CardSet cards) {
		setOriginContainer(fromContainer);
		setCards(cards);
	}

	/**
	 * A repeated call is only logged, not blocked, so the cards are added a second time.
	 */
	public void performAction() {
		if (actionPerformed > 0) {
			AnalyticsHelper.logCrashlyticsException(new GameException("Action performed twice " + this));
		}

		if (takeCards) {
			// With takeCards the origin removes the cards itself; otherwise the caller must
			// already have taken them out.
			targetContainer.addCards(originContainer.takeCards(cards));
		} else {
			targetContainer.addCards(cards);
		}

        // Give origin and target containers a chance to perform any card replacements or other actions.
		originActionResult = originContainer.onActionPerformed();
		targetActionResult = targetContainer.onActionPerformed();
		// Counted only after both containers ran their hooks, so a throw leaves the action
		// unmarked.
		actionPerformed ++;
		Logger.d("Performed " + this);
	}

	/**
	 * Must run before performUndo: hooks reverse their effects first, and the cards taken back
	 * from the target replace the stored copy.
	 */
	public void prepareUndo() {
		originContainer.onUndoAction(originActionResult);
		targetContainer.onUndoAction(targetActionResult);
        // Cards are already moved to target container. Pull the same cards back out
        // of the target container so they can be moved back.
		setCards(targetContainer.takeCards(cards));
	}

	public void performUndo() {
		if (reverseOnUndo) {
			cards.reverse();
		}
		// The true flag marks the add as an undo for the origin container.
		originContainer.addCards(cards, true);
		// Give origin and target containers a chance to perform any card replacements or other actions.
		originContainer.onActionPerformed();
		targetContainer.onActionPerformed();
	}

	/**
	 * Returns the cards to the origin without calling either container's hooks.
	 */
	public void revertAction() {
		originContainer.addCards(cards, true);
	}

	public void setTakeCards(boolean takeCards) {
		this.takeCards = takeCards;
	}

	public ActionScore getScore() {
		return score;
	}

	public void setScore(ActionScore score) {
		this.score = score;
	}

	public CardContainer getOriginContainer() {
		return originContainer;
	}

	public void setOriginContainer(CardContainer fromContainer) {
		this.originContainer = fromContainer;
	}

	public CardContainer getTargetContainer() {
		return targetContainer;
	}

	public void setTargetContainer(CardContainer toContainer) {
		this.targetContainer = toContainer;
	}

	public CardSet getCards() {
		return cards;
	}

	public void setCards(CardSet cards) {
		// Store a copy of the cards because otherwise cards might be shared between lists.
		this.cards = new CardSet(cards);
		// Rebuilt on every setCards so the transfer view always wraps the current copy.
		this.transferContainer = new TransferContainer(this.cards);
	}

	public void setReverseOnUndo(boolean reverseOnUndo) {
		this.reverseOnUndo = reverseOnUndo;
	}

	public TransferContainer getTransferContainer() {
		return transferContainer;
	}

	@Override
	public String toString() {
		return String.format("Action from %s put %s into %s", getOriginContainer(), getCards(), getTargetContainer());
	}
}

/*
 * An alternative opponent that keeps AiPlayer's timing, move loop and reporting and replaces only
 * findMove, using a fixed order: pile to foundation, pile to pile, deck to foundation, then deck
 * to pile. Each pile search starts from the first pile instead of resuming from a saved cursor,
 * and every check still goes through markTime, so the length of the search sets the move delay.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

public class AiPlayerOld extends AiPlayer  {

	private static final int MAX_GIVEUP_TIME = 40000; //give up after a bit if no solution found
	private static final int MIN_GIVEUP_TIME = 20000; //give up after a bit if no solution found

	// same old AI

	public AiPlayerOld(SolitaireBoard gameBoard, int level) {
		super(gameBoard, level);
	}

	protected boolean findMove() {
		// Short-circuits at the first finder that succeeds, which leaves currentAction filled for
		// AiPlayer to perform.
		return findPileToFoundationMove() || findPileToPileMove() || findDeckToFoundationMove() || findDeckToPileMove();
	}

	private boolean findPileToFoundationMove() {
		for (CardPile pile : getGameBoard().getPiles()) {
			markTime(AiPlayTiming.TimedAction.CARDCHECK);

			CardSet topCard = CardSet.withCard(pile.peekTopCard());

			if (pile.isEmpty())
				continue;

			for (Foundation foundation : getGameBoard().getFoundations()) {
				markTime(AiPlayTiming.TimedAction.CARDCHECK);

				if (foundation.canAddCards(topCard)) {
					markTime(AiPlayTiming.TimedAction.FOUNDATION);
					setActionParams(pile, foundation, topCard);
					return true;
				}
			}
		}

		return false;
	}

	private boolean findDeckToFoundationMove() {
		// The remembered card marks where the deck cycle began. The deck really is turned, so on
		// success the deck stays at the card found.
		CardSet firstDeckCardEver = getGameBoard().getWorkingDeck().getTopVisibleCard();

		do {
			CardSet topCard = getGameBoard().getWorkingDeck().getTopVisibleCard();

			if (topCard.single() != null) {
				markTime(AiPlayTiming.TimedAction.CARDCHECK);

				for (Foundation foundation : getGameBoard().getFoundations()) {
					markTime(AiPlayTiming.TimedAction.CARDCHECK);

					if (foundation.canAddCards(topCard)) {
						markTime(AiPlayTiming.TimedAction.FOUNDATION);
						setActionParams(getGameBoard().getWorkingDeck().getFaceUpContainer(), foundation, topCard);
						return true;
					}
				}
			}

			getGameBoard().getWorkingDeck().turnCard(false);

			markTime(AiPlayTiming.TimedAction.FLIP);
		} while (getGameBoard().getWorkingDeck().getTopVisibleCard().single() != firstDeckCardEver.single());

		return false;
	}

	private boolean findPileToPileMove() {
		for (int i = 0; i < getGameBoard().getPiles().size() - 1; i++) {
			CardPile pile = getGameBoard().getPiles().get(i);

			// j starts after i, so each unordered pair is visited once, and both directions are
			// tested inside.
			for (int j = i + 1; j < getGameBoard().getPiles().size(); j++) {
				CardPile otherPile = getGameBoard().getPiles().get(j);

				if (!pile.isEmpty() && otherPile.canAddCards(pile.getFaceUpCards())) {
					markTime(AiPlayTiming.TimedAction.CARDCHECK);

					// A king-led run from a pile with no face-down cards is not moved onto an
					// empty pile, since the move would reveal nothing.
					if( otherPile.isEmpty() && pile.getFaceDownCards().isEmpty() && pile.getFaceUpCards().getFirst().getValue() == CardValue.KING )
					{}
					else
					{
						markTime(AiPlayTiming.TimedAction.PILE);

						setActionParams(pile, otherPile, pile.getFaceUpCards());
						return true;
					}

				}

				if (!otherPile.isEmpty() && pile.canAddCards(otherPile.getFaceUpCards())) {
					markTime(AiPlayTiming.TimedAction.CARDCHECK);

					if( pile.isEmpty() && otherPile.getFaceDownCards().isEmpty() && otherPile.getFaceUpCards().getFirst().getValue() == CardValue.KING )
					{}
					else
					{
						markTime(AiPlayTiming.TimedAction.PILE);

						setActionParams(otherPile, pile, otherPile.getFaceUpCards());
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean findDeckToPileMove() {
		// Runs the same cycle but targets piles. It starts from wherever findDeckToFoundationMove
		// left the deck.
		CardSet firstDeckCardEver = getGameBoard().getWorkingDeck().getTopVisibleCard();

		do {
			CardSet topCard = getGameBoard().getWorkingDeck().getTopVisibleCard();

			if (topCard.single() != null) {
				markTime(AiPlayTiming.TimedAction.CARDCHECK);

				for (CardPile pile : getGameBoard().getPiles()) {
					markTime(AiPlayTiming.TimedAction.CARDCHECK);

					if (pile.canAddCards(topCard)) {
						markTime(AiPlayTiming.TimedAction.PILE);

						setActionParams(getGameBoard().getWorkingDeck().getFaceUpContainer(), pile, topCard);
						return true;
					}
				}
			}

			getGameBoard().getWorkingDeck().turnCard(false);

			markTime(AiPlayTiming.TimedAction.FLIP);
		} while (getGameBoard().getWorkingDeck().getTopVisibleCard().single() != firstDeckCardEver.single());

		return false;
	}
	
}

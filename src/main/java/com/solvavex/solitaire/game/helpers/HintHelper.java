/*
 * Picks one hint for the player's board in a fixed priority: a foundation move while the magnet is
 * off, a pile move, a deck card that fits, a magic use, and finally a new game. The board is
 * captured in the constructor, but each check reads its piles and working deck at call time.
 * getHint returns null when no check passes. shouldIndicateMagic is separate and compares the two
 * boards' point totals.
 */
package com.solvavex.solitaire.game.helpers;

import android.util.Pair;

import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

public class HintHelper {
	private Game game;
	private SolitaireBoard playerBoard;

	public HintHelper(Game game) {
		this.game = game;
		this.playerBoard = game.getPlayerBoard();
	}

	public boolean shouldIndicateMagic() {
		// True when the opponent leads by five or more. For example, 12 against 7 gives 5 and
		// true, while 11 against 7 gives false.
		return game.getOpponentBoard().getBoardTotalPoints() - playerBoard.getBoardTotalPoints() >= 5;
	}

	/**
	 * The first check that passes decides the hint, so a foundation move hides any pile move
	 * available at the same time.
	 */
	public  Hint getHint() {
		if (magnetHint()) {
			return new Hint(Hint.HintType.MAGNET, null, null, true);
		}

		Pair<CardSet, CardPile> movePair = moveHint();
		if (movePair != null) {
			return new Hint(Hint.HintType.MOVE, movePair.first, movePair.second, true);
		}

		if (deckHint()) {
			return new Hint(Hint.HintType.DECK, null, null, false);
		}

		if (magicHint()) {
			return new Hint(Hint.HintType.MAGIC, null, null, true);
		}

		if (endgameHint()) {
			return new Hint(Hint.HintType.NEW_GAME, null, null, false);
		}

		return null;
	}

	/**
	 * Suggests magic while anything is still hidden: a face-down card in any pile, or a non-empty
	 * working deck. It is reached only when no move or deck hint exists.
	 */
	private boolean magicHint() {
		for (CardPile pile : playerBoard.getPiles()) {
			// only need one card that may change, so faceDown is perfect
			if (pile.getFaceDownCards().size() > 0) {
				return true;
			}
		}

		return !playerBoard.getWorkingDeck().isEmpty();
	}

	private boolean deckHint() {
		// if card on face up deck fits somewhere
		CardSet faceUpDeckCardSet = new CardSet(playerBoard.getWorkingDeck()
				.getFaceUpContainer().getAllCards());
		CardSet faceDownDeckCardSet = new CardSet(playerBoard.getWorkingDeck()
				.getFaceDownContainer().getAllCards());

		// check face up deck
		if (faceUpDeckCardSet.size() > 0) {
			CardSet faceUpDeckTopCard = CardSet.withCard(faceUpDeckCardSet.get(faceUpDeckCardSet.size() - 1));
			if (playerBoard.findFittingContainer(faceUpDeckTopCard) != null) {
				return true;
			}
		}

		// check face down deck
		for (int i = faceDownDeckCardSet.size() - 1; i >= 0; i--) {
			// Tests only positions whose offset from the end is 2, 5, 8 and so on, plus index 0.
			// With 7 cards, i = 4 (offset 2), i = 1 (offset 5) and i = 0 are checked.
			if ((faceDownDeckCardSet.size() - i - 1) % 3 == 2 || i == 0) {
				CardSet faceDownDeckCard = CardSet.withCard(faceDownDeckCardSet.get(i));
				if (playerBoard.findFittingContainer(faceDownDeckCard) != null) {
					return true;
				}
			}
		}

		// check after 2 passes through deck
		CardSet combinedDeck = new CardSet();
		combinedDeck.addAll(faceDownDeckCardSet);
		// This runs after the face-up top-card check above, because that check read the last
		// element before the reversal changes the order.
		faceUpDeckCardSet.reverse();
		combinedDeck.addAll(faceUpDeckCardSet);

		for (int i = combinedDeck.size() - 1; i >= 0; i--) {
			// Same stride as above over face-down cards followed by the reversed face-up cards.
			if ((combinedDeck.size() - i - 1) % 3 == 2 || i == 0) {
				CardSet combinedDeckCard = CardSet.withCard(combinedDeck.get(i));
				if (playerBoard.findFittingContainer(combinedDeckCard) != null) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean magnetHint() {
		// if we can move from tube to foundation and no magnet whie at it
		if (playerBoard.isMagnetActive()) {
			return false;
		}

		for (CardPile cardPile : playerBoard.getPiles()) {
			if (!cardPile.getFaceUpCards().isEmpty()) {
				CardSet cardSet = CardSet.withCard(cardPile.peekTopCard());
				if (playerBoard.findFittingFoundation(cardSet) != null) {
					return true;
				}
			}
		}

		if (playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard() != null) {
			CardSet cardSet = CardSet.withCard(playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard());
			if (playerBoard.findFittingFoundation(cardSet) != null) {
				return true;
			}
		}

		return false;
	}

	private boolean endgameHint() {
		// Both sides of the | operator are always evaluated. The result is true once the deck has
		// been passed at least getMinDeckPasses() times (2), or when the opponent's player reports
		// stuck.
		return game.getPlayerBoard().getWorkingDeck().getPasses() >= GameConfigHelper.getMinDeckPasses()
				| game.getOpponentBoard().getPlayer().isStuck();
	}

	private Pair<CardSet, CardPile> moveHint() {
		// Visits each pair of piles with i < j once and tries the move in both directions. The
		// whole face-up run of the source pile is offered, not a single card.
		for (int i = 0; i < playerBoard.getPiles().size() - 1; i++) {
			CardPile pile1 = playerBoard.getPiles().get(i);

			for (int j = i + 1; j < playerBoard.getPiles().size(); j++) {
				CardPile pile2 = playerBoard.getPiles().get(j);
				// check case King, no card under it
				if (!pile1.isLocked() && !pile2.isLocked() && !pile1.isEmpty() && pile2.canAddCards(pile1.getFaceUpCards())
						&& (!pile2.isEmpty() || !pile1.getFaceDownCards().isEmpty() || pile1.getFaceUpCards().getFirst().getValue() != CardValue.KING)) {
					// The last clause drops a move of a run that starts with a King, has no
					// face-down cards beneath it and targets an empty pile, because the source
					// would be left empty with nothing revealed.
					return new Pair<>(new CardSet(pile1.getFaceUpCards()), pile2);
				}
				// check case King, no card under it
				if (!pile1.isLocked() && !pile2.isLocked() && !pile2.isEmpty() && pile1.canAddCards(pile2.getFaceUpCards())
						&& (!pile1.isEmpty() || !pile2.getFaceDownCards().isEmpty() || pile2.getFaceUpCards().getFirst().getValue() != CardValue.KING)) {
					return new Pair<>(new CardSet(pile2.getFaceUpCards()), pile1);
				}
			}
		}

		// consider face up deck
		if (playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard() != null) {
			// Falls back to placing the face-up deck card on the first unlocked pile, in index
			// order, that accepts it.
			CardSet cardSet = CardSet.withCard(playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard());
			for (int i = 0; i < playerBoard.getPiles().size(); i++) {
				CardPile pile = playerBoard.getPiles().get(i);

				if (!pile.isLocked() && pile.canAddCards(cardSet)) {
					return new Pair<>(cardSet, pile);
				}
			}
		}

		return null;
	}
}

/*
 * Scores one action for either board. Only moves into a Foundation earn points, split into base,
 * first-to-reach bonus and win bonus. The other board is chosen by reference comparison with the
 * two boards given to the constructor.
 */
package com.solvavex.solitaire.game.helpers;

import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;

public class ScoreHelper {
	// score weights for each action in the game
	public static final int SCORE_MOVE_TO_FOUNDATION = 1;
	public static final int SCORE_GAME_WIN = 50;
	public static final int SCORE_FIRST_BONUS = 1;

	private SolitaireBoard playerBoard, opponentBoard;

	public ScoreHelper(SolitaireBoard playerBoard, SolitaireBoard opponentBoard) {
		this.playerBoard = playerBoard;
		this.opponentBoard = opponentBoard;
	}

	public ActionScore getScoreForAction(SolitaireBoard board, PlayerAction action) {
		ActionScore score = new ActionScore();

		if (action.getTargetContainer() instanceof Foundation) {
			Foundation foundation = (Foundation) action.getTargetContainer();
			score.basePoints += SCORE_MOVE_TO_FOUNDATION;
			SolitaireBoard otherBoard;
			if (board == playerBoard) {
				otherBoard = opponentBoard;
			} else {
				otherBoard = playerBoard;
			}
			Foundation otherFoundation = otherBoard.getFoundations().get(foundation.getFoundationIndex());
			// Reads the target's top card, so the moved card must already be on it. For example,
			// the other top 4 against this top 5 earns the bonus, but a tie earns nothing.
			if (otherFoundation.isEmpty() || otherFoundation.peekTopCard().getValue().intValue < foundation.peekTopCard().getValue().intValue) {
				score.bonusPoints += SCORE_FIRST_BONUS;
			}
			// The 50-point win bonus is added only together with a foundation move.
			if (board.checkWin()) {
				score.winBonus += SCORE_GAME_WIN;
			}
		}

		return score;
	}
}

/*
 * Sets up and runs one two-board match. init either deals fresh player and opponent boards from
 * two decks given the same shuffle value, or rebuilds them from a GameState. Either way one
 * ScoreHelper is shared by both boards, and an AiPlayer drives the opponent at the opponent's
 * level. pause, resume and endGame pass lifecycle calls on to the boards, the AI and the
 * foreground time tracker. They need init to have run first, because aiPlayer is used without a
 * null check.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.utils.ForegroundTimeTracker;

import net.zenvevik.android.utils.Logger;

public class Game {
	private AiPlayer aiPlayer;
    private SolitaireBoard playerBoard;
	private SolitaireBoard opponentBoard;
    private ScoreHelper scoreHelper;
	private long start;
	private ForegroundTimeTracker foregroundTracker;
	/**
	 * Static, so it holds the shuffle value of the most recent fresh init across all Game
	 * instances; restoring from a GameState leaves it unchanged.
	 */
	public static int shuffle;

    public Game() {

    }

	public void init(Player playerModel, Player opponentModel, int shuffle) {
		Deck deck1 = new Deck();
		Deck deck2 = new Deck();

		Game.shuffle = shuffle;
		Logger.d("Shuffle " + Game.shuffle);
		deck1.shuffle(shuffle);
		deck2.shuffle(shuffle);

        playerBoard = new SolitaireBoard(playerModel);
        opponentBoard = new SolitaireBoard(opponentModel);

        // Created before initBoard runs because initBoard attaches this helper to each board;
        // creating it later would give both boards a null helper.
        scoreHelper = new ScoreHelper(playerBoard, opponentBoard);

        initBoard(playerBoard, deck1);
        initBoard(opponentBoard, deck2);

        aiPlayer = new AiPlayer(opponentBoard, opponentModel.getLevel());
        foregroundTracker = new ForegroundTimeTracker();
	}

    public void init(GameState savedGame, Player playerModel, Player opponentModel) {
        playerBoard = savedGame.getPlayerBoard();
	    // Saved boards are stored without a player (see GameState.saveGame), so the models and a
	    // new ScoreHelper are reattached here, and the AI level below is read back from the player
	    // just set.
	    playerBoard.setPlayer(playerModel);
        opponentBoard = savedGame.getOpponentBoard();
	    opponentBoard.setPlayer(opponentModel);
        scoreHelper = new ScoreHelper(playerBoard, opponentBoard);
	    playerBoard.setScoreHelper(scoreHelper);
	    opponentBoard.setScoreHelper(scoreHelper);
        aiPlayer = new AiPlayer(opponentBoard, opponentBoard.getPlayer().getLevel());
        setStart(savedGame.getStart());
        setForegroundTracker(savedGame.getForegroundTracker());
    }

    private void initBoard(SolitaireBoard board, Deck deck) {
        board.initBoard(deck);
        board.setScoreHelper(scoreHelper);
    }

	public SolitaireBoard getPlayerBoard() {
		return playerBoard;
	}

	public SolitaireBoard getOpponentBoard() {
		return opponentBoard;
	}

	public void pause() {
		if (playerBoard != null) {
			playerBoard.onPause();
		}
		if (opponentBoard != null) {
			opponentBoard.onPause();
		}
		aiPlayer.stop();
		if (getForegroundTracker() != null) {
			getForegroundTracker().onPause();
		}
	}

	public void resume() {
		if (playerBoard != null) {
			playerBoard.onResume();
		}
		if (opponentBoard != null) {
			opponentBoard.onResume();
		}
		aiPlayer.start();
		if (getForegroundTracker() != null) {
			getForegroundTracker().onResume();
		}
	}

	public void endGame() {
		aiPlayer.endGame();

		if (getForegroundTracker() != null) {
			getForegroundTracker().onPause();
		}
	}

	public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

	public void setForegroundTracker(ForegroundTimeTracker foregroundTracker) {
		this.foregroundTracker = foregroundTracker;
	}

	public ForegroundTimeTracker getForegroundTracker() {
		return foregroundTracker;
	}

	public long getTotalDuration() {
		// Wall-clock milliseconds since start, so time spent paused is included.
		return System.currentTimeMillis() - start;
	}

	public long getPlayDuration() {
		// Prefers foreground-only time and falls back to the wall-clock duration when no tracker
		// is set.
		if (getForegroundTracker() != null) {
			return getForegroundTracker().getElapsedTimeMs();
		} else {
			return getTotalDuration();
		}
	}
}

/*
 * Holds what outlives a single Game: the tourney, the last game result, a store helper and a
 * snapshot of an in-progress game. save copies each board into a fresh player-less SolitaireBoard
 * via saveState and keeps the start time and tracker. Game.init(GameState, ...) later reads these
 * back, and clearGame drops the snapshot so hasSavedGame turns false.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.magic.StoreItemsHelper;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.utils.ForegroundTimeTracker;

public class GameState {
	private GameResultEvent gameResult;
	Tourney tourney;
	Game savedGame;
	private SolitaireBoard playerBoard;
	private SolitaireBoard opponentBoard;
	private long start;
	private ForegroundTimeTracker foregroundTracker;
	private long endGameTimeLeft;
	StoreItemsHelper storeItemsHelper;

	public GameState save(Game game) {
		// This Game only marks that a snapshot exists for hasSavedGame; the board data lives in
		// this object's own fields, and the method returns this for chaining.
		savedGame = new Game();
		saveGame(game);
		return this;
	}

	public GameResultEvent getGameResult() {
		return gameResult;
	}

	public void setGameResult(GameResultEvent gameResult) {
		this.gameResult = gameResult;
	}

	public boolean hasSavedGame() {
		return savedGame != null;
	}

	public Tourney getTourney() {
		return tourney;
	}

	public Game getGame() {
		return savedGame;
	}

	public void clearGame() {
		// start, the tracker, the tourney and the end-game time are left as they are.
		savedGame = null;
		playerBoard = null;
		opponentBoard = null;
	}

	private void saveGame(Game game) {
		playerBoard = new SolitaireBoard(null);
		game.getPlayerBoard().saveState(playerBoard);
		opponentBoard = new SolitaireBoard(null);
		game.getOpponentBoard().saveState(opponentBoard);
		setStart(game.getStart());
		// The tracker reference itself is stored, so the restored game continues with the same
		// tracker object.
		setForegroundTracker(game.getForegroundTracker());
	}

	public GameState setTourney(Tourney tourney) {
		this.tourney = tourney;
		return this;
	}

	public SolitaireBoard getPlayerBoard() {
		return playerBoard;
	}

	public SolitaireBoard getOpponentBoard() {
		return opponentBoard;
	}

	public StoreItemsHelper getStoreItemsHelper() {
		return storeItemsHelper;
	}

	public void setStoreItemsHelper(StoreItemsHelper storeItemsHelper) {
		this.storeItemsHelper = storeItemsHelper;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public ForegroundTimeTracker getForegroundTracker() {
		return foregroundTracker;
	}

	public void setForegroundTracker(ForegroundTimeTracker foregroundTracker) {
		this.foregroundTracker = foregroundTracker;
	}

	/**
	 * What the end-game timer had left when the game was saved; 0 when it did not run.
	 */
	public long getEndGameTimeLeft() {
		return endGameTimeLeft;
	}

	public void setEndGameTimeLeft(long endGameTimeLeft) {
		this.endGameTimeLeft = endGameTimeLeft;
	}
}

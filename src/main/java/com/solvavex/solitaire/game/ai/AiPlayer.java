/*
 * Drives a computer opponent that plays a SolitaireBoard one move at a time on an Android Handler.
 * start posts nextMove, which builds a fresh AiAction and asks findMove for a move; along the way,
 * markTime adds simulated thinking time for every check. onPerformMove is then posted after that
 * delay, and when the animated move completes it either calls nextMove again or reports a win.
 * When no move is found, onStuck reports failure through the status callback or, if there is none,
 * through the global event bus. A player without a callback also listens for another board
 * stopping, then forfeits on its own after a random delay.
 */
package com.solvavex.solitaire.game.ai;

import android.os.Handler;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

/**
 * A simple computer player implementation for solitaire.
 */
public class AiPlayer {

	private static final int MAX_GIVEUP_TIME = 40000; //give up after a bit if no solution found
	private static final int MIN_GIVEUP_TIME = 20000; //give up after a bit if no solution found
	
	private SolitaireBoard gameBoard;

	private AiStatusCallback statusCallback;

	private int level;
	private Handler handler;
	/**
	 * playing gates every step of the move loop, and gameOver makes start a no-op after endGame.
	 * forfeitTimerStarted keeps the forfeit timer to one and tells onStuck to forfeit at once.
	 */
	private boolean playing = false;
	private boolean forfeitTimerStarted = false;
	private boolean gameOver = false;
	/**
	 * Each nextMove replaces this action and setActionParams fills it in. onPerformMove and its
	 * completion read it later, so it must stay unchanged while a move is pending.
	 */
	private AiAction currentAction;

	/**
	 * Persists across moves so that findPileToPileMove resumes after the last pile pair it used,
	 * and its flags steer the search order in findMove.
	 */
	Move move = new Move(0, 0);

	AiPlayTiming playTiming;

	/**
	 * startTime is set by start; executionTime is the span from then to a win or to getting stuck.
	 */
	private long startTime;
	private long executionTime;

	private boolean moveLogs  = false;
	/**
	 * When true, moves are posted with no delay and found moves are not logged.
	 */
	private boolean timeRun = false;

	/**
	 * Posts a stop event for this player's own board; it runs either from the forfeit timer or
	 * directly from onStuck.
	 */
	private Runnable onForfeitGame = new Runnable() {
		@Override
		public void run() {
			GlobalEventBus.get().post(new GameStateChangedEvent(gameBoard, GameStateChangedEvent.GameState.STATE_STOP));
		}
	};

	private Runnable onPerformMove = new Runnable() {
            @Override
            public void run() {
                // Checked again here because stop, or the player becoming stuck, can happen
                // between posting and running.
                if (!playing || gameBoard.getPlayer().isStuck()) {
                    return;
                }

                try {
                    gameBoard.performActionAnimated(currentAction, new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("onActionAnimated " + currentAction.toString());
                            // The next search starts only from the animation's completion, so two
                            // moves never overlap.
                            if (!gameBoard.checkWin()) {
                                nextMove();
                            } else {
                                executionTime = System.currentTimeMillis() - startTime;
                                Logger.d("Opponent WON " + executionTime);

                                if (statusCallback != null) {
                                    statusCallback.onFinished(true, AiPlayer.this);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while performing the move is treated as finding no move, which
                    // ends the loop.
                    AnalyticsHelper.logCrashlyticsException(e);
                    onStuck();
                }
            }
        };

	public SolitaireBoard getGameBoard() {
		return gameBoard;
	}

	public AiPlayer(SolitaireBoard gameBoard, int level) {
		this.gameBoard = gameBoard;
		this.level = level;

		// A Handler created this way binds to the constructing thread's Looper, so every runnable
		// here runs on that thread.
		handler = new Handler();

		// Registration is undone only in endGame.
		GlobalEventBus.get().register(this);
		playTiming = new AiPlayTimingResult(level);

		Logger.d("AiPlayer level " + level);
	}

	public AiPlayTiming getPlayTiming() {
		return playTiming;
	}

	public AiPlayer setCallback(AiStatusCallback callback) {
		this.statusCallback = callback;

		return this;
	}

	public void start() {
		if (isPlaying() || gameOver) {
			return;
		}

		Logger.d("Start", this, level);

		playing = true;
		startTime = System.currentTimeMillis();

		this.handler.post(new Runnable() {
			@Override
			public void run() {
				nextMove();
			}
		});
	}

	public void stop() {
		Logger.d("Stop", this, level);

		playing = false;
		handler.removeCallbacks(onPerformMove);
	}

	public void endGame() {
		// gameOver is set before stopping so that a later start cannot resume play.
		gameOver = true;
		stop();
		stopForfeitTimer();

		// A failure to unregister is logged and reported, not thrown.
		try {
			GlobalEventBus.get().unregister(this);
		} catch (Exception e) {
			Logger.e(e);

			AnalyticsHelper.logCrashlyticsException(e);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	@Subscribe
	public void onGameStateChanged(GameStateChangedEvent e) {
		// Only players without a callback react to other boards. Events from this player's own
		// board, including its own forfeit, are ignored, so they never start a timer.
		if (statusCallback != null) {
			return;
		}

		if (e.sender == gameBoard) {
			return;
		}

		if (e.state == GameStateChangedEvent.GameState.STATE_STOP) {
			if (!forfeitTimerStarted) {
				forfeitTimerStarted = true;

				setupForfeitTimer();
			}
		}
	}

	private void setupForfeitTimer() {
		// For example, Math.random() of 0.5 gives 20000 + round(0.5 × 20000) = 30000 ms; the delay
		// always lies between 20000 and 40000 inclusive.
		int randomGiveupMs = MIN_GIVEUP_TIME + (int) Math.round(Math.random() * (MAX_GIVEUP_TIME - MIN_GIVEUP_TIME));

		Logger.v("AI will end game in", randomGiveupMs);

		handler.postDelayed(onForfeitGame, randomGiveupMs);
	}

	private void stopForfeitTimer() {
		handler.removeCallbacks(onForfeitGame);
	}

	protected void setActionParams(CardContainer source, CardContainer target, CardSet cards) {
		currentAction.setOriginContainer(source);
		currentAction.setCards(cards);
		currentAction.setTargetContainer(target);
	}

	/**
	 * Each check costs the time playTiming returns, and these add up in the action's delay, so a
	 * longer search waits longer before the move is played.
	 */
	protected void markTime(AiPlayTiming.TimedAction action) {
		int delay = playTiming.addTime(action);
		currentAction.addDelay(delay);

		if( moveLogs )
			Logger.d( "foundation Move " + currentAction.getDelay());
	}

	public long getExecutionTime() {
		return executionTime;
	}

	private void nextMove() {
		if (!playing || gameBoard.getPlayer().isStuck()) {
			return;
		}

		currentAction = new AiAction();
		// The delay is reset and then the BASE cost is added, so each move waits at least that
		// base time.
		currentAction.setDelay(0);

		markTime(AiPlayTiming.TimedAction.BASE);

		currentAction.setTakeCards(true);

		boolean found = findMove();

		if (found) {
			onMoveFound();
		} else {
			onStuck();
		}
	}

	private void onStuck() {
		executionTime = System.currentTimeMillis() - startTime;
		Logger.d( "Opponent stuck " + executionTime);

		if (statusCallback != null) {
			statusCallback.onFinished(false, this);
		} else {
			// Once a forfeit is already scheduled, getting stuck ends the game now instead of
			// waiting for the timer.
			if (forfeitTimerStarted) {
				// asap
				stopForfeitTimer();
				onForfeitGame.run();
			} else {
				GlobalEventBus.get().post(new GameStateChangedEvent(gameBoard, GameStateChangedEvent.GameState.STATE_STUCK));
			}
		}
	}

	private void onMoveFound() {
		if (!playing || gameBoard.getPlayer().isStuck()) {
			return;
		}

		int delay = currentAction.getDelay();

		// A time run posts the move at once, ignoring the accumulated delay.
		if(timeRun)
			handler.post(onPerformMove);
		else
			handler.postDelayed(onPerformMove, delay);

		if (level > 0 && !timeRun)
			Logger.d("Move found: ", currentAction);
	}

	/**
	 * Search order depends on the last move found. After a pile-to-pile move, piles and the deck
	 * come first; otherwise foundation moves are tried first. Each finder fills currentAction
	 * through setActionParams and updates the Move flags for the next call.
	 */
	protected boolean findMove() {

		// after a pile-to-pile move, keep scanning piles and the deck first
		if( move.hadP2PMove ) {

			if( findPileToPileMove() || findSolutionInDeck() ) {
				return true;
			}
		}

		if( (move.hadP2FMove || move.hadD2FMove) && (findCardsToGoUp() || findPileToPileMove() || findSolutionInDeck()) )
			return true;

		if( findCardsToGoUp() || findPileToPileMove() || findSolutionInDeck() )
			return true;

		return false;
	}

	public AiPlayer setTimeRun(boolean timeRun) {
		this.timeRun = timeRun;
		return this;
	}

	public boolean isTimeRun() {
		return timeRun;
	}

	private boolean findCardsToGoUp() {

		// find the goodies go up, (P2F: we take it)
		for(int i=0; i<gameBoard.getPiles().size(); i++) {
			CardPile pile = gameBoard.getPiles().get(i);
			markTime(AiPlayTiming.TimedAction.CARDCHECK);

			CardSet topCard = CardSet.withCard(pile.peekTopCard());

			if( pile.isEmpty() )
				continue;

			for (Foundation foundation : gameBoard.getFoundations()) {
				markTime(AiPlayTiming.TimedAction.CARDCHECK);
				if (foundation.canAddCards(topCard)) {
					markTime(AiPlayTiming.TimedAction.FOUNDATION);
					setActionParams(pile, foundation, topCard);

					if(moveLogs)
						Logger.d("findCardsToGoUp P2F ");

					move.hadP2FMove = true;
					return true;
				}
			}
		}
		// A flag is cleared when its search finds nothing, so the next findMove falls back to the
		// foundation-first order.
		move.hadP2FMove = false;

		// find goodies to be picked
		CardSet topDeck = gameBoard.getWorkingDeck().getTopVisibleCard();

		// single() returning null means no deck card is visible, so the deck check is skipped.
		if( topDeck.single() != null )
		{
			markTime(AiPlayTiming.TimedAction.CARDCHECK);

			for (Foundation foundation : gameBoard.getFoundations()) {
				markTime(AiPlayTiming.TimedAction.CARDCHECK);
				if (foundation.canAddCards(topDeck)) {
					markTime(AiPlayTiming.TimedAction.FOUNDATION);
					setActionParams(gameBoard.getWorkingDeck().getFaceUpContainer(), foundation, topDeck);

					if(moveLogs)
						Logger.d("findCardsToGoUp D2F ");

					move.hadD2FMove = true;
					return true;
				}
			}
		}
		move.hadD2FMove = false;
		return false;
	}

	/**
	 * A cursor over ordered pile pairs (i, j), plus flags recording which kind of move was found
	 * last.
	 */
	private class Move {
		int i;
		int j;


        boolean hadP2FMove = false;
        boolean hadD2FMove = false;
        boolean hadD2PMove = false;
		boolean hadP2PMove = false;

		private Move(int i, int j)
		{
			this.i = i;
			this.j = j;
		}

		/**
		 * For example, i=2, j=6 gives j=7, which wraps to i=3, j=0; going past i=6 resets both to
		 * 0.
		 */
		public void nextP2P() {
			++j;

			if( j >= 7 ) {
				j = 0;
				++i;
			}

			if( i >= 7 ) {
				i=0;
				j=0;
			}

			hadP2PMove = true;
		}
	}

	private boolean findPileToPileMove() {

		// Two passes are made: the first resumes from the cursor, and the second restarts at 0,0,
		// so pairs skipped by resuming are still checked.
		for( int k = 2; k > 0; --k ) {
			while (move.i < gameBoard.getPiles().size() - 1) {
				CardPile pile = gameBoard.getPiles().get(move.i);

				move.j = (move.j >= gameBoard.getPiles().size() ? 0 : move.j);

				markTime(AiPlayTiming.TimedAction.CARDCHECK);

				while (move.j < gameBoard.getPiles().size()) {
					if (move.i == move.j) {
						++move.j;
						continue;
					}

					CardPile otherPile = gameBoard.getPiles().get(move.j);

					// Tries to move pile's whole face-up run onto otherPile.
					if (!pile.isEmpty() && otherPile.canAddCards(pile.getFaceUpCards())) {
						markTime(AiPlayTiming.TimedAction.CARDCHECK);

						// A king-led run on a pile with no face-down cards is not moved onto an
						// empty pile, since that reveals nothing and only relocates the run.
						if( otherPile.isEmpty() && pile.getFaceDownCards().isEmpty() && pile.getFaceUpCards().getFirst().getValue() == CardValue.KING )
						{}
						else
						{
							markTime(AiPlayTiming.TimedAction.PILE);

							setActionParams(pile, otherPile, pile.getFaceUpCards());

							if (moveLogs)
								Logger.d("P2P " + move.i + " " + move.j);

							move.nextP2P();
							return true;
						}
					}

					// The same test in the reverse direction, so each pair is tried both ways.
					if (!otherPile.isEmpty() && pile.canAddCards(otherPile.getFaceUpCards())) {
						markTime(AiPlayTiming.TimedAction.CARDCHECK);

						if( pile.isEmpty() && otherPile.getFaceDownCards().isEmpty() && otherPile.getFaceUpCards().getFirst().getValue() == CardValue.KING )
						{}
						else
						{
							markTime(AiPlayTiming.TimedAction.PILE);

							setActionParams(otherPile, pile, otherPile.getFaceUpCards());

							if (moveLogs)
								Logger.d("P2P reverse " + move.i + " " + move.j);

							move.nextP2P();
							return true;
						}
					}

					++move.j;
				}

				++move.i;
			}

			move.i = 0;
			move.j = 0;
		}

        move.hadP2PMove = false;
		return false;
	}

	private boolean findSolutionInDeck() {

		// The face-up count at the start, used to tell when the deck has gone full circle.
		int originalSize = gameBoard.getWorkingDeck().getFaceUpContainer().getAllCards().size();

		boolean first = true;
		boolean restarted = false;

		// Turns the real working deck one card at a time and checks each visible card against
		// foundations first, then piles. Turned cards stay turned, and each turn costs FLIP time.
		while( true ) {

			CardSet topCard = gameBoard.getWorkingDeck().getTopVisibleCard();

			if (topCard.single() != null) {

				markTime(AiPlayTiming.TimedAction.CARDCHECK);
				for (Foundation foundation : gameBoard.getFoundations()) {
					markTime(AiPlayTiming.TimedAction.CARDCHECK);
					if (foundation.canAddCards(topCard)) {
						markTime(AiPlayTiming.TimedAction.FOUNDATION);
						setActionParams(gameBoard.getWorkingDeck().getFaceUpContainer(), foundation, topCard);

						if (moveLogs)
							Logger.d("findSolutionInDeck D2F ");

						return true;
					}
				}

				for (CardPile pile : gameBoard.getPiles()) {
					markTime(AiPlayTiming.TimedAction.CARDCHECK);
					if( pile.canAddCards(topCard)) {
						markTime( AiPlayTiming.TimedAction.PILE );
						setActionParams( gameBoard.getWorkingDeck().getFaceUpContainer(), pile, topCard );

						if (moveLogs)
							Logger.d("findSolutionInDeck D2P ");

						return true;
					}
				}
			}

			// do simulate an exploration
			if( (!first) && restarted && gameBoard.getWorkingDeck().getFaceUpContainer().getAllCards().size() >= originalSize)
				return false;

			if( !gameBoard.getWorkingDeck().turnCard(false))
				restarted = true;

			first = false;

			markTime(AiPlayTiming.TimedAction.FLIP); // deck
		}
	}

	/**
	 * Called with true on a win and false when stuck, passing the player that finished.
	 */
	public static interface AiStatusCallback {
		void onFinished(boolean success, AiPlayer self);
	}


}

/*
 * Runs the AI alone on a freshly dealt board for a given shuffle and level and reports the
 * resulting play timings through an AsyncCallback. start plays the current level with the oneLevel
 * callback. The allLevels callback instead replays the same shuffle at each level up to maxLevel,
 * gathering timings into playTimings. The running flag, cleared by stop, makes both callbacks
 * ignore any AI that finishes afterward.
 */
package com.solvavex.solitaire.game;

import com.solvavex.async.AsyncCallback;
import com.solvavex.solitaire.game.ai.AiPlayTiming;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class PlaySequence {

	private final int maxLevel;
	AsyncCallback<AiPlayTimingResult> onPlayEnd;
	AiPlayer aiPlayer;
	int currentLevel;
	int shuffle;
	List<AiPlayTiming> playTimings = new ArrayList<>();
	boolean running = false;
	private AiPlayTimingResult aiPlayResult;
	private boolean sequenceFinished;
	/**
	 * Fallback used when the first constructor gets a null callback; it records the result so
	 * hasFinished, hasResults and getResult can be polled instead.
	 */
	private final AsyncCallback<AiPlayTimingResult> defaultEndSequence = new AsyncCallback<AiPlayTimingResult>() {
		@Override
		public void onFinish(AiPlayTimingResult result) {
			sequenceFinished = true;
			aiPlayResult = result;
		}
	};


	public PlaySequence(int shuffle, int startingLevel, int maxLevel, AsyncCallback<AiPlayTimingResult> onPlayEnd) {
		this.shuffle = shuffle;
		if (onPlayEnd == null) {
			onPlayEnd = defaultEndSequence;
		}
		this.onPlayEnd = onPlayEnd;
		this.currentLevel = startingLevel;
		this.maxLevel = maxLevel;
		sequenceFinished = false;
	}

	/**
	 * Unlike the other constructor, a null onPlayEnd stays null here; both callbacks check for it
	 * before reporting.
	 */
	public PlaySequence(int shuffle, int level, AsyncCallback<AiPlayTimingResult> onPlayEnd) {
		this.shuffle = shuffle;
		this.onPlayEnd = onPlayEnd;
		this.currentLevel = level;
		maxLevel = level;
		sequenceFinished = false;
	}

	public boolean hasFinished() {
		return sequenceFinished;
	}

	public boolean hasResults() {
		return aiPlayResult != null;
	}

	public void start() {
		running = true;
		startAiPlay(shuffle, currentLevel, oneLevel);
	}

	public void stop() {
		running = false;
		if (aiPlayer != null) {
			aiPlayer.stop();
			aiPlayer = null;
		}
	}

	AiPlayer.AiStatusCallback allLevels = new AiPlayer.AiStatusCallback() {
		@Override
		public void onFinished(boolean success, AiPlayer player) {
			if (!running) return;

			String result = success ? "WON" : "LOST";
			Logger.d(result + " shuffle " + shuffle + " level " + currentLevel + " in " + player.getExecutionTime() + " timings " + player.getPlayTiming());
			playTimings.add(player.getPlayTiming());
			// Example: starting at level 2 with maxLevel 4 plays levels 2, 3 and 4 on the same
			// shuffle, then signals the end with a null result.
			if (currentLevel < maxLevel) {
				startAiPlay(shuffle, ++ currentLevel, allLevels);
			} else {
				if (onPlayEnd != null) {
					onPlayEnd.onFinish(null);
				}
			}
		}
	};

	AiPlayer.AiStatusCallback oneLevel = new AiPlayer.AiStatusCallback() {
		@Override
		public void onFinished(boolean success, AiPlayer player) {
			if (!running) return;

			String result = success ? "WON" : "LOST";
			Logger.d(result + " shuffle " + shuffle + " level " + currentLevel + " in " + player.getExecutionTime() + " t " + player.getPlayTiming());
			// The timing is cast to AiPlayTimingResult and passed on; this is what getResult
			// returns when the default callback is in use.
			AiPlayTimingResult timings = (AiPlayTimingResult) player.getPlayTiming();
			if (onPlayEnd != null) {
				onPlayEnd.onFinish(timings);
			}
		}
	};

	private void startAiPlay(int shuffle, int level, AiPlayer.AiStatusCallback callback) {
		Deck deck1 = new Deck();

		Logger.d("shuffle " + shuffle);
		deck1.shuffle(shuffle);

        // Each run gets a new default Player and a newly dealt board, so no board state carries
        // over between levels.
        SolitaireBoard oBoard = new SolitaireBoard(new Player());
        oBoard.initBoard(deck1);

		// Stops any previous AI before replacing it, so this sequence never has two of its players
		// running at once.
		if (aiPlayer != null) {
			aiPlayer.stop();
		}
		aiPlayer = new AiPlayer(oBoard, level);
		aiPlayer.setCallback(callback);
        aiPlayer.setTimeRun(true);
		aiPlayer.start();
	}

	public AiPlayTimingResult getResult() {
		return aiPlayResult;
	}
}

/*
 * Result record for a finished game: status, round, magic use, time, shuffle, player and opponent
 * results, AI flags and foundation statistics. Most setters return this so values can be chained
 * after construction, for example new
 * GameResultEvent(sender).setGameStatus(GameStatus.WON).setRound(3). isGameWin, isTourneyWin and
 * isTourneyEnd derive their answers from gameStatus and round alone.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.models.GameResult;

/**
 * Sent when a game ends with a result
 */
public class GameResultEvent extends BaseEvent
{
    /**
     * Only WON and WON4K count as wins below; ABBANDON is neither a win nor a tournament end.
     */
    public enum GameStatus { ABBANDON, FORFEIT, LOST, WON, WON4K };

    //----------------------
    // SESSION
    //----------------------
    String sessionId;

    //----------------------
    // GAME STATE
    //----------------------
    GameStatus gameStatus;
    /**
     * A win ends the tournament only when this is 3.
     */
    int round;
    int magicUsed;
    long time;
    private int shuffle;
    private GameResult playerResult;

    //----------------------
    // AI
    //----------------------
    private GameResult opponentResult;
    int aiLevel;
    boolean aiStuck;
    int aiStuckTime;
    boolean aiFinished4K;

    //----------------------
    // TOURNEY / FOUNDATION
    //----------------------
    private boolean isFirstTourney = false;
    private int sentToFoundation;
    private long lastFoundationTime;

    //----------------------
    // SEQUENCE
    //----------------------
    private transient PlaySequence playSequence;

    //----------------------
    // GETTER && SETTERS
    //----------------------

    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * Unlike most setters here, this and setPlaySequence return void, so they cannot be chained.
     */
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public boolean isFirstTourney()
    {
        return isFirstTourney;
    }

    public GameResultEvent setFirstTourney(boolean firstTourney)
    {
        isFirstTourney = firstTourney;
        return this;
    }

    public GameResultEvent(Object sender)
    {
        super(sender);
    }

    public void setPlaySequence(PlaySequence playSequence)
    {
        this.playSequence = playSequence;
    }

    public PlaySequence getPlaySequence()
    {
        return playSequence;
    }

    public GameResultEvent setSentToFoundation(int sentToFoundation)
    {
        this.sentToFoundation = sentToFoundation;
        return this;
    }

    public int getSentToFoundation()
    {
        return sentToFoundation;
    }

    public GameResultEvent setLastFoundationTime(long lastFoundationTime)
    {
        this.lastFoundationTime = lastFoundationTime;
        return this;
    }

    public long getLastFoundationTime()
    {
        return lastFoundationTime;
    }

    public int getShuffle()
    {
        return shuffle;
    }

    public GameResultEvent setShuffle(int shuffle)
    {
        this.shuffle = shuffle;
        return this;
    }

    public GameResult getPlayerResult()
    {
        return playerResult;
    }

    public GameResultEvent setPlayerResult(GameResult playerResult)
    {
        this.playerResult = playerResult;
        return this;
    }

    public GameResult getOpponentResult()
    {
        return opponentResult;
    }

    public GameResultEvent setOpponentResult(GameResult opponentResult)
    {
        this.opponentResult = opponentResult;
        return this;
    }

    public int getAiLevel()
    {
        return aiLevel;
    }

    public GameResultEvent setAiLevel(int aiLevel)
    {
        this.aiLevel = aiLevel;
        return this;
    }

    public boolean isAiFinished4K()
    {
        return aiFinished4K;
    }

    public GameResultEvent setAiFinished4K(boolean aiFinished4K)
    {
        this.aiFinished4K = aiFinished4K;
        return this;
    }

    public boolean isAiStuck()
    {
        return aiStuck;
    }

    public GameResultEvent setAiStuck(boolean aiStuck)
    {
        this.aiStuck = aiStuck;
        return this;
    }

    public int getAiStuckTime()
    {
        return aiStuckTime;
    }

    public GameResultEvent setAiStuckTime(int aiStuckTime)
    {
        this.aiStuckTime = aiStuckTime;
        return this;
    }

    public GameStatus getGameStatus()
    {
        return gameStatus;
    }

    public GameResultEvent setGameStatus(GameStatus gameStatus)
    {
        this.gameStatus = gameStatus;
        return this;
    }

    public int getRound()
    {
        return round;
    }

    public GameResultEvent setRound(int round)
    {
        this.round = round;
        return this;
    }

    public int getMagicUsed()
    {
        return magicUsed;
    }

    public GameResultEvent setMagicUsed(int magicUsed)
    {
        this.magicUsed = magicUsed;
        return this;
    }

    public long getTime()
    {
        return time;
    }

    public GameResultEvent setTime(long time)
    {
        this.time = time;
        return this;
    }

    /**
     * True for WON and WON4K, in any round.
     */
    public boolean isGameWin()
    {
        return gameStatus == GameStatus.WON4K || gameStatus == GameStatus.WON;
    }

    /**
     * A win counts for the tournament only in round 3; the same win in round 2 returns false.
     */
    public boolean isTourneyWin()
    {
        return (gameStatus == GameStatus.WON4K || gameStatus == GameStatus.WON) && round == 3;
    }

    /**
     * True on a forfeit, on a loss in any round, or on a round-3 win; ABBANDON and wins in earlier
     * rounds return false.
     */
    public boolean isTourneyEnd()
    {
        return  gameStatus == GameStatus.FORFEIT || gameStatus == GameStatus.LOST || isTourneyWin();
    }

}

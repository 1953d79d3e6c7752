package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

/**
 * This event is fired if the game state change.
 */
public class GameStateChangedEvent extends BaseEvent
{
    public enum GameState
    {
        STATE_WIN, STATE_STUCK, STATE_STOP, STATE_FORFEIT
    }

    public final GameState state;

    public GameStateChangedEvent(Object sender, GameState state)
    {
        super(sender);
        this.state = state;
    }
}

/*
 * Event carrying its sender and an integer score.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ScoreChangedEvent extends BaseEvent
{
    public int score;

    public ScoreChangedEvent(Object sender, int score)
    {
        super(sender);
        this.score = score;
    }
}

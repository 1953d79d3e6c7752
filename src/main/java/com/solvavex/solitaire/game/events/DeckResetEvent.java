/*
 * WorkingDeck posts this after each reset that moved cards, with the updated pass count.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class DeckResetEvent extends BaseEvent
{
    public int passes;

    public DeckResetEvent(Object sender, int passes)
    {
        super(sender);
        this.passes = passes;
    }
}

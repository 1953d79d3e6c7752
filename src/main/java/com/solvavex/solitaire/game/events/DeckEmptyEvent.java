/*
 * WorkingDeck posts this with itself as sender once both of its piles are empty.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class DeckEmptyEvent extends BaseEvent
{
    public DeckEmptyEvent(Object sender)
    {
        super(sender);
    }
}

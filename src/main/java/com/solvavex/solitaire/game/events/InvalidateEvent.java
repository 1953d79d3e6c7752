/*
 * Event carrying only its sender, with no other data.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class InvalidateEvent extends BaseEvent
{
    public InvalidateEvent(Object sender)
    {
        super(sender);
    }
}

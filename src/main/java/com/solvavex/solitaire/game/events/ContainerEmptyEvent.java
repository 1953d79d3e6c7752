/*
 * Event carrying only its sender; WorkingDeck compares that sender to its face-up container.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ContainerEmptyEvent extends BaseEvent
{
    public ContainerEmptyEvent(Object sender)
    {
        super(sender);
    }
}

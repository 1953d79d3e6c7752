/*
 * Event carrying only its sender, marking a change in the action history.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ActionHistoryChangedEvent extends BaseEvent
{
    public ActionHistoryChangedEvent(Object sender)
    {
        super(sender);
    }
}

/*
 * Base for events about a single card, holding that card in a public field next to the sender.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.cards.Card;

public abstract class CardEvent extends BaseEvent
{
    public Card card;

    protected CardEvent(Object sender, Card card)
    {
        super(sender);
        this.card = card;
    }
}

/*
 * Card event for a removed card, carrying the sender and the card.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.game.cards.Card;

public class CardRemovedEvent extends CardEvent
{
    public CardRemovedEvent(Object sender, Card card)
    {
        super(sender, card);
    }
}

/*
 * Card event for an added card; WorkingDeck uses its sender to choose the card's visibility.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.game.cards.Card;

public class CardAddedEvent extends CardEvent
{
    public CardAddedEvent(Object sender, Card card)
    {
        super(sender, card);
    }
}

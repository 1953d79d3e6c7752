/*
 * Card event that Card.setVisible posts with the card as both sender and card.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.game.cards.Card;

public class CardStateChangedEvent extends CardEvent
{
    public CardStateChangedEvent(Object sender, Card card)
    {
        super(sender, card);
    }
}

/*
 * A playing card holding its suit, value and play flags, plus links to the container and view it
 * belongs to. setVisible announces every change by posting CardStateChangedEvent on the card's own
 * bus, where per-card listeners register. Equality depends only on suit and value.
 */
package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.game.events.CardStateChangedEvent;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.squareup.otto.Bus;

public class Card
{
    private CardValue value;
    private Suit suit;
    /**
     * Cards start face up; callers hide them through setVisible.
     */
    private boolean visible = true;
    private boolean locked = false;

    //Magic immunities
    private boolean immuneToMagic = false;

    private CardContainer cardContainer;
    private Bus eventBus;
    private PlayingCardView cardView;

    /**
     * Leaves suit, value and the event bus unset.
     */
    public Card()
    {
    }

    public Card(Suit suit, CardValue value)
    {
        this.suit = suit;
        this.value = value;
        // Each card gets its own bus, so listeners subscribe card by card.
        this.eventBus = new Bus();
    }

    public Suit getSuit()
    {
        return suit;
    }

    public CardValue getValue()
    {
        return value;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
        // Posts even when the value did not change, with the card as both sender and card.
        eventBus.post(new CardStateChangedEvent(this, this));
    }

    public CardContainer getCardContainer()
    {
        return cardContainer;
    }

    public void setCardContainer(CardContainer cardContainer)
    {
        this.cardContainer = cardContainer;
    }

    public PlayingCardView getCardView()
    {
        return cardView;
    }

    public void setCardView(PlayingCardView cardView)
    {
        this.cardView = cardView;
    }

    public Bus getEventBus()
    {
        return eventBus;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isImmuneToMagic()
    {
        return immuneToMagic;
    }

    public void setImmuneToMagic(boolean immuneToMagic)
    {
        this.immuneToMagic = immuneToMagic;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two distinct Card objects with the same suit and value are equal; any non-Card falls
        // back to Object.equals.
        if (o instanceof Card)
        {
            Card oCard = (Card)o;
            return this.suit == oCard.suit && this.value == oCard.value;
        }

        return super.equals(o);
    }

    @Override
    public String toString()
    {
        // Value string followed by the suit's symbol string.
        return value.toString() + suit.toString();
    }
}

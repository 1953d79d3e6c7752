/*
 * Base class for card piles: subclasses supply storage and the add and take operations. This class
 * gives each container its own Otto bus and posts added, removed, empty and invalidate events on
 * it with the container as sender. A pile counts as attached once a CardPileLayout view is set.
 * The locked flag is only stored here for callers to check.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardRemovedEvent;
import com.solvavex.solitaire.game.events.ContainerEmptyEvent;
import com.solvavex.solitaire.game.events.InvalidateEvent;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.squareup.otto.Bus;

public abstract class CardContainer {
    protected CardPileLayout view;
    protected boolean locked = false;

    protected Bus eventBus;

    public Bus getEventBus() {
        return eventBus;
    }


    /**
     * Each container has a separate bus, so a subscriber must register on getEventBus of the
     * specific pile it watches.
     */
    protected CardContainer() {
        eventBus = new Bus();
    }

    /**
     * Undo hook with no default behaviour; subclasses override it to react to an undone action.
     */
    public void onUndoAction(int identifier)
    {
    }

    /**
     * Returns 0 unless overridden. BasicContainer runs its empty check here before calling this
     * version.
     */
    public int onActionPerformed()
    {
        return 0;
    }

    public abstract CardSet getAllCards();

    public abstract Card peekTopCard();

    public abstract void addCards(CardSet cards, boolean broadcastChange);

    public abstract void addCards(CardSet cards);

    public abstract CardSet takeCards(CardSet card);

    public abstract Card takeTopCard();

    public abstract boolean canAddCards(CardSet addedCard);

    protected void broadcastCardRemoved(Card card) {
        eventBus.post(new CardRemovedEvent(CardContainer.this, card));
    }

    protected void broadcastContainerEmpty() {
        eventBus.post(new ContainerEmptyEvent(CardContainer.this));
    }

    protected void broadcastCardAdded(Card card) {
        eventBus.post(new CardAddedEvent(CardContainer.this, card));
    }


    public CardPileLayout getView() {
        return view;
    }

    public void setView(CardPileLayout view) {
        this.view = view;
    }

    public boolean isAttached() {
        return this.view != null;
    }


    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Wraps one card in a set and delegates, so subclasses implement only the set version.
     */
    public CardSet takeCards(Card card) {
        return takeCards(CardSet.withCard(card));
    }

    /**
     * Posts an InvalidateEvent without changing any cards.
     */
    public void invalidateContainer() {
        eventBus.post(new InvalidateEvent(CardContainer.this));
    }
}

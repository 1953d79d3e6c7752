/*
 * A card pile backed by one CardSet whose last element is the top card. Every add and take posts
 * one CardAddedEvent or CardRemovedEvent per card on the inherited bus. onActionPerformed posts a
 * ContainerEmptyEvent while the pile is empty. canAddCards always returns false, so cards arrive
 * here only through direct addCards calls.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;

public class BasicContainer extends CardContainer {
    private CardSet cardSet = new CardSet();

    public BasicContainer() {

    }

    public BasicContainer(CardSet initialSet) {
        addCards(initialSet);
    }

    @Override
    public Card peekTopCard() {
        return cardSet.getLast();
    }


    @Override
    public CardSet getAllCards() {
        return cardSet;
    }

    @Override
    public void addCards(CardSet cards) {
        addCards(cards, true);
    }

    /**
     * Each card is pointed at this container and announced before the whole set is appended. A
     * subscriber to the added event therefore sees the card's new container but does not yet find
     * the card in cardSet.
     */
    @Override
    public void addCards(CardSet cards, boolean broadcastChange) {
        for (Card card : cards) {
            card.setCardContainer(this);
            broadcastCardAdded(card);
        }
        cardSet.addAll(cards);
    }

    @Override
    public Card takeTopCard() {
        Card card = cardSet.getLast();
        cardSet.remove(card);
        broadcastCardRemoved(card);
        return card;
    }

    /**
     * amount is clamped to the pile size, so asking for 5 from a 3-card pile returns 3. Cards come
     * off the top, so the result lists them top first, reversed from pile order.
     */
    public CardSet takeTopCards(int amount) {
        int amountToRemove = Math.min(amount, cardSet.size());
        CardSet res = new CardSet();
        for (int i = 0; i < amountToRemove; i++) {
            Card card = cardSet.removeLast();
            res.add(card);
            broadcastCardRemoved(card);
        }
        return res;
    }


    @Override
    public CardSet takeCards(CardSet cards) {
        CardSet set = new CardSet();
        for (Card card : cards) {
            set.add(card);
        }
        cardSet.removeAll(set);
        for (Card card : set) {
            broadcastCardRemoved(card);
        }
        return set;
    }

    /**
     * Copying before clear means the events are posted once the pile is already empty.
     */
    public CardSet takeAll() {
        CardSet set = new CardSet();
        for (Card card : cardSet) {
            set.add(card);
        }
        cardSet.clear();

        for (Card card : set) {
            broadcastCardRemoved(card);
        }
        return set;
    }


    /**
     * Emptiness is checked only from onActionPerformed, not on the take that emptied the pile. An
     * event is posted on every such call while the pile stays empty.
     */
    private void checkEmpty() {
        if (cardSet.isEmpty()) {
            broadcastContainerEmpty();
        }
    }

    @Override
    public int onActionPerformed() {
        checkEmpty();
        return super.onActionPerformed();
    }

    @Override
    public boolean canAddCards(CardSet addedCard) {
        return false;
    }


}

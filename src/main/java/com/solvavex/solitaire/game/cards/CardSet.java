/*
 * An ordered list of cards built on LinkedList, with helpers to build sets by sharing or cloning
 * cards, to read and set lock flags, and to demand a single card. getFirst and getLast return null
 * on an empty set instead of throwing. Every add method can check for duplicate entries after
 * adding and throw GameException, but only when this instance's DEBUG flag is set.
 */
package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.utils.GameException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class CardSet extends LinkedList<Card>
{
    /**
     * Per-instance switch for the duplicate check in the add overrides; false unless changed.
     */
    boolean DEBUG = false;

    public CardSet()
    {
    }

    public CardSet(Collection<? extends Card> collection)
    {
        super(collection);
    }

    //Utilities
    public static CardSet withClonedCards(List<Card>... groups)
    {
        CardSet newSet = new CardSet();
        for (List<Card> cards : groups)
        {
            for (Card oldCard : cards)
            {
                Card newCard = new Card(oldCard.getSuit(), oldCard.getValue());
                newCard.setLocked(oldCard.isLocked());
                newCard.setVisible(oldCard.isVisible());
                newSet.add(newCard);
            }
        }

        return newSet;
    }

    /**
     * Collects the same Card objects, so both sets share cards.
     */
    public static CardSet withCards(List<Card>... groups)
    {
        CardSet newSet = new CardSet();
        for (List<Card> cards : groups)
        {
            newSet.addAll(cards);
        }

        return newSet;
    }

    public static CardSet withCard(Card card)
    {
        CardSet cardSet = new CardSet();
        cardSet.add(card);
        return cardSet;
    }

    /**
     * Returns the only card, or throws GameException carrying the size when the set holds zero
     * cards or more than one.
     */
    public Card single()
    {
        if (hasSingleCard())
        {
            return getFirst();
        }
        else
        {
            throw new GameException("Invalid count in set ", size());
        }
    }

    public boolean hasSingleCard()
    {
        if (this.size() == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Stops at the first locked card; an empty set returns false.
     */
    public boolean hasLockedCards()
    {
        for (Card card : this)
        {
            if (card.isLocked())
            {
                return true;
            }
        }

        return false;
    }

    public void setCardsLocked(boolean locked)
    {
        for (Card card : this)
        {
            card.setLocked(locked);
        }
    }

    /**
     * Unlike LinkedList, returns null for an empty set instead of throwing NoSuchElementException.
     */
    @Override
    public Card getLast()
    {
        if (isEmpty())
        {
            return null;
        }
        else
        {
            return super.getLast();
        }
    }

    /**
     * Same null-on-empty rule as getLast.
     */
    @Override
    public Card getFirst()
    {
        if (isEmpty())
        {
            return null;
        }
        else
        {
            return super.getFirst();
        }
    }

    public void reverse()
    {
        Collections.reverse(this);
    }

    /**
     * Copies the cards into a HashSet, which merges entries that match under equals and hashCode,
     * and reports whether the count shrank.
     */
    public boolean hasDuplicateRefs()
    {
        HashSet<Card> cardHashSet = new HashSet<Card>();
        cardHashSet.addAll(this);
        if (cardHashSet.size() != this.size())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean add(Card card)
    {
        boolean result = super.add(card);
        // The element is already in the list when the check throws, so the set keeps the
        // duplicate.
        if (DEBUG && hasDuplicateRefs())
        {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
        return result;
    }

    @Override
    public void add(int index, Card element)
    {
        super.add(index, element);
        if (DEBUG && hasDuplicateRefs())
        {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
    }

    @Override
    public boolean addAll(Collection<? extends Card> collection)
    {
        boolean result = super.addAll(collection);
        if (DEBUG && hasDuplicateRefs())
        {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends Card> collection)
    {
        boolean result = super.addAll(index, collection);
        if (DEBUG && hasDuplicateRefs())
        {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
        return result;
    }

    @Override
    public void addFirst(Card card)
    {
        super.addFirst(card);
        if (DEBUG && hasDuplicateRefs())
        {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
    }

    @Override
    public void addLast(Card card)
    {
        super.addLast(card);
        if (DEBUG && hasDuplicateRefs())
        {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
    }


}

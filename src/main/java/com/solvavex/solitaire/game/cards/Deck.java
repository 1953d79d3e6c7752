package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

/**
 * A 52-card deck, face down, built in order of value and then suit.
 */
public class Deck extends CardSet
{
    //Seed of the last shuffle
    private int currentSeed;

    public Deck()
    {
        initCards();
    }

    private void initCards()
    {
        // create suits and values for deck cards
        for (CardValue val : CardValue.values())
        {
            for (Suit suit : Suit.values())
            {
                Card newCard = new Card(suit, val);
                newCard.setVisible(false);
                this.add(newCard);
            }
        }
    }

    //-------------------------
    // SHUFFLE
    //-------------------------
    public int getCurrentSeed()
    {
        return currentSeed;
    }

    /**
     * Stores the seed so the same deal can be rebuilt later.
     */
    public void shuffle(int seed)
    {
        //A Fisher-Yates shuffle driven by a linear congruential generator,
        //so the resulting order depends only on the seed.
        currentSeed = seed;

        // Math.pow gives 2^31, which is outside int range and is clamped to Integer.MAX_VALUE, so
        // the modulus is 2^31 - 1.
        int seedPow = (int)Math.pow(2, 31);
        int size = size();
        while (size > 1)
        {
            // The product can overflow int and go negative. With a negative seed, % keeps the
            // sign, and masking refNumber keeps it in the range 0 to 32767.
            seed = (seed * 214013  % seedPow + 2531011) % seedPow;
            int refNumber = (seed >> 16) & 0x7fff; // keep bits 16..30
            // Draws an index from 0 to size-1 in the still-unshuffled prefix, then swaps it with
            // the last slot of that prefix.
            int swapIndex = refNumber % size;

            size--;
            swap(size, swapIndex);
        }
    }

    public void swap(int i, int j)
    {
        Card temp = get(i);
        set(i, get(j));
        set(j, temp);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        for (Card card : this)
        {
            builder.append(card.toString());
            builder.append(" ");
        }

        return builder.toString();
    }
}

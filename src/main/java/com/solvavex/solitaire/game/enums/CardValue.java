package com.solvavex.solitaire.game.enums;

/**
 * Card rank enum, ace to king
 */
public enum CardValue
{
    ACE( 1, "A" ),
    TWO( 2, "2" ),
    THREE( 3, "3" ),
    FOUR( 4, "4" ),
    FIVE( 5, "5" ),
    SIX( 6, "6" ),
    SEVEN( 7, "7" ),
    EIGHT( 8, "8" ),
    NINE( 9, "9" ),
    TEN( 10, "10" ),
    JACK( 11, "J" ),
    QUEEN( 12, "Q" ),
    KING( 13, "K" );

    public final int intValue;
    private final String label;

    CardValue( final int intValue, final String label )
    {
        this.intValue = intValue;
        this.label = label;
    }

    /**
     * True when other ranks directly below this one, e.g. SEVEN.isNext(SIX).
     */
    public boolean isNext( CardValue other )
    {
        // ACE has no rank below it, so ACE.isNext is false for every rank; other must not be null.
        return other.intValue == intValue - 1;
    }

    /**
     * Rank label drawn on the card.
     */
    @Override
    public String toString()
    {
        // Prints "10", "J" and so on; valueOf needs the constant name, not this label.
        return label;
    }
}

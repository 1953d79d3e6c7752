/*
 * Four suits, each carrying a fixed number from 0 to 3 that decides both its color and its display
 * string.
 */
package com.solvavex.solitaire.game.enums;

/**
 * Card suit enum
 */
public enum Suit
{
    /**
     * Spades
     */
    SPADES( 0 ),
    /**
     * Diamonds
     */
    DIAMONDS( 1 ),
    /**
     * Hearts
     */
    HEARTS( 2 ),
    /**
     * Clubs
     */
    CLUBS( 3 );

    public enum Color
    {
        BLACK, RED;
    }

    private final int value;

    Suit( final int newValue )
    {
        value = newValue;
    }

    public Color getColor()
    {
        // Numbers 1 and 2, diamonds and hearts, are red; every other number, spades and clubs, is
        // black.
        switch( value )
        {
            case 1:
            case 2:
                return Color.RED;
            default:
                return Color.BLACK;
        }
    }

    @Override
    public String toString()
    {
        // Maps each number to a one-character suit symbol, which Card.toString appends after the
        // value.
        switch( value )
        {
            case 0:
                return "\u2660";
            case 1:
                return "\u2666";
            case 2:
                return "\u2665";
            case 3:
                return "\u2663";
            default:
                // Not reached by the four declared constants.
                return null;
        }
    }
}

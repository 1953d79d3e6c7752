/*
 * Holds the three parts of one action's score and adds them up. For example, base 10, bonus 5 and
 * win bonus 0 give 15.
 */
package com.solvavex.solitaire.game;

public class ActionScore {

    public int basePoints;
    public int bonusPoints;
    public int winBonus;
    public ActionScore()
    {
        this(0,0,0);
    }
    public ActionScore(int basePoints, int bonusPoints, int winBonus)
    {
        this.basePoints = basePoints;
        this.bonusPoints = bonusPoints;
        this.winBonus = winBonus;
    }
    public int getTotal()
    {
        return basePoints + bonusPoints + winBonus;
    }
}

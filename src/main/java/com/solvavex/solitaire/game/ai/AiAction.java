/*
 * An AI player's move, extending PlayerAction with a delay, so the move can be scheduled some time
 * after the previous one; toString reports both containers and that delay.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.CardSet;

import java.util.Locale;

public class AiAction extends PlayerAction {

    //delay between previous and current move
    private int delay = 0;

    public AiAction(){

    }

    public AiAction(CardContainer cardContainer, CardSet cardSet) {
        super(cardContainer, cardSet);
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Adds to the current delay instead of replacing it, so several timed steps can be summed into
     * one move's wait.
     */
    public void addDelay(int delay) {
        this.delay += delay;
    }

    @Override
    public String toString(){
        return String.format(Locale.US, "Action from %s to %s in %d",
                getOriginContainer(), getTargetContainer(), getDelay());
    }

}

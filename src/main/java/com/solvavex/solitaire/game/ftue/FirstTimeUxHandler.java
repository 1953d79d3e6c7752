package com.solvavex.solitaire.game.ftue;

import android.view.View;

/**
 * Gets a click first; returns true when the click only showed a first-time bubble.
 */
public interface FirstTimeUxHandler {
    /**
     * Return false to let the click reach its normal handling.
     */
    boolean consumeClick(View v, boolean isLongClick);
}

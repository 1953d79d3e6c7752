package com.solvavex.solitaire.ui.gameboard;

import android.view.View;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.ui.views.CardPileLayout;

/**
 * Builds the views of the board's cards and temporary piles, and owns their card images.
 */
public interface CardViewManager {
    CardPileLayout createPileLayout(View anchor);

    void setTouchInterceptListener(View.OnTouchListener listener);

    CardImageManager getCardImageManager();

    /**
     * Called when cards are added to a pile's container, so a pile needs its manager before its
     * container.
     */
    void buildViewForCard(Card card);
}

/*
 * Maps each empty-pile marker to a phone drawable and a tablet drawable, and getResId picks
 * between them for a given context.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;

public enum PileBackground {
    KING(R.drawable.bg_king, R.drawable.bg_king_tablet), ACE_HEARTS(R.drawable.bg_ace_heart, R.drawable.bg_ace_heart_tablet), ACE_SPADES(
        R.drawable.bg_ace_spade, R.drawable.bg_ace_spade_tablet), ACE_DIAMONDS(R.drawable.bg_ace_diamond, R.drawable.bg_ace_diamond_tablet), ACE_CLUBS(R.drawable.bg_ace_club, R.drawable.bg_ace_club_tablet), DECK_REFRESH(R.drawable.bg_deck_refresh, R.drawable.bg_deck_refresh_tablet);

    int resId, tabletResId;

    PileBackground(int resId, int tabletResId) {
        this.resId = resId;
        this.tabletResId = tabletResId;
    }

    /**
     * The tablet drawable is used only when the UI is a tablet and the tablet card pack feature is
     * enabled; if either check fails it falls back to resId.
     */
    public int getResId(Context context) {
    	if (Config.isUiTablet(context) && Config.enabled(FeatureDef.FT_CARDS_PACK_TABLET)) {
            return tabletResId;
        }
        return resId;
    }
}

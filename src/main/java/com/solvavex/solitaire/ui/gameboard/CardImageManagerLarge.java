/*
 * Swaps in a tablet pack where each of the thirteen values per suit has its own face image and the
 * back uses a tablet image. It reuses the base class's bitmapTable and backImage caches and its
 * scaling and recycle logic. It replaces only the resource tables, the size ratio, the back image
 * and the face lookup. Unlike the base class, each face is scaled to the size passed with the
 * first request for that card.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

import net.zenvevik.android.utils.Logger;

public class CardImageManagerLarge extends CardImageManager {
        
        public CardImageManagerLarge(Context context) {
                super(context);
        }
        
        /**
         * Overrides the base class answer of false.
         */
        public boolean cardsHaveValue(){
                return true;
        }
        
        /**
         * Replaces the base ratio with 0.75 for this pack.
         */
        public float getSizeRatio() {
                return 0.75f;
        }       
        
        /**
         * Indexed by value minus one, so entry 0 serves value 1 and entry 12 serves value 13.
         * These arrays hide the base class's private tables, which the overriding lookup never
         * reads.
         */
        private int[] spadeBackgrounds = {
                        R.drawable.spades_1_tablet,
                        R.drawable.spades_2_tablet,
                        R.drawable.spades_3_tablet,
                        R.drawable.spades_4_tablet,
                        R.drawable.spades_5_tablet,
                        R.drawable.spades_6_tablet,
                        R.drawable.spades_7_tablet,
                        R.drawable.spades_8_tablet,
                        R.drawable.spades_9_tablet,
                        R.drawable.spades_10_tablet,
                        R.drawable.spades_11_tablet,
                        R.drawable.spades_12_tablet,
                        R.drawable.spades_13_tablet,
        };

        private int[] heartBackgrounds = {
                        R.drawable.hearts_1_tablet,
                        R.drawable.hearts_2_tablet,
                        R.drawable.hearts_3_tablet,
                        R.drawable.hearts_4_tablet,
                        R.drawable.hearts_5_tablet,
                        R.drawable.hearts_6_tablet,
                        R.drawable.hearts_7_tablet,
                        R.drawable.hearts_8_tablet,
                        R.drawable.hearts_9_tablet,
                        R.drawable.hearts_10_tablet,
                        R.drawable.hearts_11_tablet,
                        R.drawable.hearts_12_tablet,
                        R.drawable.hearts_13_tablet,
        };

        private int[] diamondsBackgrounds = {
                        R.drawable.diamonds_1_tablet,
                        R.drawable.diamonds_2_tablet,
                        R.drawable.diamonds_3_tablet,
                        R.drawable.diamonds_4_tablet,
                        R.drawable.diamonds_5_tablet,
                        R.drawable.diamonds_6_tablet,
                        R.drawable.diamonds_7_tablet,
                        R.drawable.diamonds_8_tablet,
                        R.drawable.diamonds_9_tablet,
                        R.drawable.diamonds_10_tablet,
                        R.drawable.diamonds_11_tablet,
                        R.drawable.diamonds_12_tablet,
                        R.drawable.diamonds_13_tablet,
        };

        private int[] clubsBackgrounds = {
                        R.drawable.clubs_1_tablet,
                        R.drawable.clubs_2_tablet,
                        R.drawable.clubs_3_tablet,
                        R.drawable.clubs_4_tablet,
                        R.drawable.clubs_5_tablet,
                        R.drawable.clubs_6_tablet,
                        R.drawable.clubs_7_tablet,
                        R.drawable.clubs_8_tablet,
                        R.drawable.clubs_9_tablet,
                        R.drawable.clubs_10_tablet,
                        R.drawable.clubs_11_tablet,
                        R.drawable.clubs_12_tablet,
                        R.drawable.clubs_13_tablet,
        };
        
        /**
         * Same single cached back image as the base class, built from the tablet drawable; only
         * the first call's size is used.
         */
        public Bitmap getCardBackImage(int reqWidth, int reqHeight) {
                if (backImage == null) {
                        backImage = getScaledResource(R.drawable.backcover_tablet, reqWidth, reqHeight);
                }
                return backImage;
        }
        
        /**
         * Does not use the base class's stored first size. A missing entry is scaled to the width
         * and height of the call that first asks for that card. The cache key holds no size, so
         * later calls with other sizes get that same bitmap back.
         */
        public Bitmap getCardBackground(Card card, int reqWidth, int reqHeight) {
                
                CardValue value = card.getValue();
                Suit suit = card.getSuit();
                Pair<Suit, CardValue> pair = new Pair<Suit, CardValue>(suit, value);
                // A value of 1 gives index 0 and 13 gives index 12; a value outside 1 to 13 throws
                // ArrayIndexOutOfBoundsException when that card is not yet cached.
                int val = value.intValue - 1;
                if (!bitmapTable.containsKey(pair)) {
                        // Logged only on a cache miss, so each card is logged once.
                        Logger.d("bitmap " +  card.toString() + " " + reqWidth + " " + reqHeight);
                        int resId = 0;
                        switch (suit) {
                        case HEARTS:
                                resId = heartBackgrounds[val];
                                break;
                        case SPADES:
                                resId = spadeBackgrounds[val];
                                break;
                        case DIAMONDS:
                                resId = diamondsBackgrounds[val];
                                break;
                        case CLUBS:
                                resId = clubsBackgrounds[val];
                                break;
                        }
                        bitmapTable.put(pair, getScaledResource(resId, reqWidth, reqHeight));
                }
                return bitmapTable.get(pair);
        }

}

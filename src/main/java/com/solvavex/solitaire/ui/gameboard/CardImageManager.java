/*
 * Supplies scaled card bitmaps for the board from drawable resources and caches them, so each
 * image is decoded only once. getScaledResource decodes and resizes a resource. getCardBackImage
 * keeps one back image. getCardBackground keeps one face background per suit and value in
 * bitmapTable: every value of ten or lower shares the plain suit image, and higher values get
 * their own. The first size passed to each getter fixes the size of what it caches. recycle frees
 * the cached bitmaps and must come last, since it leaves bitmapTable null.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

import java.util.HashMap;

public class CardImageManager {
    protected Bitmap backImage;
    private Context context;
    /**
     * Keyed by suit and the value after lowering it to TEN, so cards ten and below share one entry
     * per suit.
     */
    protected HashMap<Pair<Suit, CardValue>, Bitmap> bitmapTable;

    private int[] spadeBackgrounds = {
        R.drawable.card_spade,
        R.drawable.card_spade_j,
        R.drawable.card_spade_q,
        R.drawable.card_spade_k,
    };

    private int[] heartBackgrounds = {
        R.drawable.card_heart,
        R.drawable.card_heart_j,
        R.drawable.card_heart_q,
        R.drawable.card_heart_k,
    };

    private int[] diamondBackgrounds = {
        R.drawable.card_diamond,
        R.drawable.card_diamond_j,
        R.drawable.card_diamond_q,
        R.drawable.card_diamond_k,
    };

    private int[] clubBackgrounds = {
        R.drawable.card_club,
        R.drawable.card_club_j,
        R.drawable.card_club_q,
        R.drawable.card_club_k,
    };

    public CardImageManager(Context context) {
        this.context = context;
        this.bitmapTable = new HashMap<Pair<Suit, CardValue>, Bitmap>();
    }

    public float getSizeRatio(){
        return 0.6666667f;
    }

    /**
     * Decodes at full resource size, then filters down to the requested size. The original is
     * recycled only when the scaler made a new bitmap, since the scaler may return its input
     * unchanged when the size already matches.
     */
    public Bitmap getScaledResource(int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    public Bitmap getCardBackImage(int reqWidth, int reqHeight) {
        // Built once; later calls with another size still get the first size.
        if (backImage == null) {
            backImage = getScaledResource(R.drawable.card_butt, reqWidth, reqHeight);
        }
        return backImage;
    }

    /**
     * -1 marks that no card background has been asked for yet; the first call's size is kept for
     * all later backgrounds.
     */
    private int reqHeight = -1;
    private int reqWidth = -1;

    public Bitmap getCardBackground(Card card, int reqWidth, int reqHeight) {
        if(this.reqWidth == -1){
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }
        // Values above ten keep their own image and anything lower uses TEN. A value of 12 gives
        // index 12 - 10 = 2, the third entry of the suit's array; TEN gives index 0.
        CardValue value = card.getValue().intValue > 10 ? card.getValue() : CardValue.TEN;
        Suit suit = card.getSuit();
        int val = value.intValue - 10;
        Pair<Suit, CardValue> pair = new Pair<Suit, CardValue>(suit, value);
        if (!bitmapTable.containsKey(pair)) {
            int resId = 0;
            switch (suit) {
            case HEARTS:
                resId = heartBackgrounds[val];
                break;
            case SPADES:
                resId = spadeBackgrounds[val];
                break;
            case DIAMONDS:
                resId = diamondBackgrounds[val];
                break;
            case CLUBS:
                resId = clubBackgrounds[val];
                break;
            }
            bitmapTable.put(pair, getScaledResource(resId, this.reqWidth, this.reqHeight));
        }
        return bitmapTable.get(pair);
    }

    public void recycle() {
        if(backImage != null) {
            backImage.recycle();
            backImage = null;
        }
        for(Bitmap bitmap : bitmapTable.values()) {
            bitmap.recycle();
        }
        bitmapTable = null;
    }

    public boolean cardsHaveValue() {
        return false;
    }
}

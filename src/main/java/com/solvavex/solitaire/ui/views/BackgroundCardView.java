/*
 * Draws the placeholder drawable chosen by a PileBackground, stretched over the whole view,
 * instead of a card. The view is a PlayingCardView and leaves measuring to it.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.solvavex.solitaire.ui.gameboard.PileBackground;

/**
 * The placeholder drawn under an empty pile, sized like a card.
 */
public class BackgroundCardView extends PlayingCardView {
    private final Drawable background;

    public BackgroundCardView(Context context, PileBackground pileBackground) {
        super(context);
        // The drawable is resolved once, at construction, from the pile background.
        background = context.getResources().getDrawable(pileBackground.getResId(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are set on each draw so that a resized view is filled; super.onDraw is not
        // called, so only this drawable appears.
        background.setBounds(0, 0, getWidth(), getHeight());
        background.draw(canvas);
    }
}

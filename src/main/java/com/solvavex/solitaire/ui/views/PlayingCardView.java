/*
 * Renders one playing card. Face down, it draws the back image; face up, it draws the card's
 * background image and, when enabled, the card value in the top-left corner. Images, the size
 * ratio and whether text is needed come from the card image manager reached through
 * setCardViewManager. Without a manager, a simple debug rendering is drawn instead. setCard links
 * the card to this view and subscribes the view to the card's event bus, so state-change events
 * redraw it. Measuring keeps the width-to-height ratio.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.game.events.CardStateChangedEvent;
import com.solvavex.solitaire.ui.Typefaces;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.squareup.otto.Subscribe;

public class PlayingCardView extends View {
    /**
     * Width divided by height; at 2/3, a card 60 wide is 90 tall.
     */
    public static final float CARD_SIZE_RATIO = 2.0f / 3.0f;
    public static final int CARD_DEFAULT_WIDTH_DP = 60;

	/**
	 * Starts as a placeholder ace of spades from init, so the view can measure and draw before
	 * setCard is called.
	 */
	private Card card;
	private boolean txtEnabled = true;
    private float cardSizeRatio = CARD_SIZE_RATIO;

	private Paint textPaint;
	private float textSize;
	private Paint backgroundPaint;
	private RectF backgroundRect;
	private float symbolSize;
	private CardViewManager cardViewManager;
    private int defaultPadding;
    private int defaultWidth;

	public PlayingCardView(Context context) {
		super(context);
		init();
	}

	public PlayingCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    public void setCardSizeRatio(float ratio) {
        this.cardSizeRatio = ratio;
    }

    public float getCardSizeRatio() {
        return cardSizeRatio;
    }

	public void setTextEnabled(boolean textEnabled){
		this.txtEnabled = textEnabled;
	}

	public boolean isTextEnabled(){
		return this.txtEnabled;
	}

	private void init(){
		if(card == null){
			card = new Card(Suit.SPADES, CardValue.ACE);
		}

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typefaces.get(getContext(), "roboto/Roboto-Regular.ttf"));
		backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The width and height are still zero here; onSizeChanged replaces this rectangle once the
		// real size is known.
		backgroundRect = new RectF(0,0, getWidth(), getHeight());

        // The 5dp padding offsets the value text from the card's edges. The default width is used
        // only when the width spec is UNSPECIFIED.
        defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CARD_DEFAULT_WIDTH_DP,
                getResources().getDisplayMetrics());
	}

    public void setCardViewManager(CardViewManager cardViewManager) {
        this.cardViewManager = cardViewManager;
        // Text is drawn only when the card images don't already show the value, and the ratio is
        // taken from the images so the measured size matches the artwork.
        setTextEnabled(!cardViewManager.getCardImageManager().cardsHaveValue());
        setCardSizeRatio(cardViewManager.getCardImageManager().getSizeRatio());
    }

	public Card getCard(){
		return this.card;
	}

	/**
	 * The text color is fixed here from the suit color: red suits get red, others black.
	 */
	public void setCard(Card card){
		this.card = card;
		card.setCardView(this);
		card.getEventBus().register(this);
		textPaint.setColor(card.getSuit().getColor() == Suit.Color.RED ? Color.RED : Color.BLACK);
	}

	public void removeFromParent(){
		ViewGroup parent = ((ViewGroup)getParent());

		if(parent != null){
			parent.removeView(this);
		}
	}

	public boolean isFaceDown(){
		// A missing card is treated the same as a hidden one and shows the back.
		return card == null || card.isVisible() == false;
	}

	@Subscribe
	public void onCardStateChanged(CardStateChangedEvent e){
		invalidate();
	}

    // Fits the card into the given constraints while keeping its width/height ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if(widthMode == MeasureSpec.UNSPECIFIED)
            width = defaultWidth;


        switch (heightMode) {
            // With height AT_MOST, the height shrinks to fit the width. For example, with an exact
            // width of 60, a height limit of 200 and a ratio of 2/3, the height becomes min(90,
            // 200) = 90.
            case MeasureSpec.AT_MOST:
                if (widthMode == MeasureSpec.UNSPECIFIED)
                    width = (int) (height * getCardSizeRatio());
                else if (widthMode == MeasureSpec.EXACTLY)
                    height = Math.min((int) (width / getCardSizeRatio()), height);
                else if (widthMode == MeasureSpec.AT_MOST) {
                    // Both sizes are limits, so take the tallest height the width allows. For
                    // example, with width 100, height 120 and a ratio of 2/3, tempHeight is
                    // min(150, 120) = 120 and tempWidth is 80, so the view is 80 by 120.
                    int tempHeight = Math.min((int) (width / getCardSizeRatio()), height);
                    int tempWidth = (int) (tempHeight * getCardSizeRatio());
                    if (tempWidth > width)
                        height = Math.min((int) (width / getCardSizeRatio()), height);
                    else {
                        width = tempWidth;
                        height = tempHeight;
                    }
                } else
                    height = 0;
                break;
            case MeasureSpec.EXACTLY:
                // With an exact height, the width follows height times ratio, capped by an AT_MOST
                // width. An exact width is kept as given, even if it breaks the ratio.
                if (widthMode == MeasureSpec.AT_MOST)
                    width = Math.min((int) (height * getCardSizeRatio()), width);
                else if (widthMode == MeasureSpec.UNSPECIFIED)
                    width = (int) (height * getCardSizeRatio());
                break;
            // The height follows the width. If the width was also unspecified, the 60dp default
            // gives a 90dp height.
            case MeasureSpec.UNSPECIFIED:
                height = (int) (width / getCardSizeRatio());
                break;
            default:
                height = 0;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        textSize = getResources().getDimensionPixelSize(R.dimen.text_size_card);
        // The symbol size is used only by the debug rendering, where it is the suit symbol's text
        // size.
        symbolSize = h * 0.5f;
        backgroundRect = new RectF(0,0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a manager there are no images to draw, so the fallback shapes and text are used.
        if(cardViewManager == null) {
            drawDebug(canvas);
            return;
        }

        if(isFaceDown()) {
            // Bitmaps are requested at the view's current size and drawn at the origin, so they
            // must already fill the view.
            Bitmap back = cardViewManager.getCardImageManager()
                    .getCardBackImage(getWidth(), getHeight());
            canvas.drawBitmap(back, 0, 0, backgroundPaint);
        } else {
            Bitmap image = cardViewManager.getCardImageManager().getCardBackground(card, getWidth(), getHeight());
            canvas.drawBitmap(image, 0, 0, backgroundPaint);

            if(isTextEnabled()) {
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // Ascent is negative, so subtracting it puts the baseline low enough for the top
                // of the text to sit one padding below the top edge.
                canvas.drawText(card.getValue().toString(), defaultPadding, defaultPadding - textPaint.ascent(), textPaint);
            }
        }
    }

    /**
     * The same paint fills the rounded rectangle and then strokes its outline, so its color and
     * style are reset on each call. Value and suit text go in the top corners, with a large suit
     * symbol centered below.
     */
    private void drawDebug(Canvas canvas) {
        if(isFaceDown()) {
            backgroundPaint.setColor(0xFFCCCCCC);
        } else {
            backgroundPaint.setColor(Color.WHITE);
        }
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(backgroundRect, 3, 3, backgroundPaint);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(backgroundRect, 3, 3, backgroundPaint);

        if(card == null) return;

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(card.getValue().toString(), defaultPadding, defaultPadding - textPaint.ascent(), textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(card.getSuit().toString(), getWidth() - defaultPadding, defaultPadding - textPaint.ascent(), textPaint);
        textPaint.setTextSize(symbolSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is at 0.4 of the height plus the symbol size, which is 0.9 of the height.
        // For example, with a height of 90, the baseline is 36 + 45 = 81.
        canvas.drawText(card.getSuit().toString(), getWidth()/2f, getHeight() * 0.4f + symbolSize, textPaint);
    }
}

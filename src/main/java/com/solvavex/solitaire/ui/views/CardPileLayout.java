package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.build.Config;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardRemovedEvent;
import com.solvavex.solitaire.game.events.InvalidateEvent;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.squareup.otto.Subscribe;

/**
 * Simple layout container for a collection of {@link PlayingCardView}. Responsible for displaying the current
 * state of the game.
 */
public class CardPileLayout extends ViewGroup {
   /*****************
    * Constants
    *****************/
   public static final float DEFAULT_CHILD_OFFSET_PERCENT = 0.1875f; // same values as landscape
   /**
    * Fraction of a card's size used as the overlap step in portrait; the tablet default in init()
    * uses the landscape value.
    */
   public static final float DEFAULT_CHILD_OFFSET_PERCENT_PORTRAIT = 0.21875f;
   public static final float DEFAULT_CHILD_OFFSET_PERCENT_LANDSCAPE = 0.1875f;

   /*****************
    * Layout attributes
    *****************/
   public static final int VERTICAL = 1;
   public static final int HORIZONTAL = 0;
   private int orientation = VERTICAL;
   /**
    * -1 means no limit; any other value hides all but the last N cards, counting the background
    * view among them.
    */
   private int maxVisibleChildren = -1; // default to displaying all children
   private boolean fillContainer = false;
   /**
    * When set, each newly added card unlocks while every earlier card in the container locks, so
    * only the top card stays movable.
    */
   private boolean lockAddedCards = false;
   private boolean useConstantOffset = false;
   private boolean reverse = false;

   /*****************
    * Internals
    *****************/
   private float childrenOffset = 20.0f; // a child's offset from the card before it, in pixels
   /**
    * Has effect only when childrenOffset is also above zero; see hasPercentageOffset().
    */
   private float childrenOffsetPercent = 0.0f; // fraction of the card size to offset, ONLY when childrenOffset > 0
   private int contentHeight, contentWidth; // internally computed size to use
   private boolean glow;
   private Paint glowPaint;
   protected View backgroundView;
   private CardContainer cardContainer;
   private CardViewManager cardViewManager;

   // caches
   private int lastWidthSpec, lastHeightSpec;
   private int nextChildStart = 0;
   /**
    * Set at the end of onLayout and never cleared here, so it means a layout has run at least
    * once.
    */
   protected boolean layoutDone = false; // flag on onLayout call completion

   /**
    * @param context The context to load the view in.
    */
   public CardPileLayout(final Context context) {
      super(context);
      init(context);
   }

   /**
    * Constructs a view from an XML resource.
    * @param context The context to load in.
    * @param attrs An XML resource to pull style-agnostic attributes from.
    */
   public CardPileLayout(final Context context, final AttributeSet attrs) {
      super(context, attrs);

      // pull style attributes from XML
      final TypedArray styleAtts = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CardPileLayout, 0, 0);
      try {
         // The defaults repeat the field initializers.
         this.childrenOffset = styleAtts.getDimension(R.styleable.CardPileLayout_childrenOffset, 20.0f);
         this.orientation = styleAtts.getInt(R.styleable.CardPileLayout_android_orientation, VERTICAL);
         this.maxVisibleChildren = styleAtts.getInt(R.styleable.CardPileLayout_maxVisibleChildren, -1);
      } finally {
         styleAtts.recycle();
      }
      this.init(context);
   }

   /**
    * Changes the current offset value for overlapping children cards. This will be a fraction of the respective
    * child card's size.
    *
    * @param percent The fraction of the card size to offset cards by.
    */
   public void setChildOffsetPercent(final float percent) {
      this.childrenOffsetPercent = percent;
   }

   /**
    * Initializes the view internally. Should only be called once, in the constructor.
    * @param context The context the view was instantiated in.
    */
   private void init(final Context context) {
      this.glow = false;

      this.glowPaint = new Paint();
      // The colour has no alpha byte, so setAlpha right after is what makes the glow visible (100
      // of 255).
      this.glowPaint.setColor(0x0099CC);
      this.glowPaint.setAlpha(100);

      if (Config.isUiTablet(context)) {
         //Tablet settings
         this.setChildOffsetPercent(DEFAULT_CHILD_OFFSET_PERCENT);
      }
   }

   public void setOrientation(final int orientation) {
      this.orientation = orientation;
   }

   public int getOrientation() {
      return this.orientation;
   }

   public void setMaxVisibleChildren(int maxVisibleChildren) {
      this.maxVisibleChildren = maxVisibleChildren;
   }

   public void setFillContainer(boolean fillContainer) {
      this.fillContainer = fillContainer;
   }

   public void setUseConstantOffset(boolean useConstantOffset) {
      this.useConstantOffset = useConstantOffset;
   }

   public void setReverse(final boolean reverse) {
      this.reverse = reverse;
   }

   public int getMaxVisibleChildren() {
      return this.maxVisibleChildren;
   }

   public boolean isFillContainer() {
      return this.fillContainer;
   }

   public void setLockAddedCards(boolean lockAddedCards) {
      this.lockAddedCards = lockAddedCards;
   }

   public void setGlow(final boolean show) {
      this.glow = show;
   }

   public void setBackgroundView(final View view) {
      // Only one background view is kept; the old one is removed before the new one takes index 0.
      if (this.backgroundView != null) {
         this.removeView(this.backgroundView);
      }

      this.backgroundView = view;

      final LayoutParams newParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      this.backgroundView.setLayoutParams(newParams);
      // Index 0 matters: measure and layout skip child 0 as the background whenever backgroundView
      // is non-null.
      this.addView(backgroundView, 0); // insert as first child
   }

   public float getChildrenOffset() {
      return childrenOffset;
   }

   public void setChildrenOffset(final float childrenOffset) {
      this.childrenOffset = childrenOffset;
   }

   public void setCardViewManager(final CardViewManager cardViewManager) {
      this.cardViewManager = cardViewManager;
   }

   public CardContainer getCardContainer() {
      return this.cardContainer;
   }

   public void setCardContainer(final CardContainer container) {
      this.cardContainer = container;
      // Precondition: container is not null; it is dereferenced here before any check.
      this.cardContainer.setView(this);

      // add views for the cards already in the container
      for (Card card : container.getAllCards()) {
         this.addCard(card); // in synch order with the underlying model
      }

      // register ourselves to receive eventbus notifications
      if (container.getEventBus() != null) {
         // Registering after the initial cards are added keeps child order in step with the model;
         // a container with no bus never gets add, remove or invalidate updates.
         container.getEventBus().register(this);
      }
   }

   @Subscribe
   public void onCardAdded(final CardAddedEvent event) {
      // Locks every card, including the one just added when the container already holds it, so the
      // new card is unlocked right after.
      if (this.lockAddedCards) {
         for (Card card: this.cardContainer.getAllCards()) {
            card.setLocked(true);
         }
      }

      event.card.setLocked(false);
      this.addCard(event.card);
   }

   @Subscribe
   public void onCardRemoved(final CardRemovedEvent event) {
      if (this.lockAddedCards) {
         event.card.setLocked(false);

         // After a removal the new last card becomes the top and is unlocked again.
         if (this.cardContainer.getAllCards().size() > 0) {
            this.cardContainer.getAllCards().getLast().setLocked(false);
         }
      }

      this.removeView(event.card.getCardView());
   }

   @Subscribe
   public void onContainerInvalidated(final InvalidateEvent event) {
      for (Card card: this.cardContainer.getAllCards()) {
         // Re-adds every card in model order; addCard detaches each view first, so this re-sorts
         // children without duplicating them.
         this.addCard(card);
      }
   }

   private void addCard(final Card card) {
      if (card.getCardView() == null) {
         // create a view for it
         this.cardViewManager.buildViewForCard(card);
      }

      // move from any previous parent, if it has one
      card.getCardView().removeFromParent();
      this.addView(card.getCardView());
   }

   public int getNextChildStart() {
      return this.nextChildStart;
   }

   public boolean isLayoutDone() {
      return this.layoutDone;
   }

   public void forceLayoutRefresh() {
      // Re-runs measure and layout synchronously with the last specs so child positions and
      // nextChildStart are current before the framework's own pass; arguments to onLayout are
      // unused there.
      this.onMeasure(this.lastWidthSpec, this.lastHeightSpec);
      this.onLayout(true, 0, 0, 0, 0);
      this.requestLayout();
   }

   @Override
   protected void onMeasure(final int widthSpec, final int heightSpec) {
      // save off the last spec calls we were given
      this.lastWidthSpec = widthSpec;
      this.lastHeightSpec = heightSpec;

      // first we need to collect any of the measure specs passed as input
      final int modeWidth = MeasureSpec.getMode(widthSpec);

      final int widthPadding = this.getPaddingLeft() + this.getPaddingRight();
      final int heightPadding = this.getPaddingTop() + this.getPaddingBottom();
      final int availableWidth = MeasureSpec.getSize(widthSpec) - widthPadding;
      final int availableHeight = MeasureSpec.getSize(heightSpec) - heightPadding;

      int measureWidth, measureHeight;
      // pass on the width & height restrictions to the children
      if (this.orientation == VERTICAL) {
         // Vertical piles grow downward without limit, so height is UNSPECIFIED; horizontal piles
         // are capped in width and fill the height.
         measureWidth = MeasureSpec.makeMeasureSpec(availableWidth, modeWidth);
         measureHeight = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED);
      } else {
         measureWidth = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
         measureHeight = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
      }

      // now compute & return our view bounds based on the measures we were handed
      this.contentWidth = this.contentHeight = 0;
      int firstChild = 0;
      final int numChildren = this.getChildCount();

      // assume first child is our background
      if (this.backgroundView != null) {
         this.backgroundView.measure(measureWidth, measureHeight);

         this.contentWidth = Math.max(this.contentWidth, this.backgroundView.getMeasuredWidth());
         this.contentHeight = Math.max(this.contentHeight, this.backgroundView.getMeasuredHeight());
         firstChild = 1; // don't recompute any size for the background, as we're not offsetting from it
      }

      // adjust hidden children if desired
      int lastChild = numChildren;

      // check if we should skip over any hidden children
      if ((this.childrenOffset != 0.0f) || this.fillContainer) {
         if (this.maxVisibleChildren != -1) {
            // This can also reset firstChild to 0 and so include the background in the loop when
            // maxVisibleChildren exceeds the card count.
            firstChild = Math.max(0, (lastChild - this.maxVisibleChildren));
         }
      }

      int offset = 0;
      // The first face-up card after face-down ones gets a doubled offset; fill and
      // constant-offset modes skip that step.
      boolean firstChildOffset = !this.fillContainer && !this.useConstantOffset;
      View prevChild = null;

      // measure and cache all children's width and height
      this.nextChildStart = 0;
      for (int i = firstChild; i < lastChild; ++i) {
         View child = reverse ? getChildAt(numChildren - i - 1) : getChildAt(i);

         if ((child != null) && (child.getVisibility() != View.GONE)) {
            // measure the child view's width & height
            child.measure(measureWidth, measureHeight);

            // when used along with a FILL_PARENT parent, we spread out the children (by adjusting their
            // overlap), so that they fill the full available size
            if (this.fillContainer && (this.maxVisibleChildren > 1)) {
               // Offset that spreads maxVisibleChildren cards across the width, doubled. Example:
               // width 500, card 100, max 5 gives (400/4)*2 = 200. The integer division truncates,
               // and a limit below two, or no limit, keeps the current offset.
               this.childrenOffset = ((availableWidth - child.getMeasuredWidth()) / (this.maxVisibleChildren - 1)) * 2.0f;
            }

            // count the view's offset for separating from the card before it
            LayoutParams childParams = (LayoutParams)child.getLayoutParams();
            if ((this.childrenOffset != 0.0f) || this.hasPercentageOffset()) {
               // only children after the first one are offset from a previous card
               if (prevChild != null) {
                  // compute the percentage offset if enabled
                  if (prevChild instanceof PlayingCardView) {
                     // face-down cards overlap more tightly
                     if (((PlayingCardView)prevChild).isFaceDown() && !this.useConstantOffset) {
                        // Face-down predecessors shift the next card by a fifth of the base
                        // offset, e.g. 20px gives 4px.
                        childParams.offset = this.childrenOffset * 0.2f;
                     } else if (firstChildOffset) {
                        if (this.hasPercentageOffset()) {
                           // the first face-up card gets a doubled percentage offset
                           if (this.orientation == VERTICAL) {
                              // Example: percent 0.21875, card height 160 gives 0.4375*160 = 70px.
                              childParams.offset = (this.childrenOffsetPercent * 2f) * child.getMeasuredHeight();
                           } else {
                              childParams.offset = (this.childrenOffsetPercent * 2f) * child.getMeasuredWidth();
                           }
                        } else {
                           childParams.offset = this.childrenOffset;
                        }


                        firstChildOffset = false;
                     } else {
                        if (this.hasPercentageOffset()) {
                           if (this.orientation == VERTICAL) {
                              // don't overlap a drawn card by more than specified percentage of its size
                              childParams.offset = this.childrenOffsetPercent * child.getMeasuredHeight();
                           } else {
                              childParams.offset = this.childrenOffsetPercent * child.getMeasuredWidth();
                           }
                        } else {
                           childParams.offset = this.childrenOffset * 0.5f;
                        }
                     }
                  } else {
                     childParams.offset = this.childrenOffset;
                  }
               } else {
                  // first child starts at the padding
                  childParams.offset = (this.orientation == VERTICAL ? this.getPaddingTop() : this.getPaddingLeft());
               }
            } else {
               childParams.offset = 0.0f;
            }

            // Running total of offsets; child extents are measured from it so the content size
            // covers the furthest card edge.
            offset += childParams.offset;

            if (this.orientation == VERTICAL) {
               this.contentWidth = Math.max(this.contentWidth, child.getMeasuredWidth());
               this.contentHeight = Math.max(this.contentHeight, offset + child.getMeasuredHeight());
            } else {
               this.contentWidth = Math.max(this.contentWidth, offset + child.getMeasuredWidth());
               this.contentHeight = Math.max(this.contentHeight, child.getMeasuredHeight());
            }

            prevChild = child;
         }
      }

      // add in additional offset for last overlap
      if ((this.childrenOffset != 0.0f) || this.hasPercentageOffset()) {
         // the end of a card pile is one multiplied dimension past the total offsets
         if (prevChild != null) {
            if (prevChild instanceof PlayingCardView) {
               // face-down cards overlap more tightly
               if (((PlayingCardView)prevChild).isFaceDown()) {
                  offset += (this.childrenOffset * 0.2f);
               } else {
                  if (firstChildOffset) {
                     if (this.hasPercentageOffset()) {
                        if (this.orientation == VERTICAL) {
                           offset += this.childrenOffsetPercent * 2f * prevChild.getMeasuredHeight();
                        } else {
                           offset += this.childrenOffsetPercent * 2f * prevChild.getMeasuredWidth();
                        }
                     } else {
                        offset += this.childrenOffset;
                     }
                  } else {
                     if (this.hasPercentageOffset()) {
                        if (this.orientation == VERTICAL) {
                           // partial cards don't overlap any more than their defined percentage
                           offset += this.childrenOffsetPercent * prevChild.getMeasuredHeight();
                        } else {
                           offset += this.childrenOffsetPercent * prevChild.getMeasuredWidth();
                        }
                     } else {
                        offset += (this.childrenOffset * 0.5f);
                     }
                  }
               }
            } else {
               offset += this.childrenOffset;
            }
         }
      } else {
         offset = 0;
      }

      // save off the offset we'd start the next child at
      this.nextChildStart += offset;

      // update to include all of our child views, and lastly include our padding
      this.contentWidth += this.getPaddingLeft() + this.getPaddingRight();
      this.contentHeight += this.getPaddingTop() + this.getPaddingBottom();

      // ensure we're not smaller than the suggested minimum size
      this.contentWidth = Math.max(this.contentWidth, this.getSuggestedMinimumWidth());
      this.contentHeight = Math.max(this.contentHeight, this.getSuggestedMinimumHeight());

      // set the measured dimensions of this view
      this.setMeasuredDimension(this.resolveSize(this.contentWidth, widthSpec), this.resolveSize(this.contentHeight, heightSpec));
   }

   private boolean hasPercentageOffset() {
      // Percentage offsets need both values above zero; a zero childrenOffset disables them.
      return (this.childrenOffsetPercent > 0.0f) && (this.childrenOffset > 0.0f);
   }

   @Override
   protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
      // position all of the internal children based on our layouts & view sizes
      final int numChildren = this.getChildCount();

      int start;
      if (this.orientation == VERTICAL) {
         start = this.getPaddingTop();
      } else {
         start = this.getPaddingLeft();
      }

      // assume first child is our background
      int firstChild = 0;
      if (this.backgroundView != null) {
         // place the background at the padded origin
         this.backgroundView.layout(this.getPaddingLeft(), this.getPaddingTop(),
               this.getPaddingLeft() + this.backgroundView.getMeasuredWidth() - this.getPaddingRight(),
               this.getPaddingTop() + this.backgroundView.getMeasuredHeight());
         firstChild = 1;
      }

      // adjust hidden children if desired
      int lastChild = numChildren;
      // Unlike onMeasure, fillContainer is not checked here, so the visible range must match the
      // one measure used.
      if (this.childrenOffset != 0.0f) {
         // we only show a fixed number of children
         if (this.maxVisibleChildren != -1) {
            // check if we should skip over any hidden children
            firstChild = Math.max(0, (lastChild - this.maxVisibleChildren));
         }
      }

      // layout all of our children, one by one
      for (int i = firstChild; i < lastChild; ++i) {
         final View child = reverse ? getChildAt(numChildren - i - 1) : getChildAt(i);

         if ((child != null) && (child.getVisibility() != View.GONE)) {
            // layout this child, accounting for its start offset in the container
            final int offset = (int)((LayoutParams)child.getLayoutParams()).offset;
            start += offset;

            // left/top are relative to the PARENT and accessible by offsets, width/height are only accessible
            // via getMeasuredHeight/Width
            if (this.orientation == VERTICAL) {
               final int leftPad = this.getPaddingLeft();
               child.layout(leftPad, start, leftPad + child.getMeasuredWidth() - this.getPaddingRight(),
                                            start + child.getMeasuredHeight());
            } else {
               final int topPad = this.getPaddingTop();
               child.layout(start, topPad, start + child.getMeasuredWidth() - this.getPaddingRight(),
                                           topPad + child.getMeasuredHeight());
            }
         }
      }

      this.layoutDone = true;
   }

   @Override
   protected void dispatchDraw(final Canvas canvas) {
      // draw this view's contents
      super.dispatchDraw(canvas);

      // draw a glow around the view if necessary
      if (this.glow) {
         // Drawn after the children, so the translucent glow covers the cards.
         canvas.drawRoundRect(new RectF(0.0f, 0.0f, this.contentWidth, this.contentHeight), 3.0f, 3.0f, this.glowPaint);
      }
   }

   @Override
   protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
      return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
   }

   @Override
   protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
      return p instanceof LayoutParams;
   }

   @Override
   protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
      return new LayoutParams(p);
   }

   @Override
   public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
      return new LayoutParams(this.getContext(), attrs);
   }

   public static class LayoutParams extends ViewGroup.LayoutParams {
      /**
       * Filled in during onMeasure and read in onLayout; its value is only valid after a measure
       * pass.
       */
      public float offset; // pixels to offset child from the previous one

      public LayoutParams(final Context c, final AttributeSet atts) {
         super(c, atts);
      }

      public LayoutParams(final int width, final int height) {
         super(width, height);
      }

      public LayoutParams(final ViewGroup.LayoutParams source) {
         super(source);
      }
   }
}

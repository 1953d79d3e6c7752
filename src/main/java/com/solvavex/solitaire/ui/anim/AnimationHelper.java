/*
 * Shared animation and overlay logic for the card board. It is built around one FrameLayout
 * overlay (viewContainer) that receives temporary views: moving piles, glowing hint piles, arrow
 * indicators and bubble messages. For a card move, the transfer container is wrapped in a pile
 * layout placed over its origin, the code waits for layout, and then the pile slides to the next
 * free slot of the target; the motion itself comes from the subclass through translateView. Hints
 * lift cards out of their piles into glowing copies and keep the four containers in fields, so
 * that a touch, the end of the pulse or resetHintIfActive can put the cards back. Indicators are
 * grouped by string tag, and addViewToContainer keeps any visible bubble above whatever else is
 * added.
 */
package com.solvavex.solitaire.ui.anim;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.TransferContainer;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.ftue.BubbleMessageView;
import com.solvavex.solitaire.game.ftue.FtueEntity;
import com.solvavex.solitaire.game.ftue.FtueHelper;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.solvavex.solitaire.ui.gameboard.PileBackground;
import com.solvavex.solitaire.ui.views.BackgroundCardView;
import com.solvavex.solitaire.ui.views.CardPileLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AnimationHelper {

    public static final int ANIMATION_DURATION_MS_DEBUG = 800;
    public static final int ANIMATION_DURATION_MS_OFFICIAL = 150;

    /**
     * The duration that animateCards passes to translateView, currently the 150 ms value.
     */
    public static final int ANIMATION_DURATION_MS = ANIMATION_DURATION_MS_OFFICIAL;

    public static final String INDICATOR_TEMP = "temp";
    public static final String INDICATOR_PERSISTENT = "persistent";

    private FrameLayout viewContainer;

    private CardViewManager cardViewManager;

    /**
     * Hint state set by showCardsHint and cleared by clearHintRefs: the real source and target
     * containers and the temporary transfer containers that hold the lifted cards.
     * resetHintIfActive acts only when all four are non-null.
     */
    CardContainer mSrcContainer;
    CardContainer mTargetContainer;
    TransferContainer mSourceTransfer;
    TransferContainer mTargetTransfer;

    /**
     * Indicator views grouped by the tag given to createIndicator, so clearIndicators can remove
     * exactly one group. A tag is present only while it has at least one registered view.
     */
    private HashMap<String, List<View>> visibleIndicators;

    protected AnimationHelper(FrameLayout viewContainer, CardViewManager cardViewManager) {
        this.viewContainer = viewContainer;
        this.cardViewManager = cardViewManager;
        visibleIndicators = new HashMap<>();
    }

    /**
     * Move all cards in transferContainer from origin to target.
     *
     * @param originContainer  The card container to move cards from.
     * @param targetContainer  The card container to move cards to.
     * @param transferContainer The card container that we use to animate the cards from origin to target.
     * @param completeHandler Callback to be called when the animation is complete.
     */
    public void animateCards(final CardContainer originContainer, final CardContainer targetContainer,
        final CardContainer transferContainer, final Runnable completeHandler) {

        final CardContainer container = transferContainer;

        // The first call for a transfer container finds no view, so a pile layout is created at
        // the origin pile's position and added to the overlay. The deferred re-entry skips this
        // step because the view now exists.
        if (container.getView() == null) {
            // Start the moving pile where the origin pile is.
            CardPileLayout tempPileLayout = cardViewManager.createPileLayout(originContainer.getView());

            // attach a new pile layout to indicate the motion
            tempPileLayout.setCardContainer(container);
            addViewToContainer(tempPileLayout);
        }

        // A freshly added pile has not been laid out yet, so its position is not usable. The
        // method registers a one-shot layout listener, forces a layout pass and returns; the
        // listener then calls animateCards again with the same arguments. If getViewTreeObserver()
        // returns null, the method goes on without waiting.
        if (!container.getView().isLayoutDone() && container.getView().getViewTreeObserver() != null) {
            container.getView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        // The listener is removed first so that the re-entry cannot trigger it
                        // again.
                        container.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        animateCards(originContainer, targetContainer, transferContainer, completeHandler);
                    }
                });
            viewContainer.requestLayout();
            viewContainer.invalidate();
            return;
        }

        CardPileLayout targetView = targetContainer.getView();

        // Both locations are window coordinates. Subtracting the overlay's location gives
        // coordinates inside viewContainer, which is where the moving pile lives.
        int[] targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        int[] containerLocation = new int[2];
        viewContainer.getLocationInWindow(containerLocation);

        int targetX;
        int targetY;

        // In a vertical pile the next card goes below the last one, and in a horizontal pile to
        // its right, so getNextChildStart offsets the stacking axis and the padding offsets the
        // other axis. Example: target at window (300, 500), overlay at (0, 100), vertical,
        // paddingLeft 8 and next child start 120 give (308, 520).
        if (targetView.getOrientation() == LinearLayout.VERTICAL) {
            targetX = targetLocation[0] - containerLocation[0] + targetView.getPaddingLeft();
            targetY = targetLocation[1] - containerLocation[1] + targetView.getNextChildStart();
        } else {
            targetX = targetLocation[0] - containerLocation[0] + targetView.getNextChildStart();
            targetY = targetLocation[1] - containerLocation[1] + targetView.getPaddingTop();
        }
        translateView(container.getView(), targetX, targetY, ANIMATION_DURATION_MS, new Runnable() {
            @Override public void run() {
                // The completion callback runs while the moving pile is still in the overlay. Only
                // afterwards is the pile removed and the container's view cleared, so the next
                // animateCards call for this container builds a new pile layout.
                completeHandler.run();

                // remove the moving pile
                viewContainer.removeView(container.getView());
                container.setView(null);
            }
        });
    }

    /**
     * Move the cards of the action from its origin to its target.
     *
     * @param action  The action to animate
     * @param runnable Callback to be called when the animation is complete.
     */
    public void animateAction(PlayerAction action, Runnable runnable) {
        animateCards(action.getOriginContainer(), action.getTargetContainer(), action.getTransferContainer(), runnable);
    }

    /**
     * Move the cards of the action from its target back to its origin, as if the player had
     * undone the action.
     *
     * @param action The action to animate in reverse.
     * @param runnable Callback to be called when the animation is complete.
     */
    public void animateActionReverse(PlayerAction action, Runnable runnable) {
        // Works like animateAction with origin and target swapped, so the moving pile starts at
        // the action's target and lands on its origin.
        animateCards(action.getTargetContainer(), action.getOriginContainer(), action.getTransferContainer(), runnable);
    }

    /**
     * Gets the coordinates of view relative to viewContainer.
     *
     * @param view View to get coordinates for.
     * @param container Not used; coordinates are always relative to viewContainer.
     *
     * @return Coordinates of the top left corner of the view relative to viewContainer.
     */
    public int[] getViewLocation(View view, View container) {
        int[] targetLocation = new int[2];
        // Both positions are taken on screen, so window and status bar offsets cancel in the
        // difference. Example: view at (120, 340) and overlay at (0, 80) give (120, 260).
        view.getLocationOnScreen(targetLocation);
        int[] containerLocation = new int[2];
        viewContainer.getLocationOnScreen(containerLocation);
        return new int[] { targetLocation[0] - containerLocation[0], targetLocation[1] - containerLocation[1] };
    }

    /**
     *
     * @param tag Indicator identification tag
     * @param pileLayout Position relative to that view
     * @param top Show top indicator
     * @param left Show left indicator
     * @param right Show right indicator
     */
    public void showIndicators(String tag, View pileLayout, boolean top, boolean left, boolean right) {

        // Indicators are placed by margins inside the overlay, so the pile's position is taken
        // relative to the overlay.
        int[] viewLocationUnscaled = getViewLocation(pileLayout, viewContainer);
        int indicatorSize = pileLayout.getContext().getResources().getDimensionPixelSize(R.dimen.arrow_size);

        // Each arrow sits just outside one edge of the pile and stretches along that edge.
        // Example: a pile at (100, 200) that is 80 wide, with arrow size 24, puts the top arrow at
        // (100, 176) spanning 80 px, the left arrow at (76, 200) and the right arrow at (180,
        // 200).
        if (top) {
            ImageView indicatorTop = createIndicator(pileLayout.getContext(), R.drawable.arrow_top, tag);
            // The cast holds because createIndicator always sets FrameLayout params; they are
            // changed in place before the view is added.
            FrameLayout.LayoutParams paramsUp = (FrameLayout.LayoutParams) indicatorTop.getLayoutParams();
            paramsUp.width = pileLayout.getWidth();
            paramsUp.topMargin = viewLocationUnscaled[1] - indicatorSize;
            paramsUp.leftMargin = viewLocationUnscaled[0];
            addViewToContainer(indicatorTop);
        }

        if (left) {
            ImageView indicatorLeft = createIndicator(pileLayout.getContext(), R.drawable.arrow_left, tag);
            FrameLayout.LayoutParams paramsLeft = (FrameLayout.LayoutParams) indicatorLeft.getLayoutParams();
            paramsLeft.height = pileLayout.getHeight();
            paramsLeft.topMargin = viewLocationUnscaled[1];
            paramsLeft.leftMargin = viewLocationUnscaled[0] - indicatorSize;
            addViewToContainer(indicatorLeft);
        }

        if (right) {
            ImageView indicatorRight = createIndicator(pileLayout.getContext(), R.drawable.arrow_right, tag);
            FrameLayout.LayoutParams paramsRight = (FrameLayout.LayoutParams) indicatorRight.getLayoutParams();
            paramsRight.height = pileLayout.getHeight();
            paramsRight.topMargin = viewLocationUnscaled[1];
            paramsRight.leftMargin = viewLocationUnscaled[0] + pileLayout.getWidth();
            addViewToContainer(indicatorRight);
        }
    }


    /**
     * Unknown tags are ignored. Otherwise every view registered under the tag is removed from the
     * overlay and the tag is forgotten, so hasIndicators returns false afterwards.
     */
    public void clearIndicators(String tag) {
        if (!visibleIndicators.containsKey(tag)) {
            return;
        }
        for (View view : visibleIndicators.get(tag)) {
            viewContainer.removeView(view);
        }
        visibleIndicators.remove(tag);
    }

    public boolean hasIndicators(String tag) {
        return visibleIndicators.containsKey(tag);
    }

    /**
     * Builds a square arrow of size R.dimen.arrow_size with top-left gravity, so margins alone
     * decide its position. The arrow is registered under the tag before the caller adds it to the
     * overlay, and repeated calls with one tag add to the same group.
     */
    protected ImageView createIndicator(Context context, int drawable, String tag) {
        final ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            context.getResources().getDimensionPixelSize(R.dimen.arrow_size),
            context.getResources().getDimensionPixelSize(R.dimen.arrow_size));
        params.gravity = Gravity.LEFT | Gravity.TOP;
        imageView.setLayoutParams(params);

        imageView.setTag(tag);

        // The drawable is cast to AnimationDrawable, so the resource must be an animation list.
        // Starting it is posted so that it runs after the view is attached.
        imageView.post(new Runnable() {
            public void run() {
                if (imageView.getDrawable() != null) {
                    ((AnimationDrawable) imageView.getDrawable()).start();
                }
            }
        });

        if(!visibleIndicators.containsKey(tag)) {
            visibleIndicators.put(tag, new ArrayList<View>());
        }
        visibleIndicators.get(tag).add(imageView);
        return imageView;
    }

    /**
     * Takes the cards out of the source into a temporary transfer container, shown by a glowing
     * pile layout at the first card's position. The target is shown the same way with its top card
     * lifted out, or, if the target is empty, as a glowing empty pile with a king background. Both
     * removals are real, so resetHint must run to give the cards back.
     */
    public void showCardsHint(final CardContainer sourceContainer, final CardContainer targetContainer, CardSet cards) {
        final CardPileLayout tmpSourcePileLayout = cardViewManager.createPileLayout(cards.getFirst().getCardView());
        final TransferContainer tempSourceContainer = new TransferContainer(sourceContainer.takeCards(cards));
        tmpSourcePileLayout.setCardContainer(tempSourceContainer);

        tmpSourcePileLayout.setGlow(true);
        addViewToContainer(tmpSourcePileLayout);
        final CardPileLayout tmpTargetPileLayout;
        final TransferContainer tempTargetContainer;

        if (targetContainer.getAllCards().size() > 0) {
            tmpTargetPileLayout = cardViewManager.createPileLayout(targetContainer.peekTopCard().getCardView());
            tempTargetContainer = new TransferContainer(CardSet.withCard(targetContainer.takeTopCard()));
        } else {
            tmpTargetPileLayout = cardViewManager.createPileLayout(targetContainer.getView());
            BackgroundCardView pileBg = new BackgroundCardView(tmpSourcePileLayout.getContext(), PileBackground.KING);
            pileBg.setCardSizeRatio(cardViewManager.getCardImageManager().getSizeRatio());
            tmpTargetPileLayout.setBackgroundView(pileBg);
            tempTargetContainer = new TransferContainer(new CardSet());
        }
        tmpTargetPileLayout.setCardContainer(tempTargetContainer);
        tmpTargetPileLayout.setGlow(true);
        addViewToContainer(tmpTargetPileLayout);

        // Stored so that resetHintIfActive can undo this hint from outside. The final copies below
        // keep this hint's containers for the pulse callback, even if the fields are later cleared
        // or overwritten by a new hint.
        this.mSrcContainer = sourceContainer;
        this.mTargetContainer = targetContainer;
        this.mSourceTransfer = tempSourceContainer;
        this.mTargetTransfer = tempTargetContainer;

        final CardContainer tmpSourceContainer = mSrcContainer;
        final CardContainer tmpTargetContainer = mTargetContainer;
        final TransferContainer tmpSourceTransfer = mSourceTransfer;
        final TransferContainer tmpTargetTransfer = mTargetTransfer;

        // Both highlights wait until their temporary piles have been laid out. Only the source
        // pulse has a completion listener: when it ends, the reset is posted to a new Handler
        // rather than run inside the animation callback, and the touch interceptor is dropped.
        if (tmpSourcePileLayout.getViewTreeObserver() != null) {
            tmpSourcePileLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        tmpSourcePileLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        highlightView(tmpSourcePileLayout,
                                new AnimationHelperCompat.AnimationCompleteListener() {
                            @Override public void onAnimationEnd(Animation animation) {
                                new Handler().post(new Runnable() {
                                    @Override public void run() {
                                        resetHint(tmpSourceContainer, tmpTargetContainer, tmpSourceTransfer,
                                            tmpTargetTransfer);
                                    }
                                });
                                cardViewManager.setTouchInterceptListener(null);
                            }
                        });
                    }
                });
        }
        if (tmpTargetPileLayout.getViewTreeObserver() != null) {
            tmpTargetPileLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        tmpTargetPileLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        highlightView(tmpTargetPileLayout, null);
                    }
                });
        }

        viewContainer.requestLayout();
        viewContainer.invalidate();

        // Any touch on the board while the hint is shown puts the cards back and removes the
        // interceptor. Returning false lets the touch continue to the board.
        cardViewManager.setTouchInterceptListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                resetHint(sourceContainer, targetContainer, tempSourceContainer, tempTargetContainer);
                cardViewManager.setTouchInterceptListener(null);
                return false;
            }
        });
    }

    /**
     * Reports whether any direct child of the overlay is a CardPileLayout. Moving piles added by
     * animateCards are also CardPileLayouts, so this is true during a card move as well as during
     * a hint.
     */
    public boolean hintActive() {

        if (viewContainer == null) {
            return false;
        }

        boolean found = false;

        for (int i = 0; i < viewContainer.getChildCount(); i++) {
            if (viewContainer.getChildAt(i) instanceof CardPileLayout) {
                found = true;
            }
        }
        return found;
    }

    private void clearHintRefs() {
        mSrcContainer = null;
        mTargetContainer = null;
        mSourceTransfer = null;
        mTargetTransfer = null;
    }

    /**
     * When no pile is in the overlay, the stored references are simply dropped. Otherwise the
     * stored hint is reset, but only if all four references are set.
     */
    public void resetHintIfActive() {
        if (!hintActive()) {
            clearHintRefs();
            return;
        }

        if (mSrcContainer != null && mTargetContainer != null && mSourceTransfer != null && mTargetTransfer != null) {
            resetHint(mSrcContainer, mTargetContainer, mSourceTransfer, mTargetTransfer);
        }
    }

    /**
     * Returns the hint's cards to their piles and removes its temporary views. The check stops a
     * later call, such as a pulse end after a touch has already reset the hint, once no
     * CardPileLayout is left in the overlay.
     */
    private void resetHint(final CardContainer sourceContainer, final CardContainer targetContainer,
        final TransferContainer tempSourceContainer, final TransferContainer tempTargetContainer) {

        if (!hintActive()) {
            return;
        }

        // The listener is detached before clearAnimation, so clearing the source pulse cannot
        // reach its end listener and post another reset.
        if (tempSourceContainer.getView().getAnimation() != null) {
            tempSourceContainer.getView().getAnimation().setAnimationListener(null);
            tempSourceContainer.getView().clearAnimation();
            tempSourceContainer.getView().setGlow(false);
        }

        if (tempTargetContainer.getView().getAnimation() != null) {
            tempTargetContainer.getView().getAnimation().setAnimationListener(null);
            tempTargetContainer.getView().clearAnimation();
            tempTargetContainer.getView().setGlow(false);
        }

        // Source cards always go back. Target cards go back only when a top card was lifted, since
        // the empty-target case holds none.
        sourceContainer.addCards(tempSourceContainer.getAllCards(), true);

        if (tempTargetContainer.getAllCards().size() > 0) {
            targetContainer.addCards(tempTargetContainer.getAllCards(), true);
        }

        viewContainer.removeView(tempSourceContainer.getView());
        viewContainer.removeView(tempTargetContainer.getView());

        // Both real piles are refreshed so the returned cards are laid out in place again.
        sourceContainer.getView().forceLayoutRefresh();
        targetContainer.getView().forceLayoutRefresh();

        // Drop the references to the containers.
        clearHintRefs();
    }

    /**
     * Pulses the pile between 100% and 110% of its size around its center. Each run lasts 500 ms
     * and repeats 7 times in reverse mode, giving 8 runs or 4 s in all, and the pile ends at
     * normal size because the last run scales back down.
     */
    private void highlightView(final CardPileLayout target, AnimationHelperCompat.AnimationCompleteListener listener) {

        // Pulse by 10% around the center.
        Animation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(7);
        animation.setAnimationListener(listener);
        target.startAnimation(animation);
    }

    /**
     * Rotates from 0 to 5 degrees, shaped by CycleInterpolator(9), which follows a sine wave. The
     * view swings between -5 and +5 degrees nine times in 800 ms and ends upright. The animation
     * is returned without being started.
     */
    public Animation rotateAnimation(final AnimationHelperCompat.AnimationCompleteListener listener) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 5,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new CycleInterpolator(9));
        if (listener != null) {
            rotateAnimation.setAnimationListener(listener);
        }
        return rotateAnimation;
    }

    /**
     * Attaches and starts the wiggle with setAnimation and startNow, drawing the view on a
     * hardware layer.
     */
    public void wiggleView(View view, AnimationHelperCompat.AnimationCompleteListener listener) {
        Animation animation = rotateAnimation(listener);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.setAnimation(animation);
        animation.startNow();
    }

    /**
     * Lifts the view out of its parent into the overlay at the same spot and wiggles it there.
     * When the wiggle ends, the view goes back into its original parent at its old index with its
     * old layout params.
     */
    public void animateViewOutside(final View view) {

        final ViewGroup container = (ViewGroup) view.getParent();
        final int index = container.indexOfChild(view);
        final ViewGroup.LayoutParams oldParams = view.getLayoutParams();

        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The location must be read before removeView, while the view is still attached to its
        // parent.
        final int[] viewLocationUnscaled = getViewLocation(view, viewContainer);

        // transfer to view container
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.topMargin = viewLocationUnscaled[1];
        params.leftMargin = viewLocationUnscaled[0];
        container.removeView(view);


        Animation wiggleAnimation = rotateAnimation(new AnimationHelperCompat.AnimationCompleteListener() {
            @Override public void onAnimationEnd(Animation animation) {

                // The listener is detached before clearAnimation so that clearing cannot re-enter
                // this callback.
                if (view.getAnimation() != null) {
                    view.getAnimation().setAnimationListener(null);
                    view.clearAnimation();
                }

                viewContainer.removeView(view);

                container.addView(view, index, oldParams);
            }
        });

        viewContainer.addView(view, params);

        view.startAnimation(wiggleAnimation);
    }

    /**
     * Shakes the view sideways by up to 3% of its own width. CycleInterpolator(4.5f) over 450 ms
     * gives 100 ms per cycle, and 4.5 cycles end on a sine zero, so the view stops at rest.
     */
    public void shakeHorizontally(View view) {
        TranslateAnimation shake = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, 0.03f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        shake.setDuration(450);
        shake.setInterpolator(new CycleInterpolator(4.5f));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.startAnimation(shake);
    }

    public Animation scaleAnimation(AnimationHelperCompat.AnimationCompleteListener listener) {
        return null;
    }

    /**
     * Present a message to the user as a bubble view.
     * @param view only used for calculating the coordinates
     * @param ftueHelper the help controller
     * @param viewIdReserved the view that receives the click, see BubbleMessageView
     */
    public void showBubbleMessage(final View view, final FtueHelper ftueHelper, final int viewIdReserved) {

        // Without an entity for the reserved id, nothing is shown and any current bubble stays.
        final FtueEntity ftueEntity = ftueHelper.getEntity(viewIdReserved);

        if (ftueEntity == null) {
            return;
        }

        // Only one bubble is kept at a time, so an existing one is removed, along with the touch
        // interceptor, before the new one is placed.
        hideBubbleMessage();
        // The orientation is stored on the entity before the message is fetched and the anchor
        // point is computed.
        ftueEntity.setLandscape(Utils.isLandscape(view.getContext()));
        final String message = ftueHelper.getMessage(ftueEntity);
        setEntityParams(ftueEntity, view);
        addViewToContainer(BubbleMessageView.getBubble(viewContainer, ftueEntity, message));

        // The interceptor only decides whether the bubble is dismissed; it always returns false,
        // so the touch still reaches the board. For the reserved any-card id, an up event
        // dismisses the bubble only if consumeTouch returns true, a move never does, and any other
        // action leaves shouldConsume true. For any other id, every touch dismisses the bubble.
        cardViewManager.setTouchInterceptListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                boolean shouldConsume = true;
                if (viewIdReserved == R.id.anyCardViewReservedId) {
                    // For card views, only an up event may dismiss the bubble; move events never do.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        shouldConsume = ftueEntity.consumeTouch();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        shouldConsume = false;
                    }
                }
                if (shouldConsume) {
                    hideBubbleMessage();
                }
                return false;
            }
        });
    }

    /**
     * Computes the point the bubble aims at: the middle of the top edge for ABOVE, the bottom edge
     * for BELOW, the left edge for LEFT and the right edge for RIGHT. Example: a view at (40, 60)
     * measuring 100 by 50 gives ABOVE (90, 60), BELOW (90, 110), LEFT (40, 85) and RIGHT (140,
     * 85).
     */
    private void setEntityParams(FtueEntity entity, View view) {
        int[] location = getViewLocation(view, viewContainer);

        switch (entity.getDirection()) {
            case ABOVE:
                location[0] += view.getMeasuredWidth() / 2;
                break;
            case BELOW:
                location[0] += view.getMeasuredWidth() / 2;
                location[1] += view.getMeasuredHeight();
                break;
            case LEFT:
                location[1] += view.getMeasuredHeight() / 2;
                break;
            case RIGHT:
                location[0] += view.getMeasuredWidth();
                location[1] += view.getMeasuredHeight() / 2;
                break;
        }
        entity.setTargetX(location[0]);
        entity.setTargetY(location[1]);
    }

    /**
     * Removes the bubble found by id and sets the card view manager's touch interceptor to null.
     */
    public void hideBubbleMessage() {
        if (hasBubbleMessage()) {
            viewContainer.removeView(viewContainer.findViewById(R.id.rlBubbleContainer));
            cardViewManager.setTouchInterceptListener(null);
        }
    }

    public boolean hasBubbleMessage() {
        return getVisibleBubbleMessage() != null;
    }

    public BubbleMessageView getVisibleBubbleMessage() {
        return viewContainer.findViewById(R.id.rlBubbleContainer);
    }

    /**
     * Returns false for a null helper or when no bubble is shown; otherwise asks the helper
     * whether the bubble's entity is attached to a menu.
     */
    public boolean hasBubbleMessageOnMenu(FtueHelper ftueHelper) {
        return ftueHelper != null
            && hasBubbleMessage() && ftueHelper.isAttachedToMenu(getVisibleBubbleMessage().getEntity());
    }

    /**
     * Add a view to the view container. A visible bubble message is kept on top of it.
     *
     * @param view the view to add
     */

    public void addViewToContainer(View view) {
        // Raising the bubble after each add keeps it above piles and indicators added later.
        viewContainer.addView(view);
        if (hasBubbleMessage()) {
            viewContainer.bringChildToFront(getVisibleBubbleMessage());
        }
    }

    /**
     * Subclasses move the view so its top-left corner reaches (targetLeft, targetTop) in its
     * parent and then run onComplete; animateCards relies on this to land the moving pile.
     */
    public abstract void translateView(View view, int targetLeft, int targetTop, int duration, Runnable onComplete);

    /**
     * Subclasses slide the view horizontally to the given left position, then run onComplete.
     */
    public abstract void translateLeftMargin(View view, int targetLeftMargin, int duration, Runnable onComplete);

    /**
     * Subclass hook for fading a view in over the given duration.
     */
    public abstract void fadeInView(View view, int duration, Runnable onComplete);
}

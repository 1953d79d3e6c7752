/*
 * Implements the movement hooks with TranslateAnimation, which shifts only where a view is drawn,
 * not its layout position. Completion callbacks are posted to a Handler instead of running inside
 * the animation callback.
 */
package com.solvavex.solitaire.ui.anim;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.solvavex.solitaire.ui.gameboard.CardViewManager;

public class AnimationHelperCompat extends AnimationHelper {

    public AnimationHelperCompat(FrameLayout viewContainer, CardViewManager cardViewManager) {
        super(viewContainer, cardViewManager);
    }

    @Override public void translateView(View view, int targetLeft, int targetTop, int duration,
        final Runnable completeHandler) {
        // Deltas are measured from the view's current layout position, so a view at left 50 sent
        // to 200 moves by 150. setFillAfter keeps the view drawn at the end point, while its
        // layout position stays unchanged.
        TranslateAnimation translateAnimation =
            new TranslateAnimation(0, targetLeft - view.getLeft(), 0, targetTop - view.getTop());
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new AnimationCompleteListener() {
            @Override public void onAnimationEnd(Animation animation) {
                if (completeHandler == null) {
                    return;
                }
                // Posting runs the handler after the animation callback has returned, on the
                // thread whose looper this Handler uses.
                new Handler().post(new Runnable() {
                    @Override public void run() {
                        completeHandler.run();
                    }
                });
            }
        });

        view.startAnimation(translateAnimation);
    }

    @Override public void translateLeftMargin(final View view, final int targetLeftMargin,
        final int duration, final Runnable onComplete) {

        TranslateAnimation translateAnimation =
            new TranslateAnimation(0, targetLeftMargin - view.getLeft(), 0, 0);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new AnimationCompleteListener() {
            @Override public void onAnimationEnd(Animation animation) {
                // At the end the move becomes real: the margin is committed, the width is fixed at
                // its current value and the animation is cleared. Without the clear, the view
                // would stay offset by fillAfter on top of its new margin.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = targetLeftMargin;
                layoutParams.width = view.getWidth();
                view.setLayoutParams(layoutParams);
                view.clearAnimation();
                if (onComplete != null) {
                    new Handler().post(new Runnable() {
                        @Override public void run() {
                            onComplete.run();
                        }
                    });
                }
            }
        });

        view.startAnimation(translateAnimation);
    }

    @Override public void fadeInView(View view, int duration, final Runnable completeHandler) {
    }

    /**
     * Empty start and repeat callbacks, so users only implement onAnimationEnd.
     */
    public abstract static class AnimationCompleteListener implements Animation.AnimationListener {

        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationRepeat(Animation animation) {
        }
    }
}

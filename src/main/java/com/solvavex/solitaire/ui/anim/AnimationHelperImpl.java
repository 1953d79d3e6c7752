/*
 * Implements the movement hooks with ViewPropertyAnimator, which changes a view's translation and
 * alpha properties. Completion callbacks run directly when the animator ends.
 */
package com.solvavex.solitaire.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.solvavex.solitaire.ui.gameboard.CardViewManager;

public class AnimationHelperImpl extends AnimationHelper {

    public AnimationHelperImpl(FrameLayout viewContainer, CardViewManager cardViewManager) {
        super(viewContainer, cardViewManager);
    }

    @Override
    public void translateView(View view, int targetLeft, int targetTop, int duration, final Runnable completeHandler) {
        ViewPropertyAnimator viewPropertyAnimator = view.animate();
        // x and y are absolute positions in the parent (left plus translation), so the target
        // needs no delta. setListener replaces any listener left on this view's shared animator.
        viewPropertyAnimator.setDuration(duration).x(targetLeft).y(targetTop).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (completeHandler == null) {
                    return;
                }

                completeHandler.run();
            }
        });
    }

    @Override
    public void translateLeftMargin(final View view, final int targetLeftMargin, final int duration, final Runnable completeHandler) {
        // Reuses translateView with the current top, so only the drawn horizontal position
        // changes; the layout params are not touched.
        translateView(view, targetLeftMargin, view.getTop(), duration, completeHandler);
    }

    @Override
    public void fadeInView(View view, int duration, final Runnable completeHandler) {
        fadeInViewImpl(view, duration, completeHandler);
    }

    /**
     * Static, so it can be called without a helper instance. The view starts at 10% opacity and
     * animates to full opacity.
     */
    public static void fadeInViewImpl(View view, int duration, final Runnable completeHandler) {
        view.setAlpha(0.1f);
        view.animate().alpha(1.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (completeHandler == null) {
                    return;
                }

                completeHandler.run();
            }
        });
    }
}

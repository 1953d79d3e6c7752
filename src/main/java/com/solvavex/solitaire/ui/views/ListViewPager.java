/*
 * A ViewPager that asks its parent to stop intercepting touch events whenever the pager itself
 * intercepts or consumes an event. Once the pager takes a swipe, an enclosing scrolling container
 * can't take the rest of that gesture away from it.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ListViewPager extends ViewPager{

	public ListViewPager(Context context) {
		super(context);
	}
	
	public ListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		if(intercept){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touched = super.onTouchEvent(ev);
		if(touched){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return touched;
	}

}

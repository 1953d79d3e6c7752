/*
 * A LinearLayout forced to be square by passing the same measure spec for width and height.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvavex.android.util.Utils;

public class SquareContainer extends LinearLayout{

	public SquareContainer(Context context) {
		super(context);
	}
	
	public SquareContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In landscape, the height spec sets both sides; otherwise the width spec does. Either way
		// the square fits the smaller-constraint side of the usual orientation.
		heightMeasureSpec = Utils.isLandscape(getContext()) ? heightMeasureSpec : widthMeasureSpec;
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}

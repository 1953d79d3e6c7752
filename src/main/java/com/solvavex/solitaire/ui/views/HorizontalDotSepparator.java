/*
 * Draws one row of filled dots, evenly spaced and centered vertically in the view. Dot radius,
 * spacing, dot count and a left offset that centers the row are all derived from the view's size
 * on the first draw, then reused by each later draw.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvavex.solitaire.R;

public class HorizontalDotSepparator extends View{
	public static final float MULT_DIST = 4;
	public static final float MULT_RADIUS = 0.18f;
	
	int mDotPadding;
	float mDotRadius;
	int mNumDots;
	int mXOffset;
	
	Paint mPaint;
	

	public HorizontalDotSepparator(Context context) {
		super(context);
	}

	public HorizontalDotSepparator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalDotSepparator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The radius is 18% of the height, and the gap between dots is four radii. Each slot is one
	 * dot plus its trailing gap, so adding one gap back to the leftover width and halving it
	 * centers the row. For example, with height 50 and width 300: the radius is 9, the gap is 36
	 * and a slot is 54. That gives 5 dots with 30 pixels left over, so the offset is 33 and the
	 * gaps at both ends are 33.
	 */
	private void init(int width, int height){
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.modal_green_background));
		mPaint.setAntiAlias(true);
		
		mDotRadius = height * MULT_RADIUS;
		mDotPadding = (int) (mDotRadius * MULT_DIST);
		
		int dotWidth = (int) (mDotRadius * 2 + mDotPadding);
		
		mNumDots = width/dotWidth;
		
		int remainder = width % dotWidth;
		
		mXOffset = (remainder + mDotPadding)/2;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The paint doubles as the "already sized" flag, so the dot layout is computed only on the
		// first draw.
		if(mPaint == null){
			init(getWidth(), getHeight());
		}
		
	
		int y = getHeight()/2;
		
		for(int i = 0; i < mNumDots; i++){
			float x = mXOffset + i * (mDotPadding + mDotRadius * 2) + mDotRadius;
			canvas.drawCircle(x, y, mDotRadius, mPaint);
		}
		
	}
}

/*
 * Builds its children in code from custom attributes. An optional inflated inner layout goes
 * inside a background frame that spans the width and is centered vertically. A "spill" image is
 * aligned to the left edge, and an inside-right image goes into the background frame or, without
 * one, against this layout's right edge. During measuring, the background is pushed right by half
 * the left image's width so the image overlaps its edge, and the inner layout gets the same right
 * padding.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;

public class SpillLayout extends RelativeLayout{

	ImageView imgSpillLeft;
	
	FrameLayout mBackground;

    int mLeftOffset;

	View mLayoutInside;
	
	int layoutInside;
    int spillBackgroundId;
    
    int imgInsideLeftId;
    int imgInsideRightId;
    
    int imgSpillLeftId;
    int imgSpillRightId;
    
    /**
     * Becomes the background frame's height: the layout_height in pixels when it reads as a
     * dimension, otherwise WRAP_CONTENT.
     */
    int mParentHeightAttr = LayoutParams.WRAP_CONTENT;
    
    /**
     * Read positionally: index 3 is layout_height, so reordering this array changes what init
     * reads.
     */
    int[] attrsArray = new int[] {
            android.R.attr.id,
            android.R.attr.background,
            android.R.attr.layout_width,
            android.R.attr.layout_height
    };
	
	public SpillLayout(Context context) {
		super(context);
		init(null);
	}
	
	public SpillLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public SpillLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public void init(AttributeSet attrs){
		
		if(attrs != null){
	        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpillLayout, 0, 0);
	        
	        imgInsideLeftId = a.getResourceId(R.styleable.SpillLayout_img_inside_left, 0);
	        imgInsideRightId = a.getResourceId(R.styleable.SpillLayout_img_inside_right, 0);
	        imgSpillRightId = a.getResourceId(R.styleable.SpillLayout_img_spill_right, 0);
	        imgSpillLeftId = a.getResourceId(R.styleable.SpillLayout_img_spill_left, 0);
	        spillBackgroundId = a.getResourceId(R.styleable.SpillLayout_spill_background, 0);
	        layoutInside = a.getResourceId(R.styleable.SpillLayout_layout_inside, 0);
			
			TypedArray ta = getContext().obtainStyledAttributes(attrs, attrsArray);
			try {
				// If the value can't be read as a dimension, the exception is dropped and
				// WRAP_CONTENT stays.
				mParentHeightAttr = ta.getDimensionPixelSize(3, LayoutParams.WRAP_CONTENT);
			} catch (Exception e) {
				
			}
		}
		setResources();
	}
	
	private void setResources(){
		// In the layout editor preview, no children are built.
		if(isInEditMode()){
			return;
		}
		if(layoutInside != 0){
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // The layout is inflated without a parent, so its root layout attributes aren't
	        // applied. It is shown only if a background frame exists to hold it.
	        mLayoutInside = inflater.inflate(layoutInside, null, false);
		}
		
		if(spillBackgroundId != 0){
			mBackground = new FrameLayout(getContext());
			mBackground.setBackgroundResource(spillBackgroundId);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, mParentHeightAttr);
			lp.addRule(CENTER_VERTICAL);
            if(mLayoutInside != null) {
                mBackground.addView(mLayoutInside);
            }
			// The background is added before the left image, so the image is drawn on top of the
			// background where they overlap.
			addView(mBackground, lp);
		}
		
		if(imgSpillLeftId != 0){
			imgSpillLeft = new ImageView(getContext());
			imgSpillLeft.setImageResource(imgSpillLeftId);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			addView(imgSpillLeft, lp);
		}

		if(imgInsideRightId != 0){
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(imgInsideRightId);
			// The right image sits inside the background frame when there is one, otherwise
			// directly against this layout's right edge.
			if(mBackground != null){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				lp.rightMargin = 0;
				mBackground.addView(imageView, lp);
			}else{
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.rightMargin = 0;
				addView(imageView, lp);
			}
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offset is applied only when both the background and the left image exist. For
        // example, a 40px-wide left image moves the background 20px right and gives the inner
        // layout 20px of right padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mBackground != null && imgSpillLeft != null) {
            mLeftOffset = imgSpillLeft.getMeasuredWidth()/2;
            RelativeLayout.LayoutParams mBackgroundParams = (LayoutParams) mBackground.getLayoutParams();
            mBackgroundParams.leftMargin = mLeftOffset;
            if(mLayoutInside != null) {
                mLayoutInside.setPadding(mLayoutInside.getPaddingLeft(), mLayoutInside.getPaddingTop(), mLeftOffset, mLayoutInside.getPaddingBottom());
            }
        }
    }
}

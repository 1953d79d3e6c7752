/*
 * Draws TextView text with an outline: when a stroke color is set, each draw first paints the text
 * in stroke style with the outline color, then paints it normally on top. The outline comes from
 * XML attributes read in init or from setStroke.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.solvavex.solitaire.R;

public class SpecialFontTextView extends FontTextView{

	private Join strokeJoin;
	private float strokeMiter;
	private Integer strokeColor;
	private float strokeWidth;

	public SpecialFontTextView(Context context) {
		super(context);
	}

	public SpecialFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void init(AttributeSet attrs){
        super.init(attrs);

        // Without attributes there is no outline unless setStroke is called later.
        if(attrs == null) return;

		Context context = getContext();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpecialFontTextView);

		// The outline is enabled only by the color attribute. The width defaults to a quarter of
		// the text size, so 40px text gets a 10px stroke; the miter defaults to 10.
		if(ta.hasValue(R.styleable.SpecialFontTextView_outlineColor)){
			float width = ta.getFloat(R.styleable.SpecialFontTextView_outlineWidth, getTextSize()/4);
			int color = ta.getColor(R.styleable.SpecialFontTextView_outlineColor, Color.BLACK);
			float miter = ta.getFloat(R.styleable.SpecialFontTextView_outlineMiter, 10f);
			int join = ta.getInt(R.styleable.SpecialFontTextView_outlineJoin, 0);
			Join joinStyle;
			// Join values 0, 1 and 2 map to miter, bevel and round; any other value leaves the
			// join null.
			switch (join) {
			case 0:
				joinStyle = Join.MITER;
				break;
			case 1:
				joinStyle = Join.BEVEL;
				break;
			case 2:
				joinStyle = Join.ROUND;
				break;

			default:
				joinStyle = null;
				break;
			}
			setStroke(width, color, joinStyle, miter);
		}
    }

	public void setStroke(float width, int color, Join join, float miter){
		this.strokeWidth = width;
		this.strokeColor = color;
		this.strokeJoin = join;
		this.strokeMiter = miter;
	}

	public void setStroke(float width, int color){
		setStroke(width, color, Join.MITER, 10f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is drawn first, so the normal fill covers its inner half and only the part
		// outside the glyphs shows.
		onDrawStroke(canvas, getCurrentTextColor());
		super.onDraw(canvas);
	}

	/**
	 * A null strokeColor means no outline. After the stroke pass, the paint goes back to fill
	 * style and the original text color so the normal pass draws unchanged text.
	 */
	private void onDrawStroke(Canvas canvas, int originalColor){
		if(strokeColor != null){
            TextPaint tp = getPaint();
            tp.setStyle(Style.STROKE);
            tp.setStrokeJoin(strokeJoin);
            tp.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            tp.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            tp.setStyle(Style.FILL);
            setTextColor(originalColor);
		}

	}
}

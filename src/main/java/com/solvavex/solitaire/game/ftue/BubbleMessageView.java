/*
 * Shows a tutorial speech bubble with an arrow that points at a target spot held in an FtueEntity.
 * getBubble inflates the layout, init fills in the text, background and arrow image, and
 * setInitialMargins places the bubble inside the parent using the entity's direction and target
 * coordinates. onMeasure then centres side bubbles on the target's Y, or slides the arrow under
 * the target's X for bubbles above or below it. Every layout step reads the shared entity, so init
 * has to run before setInitialMargins and before the first measure pass.
 */
package com.solvavex.solitaire.game.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;

public class BubbleMessageView extends FrameLayout
{

	/**
	 * Gives getDirection a value to work with until init replaces this entity.
	 */
	FtueEntity entity = new FtueEntity( R.id.btnExit, R.string.ftue_message_button_help, "asd" );

	public BubbleMessageView( Context context)
	{
		super(context);

	}

	public BubbleMessageView( Context context, AttributeSet attributeSet)
	{
		super( context, attributeSet);
	}

	public FtueEntity getEntity()
	{
		return entity;
	}

	/**
	 * Has to run before setInitialMargins, which reads the direction of the entity set here. The
	 * arrow image comes from isAbove, which reads only the portrait type whatever the landscape
	 * flag is.
	 */
	public void init( FtueEntity entity, String text) {
		this.entity = entity;
		setText(text);
		getTextView().setBackgroundResource(getDrawableResourceId());
		getImageView().setImageResource(entity.isAbove() ? R.drawable.bubble_arrow_bottom : R.drawable.bubble_arrow_top);

	}

	private void setText( String text) {
		getTextView().setText(text);
	}

	/**
	 * Both lookups search the children inflated from the ftue_bubble layout, and findViewById
	 * returns null when the id is not there.
	 */
	private TextView getTextView() {
		return findViewById(R.id.bubbleText);
	}

	private ImageView getImageView() {
		return findViewById(R.id.imgBubbleArrow);
	}

	/**
	 * Runs after super has measured the view, so the measured height and width are final. LEFT or
	 * RIGHT: targetY 500 and height 120 give topMargin 500 - 120/2 = 440, which centres the bubble
	 * vertically on the target.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int thisWidth = getMeasuredWidth();
		int thisHeight = getMeasuredHeight();

		int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;

		// The cast assumes setInitialMargins already installed FrameLayout parameters.
		LayoutParams params = (LayoutParams) getLayoutParams();
		switch (entity.getDirection()) {
			case LEFT:
			case RIGHT:
				params.topMargin = entity.getTargetY() - thisHeight / 2;
				break;
			case ABOVE:
				setArrowOffset(params.leftMargin, Gravity.BOTTOM | Gravity.LEFT);
				getImageView().setVisibility(VISIBLE);
				break;
			case BELOW:
				setArrowOffset(params.leftMargin, Gravity.TOP | Gravity.LEFT);
				getImageView().setVisibility(VISIBLE);
				break;
			case COMPUTE:
				break;
		}

		requestLayout();

	}

	/**
	 * The parent must already be measured, because the margins come from its measured size. LEFT:
	 * parent width 1080 and targetX 900 give rightMargin 180, so the bubble ends at the target.
	 * ABOVE: parent height 1920 and targetY 1500 give bottomMargin 420, so the bubble's bottom
	 * edge sits on the target. COMPUTE keeps only full width and top-left gravity.
	 */
	public void setInitialMargins(View parent) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int parentWidth = parent.getMeasuredWidth();
		int parentHeight = parent.getMeasuredHeight();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		switch (entity.getDirection()) {
			case LEFT:
				// show left
				params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
				params.rightMargin = parentWidth - entity.getTargetX();
				break;
			case RIGHT:
				params.leftMargin = entity.getTargetX();
				params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
				break;
			case ABOVE:
				params.bottomMargin = parentHeight - entity.getTargetY();
				params.gravity = Gravity.BOTTOM;
				params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
				params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);

				break;
			case BELOW:
				params.gravity = Gravity.TOP;
				params.topMargin = entity.getTargetY();
				params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
				params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
				break;
			case COMPUTE:
				break;
		}


		setLayoutParams(params);

	}

	/**
	 * Puts the arrow's centre on targetX in bubble coordinates. targetX 540, leftMargin 32 and
	 * arrow width 40 give 540 - 32 - 20 = 488. The result is then clamped to [0, bubble width -
	 * arrow width] so the arrow stays inside the bubble.
	 */
	private void setArrowOffset(int leftMargin, int gravity) {
		ImageView imageView = getImageView();
		LayoutParams imageParams = (LayoutParams) imageView.getLayoutParams();
		imageParams.leftMargin = entity.getTargetX() - leftMargin - imageView.getMeasuredWidth() / 2;
		imageParams.gravity = gravity;
		if (imageParams.leftMargin < 0) {
			imageParams.leftMargin = 0;
		}
		if (imageParams.leftMargin > getMeasuredWidth() - imageView.getMeasuredWidth()) {
			imageParams.leftMargin = getMeasuredWidth() - imageView.getMeasuredWidth();
		}
		imageView.setLayoutParams(imageParams);
		imageView.requestLayout();

	}

	/**
	 * The default label sends any other direction to the bottom-box drawable.
	 */
	public int getDrawableResourceId()
	{
		switch( entity.getDirection())
		{
			case LEFT:        return R.drawable.test_ftue_bubble;
			case RIGHT:       return R.drawable.test_ftue_bubble_right;
			case BELOW:       return R.drawable.bubble_box_top;
			default:
			case ABOVE:
			case COMPUTE:     return R.drawable.bubble_box_bottom;
		}

	}

	/**
	 * The view is inflated with no root and is returned unattached, so the caller has to add it.
	 * The parent here only supplies the context and its measured size.
	 */
	public static View getBubble(ViewGroup parent, FtueEntity entity, String text)
	{
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BubbleMessageView view = (BubbleMessageView) inflater.inflate( R.layout.ftue_bubble, null, false);

		view.init( entity, text);
		view.setInitialMargins(parent);

		return view;
	}
}

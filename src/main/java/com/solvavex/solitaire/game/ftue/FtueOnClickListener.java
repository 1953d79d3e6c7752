/*
 * Wraps a click or checked-change listener so the first-time handler sees each event first. When
 * the handler consumes the event, the wrapped listener is not called, and a toggle's change is
 * undone.
 */
package com.solvavex.solitaire.game.ftue;

import android.view.View;
import android.widget.CompoundButton;

public class FtueOnClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	public static final boolean CONSUME_LONG_CLICK = false;
	FirstTimeUxHandler mHandler;
	View.OnClickListener onClickListener;
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	public FtueOnClickListener( FirstTimeUxHandler handler, View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		mHandler = handler;
	}

	public FtueOnClickListener( FirstTimeUxHandler handler, CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
	{
		this.onCheckedChangeListener = onCheckedChangeListener;
		mHandler = handler;
	}

	// only passes the events to the handler
	public FtueOnClickListener( FirstTimeUxHandler handler)
	{
		mHandler = handler;
	}

	@Override
	public void onClick(View v)
	{
		// Short-circuit order means the handler is always asked first, and the wrapped listener
		// runs only when it declines.
		if( !tryConsume( v, CONSUME_LONG_CLICK) && onClickListener != null)
		{
			onClickListener.onClick(v);
		}
	}

	/**
	 * Without a handler, nothing is consumed and every event goes through.
	 */
	protected boolean tryConsume( View v, boolean isLongClick)
	{
		if( mHandler == null) return false;
		return mHandler.consumeClick(v, isLongClick);
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked)
	{
		if( ! tryConsume(buttonView, false))
		{
			if( onCheckedChangeListener != null)
			{
				onCheckedChangeListener.onCheckedChanged( buttonView, isChecked);
			}
		} else
		{
			// revert the change without being notified again
			buttonView.setOnCheckedChangeListener(null);
			buttonView.setChecked(!isChecked);
			// This wrapper is reattached rather than the inner listener, so later changes still go
			// through the handler.
			buttonView.setOnCheckedChangeListener( this);

		}

	}

}

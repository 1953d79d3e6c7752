/*
 * Describes one tutorial hint: the view it points at, the string to show, where the bubble goes in
 * portrait and landscape, and whether the user has already dismissed it. Transient fields are
 * skipped by Gson, so only the label, landscape type, landscape flag and consumed flag are saved.
 * That is why saved entries are matched back by label. Target coordinates and the touch counter
 * are runtime-only state, set through their setters.
 */
package com.solvavex.solitaire.game.ftue;

import com.google.gson.annotations.SerializedName;

public class FtueEntity
{
	public enum PositionType
	{
		LEFT,
		RIGHT,
		ABOVE,
		BELOW,
		COMPUTE
	}

	/**
	 * Chooses whether getDirection returns the landscape type or the portrait type.
	 */
	private boolean mLandscape = false;
	private transient int mViewId;
	private transient int mStringResId;
	private String mLabel;

	/**
	 * Transient, so it is not saved and is null in entities read back from JSON.
	 */
	private transient PositionType mType;
	private PositionType mTypeLandscape;

	// variable transient
	private transient int   targetY;
	private transient int   targetX;
	/**
	 * Counts down from 2 in consumeTouch.
	 */
	private transient int   touchEventCounter = 2;


	// stored under the key "e" in the saved preferences
	@SerializedName("e")
	boolean consumed = false;

	/**
	 * Uses ABOVE for both orientations.
	 */
	public FtueEntity( int viewId, int stringResId, String label)
	{
		mType = PositionType.ABOVE;

		mViewId = viewId;
		mStringResId = stringResId;
		mLabel = label;
		mTypeLandscape = mType;

	}

	// for some buttons with same aspect in potrait and landscape
	public FtueEntity( int viewId, int stringResId, String label, PositionType type)
	{
		mType = PositionType.ABOVE;

		mViewId = viewId;
		mStringResId = stringResId;
		mLabel = label;

		mType = type;
		mTypeLandscape = mType;
	}

	/**
	 * Lets portrait and landscape use different sides.
	 */
	public FtueEntity( int viewId, int stringResId, String label, PositionType type, PositionType landscapeType)
	{
		mType = PositionType.ABOVE;

		mViewId = viewId;
		mStringResId = stringResId;
		mLabel = label;

		mType = type;
		mTypeLandscape = landscapeType;
	}

	/**
	 * Starting from 2, the first call leaves 1 and returns false, and the second leaves 0 and
	 * returns true. Later calls keep returning true as the count goes negative, until
	 * resetTouchCounter runs.
	 */
	public boolean consumeTouch()
	{
		--touchEventCounter;
		return touchEventCounter <= 0;
	}

	public void resetTouchCounter()
	{
		touchEventCounter = 2;
	}


	public PositionType getDirection()
	{
		return mLandscape ? mTypeLandscape : mType;
	}

	public void setLandscape( boolean landscape) {
		this.mLandscape = landscape;
	}

	/**
	 * Changes only the portrait type and leaves the landscape type as it was.
	 */
	public void setDirection( PositionType type)
	{
		mType = type;
	}
	public void setDirection( PositionType type, PositionType landscape)
	{
		mType = type;
		mTypeLandscape = landscape;
	}

	public int getTargetY()
	{
		return targetY;
	}

	public void setTargetY(int targetY)
	{
		this.targetY = targetY;
	}

	public int getTargetX()
	{
		return targetX;
	}

	public void setTargetX(int targetX)
	{
		this.targetX = targetX;
	}

	public int getViewId()
	{
		return mViewId;
	}

	public void setViewId(int mViewId)
	{
		this.mViewId = mViewId;
	}

	public int getStringResId()
	{
		return mStringResId;
	}

	public void setStringResId(int mStringResId)
	{
		this.mStringResId = mStringResId;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public void setLabel(String mLabel)
	{
		this.mLabel = mLabel;
	}

	public boolean isConsumed()
	{
		return consumed;
	}

	public void setConsumed(boolean consumed)
	{
		this.consumed = consumed;
	}


	/**
	 * Compares only the portrait type, whatever mLandscape is set to.
	 */
	public boolean isAbove()
	{
		return mType == PositionType.ABOVE;
	}

}

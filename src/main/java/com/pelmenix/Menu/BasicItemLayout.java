package com.pelmenix.Menu;

import android.view.MotionEvent;

import com.pelmenix.Animation.SimpleAnimatorListener;

public interface BasicItemLayout {
	/** Show button for item manipulation */
	public void showButton(boolean move);
	/** Hide button */
	public void hideButton(boolean move);
	/** Remove button */
	public void remove(SimpleAnimatorListener listener);
	/** Return menuItem */
	public BasicMenuItem getItem();
	/** Starts loading rotation */
	public void startRotation();
	/** Stops loading rotation */
	public void stopRotation();
	/**
	 * Only the interface contract is fixed here; what the x values mean depends on the
	 * implementing layout.
	 */
	public void setInitialX(int x);
	public void setDistDif(int x);
	public void startDeleting();
	public void stopDeleting();
	public void hideLeft();
	public void hideRight();
	/**
	 * Paired with hasLeftOrRight so callers can check before hiding whichever side is showing.
	 */
	public void hideLeftOrRight();
	public boolean hasLeftOrRight();
	public void removeLoader();
	public void startPasting();
	public void stopPasting();
	public void toggle(int distance);
	/**
	 * Overload that also receives the touch event of the drag.
	 */
	public void toggle(int distance, MotionEvent event);
	public void setInactive();
	public void setActive();
	public void resetName();
}

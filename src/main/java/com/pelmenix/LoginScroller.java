package com.pelmenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be turned on and off at runtime.
 */
public class LoginScroller extends ScrollView {
	private boolean mScrollable = true;

	public LoginScroller(Context context) {
		super(context);
	}

	public LoginScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Call this method to enable/disable scrolling
	public boolean setScrollingEnabled(boolean enabled) {
		// Returns the value that was just set, so it always equals the enabled argument.
		mScrollable = enabled;
		return mScrollable;
	}

	// Return false if we should not be scrolling
	public boolean isScrollable(){
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While scrolling is disabled, ACTION_DOWN is reported as not consumed. The ScrollView
		// then receives no further moves of that gesture, so it never scrolls.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// if we can scroll pass the event to the superclass
			if (mScrollable)
				return super.onTouchEvent(ev);
			// only continue to handle the touch event if scrolling enabled
			return mScrollable; // mScrollable is always false at this point
		default:
			return super.onTouchEvent(ev);
		}
	}

	// Don't intercept touches from children while scrolling is disabled
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Don't do anything with intercepted touch events if
		// we are not scrollable
		if (!mScrollable)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

}

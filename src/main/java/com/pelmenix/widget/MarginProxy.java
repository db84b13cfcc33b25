package com.pelmenix.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Exposes a view's left margin as a property, so an ObjectAnimator can animate "leftMargin".
 */
public class MarginProxy {

	private final View mView;

	public MarginProxy(View view) {
		mView = view;
	}

	public int getLeftMargin() {
		// Throws ClassCastException unless the view's parent gives it MarginLayoutParams.
		return ((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).leftMargin;
	}

	public void setLeftMargin(int margin) {
		((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).leftMargin = margin;
		// The new margin takes effect only at the layout pass this requests.
		mView.requestLayout();
	}
}

/*
 * Sets the overlay colour as the background when created. removeBackground swaps in another colour
 * resource and leaves the layer and its child in place.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.pelmenix.R;

/**
 * Full-screen dim layer that holds one modal view.
 */
public class OverlayLayout extends RelativeLayout {

	public OverlayLayout(Context context) {
		super(context);
		setBackgroundResource(R.color.overlay_background);
	}

	public void removeBackground() {
		setBackgroundResource(R.color.overlay_background_null);
	}
}

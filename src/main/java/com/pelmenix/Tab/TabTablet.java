/*
 * Tablet tab that marks focus by fading its icon and title between full and half opacity, and
 * collapses its width to zero once the base class's out animation ends.
 */
package com.pelmenix.Tab;

import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmenix.Animations;
import com.pelmenix.leftMenu.File;

public class TabTablet extends Tab {

	public TabTablet(Context context, File item, TabsController parent) {
		super(context, item, parent);
	}

	@Override
	public void setFocus() {
		// The base call asks the controller to move its indicator before the fade-in starts.
		super.setFocus();

		// show
		Animations.AnimateAlpha(mIcon, 1, mContext, 300);
		Animations.AnimateAlpha(mTitle, 1, mContext, 300);
	}

	@Override
	public void removeFocus() {
		// hide
		Animations.AnimateAlpha(mIcon, 0.5f, mContext, 300);
		// Unfocused tabs stay visible at half opacity instead of being hidden.
		Animations.AnimateAlpha(mTitle, 0.5f, mContext, 300);
	}

	@Override
	protected void setVA(int startSize) {
		if (va == null) {
			// Collapses width from startSize to 0 over 100 ms; built once and reused.
			va = ValueAnimator.ofInt(startSize, 0);
			va.setDuration(100);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					// Writes each frame's value into the layout width, so the tab narrows in place
					// and neighbours slide over.
					self.getLayoutParams().width = value.intValue();
					self.requestLayout();
				}
			});
		}
	}
}

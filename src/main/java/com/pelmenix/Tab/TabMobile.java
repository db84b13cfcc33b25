/*
 * Phone tab row that, when closed, removes its file from the list menu and shrinks its own height
 * to zero rather than playing the base class's out animation.
 */
package com.pelmenix.Tab;

import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.leftMenu.File;

public class TabMobile extends Tab {

	public TabMobile(Context context, File item, TabsController parent) {
		super(context, item, parent);
	}

	@Override
	protected void setVA(int startSize) {
		if (va == null) {
			// Built only on the first call, so the first measured height stays the start value for
			// every later collapse.
			va = ValueAnimator.ofInt(startSize, 0);
			va.setDuration(200);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					// Each frame writes the animated value into the row height and requests
					// layout, e.g. 120 down to 0 over 200 ms.
					self.getLayoutParams().height = value.intValue();
					self.requestLayout();
				}
			});
		}
	}

	@Override
	public void removeFocus() {
		// do nothing, only "close"
	}

	@Override
	public void close(SimpleAnimationListener listener) {
		removeFocus();

		setVA(getMeasuredHeight());

		ListMenuHelpers.removeFile(this.getItem());

		va.start();

		mItem.close();
	}
}

package com.pelmenix.Animation;

import android.view.animation.Animation;

/**
 * No-op AnimationListener; subclasses override only the callbacks they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	/**
	 * Empty bodies, so a subclass can override just one callback, such as onAnimationEnd.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

package com.pelmenix.Animation;

import android.animation.Animator;

/**
 * No-op AnimatorListener; subclasses override only the callbacks they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	/**
	 * An Animator calls onAnimationEnd after onAnimationCancel, so end handlers also run on
	 * cancel.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}

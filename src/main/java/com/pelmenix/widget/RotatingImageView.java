/*
 * Runs a rotation animator, loaded from resources, on this ImageView. The constructors load the
 * animator and aim it at the view, then start it at once when the auto_rotate attribute is true;
 * startAnimation and endAnimation drive that one AnimatorSet.
 */
package com.pelmenix.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmenix.R;

public class RotatingImageView extends ImageView {

	private AnimatorSet mAnimation;
	private Context mContext;

	public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		// This must follow init, because startAnimation uses mAnimation.
		checkRotatiton(attrs);
	}

	public RotatingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		checkRotatiton(attrs);
	}

	public void init() {
		// The cast requires the resource's root to be a set.
		mAnimation =
				(AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate);

		mAnimation.setTarget(this);

	}

	public void startAnimation() {
		mAnimation.start();
	}

	public void endAnimation() {
		// end() jumps the set to its final values instead of stopping mid-turn.
		mAnimation.end();
	}

	private void checkRotatiton(AttributeSet attrs) {
		// When auto_rotate is set, rotation starts as the view is built.
		TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.RotatingImageView);
		if (ta != null) {
			boolean autoRotation = ta.getBoolean(R.styleable.RotatingImageView_auto_rotate, false);
			if (autoRotation) {
				startAnimation();
			}
			ta.recycle();
		}
	}
}

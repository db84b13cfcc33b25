/*
 * A clickable text view that plays a flip animation before it delivers a click. performClick
 * starts the flip and hands the click to the stored listener only when the animation ends, through
 * superPerformClick. Clicks that arrive during a flip are dropped. disableFlip switches to
 * immediate delivery with a click sound and no animation.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimatorListener;

public class FlipingTextView extends TextView {
	
	public FlipingTextView(Context context) {
		super(context);
		init();
	}

	public FlipingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FlipingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Kept here because the click is delivered later by superPerformClick rather than by the base
	 * class.
	 */
	private OnClickListener mOnClickListener;
	private AnimatorSet mAnimatorSet;
	private boolean disable = false;
	
	private AnimatorSet flip() {
		
		return Animations.AnimateFlip(this, null, getContext());
	}
	
	private void init() {
		setClickable(true);
	}
	
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    	super.setOnClickListener(l);
    }

    /**
     * Does what a normal click does (accessibility event, then listener) but without the sound,
     * since the sound is played when the click happens.
     */
    private boolean superPerformClick() {
        boolean result = false;

        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

        if (mOnClickListener != null) {
            result = true;
            mOnClickListener.onClick(this);
        }

        return result;
    }
	
	@Override
	public boolean performClick() {
		
		// With the flip disabled, the click is delivered at once, yet false is still returned.
		if (disable) {
			superPerformClick();
			playSoundEffect(SoundEffectConstants.CLICK);
			return false;
		}
		
		// A flip is already running, so this click is ignored.
		if (mAnimatorSet != null) {
			return mOnClickListener != null;
		}
			
		mAnimatorSet = flip();

		if (mOnClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		
		mAnimatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				superPerformClick();
				// Clearing the set lets the next click start a new flip.
				mAnimatorSet = null;
			}
		});
		
		return mOnClickListener != null;
	}
	
	public void disableFlip(boolean flag) {
		this.disable = flag;
	}
	
}

/*
 * Shows and hides a text header by running an in or out view animation from resources together
 * with an alpha animator from Animations. show and hide each cancel the other's view animation and
 * any running animator first, so the two never run at once. hide sets the view to GONE when its
 * out animation ends.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.Animations;
import com.pelmenix.R;

public class PDTRHeader extends TextView {
	
	private Context mContext;
	protected Animation mInAnimation;
	protected Animation mOutAnimation;
	private Animator mAnimator = null;
	
	public PDTRHeader(Context context) {
		super(context);
		init(context);
	}
	
	public PDTRHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PDTRHeader(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pdtrheader_in);
		mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pdtrheader_out);	
	}
	
	public void show() {
		show(null);
	}
	
    public void show(SimpleAnimationListener listener) {
        mOutAnimation.cancel();
        if (listener!=null) {
            mInAnimation.setAnimationListener(listener);
        }
        this.startAnimation(mInAnimation);
        // Alpha starts at 0, and the animator brings it to 1 with a duration argument of 100 while
        // the view animation runs over it.
        this.setAlpha(0);
        
        if (mAnimator != null)
        	mAnimator.cancel();
        
        mAnimator = Animations.AnimateAlpha(this, 1f, mContext, 100);
        
        setVisibility(View.VISIBLE);
    }
    
    public void hide() {
    	hide(null);
    }
    
    public void hide(final SimpleAnimationListener listener) {
        mInAnimation.cancel();
        if (listener!=null) {
            mOutAnimation.setAnimationListener(listener);
        }
        mOutAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            	setVisibility(View.GONE);
            	// Forward to the caller's listener, which this one replaces
            	if (listener != null) {
            		listener.onAnimationEnd(animation);
            	}
            }
        });
        // Alpha is reset to 1 so that the fade to 0, with a duration argument of 200, starts from
        // full opacity even if a fade from show was cut short.
        this.setAlpha(1);
		if (mAnimator != null)
			mAnimator.cancel();
		
		mAnimator = Animations.AnimateAlpha(this, 0, mContext, 200);
        this.startAnimation(mOutAnimation);
    }	
}

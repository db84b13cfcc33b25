/*
 * A FrameLayout that shows and hides itself with view animations. It loads a default in and out
 * animation at construction, and callers can replace either one by object or by resource id. The
 * show and hide methods check the current visibility first, so repeated calls do nothing. The
 * end-of-animation listener on hide decides what happens once the view has gone out: by default it
 * becomes GONE, while removeSelf detaches it from its parent instead. Two further methods run
 * property animators loaded from a resource around a pivot on the right edge at mid-height.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.R;

public class AnimatingRelativeLayout extends FrameLayout
{

	// Contains in animation
	protected Animation mInAnimation;

	// Contains out animation
	protected Animation mOutAnimation;

	private View self;

	private Context mContext;

	private Animation customAnimation;
	private float scale;

	public AnimatingRelativeLayout(Context context) {
		super(context);

		// mContext must be set before initAnimations, which loads both animations through it
		// rather than through its argument.
		mContext = context;
		initAnimations(context);
		self = this;
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
		initAnimations(context);
		self = this;
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		mContext = context;
		initAnimations(context);
		self = this;
	}

	private void initAnimations(Context context)
	{
		mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.popup_in);
		mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.popup_out);

		// Screen density, used only to scale the camera distance in the two animator methods.
		scale = context.getResources().getDisplayMetrics().density;
	}

	public void show()
	{
		if(!isVisible())
		{
			show(true);
		}
	}

	public void show(boolean withAnimation)
	{
		if(!isVisible())
		{
			if(withAnimation)
			{
				startAnimation(mInAnimation);
			}

			setVisibility(VISIBLE);
		}
	}

	/**
	 * Unlike the other show overloads, this one checks visibility neither when posting nor when
	 * the delayed task runs, so the in animation plays again on an already visible view.
	 */
	public void show(final boolean withAnimation, int delay)
	{
		postDelayed(new Runnable() {
			public void run() {
				if(withAnimation)
				{
					startAnimation(mInAnimation);
				}

				setVisibility(VISIBLE);
			}
		}, delay);
	}

	public void hide()
	{
		if(isVisible())
		{
			hide(true);
		}
	}

	public void hide(boolean withAnimation)
	{
		hide(withAnimation, null);
	}

	/**
	 * A given listener replaces the default one that sets GONE, so the caller must hide or remove
	 * the view itself. The listener is stored on the shared mOutAnimation and stays there for
	 * later hides. A view that is already hidden is left alone, and no listener runs.
	 */
	public void hide(boolean withAnimation, SimpleAnimationListener l)
	{
		if(isVisible())
		{
			if(withAnimation)
			{
				startAnimation(mOutAnimation);

				if(l != null){
					mOutAnimation.setAnimationListener(l);
				} else {
					mOutAnimation.setAnimationListener(new SimpleAnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							setVisibility(GONE);
						}
					});
				}
			}
			else
			{
				setVisibility(GONE);
			}
		}
	}

	public void removeSelf(){

		// If the view is already hidden, hide does nothing, the listener never fires and the view
		// stays attached to its parent.
		hide(true,new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if(getParent()!=null && self!=null){
					((ViewGroup)getParent()).removeView(self);
				}
			}
		});

	}

	public boolean isVisible()
	{
		return (getVisibility() == VISIBLE);
	}

	public void overrideDefaultInAnimation(Animation animation)
	{
		mInAnimation = animation;
	}

	public void overrideDefaultOutAnimation(Animation animation)
	{
		mOutAnimation = animation;
	}

	public void overrideDefaultInAnimation(int animation)
	{
		mInAnimation = AnimationUtils.loadAnimation(mContext, animation);
	}

	public void overrideDefaultOutAnimation(int animation)
	{
		mOutAnimation = AnimationUtils.loadAnimation(mContext, animation);
	}

	public void showWithAnimator(int ref)
	{
		// The pivot sits on the right edge at mid-height, but before the first layout both sizes
		// are 0 and the pivot falls on the top-left corner. With density 2.0 the camera distance
		// is 1500 * 2.0 = 3000.
		setPivotX(getWidth());
		setPivotY(getHeight() / 2);
		setCameraDistance(1500 * scale);



		Animator anim = AnimatorInflater.loadAnimator(mContext, ref);
		anim.setTarget( this );
		anim.start();
	}

	/**
	 * Same setup as showWithAnimator; visibility is not changed here, so only the animator decides
	 * how the view ends up.
	 */
	public void closeWithAnimation(int ref)
	{
		setPivotX(getWidth());
		setPivotY(getHeight() / 2);
		setCameraDistance(1500 * scale);

		Animator anim = AnimatorInflater.loadAnimator(mContext, ref);
		anim.setTarget( this );
		anim.start();
	}
}

/*
 * Static helpers that build and start property animations on views, mostly login input boxes.
 * AnimateView is the focus entry point: on losing focus it fades a purple box back to gray, and on
 * gaining focus it either fades gray to purple or, when the field is empty, hands off to
 * AnimateFlip. AnimateFlip plays front_to_back, restyles the box in its end listener and then
 * chains back_to_front. The other methods run scale, alpha and horizontal translation animations
 * and return the animator already started. Colours are compared by value against the loginbox_gray
 * and loginbox_purple resources.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Utilities.Utils;

import java.util.ArrayList;

public class Animations {

	/**
	 * Plays front_to_back on clicked; when it ends, alpha is restored to 1 and back_to_front
	 * starts on the same view. clicked must be a TextView because the listener casts it. The
	 * returned back_to_front set is not running yet at return, since it starts only inside the
	 * listener, and it is null if loading failed.
	 */
	public static AnimatorSet AnimateFlip(final View clicked,
        	final Drawable left,
        	final Context context)
	{
		
		final int gray = context.getResources().getColor(R.color.loginbox_gray);
		AnimatorSet backtofront = null;
		
		backtofront = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                R.animator.back_to_front);
        if (backtofront != null) {
            backtofront.setTarget(clicked);
        }

        AnimatorSet fronttoback = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                R.animator.front_to_back);
        
        if (fronttoback != null) {
            fronttoback.setTarget(clicked);
            final AnimatorSet finalBackToFront = backtofront;
            fronttoback.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((TextView) clicked).setHintTextColor(context.getResources().getColor(R.color.white));
                    clicked.setAlpha(1f);
                    if (finalBackToFront != null) {
                        finalBackToFront.start();
                    }
                    // For any view that is not a LoginBox, the white tint and purple background
                    // are applied whether or not it has focus.
                    if (clicked.hasFocus() || !(clicked instanceof LoginBox)) {
                        if (left != null)
                        {
                            left.setColorFilter(context.getResources().getColor(R.color.white),
                            		PorterDuff.Mode.SRC_ATOP);
                        }
                        // If our background is still default gray, set it to
                        // selected purple
                        if (Utils.getBackgroundColor(clicked) == gray)
                        {
                            clicked.setBackgroundColor(context.getResources().getColor(R.color.loginbox_purple));
                        }
                        
                    }
                    if (!clicked.hasFocus()) {
                        ((TextView) clicked).setHintTextColor(context.getResources().getColor(R.color.text_loginbox_gray));
                    }
                }
            });
            fronttoback.start();
        }
        return backtofront;

	}
	
	public static void AnimateView(final View view,
			final boolean hasFocus, 
			final Context context)
	{
		
		AnimateView(view, hasFocus, context, true);
	}
	
	/**
	 * Runs the focus-change animation for an EditText that has a left compound drawable; the cast
	 * and drawables[0] assume both. clear decides whether the left icon's white tint is removed on
	 * losing focus.
	 */
	public static void AnimateView(final View view,
			final boolean hasFocus, 
			final Context context,
			final boolean clear)
	{
		final EditText clicked = (EditText) view;
		
		final int gray = context.getResources().getColor(R.color.loginbox_gray);
		final int purple = context.getResources().getColor(R.color.loginbox_purple);

		ValueAnimator changeColor = null;
		
		final Drawable[] drawables = clicked.getCompoundDrawables();
		final Drawable left = drawables[0] ;
		
		// Only a box that is currently purple fades back, so losing focus on an already gray box
		// changes nothing.
		if(!hasFocus && Utils.getBackgroundColor(view) == purple) {
            changeColor = ObjectAnimator.ofInt(view, "backgroundColor", purple, gray);
            if (clear)
            {
            	left.clearColorFilter();
            }
            clicked.setHintTextColor(context.getResources().getColor(R.color.text_loginbox_gray));
        }
        if(hasFocus) {
        	
        	// An empty field gets the flip instead of a colour fade; changeColor stays null, so
        	// the block below is skipped.
        	if (clicked.getText().length() == 0)
        	{
        		AnimateFlip(view, left, context);
        	}
        	else
        	{
        		changeColor = ObjectAnimator.ofInt(view, "backgroundColor", gray, purple);
        		clicked.setHintTextColor(context.getResources().getColor(R.color.white));
        		left.setColorFilter(context.getResources().getColor(R.color.white),
            		PorterDuff.Mode.SRC_ATOP);
        	}
        }
        if (changeColor != null) {
            // ArgbEvaluator is needed because ofInt would otherwise interpolate the packed colour
            // ints as plain numbers, passing through unrelated colours between gray and purple.
            changeColor.setDuration(120);
            changeColor.setEvaluator(new ArgbEvaluator());
            changeColor.setRepeatMode(ValueAnimator.REVERSE);
            changeColor.start();
        }
	}


	/**
	 * visible describes the current state. true shrinks scaleY from 1 to 0 over 250 ms and then
	 * makes the view INVISIBLE, keeping its layout space. false makes it VISIBLE at once and grows
	 * it from 0 to 1, so it is shown while it grows.
	 */
	public static Animator AnimateShrink(final View view, boolean visible, final Context context)
	{
		float startScale = 1f;
		float endScale = 0;
		
		if (!visible)
		{
			endScale = 1f;
			startScale = 0f;
		}
		
		AnimatorSet preAnimate = new AnimatorSet();
		preAnimate.play(ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale));
		preAnimate.setDuration(250);
		preAnimate.setInterpolator(new DecelerateInterpolator());
		
		if (visible)
		{
			preAnimate.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                	view.setVisibility(View.INVISIBLE);
                }
        	});
		} else {
			view.setVisibility(View.VISIBLE);
		}

		preAnimate.start();
		return preAnimate;
	}
	
	/**
	 * Animates the alpha from current alpha to passed in alpha
	 * @param newAplha new alpha to animate to
	 */
	static public Animator AnimateAlpha(final View view, final float newAplha, final Context context, int duration)
	{
		// Starts from whatever alpha the view has now, for example 0.4 after a half-finished fade,
		// rather than from a fixed 0 or 1.
		float currentAlpha = view.getAlpha();
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(ObjectAnimator.ofFloat(view, "alpha", currentAlpha, newAplha));
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(new DecelerateInterpolator());

		animatorSet.start();
		return animatorSet;
	}
	
	/**
	 * Builds one linear TranslationX animator per view, all with the same start and end, and plays
	 * them together so the views move in step. The set's duration and interpolator apply to every
	 * child.
	 */
	public static AnimatorSet AnimateTranslationX(View[] views,
			float startX,
			float endX, 
			final Context context,
			int duration)
	{

		ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();
		
		for (View aView : views)
		{
			// ObjectAnimator builds the setter name from the property name with its first letter
			// capitalised, so TranslationX resolves to setTranslationX.
			ObjectAnimator anim = ObjectAnimator.ofFloat(aView,"TranslationX", startX, endX);
			anim.setInterpolator(new LinearInterpolator());
			arrayListObjectAnimators.add(anim);
		}

		ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(new LinearInterpolator());
		// With an empty array nothing is started, and an idle set is returned.
		if(objectAnimators.length!=0){
			animatorSet.playTogether(objectAnimators);
			animatorSet.start();
		}
		
		return animatorSet;
	}
	
	/**
	 * Wraps the view in a one-element array and delegates to the array version.
	 */
	public static AnimatorSet AnimateTranslationX(View view,
			float startX,
			float endX, 
			final Context context,
			int duration)
	{
		View[] views = {view};
		return AnimateTranslationX(views, startX, endX, context, duration);
	}
	
	/**
	 * Unlike AnimateTranslationX, this decelerates and attaches the caller's listener before
	 * starting, so the listener sees the start as well as the end.
	 */
	public static AnimatorSet AnimateSingleTranslation(View view,
			float startX,
			float endX,
			int durationMS,
			SimpleAnimatorListener listener)
	{
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(ObjectAnimator.ofFloat(view, "TranslationX", startX, endX));
		animatorSet.setDuration(durationMS);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		
		animatorSet.addListener(listener);
		animatorSet.start();
		
		return animatorSet;
	}
}

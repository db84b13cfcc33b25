/*
 * Plays slide animations loaded from resources on a layout. Each call loads a fresh animation from
 * the stored Context. The slide-in methods first make the view visible. The slide-out methods
 * leave visibility alone and take a listener, so the caller can act, for example hide the view,
 * when the animation ends.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.R;
import com.pelmenix.leftMenu.MyListAdapter;

import java.util.ArrayList;

public class ListViewHolder extends AnimatingRelativeLayout {

	private Context mContext;
	private MyListAdapter listAdapter;
	private ArrayList array;
	
	public ListViewHolder(Context context) {
		super(context);
		init(context);
	}
	
	public ListViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ListViewHolder(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
	}
	
	public void slideOutToRight(SimpleAnimationListener listener) {
		Animation customAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_right);
        // If loading returns null the animation is skipped, and the listener is then never
        // attached or called.
        if (customAnimation != null) {
        	customAnimation.setAnimationListener(listener);
        	startAnimation(customAnimation);
        }
	}
	
	public void slideInFromRight() {
		// Visibility is set before starting so that a view that was gone can be seen as it slides
		// in.
		this.setVisibility(View.VISIBLE);
		Animation customAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_right);
        if (customAnimation != null) {
        	startAnimation(customAnimation);
        }
	}
	
	public void slideOutToLeft(SimpleAnimationListener listener) {
		Animation customAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_left);
        if (customAnimation != null) {
        	customAnimation.setAnimationListener(listener);
        	startAnimation(customAnimation);
        }
	}
	
	public void slideInFromLeft() {
		this.setVisibility(View.VISIBLE);
		Animation customAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
        if (customAnimation != null) {
        	startAnimation(customAnimation);
        }
	}
	
}

/*
 * Drives a tablet login screen where a sign-in panel and a sign-up panel sit side by side, and
 * horizontal flings or focus changes slide between them. showSignUp and showSignIn share
 * mIsAnimating, keyboardOpened and the IS_SIGNIN/IS_SIGNUP pair, so only one 300 ms transition
 * runs at a time and it runs only from the opposite state. A global layout listener infers the
 * soft keyboard from a height gap and hides or restores the footer, indicator and holders.
 * setupMargins, rerun on configuration and window focus changes, computes the offsets that the
 * slide animations read.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b50.gesticulate.SwipeDetector;
import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Utilities.Utils;

public class TabletLogin extends LoginActivity {
	
	/**
	 * The pair starts in the sign-in state and flips only in onAnimationEnd callbacks, so it
	 * records the last finished transition rather than one in progress.
	 */
	private boolean IS_SIGNUP = false;
	private boolean IS_SIGNIN = true;
	
	private LinearLayout signin_holder;
	private LinearLayout signup_holder;
	private View indicator;
	private View appname_holder;
	private View footer_holder;
	private LoginScroller scroller;
	private int signin_X;
	private int right_margin;
	private TextView info;
	private ViewGroup.MarginLayoutParams signin_params;
	
	private LinearLayout signin_boxes;
	private LinearLayout signup_boxes;
	/**
	 * Set true just before an animation starts and cleared in its end callback; while true, both
	 * show methods do nothing.
	 */
	private boolean mIsAnimating = false;
	
	/**
	 * Touch listeners from setupUI read this field only when a touch arrives, so creating it after
	 * setupUI in onCreate still works.
	 */
	public GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupElements();
		setupUI(findViewById(R.id.login_screen));
		initGestureDetector();
		initStartListeners();
		initLoginCreateListeners();
		
		closeKeyboard.bringToFront();
		
		// Sign-in holder rotates about a point 30 px from its left edge in hideElements; the boxes
		// scale toward their left edge and, once posted, their bottom edge.
		signin_holder.setPivotX(30);
		signin_boxes.setPivotX(0);
		// The height is still 0 before the first layout pass, so the pivot is set after it.
		signin_boxes.post(new Runnable() {
			@Override
			public void run() {
				signin_boxes.setPivotY(signin_boxes.getHeight());
			}
		});
		
		// Cached once and reused by every setupMargins call.
		signin_params = (ViewGroup.MarginLayoutParams) signin_holder.getLayoutParams();

		login_screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A large gap between screen and layout height means the soft keyboard is shown
            	int heightDiff = mScreen.getHeight() - login_screen.getHeight();
            	// The 150 px gap is the keyboard threshold, e.g. screen 1200 and layout 800 gives
            	// 400, so it counts as open; the keyboardOpened check makes each branch act once
            	// per change rather than on every layout pass.
            	if (heightDiff > 150){
            		if (!keyboardOpened){
            			keyboardOpened = true;
            			footer_holder.setVisibility(View.GONE);
            			indicator.setVisibility(View.INVISIBLE);
            		}
            	}else{
            		if (keyboardOpened){
            			keyboardOpened = false;
            			if (mLastFocused != null){
            				mLastFocused.clearFocus();
            			}
						footer_holder.setVisibility(View.VISIBLE);
						// The sign-up holder stays hidden while startingNew is set.
						if (!startingNew){
							signup_holder.setVisibility(View.VISIBLE);
						}
						signin_holder.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.VISIBLE);
            		}
            	}
			}
		});
		
    	// The forgot-password link appears with its animation 1.5 s after creation.
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				forgot_password.setVisibility(View.VISIBLE);
				forgot_password.startAnimation(AnimationUtils.loadAnimation(TabletLogin.this, R.anim.forgot_password_animation));
			}
		}, 1500);
	}
	
	private void setupElements(){
		signin = findViewById(R.id.signin);
		signup = findViewById(R.id.signup);
		
		info = (TextView) findViewById(R.id.info);
		
		forgot_password = findViewById(R.id.forgot_password);
		
		whylink = findViewById(R.id.why_link);
		
		signin_boxes = (LinearLayout) findViewById(R.id.signin_boxes_holder);
		signup_boxes = (LinearLayout) findViewById(R.id.signup_boxes_holder);
		
		signin_holder = (LinearLayout) findViewById(R.id.signin_holder);
		signup_holder = (LinearLayout) findViewById(R.id.signup_holder);
		
		login_screen = (RelativeLayout) findViewById(R.id.login_screen);
		
		scroller = (LoginScroller) findViewById(R.id.scroller);

		indicator = findViewById(R.id.indicator);
		
		appname_holder = findViewById(R.id.appname_holder);
		
		footer_holder = findViewById(R.id.footer_holder);
		
		signin_email = (LoginBox)findViewById(R.id.signin_email);
		signin_password = (LoginBox)findViewById(R.id.signin_password);
		signup_name = (LoginBox)findViewById(R.id.signup_name);
		signup_email = (LoginBox)findViewById(R.id.signup_email);
		signup_password = (LoginBox)findViewById(R.id.signup_password);
		signup_verify = (LoginBox)findViewById(R.id.signup_verify);
		
		closeKeyboard = findViewById(R.id.myLink);
		
		login_button = findViewById(R.id.login_button);
		create_button = findViewById(R.id.create_button);
		
		login_screen.setBackgroundDrawable(AppData.getMainBackground());
	}
	
	private void setupMargins(){
		// Centres the sign-in holder then shifts 50 px, e.g. width 1280 and holder 400 give 390;
		// at density 1.5, right_margin is 390 - 195 = 195 after int truncation.
		signin_X = (mScreen.getRealWidthPX() - signin_holder.getMeasuredWidth()) / 2 - 50;
    	// Screens under 800 px wide use a fixed 500 px slide and no margin instead.
    	if (mScreen.getRealWidthPX() < 800){
    		signin_X = 500;
    		right_margin = 0;
    	}else{
    		right_margin = (int) (signin_X - 130 * mScreen.getDensityFactor());
    	}
		// showSignUp moves the sign-up holder left by the sign-in width plus this margin, so the
		// two must match.
		signin_params.setMargins(0, 0, right_margin, 0);
		signin_holder.setLayoutParams(signin_params);
	}
	
	private void initGestureDetector(){
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					SwipeDetector mySwipe = new SwipeDetector(e1, e2, velocityX, velocityY);
					if (mySwipe.isLeftSwipe()) {
						mKeepFocus = false;
						showSignUp();
					} else if (mySwipe.isRightSwipe()) {
						mKeepFocus = false;
						showSignIn();
					}
				} catch (Exception e) {

				}
				return true;
			}
		});
	}
	
	@Override
	protected void showSignUp(){
		// Switching is ignored while the keyboard is open or a switch is still animating.
		if (!mIsAnimating && !keyboardOpened){
			// Runs on every call that passes the guard, even when already in sign-up: scrolling is
			// enabled and resetScreen hides the keyboard; only the animation depends on IS_SIGNUP.
			scroller.setScrollingEnabled(true);
			resetScreen();
			if (!IS_SIGNUP){
				AnimatorSet boxes_anim = new AnimatorSet();
				// Sign-in slides left by signin_X and its boxes shrink to nothing, while sign-up
				// slides left by the sign-in width plus right_margin and fades from half to full
				// opacity.
				boxes_anim.playTogether(
						ObjectAnimator.ofFloat(signin_holder, "translationX", 0, -signin_X),
						ObjectAnimator.ofFloat(signup_holder, "translationX", 0, -signin_holder.getWidth() - right_margin),
						ObjectAnimator.ofFloat(signin_boxes, "scaleX", 1, 0),
						ObjectAnimator.ofFloat(signin_boxes, "scaleY", 1, 0),
						ObjectAnimator.ofFloat(signin_holder, "alpha", 1, 0.5f),
						ObjectAnimator.ofFloat(signup_holder, "alpha", 0.5f, 1)
						);
				boxes_anim.setDuration(300);
				boxes_anim.setInterpolator(new DecelerateInterpolator());
				boxes_anim.addListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mIsAnimating = false;
						IS_SIGNIN = false;
						IS_SIGNUP = true;
						// Hidden after shrinking; showSignIn makes the boxes visible again when
						// its reverse animation starts.
						signin_boxes.setVisibility(View.INVISIBLE);
					}
				});
				mIsAnimating = true;
				boxes_anim.start();
			}
		}
	}
	
	@Override
	protected void showSignIn(){
		if (!mIsAnimating && !keyboardOpened){
			// Mirrors showSignUp, but disables scrolling and runs each animation backwards from
			// the same offsets.
			scroller.setScrollingEnabled(false);
			resetScreen();
			if (!IS_SIGNIN){
				AnimatorSet boxes_anim = new AnimatorSet();
				boxes_anim.playTogether(
						ObjectAnimator.ofFloat(signin_holder, "translationX", -signin_X, 0),
						ObjectAnimator.ofFloat(signup_holder, "translationX", -signin_holder.getWidth() - right_margin, 0),
						ObjectAnimator.ofFloat(signin_boxes, "scaleX", 0, 1),
						ObjectAnimator.ofFloat(signin_boxes, "scaleY", 0, 1),
						ObjectAnimator.ofFloat(signup_holder, "alpha", 1, 0.5f),
						ObjectAnimator.ofFloat(signin_holder, "alpha", 0.5f, 1)
						);
				boxes_anim.setDuration(300);
				boxes_anim.setInterpolator(new DecelerateInterpolator());
				boxes_anim.addListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Shown at the start so the boxes are visible while they scale back up
						// from zero.
						signin_boxes.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						mIsAnimating = false;
						IS_SIGNUP = false;
						IS_SIGNIN = true;
					}
				});
				mIsAnimating = true;
				boxes_anim.start();
			}
		}
	}
	
	@Override
	protected void hideElements(){
		// Sign-up leaves the layout; the app name and footer slide off by their own heights, and
		// sign-in drops 70 px while turning 90 degrees edge-on.
		signup_holder.setVisibility(View.GONE);
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(
				ObjectAnimator.ofFloat(appname_holder, "translationY", 0, -appname_holder.getHeight()),
				ObjectAnimator.ofFloat(footer_holder, "translationY", 0, footer_holder.getHeight()),
				ObjectAnimator.ofFloat(signin_holder, "translationY", 0, 70),
				ObjectAnimator.ofFloat(signin_holder, "rotationY", 0, 90),
				ObjectAnimator.ofFloat(indicator, "translationX", 0, 0, -20));
		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();
		// Added right after start(), before any frame runs, so the end callback still arrives; it
		// restores the screen if declined is set and shows the loader otherwise.
		move_login.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (declined){
					showElements();
				}else{
					showLoginLoader(login_screen);
				}
			}
		});
	}
	
	@Override
	protected void showElements(){
		// Reverses hideElements, making sign-up visible first so it is laid out while the other
		// views return.
		signup_holder.setVisibility(View.VISIBLE);
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(
				ObjectAnimator.ofFloat(appname_holder, "translationY", -appname_holder.getHeight(), 0),
				ObjectAnimator.ofFloat(footer_holder, "translationY", footer_holder.getHeight(), 0),
				ObjectAnimator.ofFloat(signin_holder, "translationY", 70, 0),
				ObjectAnimator.ofFloat(signin_holder, "rotationY", 90, 0),
				ObjectAnimator.ofFloat(indicator, "translationX", 0, -20, 0));
		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();
	}

	public void setupUI(View view) {
		// The signin and signup views are skipped along with their whole subtree, because the
		// recursion sits inside this check.
		if (view.getId() != R.id.signin && view.getId() != R.id.signup) {
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			View.OnLongClickListener longListener = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			};

			View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
				// Runs on both gaining and losing focus, so a panel switch is requested either
				// way; the other holder is hidden, and the keyboard-closed branch in onCreate
				// makes it visible again.
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Animations.AnimateView(v, hasFocus, getApplicationContext());
					mLastFocused = v;
					mKeepFocus = true;
					if (Utils.isSignInBox(v)) {
						showSignIn();
						signup_holder.setVisibility(View.INVISIBLE);
					} else {
						signin_holder.setVisibility(View.INVISIBLE);
						showSignUp();
					}
					// The login or create button flips in only when the last box of its form gains
					// focus and the button is still fully transparent.
					if (v == signin_password){
						if (hasFocus && login_button.getAlpha() == 0){
							Animations.AnimateFlip(login_button, null, getApplicationContext());
							IS_LOGIN_OPEN = true;
						}
					}else if (v == signup_verify){
						if (hasFocus && create_button.getAlpha() == 0){
							Animations.AnimateFlip(create_button, null, getApplicationContext());
							IS_LOGIN_OPEN = true;
						}
					}
					
				}
			};

			// Every view in the tree gets the gesture touch listener; only LoginBox views also get
			// the focus listener and their own touch handling.
			if (!(view instanceof LoginBox))
				view.setOnTouchListener(touchListener);
			if (view instanceof LoginBox) {
				view.setOnTouchListener(touchListener);
				((LoginBox) view).setOnTouchListener((LoginBox)view);
				view.setOnFocusChangeListener(focusChangeListener);
			}

			// Recurses into children so the whole tree is wired from the root passed in.
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View innerView = ((ViewGroup) view).getChildAt(i);

					setupUI(innerView);
				}
			}
		}
	}
	
	@Override
	public void hideSoftKeyboard(){
		super.hideSoftKeyboard();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Margins depend on the measured holder width and screen width, so they are recomputed
		// whenever either may have changed.
		setupMargins();
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setupMargins();
    }
	
	@Override
	protected void onResume(){
		// Clears leftover focus before super.onResume so the focus listener does not leave the
		// previous panel forced on return.
		if (mLastFocused != null){
			mLastFocused.clearFocus();
		}
		super.onResume();
	}
	
	@Override
	public void resetScreen(){
		// On tablet, resetting only hides the soft keyboard.
		hideSoftKeyboard();
	}
}

/*
 * Runs the mobile login screen. It looks up its views, wires every view in the tree to a swipe
 * detector and every text box to focus animations, and slides between the sign-in and sign-up
 * panels with 300 ms decelerating animations. IS_SIGNUP records which panel is shown, so a
 * repeated swipe replays nothing. A layout listener hides the footer while the soft keyboard takes
 * space. hideElements and showElements tip the form away and back around a login attempt.
 * setupElements must run first, because everything after it reads the fields it fills.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import com.b50.gesticulate.SwipeDetector;
import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Utilities.UnitConverter;

public class MobileLogin extends LoginActivity {

	private LinearLayout signin_boxes;
	private LinearLayout signup_boxes;
	
	private View signin_signup_boxes;
	private View appname_holder;
	private View footer_holder;
	private View login_holder;
	private RelativeLayout login_inside;
	private View mLastFocused;
	private LoginScroller scroller;
	private boolean IS_SIGNUP = false;
	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_login);
		
		setupElements();

		// The touch listener installed here reads gestureDetector only when a touch arrives.
		// Creating the detector two lines later is fine as long as no touch reaches a view before
		// onCreate returns.
		setupUI(findViewById(R.id.login_screen));
		
		initStartListeners();
		
		initGestureDetector();
		
		initLoginCreateListeners(); 
		
		// Move signup layout to the right
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) signup_boxes
				.getLayoutParams();
		// The right margin is the negative screen width, e.g. -1080 on a 1080 px wide screen.
		params.setMargins(0, 0, -mScreen.getWidth(), 0);
		signup_boxes.setLayoutParams(params);
		
		// Set center location of animated view for initial animations
		login_holder.setPivotX(30);
		login_holder.setPivotY(300);

		// Handle keyboard showing/hiding
		login_screen.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// A drop of more than 150 px between the screen height and the root height
						// counts as an open keyboard. For example, 1920 - 1100 = 820 counts as
						// open. keyboardOpened makes the footer change only on a transition, not
						// on every layout pass.
						if (mScreen.getHeight()
								- login_screen.getHeight() > 150) {
							if (!keyboardOpened) {
								keyboardOpened = true;
								// do keyboard showing things
								footer_holder.setVisibility(View.GONE);
							}
						} else if (keyboardOpened) {
							keyboardOpened = false;
							// do keyboard hiding things
							if (!startingNew) {
								if(mLastFocused != null)
									mLastFocused.clearFocus();
								footer_holder.setVisibility(View.VISIBLE);
								Animations.AnimateAlpha(footer_holder, 1,
										getApplicationContext(), 100);
							}
						}

					}
				});

		// The forgot-password link appears 1500 ms after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				forgot_password.setVisibility(View.VISIBLE);
				forgot_password.startAnimation(AnimationUtils.loadAnimation(
						MobileLogin.this, R.anim.forgot_password_animation));
			}
		}, 1500);
	}
	
	@Override
	protected void initStartListeners(){
		super.initStartListeners();
	}

	private void setupElements() {
		signin = findViewById(R.id.signin);
		signup = findViewById(R.id.signup);

		signin_boxes = (LinearLayout) findViewById(R.id.signin_boxes_holder);
		signup_boxes = (LinearLayout) findViewById(R.id.signup_boxes_holder);

		signin_signup_boxes = findViewById(R.id.signin_signup_boxes);

		
		login_screen = (RelativeLayout) findViewById(R.id.login_screen);
		login_holder = findViewById(R.id.login_holder);

		forgot_password = findViewById(R.id.forgot_password);
		
		whylink = findViewById(R.id.why_link);

		appname_holder = findViewById(R.id.appname_holder);
		footer_holder = findViewById(R.id.footer_holder);
		
		signup_name = (LoginBox) findViewById(R.id.signup_name);
		signup_email = (LoginBox) findViewById(R.id.signup_email);

		signup_password = (LoginBox) findViewById(R.id.signup_password);
		signup_verify = (LoginBox) findViewById(R.id.signup_verify);

		signin_email = (LoginBox) findViewById(R.id.signin_email);
		signin_password = (LoginBox) findViewById(R.id.signin_password);
		
		login_button = findViewById(R.id.login_button);
		create_button = findViewById(R.id.create_button);
		scroller = (LoginScroller) findViewById(R.id.scroller);

		login_inside = (RelativeLayout) findViewById(R.id.login_inside);
		
		login_screen.setBackgroundDrawable(AppData.getMainBackground());
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(MobileLogin.this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean swiped = false;

						try {
							// Any exception from the detector is swallowed, and the fling is then
							// reported as not consumed. A left swipe opens sign-up and a right
							// swipe opens sign-in.
							SwipeDetector detector = new SwipeDetector(e1, e2,
									velocityX, velocityY);
							if (detector.isLeftSwipe()) {
								showSignUp();
								swiped = true;
							} else if (detector.isRightSwipe()) {
								showSignIn();
								swiped = true;
							}
						} catch (Exception e) {
							swiped = false;
						}
						return swiped;
					}
				});
	}

	@Override
	protected void showSignUp() {
		resetScreen();
		// Sign-up has more boxes, so scrolling is turned on and the inner layout gets a 340 dp
		// minimum height.
		scroller.setScrollingEnabled(true);
		
		login_inside.setMinimumHeight(UnitConverter.withContext(getBaseContext()).dp2px(340));
		
		if (!IS_SIGNUP) {

			footer_holder.setVisibility(View.VISIBLE);
			
			AnimatorSet signin_signup_left = new AnimatorSet();
			// The header shifts left by half its width less half the sign-in label width, using
			// int division. For example, 600 and 200 give -300 + 100 = -200. Widths are read now,
			// so before first layout they are 0 and nothing moves.
			signin_signup_left
					.playTogether(
							ObjectAnimator
									.ofFloat(
											signin_signup_boxes,
											"translationX",
											new float[] {
													0,
													-(signin_signup_boxes
															.getWidth() / 2)
															+ (signin
																	.getWidth() / 2) }),
							ObjectAnimator.ofFloat(signin, "alpha", 1, 0.5f),
							ObjectAnimator.ofFloat(signup, "alpha", 0.5f, 1));
			signin_signup_left.setDuration(300);
			signin_signup_left.setInterpolator(new DecelerateInterpolator());
			signin_signup_left.start();

			AnimatorSet boxes_anim = new AnimatorSet();
			// Both panels move left by their own width: the sign-in boxes leave to the left while
			// the sign-up boxes, placed off the right edge, slide in.
			boxes_anim
					.playTogether(
							ObjectAnimator
									.ofFloat(
											signin_boxes,
											"translationX",
											new float[] { 0,
													-signin_boxes.getWidth() }),
							ObjectAnimator
									.ofFloat(
											signup_boxes,
											"translationX",
											new float[] { 0,
													-signup_boxes.getWidth() }));
			boxes_anim.setDuration(300);
			boxes_anim.setInterpolator(new DecelerateInterpolator());
			boxes_anim.start();

			resetScreen();
			resetScreen();
			// The flag flips only when the animation ran, so a second left swipe does nothing.
			IS_SIGNUP = true;
		}
	}

	@Override
	protected void showSignIn() {
		resetScreen();
		scroller.setScrollingEnabled(false);
		

		// A 0 dp minimum height lets the shorter sign-in form shrink back.
		login_inside.setMinimumHeight(UnitConverter.withContext(getBaseContext()).dp2px(0));
		
		if (IS_SIGNUP) {

			footer_holder.setVisibility(View.VISIBLE);
			
			AnimatorSet signin_signup_right = new AnimatorSet();
			signin_signup_right
					.playTogether(
							ObjectAnimator
									.ofFloat(
											signin_signup_boxes,
											"translationX",
											new float[] {
													-(signin_signup_boxes
															.getWidth() / 2)
															+ (signin
																	.getWidth() / 2),
													0 }),
							ObjectAnimator.ofFloat(signup, "alpha", 1, 0.5f),
							ObjectAnimator.ofFloat(signin, "alpha", 0.5f, 1));
			signin_signup_right.setDuration(300);
			signin_signup_right.setInterpolator(new DecelerateInterpolator());
			signin_signup_right.start();

			AnimatorSet boxes_anim = new AnimatorSet();
			// These mirror the values showSignUp ends on, so the panels return exactly to 0.
			boxes_anim
					.playTogether(
							ObjectAnimator
									.ofFloat(
											signin_boxes,
											"translationX",
											new float[] {
													-signin_boxes.getWidth(), 0 }),
							ObjectAnimator
									.ofFloat(
											signup_boxes,
											"translationX",
											new float[] {
													-signup_boxes.getWidth(), 0 }));
			boxes_anim.setDuration(300);
			boxes_anim.setInterpolator(new DecelerateInterpolator());
			boxes_anim.start();
		}
		resetScreen();
		resetScreen();
		// Unlike showSignUp, the reset and the flag update run even when sign-in was already
		// shown.
		IS_SIGNUP = false;

	}

	public void setupUI(View view) {

		final View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		final View.OnLongClickListener longListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				return true;
			}
		};

		final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// mLastFocused records the view on gain and on loss of focus. onResume and the
				// keyboard handler use it to clear focus.
				Animations.AnimateView(v, hasFocus, getApplicationContext());
				mLastFocused = v;
				if (v == signin_password) {
					// The login button starts flipping only while its alpha is exactly 0, so
					// refocusing the password box does not flip it again.
					if (hasFocus && login_button.getAlpha() == 0) {
						Animations.AnimateFlip(login_button, null,
								getApplicationContext());
						IS_LOGIN_OPEN = true;
					}
				} else if (v == signup_verify) {
					if (hasFocus && create_button.getAlpha() == 0) {
						Animations.AnimateFlip(create_button, null,
								getApplicationContext());
						IS_LOGIN_OPEN = true;
					}
				}

			}

		};

		// Route touches on non-text-box views to the swipe gesture detector.
		if (!(view instanceof LoginBox)) {
			view.setOnTouchListener(touchListener);
		}

		if (view instanceof LoginBox) {

			view.setOnTouchListener(touchListener);

			((LoginBox) view).setOnTouchListener((LoginBox) view);

			view.setOnFocusChangeListener(focusListener);
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// The traversal is depth-first, so every descendant of the root gets these listeners.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	// Move login holder off screen to prepare for login
	@Override
	protected void hideElements() {
		AnimatorSet move_login = new AnimatorSet();
		// The title slides up and the footer slides down, each by its own height. The form drops
		// 70 px and turns 90° about Y around the pivot set in onCreate, which leaves it edge-on.
		move_login.playTogether(
				ObjectAnimator.ofFloat(appname_holder, "translationY", new float[] {
						0f, -appname_holder.getHeight() }),
						ObjectAnimator.ofFloat(footer_holder, "translationY", new float[] {
								0f, footer_holder.getHeight() }),

				ObjectAnimator.ofFloat(login_holder, "translationY", new float[] {
						0f, 70f }),
				ObjectAnimator.ofFloat(login_holder, "rotationY", new float[] { 0f,
						90f }));

		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();
		
		// The listener is attached after start, but it still receives the end event, which comes
		// on a later frame. If declined is set, the form is brought straight back; otherwise the
		// loader is shown over the screen.
		move_login.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation){
	
				if(declined)
					showElements();

				else
					showLoginLoader(login_screen);
			}
		});

	}

	// Move login holder back on screen
	@Override
	protected void showElements() {
		// The keyboard handler may have left the footer GONE or faded, so it is restored before
		// sliding in. The start values are the end values of hideElements.
		footer_holder.setVisibility(View.VISIBLE);
		footer_holder.setAlpha(1);
		
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(
				ObjectAnimator.ofFloat(appname_holder, "translationY", new float[] {
						-appname_holder.getHeight() , 0f}),
				ObjectAnimator.ofFloat(footer_holder, "translationY", new float[] {
								footer_holder.getHeight() , 0f}),
				
				ObjectAnimator.ofFloat(login_holder, "translationY", new float[] {
								70f , 0f}),
				
				ObjectAnimator.ofFloat(login_holder, "rotationY", new float[] {90, 0f}));

		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();
	}

	@Override
	protected void onResume() {

		// Focus is cleared before the base class resumes, so no text box comes back focused.
		if (mLastFocused != null)
			mLastFocused.clearFocus();

		super.onResume();
	}

	@Override
	public void resetScreen() {
		// Collapse keyboard and clear focus
		hideSoftKeyboard();
		// Moving focus to the root takes it away from whichever text box held it.
		login_screen.requestFocus();
	}
	
	
}

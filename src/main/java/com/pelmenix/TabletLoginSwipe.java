/*
 * Runs a tablet login screen where a sign-in panel and a sign-up panel sit side by side, and the
 * user switches between them by tapping, focusing a box or swiping sideways. onCreate finds the
 * views, attaches focus listeners through setupUI, sets the top padding and watches layout changes
 * to tell when the soft keyboard is open. A switch animates translationX and alpha of both holders
 * and the scale of the sign-in boxes between two end states; IS_SIGNIN and IS_SIGNUP record which
 * end state is current. dispatchTouchEvent turns a long enough horizontal drag into a swipe,
 * toggle moves the panels along with the finger, and animateEnding picks a panel from the release
 * direction. setupMargins, run on window focus and configuration changes, supplies the slide
 * distances signin_X and right_margin.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.Utilities.Utils;

public class TabletLoginSwipe extends LoginActivity {

	private View appname_holder, footer_holder;
	private View indicator;
	private TextView info;
	private View login_holder;
	private LinearLayout signin_boxes, signup_boxes;
	private LinearLayout signin_holder, signup_holder;
	/**
	 * signin_X is how far the sign-in holder slides left when sign-up opens. right_margin is that
	 * holder's right margin; added to its width, it gives the sign-up holder's slide distance.
	 * Both are set only by setupMargins.
	 */
	private int signin_X, right_margin;
	private LoginScroller scroller;
	/**
	 * The code always sets these two as a pair, each the opposite of the other.
	 */
	private boolean IS_SIGNUP = false, IS_SIGNIN = true;
	/**
	 * While set, showSignUp and showSignIn do nothing, so taps during a running 300 ms switch are
	 * ignored.
	 */
	private boolean mIsAnimating = false;
	/**
	 * Top padding of login_holder: minTopMargin while the keyboard is open, finalTopMargin
	 * otherwise.
	 */
	private int minTopMargin = 0, finalTopMargin = 0;
	private ViewGroup.LayoutParams signinBoxesParams;
	private ViewGroup.LayoutParams signupHolderParams;
	private ViewGroup.LayoutParams signinHolderParams;
	/**
	 * Cast to margin params so setupMargins can change the holder's right margin; it must be
	 * assigned before setupMargins first runs from onWindowFocusChanged.
	 */
	private ViewGroup.MarginLayoutParams signin_params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_login_swipe);
		setupElements();
		// Runs after setupElements because the focus listener compares views against fields such
		// as signin_password.
		setupUI(findViewById(R.id.login_screen));
		initStartListeners();
		initLoginCreateListeners();
		
		closeKeyboard.bringToFront();
		// The pivots make the sign-in boxes shrink toward their left edge, and make the holder's Y
		// rotation in hideElements turn about x = 30.
		signin_holder.setPivotX(30);
		signin_boxes.setPivotX(0);
		// The height is still 0 before the first layout pass, so the pivot is set after it.
		signin_boxes.post(new Runnable() {
			@Override
			public void run() {
				signin_boxes.setPivotY(signin_boxes.getHeight() + UnitConverter.withContext(TabletLoginSwipe.this).dp2px(25));
			}
		});
		signin_params = (ViewGroup.MarginLayoutParams) signin_holder.getLayoutParams();

		// Centers a 300dp block vertically. For example, with a height of 1200 and 300dp equal to
		// 600px, topMargin is (1200 - 600) / 2 = 300. On screens too short for this it is clamped
		// up to 15dp.
		int topMargin = (mScreen.getHeight() - UnitConverter.withContext(this).dp2px(300)) / 2;
		minTopMargin = UnitConverter.withContext(this).dp2px(15);
		if(topMargin < minTopMargin) {
			topMargin = minTopMargin;
		}
		finalTopMargin = topMargin;
		login_holder.setPadding(login_holder.getPaddingLeft(), finalTopMargin, login_holder.getPaddingRight(), login_holder.getPaddingBottom());
		
		// Treats the root as shrunk by the keyboard when it is more than 150 px shorter than the
		// screen. The keyboardOpened checks make each branch run once per open or close, not on
		// every layout pass.
		login_screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mScreen.getHeight() - login_screen.getHeight() > 150) {
					if(!keyboardOpened){
						keyboardOpened = true;
						footer_holder.setVisibility(View.GONE);
						login_holder.setPadding(login_holder.getPaddingLeft(), minTopMargin, login_holder.getPaddingRight(), login_holder.getPaddingBottom());
					}
				} else if (keyboardOpened) {
					keyboardOpened = false;
					// Focus is dropped when the keyboard closes, so the focused box's animation
					// reverses.
					if (mLastFocused != null) mLastFocused.clearFocus();
					footer_holder.setVisibility(View.VISIBLE);
					login_holder.setPadding(login_holder.getPaddingLeft(), finalTopMargin, login_holder.getPaddingRight(), login_holder.getPaddingBottom());
				}
			}
		});
		// The forgot-password link appears with its animation 1.5 seconds after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				forgot_password.setVisibility(View.VISIBLE);
				forgot_password.startAnimation(AnimationUtils.loadAnimation(TabletLoginSwipe.this, R.anim.forgot_password_animation));
			}
		}, 1500);
	}
	
	/**
	 * Resolves every view into its field, including the boxes and buttons declared in
	 * LoginActivity; everything else in this class reads these fields.
	 */
	private void setupElements() {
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
		signin_email = (LoginBox) findViewById(R.id.signin_email);
		signin_password = (LoginBox) findViewById(R.id.signin_password);
		signup_name = (LoginBox) findViewById(R.id.signup_name);
		signup_email = (LoginBox) findViewById(R.id.signup_email);
		signup_password = (LoginBox) findViewById(R.id.signup_password);
		signup_verify = (LoginBox) findViewById(R.id.signup_verify);
		closeKeyboard = findViewById(R.id.myLink);
		login_button = findViewById(R.id.login_button);
		create_button = findViewById(R.id.create_button);
		login_holder = findViewById(R.id.login_holder);
		
		login_screen.setBackgroundDrawable(AppData.getMainBackground());
	}

	/**
	 * Uses the holder's measured width, so it only gives real values after layout. For example,
	 * with a 1280 px wide screen and a 600 px holder, signin_X = (680 / 2) - 50 = 290; at density
	 * 2, right_margin = 290 - 260 = 30. Screens narrower than 800 px get a fixed 500 and no
	 * margin.
	 */
	private void setupMargins() {
		//FIX THE MARGINS TILL TABLETS AND TABLET LARGE
		signin_X = ((mScreen.getRealWidthPX() - signin_holder.getMeasuredWidth()) / 2) - 50;
		if (mScreen.getRealWidthPX() < 800) {
			signin_X = 500;
			right_margin = 0;
		} else {
			right_margin = (int) (signin_X - (130 * mScreen.getDensityFactor()));
		}
		
		signin_params.setMargins(0, 0, right_margin, 0);
		signin_holder.setLayoutParams(signin_params);
	}

	/**
	 * Always animates from the sign-in rest values (translations 0, scale 1), unlike openSignup,
	 * which starts from the current values. It is ignored while a switch runs or when sign-up is
	 * already shown.
	 */
	@Override
	protected void showSignUp() {
		if (!mIsAnimating) {
			// Scrolling is enabled only while sign-up is shown; showSignIn and openSignin turn it
			// off.
			scroller.setScrollingEnabled(true);
			if (!IS_SIGNUP) {
				resetScreen();
				AnimatorSet boxes_anim = new AnimatorSet();
				boxes_anim.playTogether(ObjectAnimator.ofFloat(signin_holder, "translationX", 0, -signin_X),
									 	ObjectAnimator.ofFloat(signup_holder, "translationX", 0, -signin_holder.getWidth() - right_margin),
									 	ObjectAnimator.ofFloat(signin_boxes, "scaleX", 1, 0),
									 	ObjectAnimator.ofFloat(signin_boxes, "scaleY", 1, 0),
									 	ObjectAnimator.ofFloat(signin_holder, "alpha", 1, 0.5f),
									 	ObjectAnimator.ofFloat(signup_holder, "alpha", 0.5f, 1));
				boxes_anim.setDuration(300);
				boxes_anim.setInterpolator(new DecelerateInterpolator());
				boxes_anim.addListener(new SimpleAnimatorListener() {
					public  void onAnimationEnd(Animator animation) {
						mIsAnimating = false;
						IS_SIGNIN = false;
						IS_SIGNUP = true;
						// The boxes have been scaled to 0, and hiding them also keeps them from
						// being touched while sign-up is shown.
						signin_boxes.setVisibility(View.INVISIBLE);
					}});
				// Set before start so that a second call in the same frame is already blocked.
				mIsAnimating = true;
				boxes_anim.start();
			}
		}
	}

	/**
	 * Reverses showSignUp: every value runs from the sign-up end state back to the sign-in rest
	 * state.
	 */
	@Override
	protected void showSignIn() {
		// Made visible before the guard, so the boxes reappear even when no animation is started.
		signin_boxes.setVisibility(View.VISIBLE);
		if (!mIsAnimating) {
			scroller.setScrollingEnabled(false);
			if (!IS_SIGNIN) {
				resetScreen();
				AnimatorSet boxes_anim = new AnimatorSet();
				boxes_anim.playTogether(ObjectAnimator.ofFloat(signin_holder, "translationX", -signin_X, 0),
										ObjectAnimator.ofFloat(signup_holder, "translationX",  -signin_holder.getWidth() - right_margin, 0),
										ObjectAnimator.ofFloat(signin_boxes, "scaleX", 0, 1),
										ObjectAnimator.ofFloat(signin_boxes, "scaleY", 0, 1),
										ObjectAnimator.ofFloat(signup_holder, "alpha", 1, 0.5f),
										ObjectAnimator.ofFloat(signin_holder, "alpha", 0.5f, 1));
				boxes_anim.setDuration(300);
				boxes_anim.setInterpolator(new DecelerateInterpolator());
				boxes_anim.addListener(new SimpleAnimatorListener() {
					public void onAnimationEnd(Animator animation) {
						mIsAnimating = false;
						IS_SIGNUP = false;
						IS_SIGNIN = true;
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
				});
				mIsAnimating = true;
				boxes_anim.start();
			}

		}
	}

	/**
	 * Slides the app name up and the footer down by their own heights, and turns the sign-in
	 * holder 90 degrees about Y so it stands edge-on. When the animation ends, the screen either
	 * comes back through showElements or shows the login loader, depending on declined.
	 */
	@Override
	protected void hideElements() {
		signup_holder.setVisibility(View.GONE);
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(ObjectAnimator.ofFloat(appname_holder, "translationY", 0, -appname_holder.getHeight()),
								ObjectAnimator.ofFloat(footer_holder, "translationY", 0, footer_holder.getHeight()),
								ObjectAnimator.ofFloat(signin_holder, "translationY", 0, 70),
								ObjectAnimator.ofFloat(signin_holder, "rotationY", 0, 90),
								ObjectAnimator.ofFloat(indicator, "translationX", 0, 0, -20));
		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();
		move_login.addListener(new SimpleAnimatorListener(){
			public  void onAnimationEnd(Animator animation) {
				if (declined)
					showElements();
				else 
					showLoginLoader(login_screen);
			}
		});
	}

	/**
	 * Mirrors hideElements, and also restores the top padding that matches the current keyboard
	 * state.
	 */
	@Override
	protected void showElements() {
		signup_holder.setVisibility(View.VISIBLE);
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(ObjectAnimator.ofFloat(appname_holder, "translationY", -appname_holder.getHeight(), 0), 
								ObjectAnimator.ofFloat(footer_holder, "translationY", footer_holder.getHeight(), 0),
								ObjectAnimator.ofFloat(signin_holder, "translationY", 70, 0),
								ObjectAnimator.ofFloat(signin_holder, "rotationY", 90, 0),
								ObjectAnimator.ofFloat(indicator, "translationX", 0, -20, 0));
		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();
		if(keyboardOpened) {
			login_holder.setPadding(login_holder.getPaddingLeft(), minTopMargin, login_holder.getPaddingRight(), login_holder.getPaddingBottom());
		} else {
			login_holder.setPadding(login_holder.getPaddingLeft(), finalTopMargin, login_holder.getPaddingRight(), login_holder.getPaddingBottom());
		}
	}
	
	/**
	 * Walks the view tree recursively. Because the recursion is inside the id check, the sign-in
	 * and sign-up tabs and all their children are skipped. Each LoginBox becomes its own touch
	 * listener and gets the same focus listener.
	 */
	public void setupUI(View view) {
		//Set up touch and focus listeners for the login boxes, skipping the sign in / sign up tabs.
		if(view.getId() != R.id.signin && view.getId() != R.id.signup) {
			View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						v.setLongClickable(true);
					} else {
						v.setLongClickable(false);
					}
					
					Animations.AnimateView(v, hasFocus, getApplicationContext());
					mLastFocused = v;
					mKeepFocus = true;

					// Focusing a box opens the panel it belongs to. This calls openSignin or
					// openSignup directly, so it does not wait for mIsAnimating.
					if(hasFocus) {
						if(Utils.isSignInBox(v)) {
							openSignin(200);
						} else {
							openSignup(200);
						}
					}
					// The login and create buttons flip in only the first time their last box
					// gains focus; an alpha of 0 marks a button that has not been shown yet.
					if (v == signin_password) {
						if (hasFocus && login_button.getAlpha() == 0) {
							Animations.AnimateFlip(login_button, null, getApplicationContext());
							IS_LOGIN_OPEN = true;
						}
					} else if (v == signup_verify) {
						if (hasFocus && create_button.getAlpha() == 0) {
							Animations.AnimateFlip(create_button, null, getApplicationContext());
							IS_LOGIN_OPEN = true;
						}
					}
				}			
			};
			//Set listener for the boxes
			if(view instanceof LoginBox) {
				((LoginBox)view).setOnTouchListener((LoginBox)view);
				view.setOnFocusChangeListener(focusChangeListener);
			}
			
			//If a layout container, iterate over children and seed recursion.
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View innerView = ((ViewGroup) view).getChildAt(i);
					setupUI(innerView);
				}
			}
		}
	}
	
	@Override
	public void hideSoftKeyboard() {
		super.hideSoftKeyboard();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupMargins();

	}

	/**
	 * By the time the window gets focus the holder has been measured, so this is where the slide
	 * distances are first computed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setupMargins();
	}

	/**
	 * Focus is cleared before super.onResume, so the screen resumes with no box expanded.
	 */
	@Override
	protected void onResume() {
		if (mLastFocused != null) mLastFocused.clearFocus();
		super.onResume();
	}

	@Override
	public void resetScreen() {
		hideSoftKeyboard();
	}

	private int addDist = 0;

	/**
	 * A horizontal drag counts as a swipe only after mTouchSlop plus 60dp (100dp with the keyboard
	 * open). At density 2 that is 15 + 120 = 135 px. From then on every move goes to toggle and is
	 * consumed, so child views no longer get those events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int delta = UnitConverter.withContext(this).dp2px(60);
		if(keyboardOpened) {
			delta = UnitConverter.withContext(this).dp2px(100);
		}
		boolean handled = false;
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				firstX = event.getX();
				endAnim = false;
				isFirstMove = true;
				break;
			case MotionEvent.ACTION_MOVE:
				float distX = Math.abs(event.getX() - firstX);
				
				if (distX > mTouchSlop + delta || swiping) {
					if (isFirstMove){
						// addDist stores the drag already made when the swipe begins, so toggle
						// moves the panels from zero instead of jumping by the threshold.
						addDist = (int) (event.getX() - firstX);
						isFirstMove = false;
					}
					swiping = true;
					handled = true;
					toggle(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isFirstMove = false;
				// A release after a swipe goes to toggle, which finishes the switch. A release
				// without a swipe is passed on to the children as usual.
				if (swiping) {
					handled = true;
					toggle(event);
					firstX = 0;
					swiping = false;
				} else 
					swiping = false;
				break;
	        default:
	            break;
		}
		if (!handled) 
			handled = super.dispatchTouchEvent(event);
		return handled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		signinBoxesParams = signin_boxes.getLayoutParams();
		signupHolderParams = signup_holder.getLayoutParams();
		signinHolderParams = signin_holder.getLayoutParams();
	}

	private float firstX;
	
	/**
	 * On release, if a move was recorded, it works out the last drag step and its time and hands
	 * them to animateEnding. Otherwise it places the panels for every historical X in the event.
	 * coef makes the sign-in holder move slower than sign-up. For example, with signupScrool 630
	 * and signin_X 290, coef is about 0.46. A drag of deltaB -315 puts sign-up at -315 and sign-in
	 * near -145, scales the boxes to 0.5 and sets both alphas to 0.75.
	 */
	public void toggle(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (lastX != -1){
				int moveDif = (int) (ev.getX() - xBeforeLast);
				int timeDif = (int) (System.nanoTime() - lastTime);
				endAnim = true;
				lastX = -1;
				xBeforeLast = -1;
					
				animateEnding(moveDif, timeDif);
				return;
			}

		}
		int signupScrool = signin_holder.getWidth() + right_margin;
		int signinScrool = signin_X;
		float coef = (float) signinScrool / signupScrool;
		xBeforeLast = lastX;
		lastX = ev.getX();
		lastTime = System.nanoTime();
		int historySize = ev.getHistorySize();
		// Only the batched historical samples are applied, not the event's current X; once endAnim
		// is set, the remaining samples are skipped.
		for (int p = 0; p < historySize; p++) {
			if (!endAnim) {
				int historicalX = (int) ev.getHistoricalX(p);
				int dif = (int) (historicalX - firstX);
				int deltaB = dif - addDist;
				if (IS_SIGNIN) {
					// Dragging past the full distance, or in the wrong direction, pins the panels
					// to the matching end state instead of going beyond it.
					if (deltaB <= -signupScrool) {
						signup_holder.setTranslationX(-signupScrool);
						signin_holder.setTranslationX((-signupScrool) * coef);
						signup_holder.setAlpha(1f);
						signin_holder.setAlpha(0.5f);
					} else if (deltaB < 0 && deltaB > -signupScrool) {
						signin_boxes.setVisibility(View.VISIBLE);
						signin_holder.setTranslationX((deltaB) * coef);
						signup_holder.setTranslationX(deltaB);
						signin_boxes.setScaleX(1 - (float) -deltaB / signupScrool);
						signin_boxes.setScaleY(1 - (float) -deltaB / signupScrool);
						signin_holder.setAlpha(0.5f + 0.5f * ((1 - (-deltaB / (float) signupScrool))));
						signup_holder.setAlpha(0.5f + 0.5f * ((-deltaB / (float) signupScrool)));
					} else {
						signin_boxes.setVisibility(View.VISIBLE);
						signup_holder.setTranslationX(0);
						signin_holder.setTranslationX(0);
						signup_holder.setAlpha(0.5f);
						signin_holder.setAlpha(1f);
					}
				}
				// From sign-up, a drag to the right (positive deltaB) runs the same mapping in
				// reverse, offset by -signupScrool.
				if (IS_SIGNUP) {
					if (deltaB >= signupScrool) {
						signup_holder.setTranslationX(0);
						signin_holder.setTranslationX(0);
						signup_holder.setAlpha(0.5f);
						signin_holder.setAlpha(1f);
					} else if (deltaB > 0 && deltaB < signupScrool) {
						signin_boxes.setVisibility(View.VISIBLE);
						signin_holder.setTranslationX((deltaB - signupScrool) * coef);
						signup_holder.setTranslationX(deltaB - signupScrool);
						signin_boxes.setScaleX((float)deltaB / signupScrool);
						signin_boxes.setScaleY((float)deltaB / signupScrool);
						signup_holder.setAlpha(0.5f + 0.5f * ((1 - (deltaB / (float) signupScrool))));
						signin_holder.setAlpha(0.5f + 0.5f * ((deltaB / (float) signupScrool)));
					} else { 
						signin_boxes.setVisibility(View.VISIBLE);
						signup_holder.setTranslationX(-signupScrool);
						signin_holder.setTranslationX(-signinScrool);
						signup_holder.setAlpha(1f);
						signin_holder.setAlpha(0.5f);
					}
				}
				invalidateAll();
			} else break;
		}
	}
	
	/**
	 * Requests a new layout of both holders and both box groups after their transforms change.
	 */
	private void invalidateAll() {
		signup_boxes.requestLayout();
		signin_boxes.requestLayout();
		signup_holder.requestLayout();
		signin_holder.requestLayout();
	}
	
	/**
	 * The last and the previous X seen by toggle; -1 means no move has been recorded since the
	 * last release.
	 */
	private static float lastX = -1;
	private static float xBeforeLast = -1;
	private boolean swiping = false;
	private int mTouchSlop = 15;
	private boolean isFirstMove = true;
	
	/**
	 * Divides the remaining distance by the previous release speed and clamps the result to
	 * 100..200; a speed of 0 gives 200. For example, -300 / 2 gives 150.
	 */
	private float calculateDeltaTime(float deltaDif) {
		float deltaTime = deltaDif / lastSpeed;
		if (deltaTime < 0)
			deltaTime = -deltaTime;
		if (lastSpeed == 0)
			deltaTime = 200;
		if (deltaTime > 200)
			deltaTime = 200;
		if (deltaTime < 100) 
			deltaTime = 100;
		return deltaTime;
	}
	
	/**
	 * A time difference of 0 ends the method without any switch. Speed is pixels per millisecond:
	 * a moveDif of -120 over 40,000,000 ns gives -3. Only the direction decides the result. On
	 * sign-in, a leftward release opens sign-up and anything else settles back on sign-in. On
	 * sign-up, a rightward or zero release opens sign-in.
	 */
	private void animateEnding(int moveDif, int timeDif) {
		if (timeDif == 0)
			return;
		int i = signin_holder.getWidth() + right_margin;
		float speed = (float) (moveDif / (timeDif / 1000.0 / 1000.0));
		float deltaDif = signup_holder.getTranslationX();
		calculateDeltaTime(deltaDif);
		// Stored after calculateDeltaTime, so that call still sees the previous release's speed.
		lastSpeed = speed;
		if (IS_SIGNIN)
			if (moveDif < 0) 
				openSignup(deltaDif);
			else 
				openSignin(deltaDif);
		else if (IS_SIGNUP)
			if (moveDif >= 0)
				openSignin(deltaDif);
			else 
				openSignup(deltaDif);
	}
	
	private boolean endAnim = false;
	private float lastSpeed = 0;
	private long lastTime = System.nanoTime();
	
	/**
	 * Starts from the current translation, scale and alpha, so a switch can continue smoothly from
	 * a swipe that stopped halfway. The flags change at once rather than at the end of the
	 * animation, and the keyboard is hidden only when leaving sign-in.
	 */
	private void openSignup(float time) {
		scroller.setScrollingEnabled(true);
		if (IS_SIGNIN) resetScreen();
		IS_SIGNIN = false;
		IS_SIGNUP = true;
		AnimatorSet boxes_anim = new AnimatorSet();
		boxes_anim.playTogether(ObjectAnimator.ofFloat(signin_holder, "translationX", signin_holder.getTranslationX(), -signin_X),
							 	ObjectAnimator.ofFloat(signup_holder, "translationX", signup_holder.getTranslationX(), -signin_holder.getWidth() - right_margin),
							 	ObjectAnimator.ofFloat(signin_boxes, "scaleX", signin_boxes.getScaleX(), 0),
							 	ObjectAnimator.ofFloat(signin_boxes, "scaleY", signin_boxes.getScaleY(), 0),
							 	ObjectAnimator.ofFloat(signin_holder, "alpha", signin_holder.getAlpha(), 0.5f),
							 	ObjectAnimator.ofFloat(signup_holder, "alpha", signup_holder.getAlpha(), 1));
		boxes_anim.setDuration(300);
		boxes_anim.setInterpolator(new DecelerateInterpolator());
		boxes_anim.addListener(new SimpleAnimatorListener() {
			public  void onAnimationEnd(Animator animation) {
				mIsAnimating = false;
				signin_boxes.setVisibility(View.INVISIBLE);
			}});
		boxes_anim.start();
	}
	
	/**
	 * Mirrors openSignup toward the sign-in rest state. The boxes are made visible first so they
	 * can be seen as they grow back to scale 1.
	 */
	private void openSignin(float time) {
		signin_boxes.setVisibility(View.VISIBLE);
		scroller.setScrollingEnabled(false);
		if (IS_SIGNUP) resetScreen();
		IS_SIGNUP = false;
		IS_SIGNIN = true;
		AnimatorSet boxes_anim = new AnimatorSet();
		boxes_anim.playTogether(ObjectAnimator.ofFloat(signin_holder, "translationX", signin_holder.getTranslationX(), 0),
								ObjectAnimator.ofFloat(signup_holder, "translationX", signup_holder.getTranslationX(), 0),
								ObjectAnimator.ofFloat(signin_boxes, "scaleX", signin_boxes.getScaleX(), 1),
								ObjectAnimator.ofFloat(signin_boxes, "scaleY", signin_boxes.getScaleY(), 1),
								ObjectAnimator.ofFloat(signup_holder, "alpha", signup_holder.getAlpha(), 0.5f),
								ObjectAnimator.ofFloat(signin_holder, "alpha", signin_holder.getAlpha(), 1));
		boxes_anim.setDuration(300);
		boxes_anim.setInterpolator(new DecelerateInterpolator());
		boxes_anim.addListener(new SimpleAnimatorListener() {
			public  void onAnimationEnd(Animator animation) {
				mIsAnimating = false;
		}});
		boxes_anim.start();
	}
}

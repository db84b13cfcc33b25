/*
 * Runs a two-page swipe login screen, with sign in on the first page and sign up on the second,
 * and moves its layout when the soft keyboard opens or closes. onCreate finds the views, sets up
 * the pager and the focus listeners, then sets a top padding that centres a 410dp block; a layout
 * listener swaps that padding for a 10dp minimum and hides the footer while the keyboard is open.
 * hideElements animates the header, footer and login holder out, then either brings them back
 * through showElements or shows the loader, depending on declined. The inherited flags
 * keyboardOpened, startingNew and IS_LOGIN_OPEN link these paths.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Utilities.UnitConverter;

import java.lang.reflect.Field;

public class MobileLoginSwipe extends LoginActivity {

	private boolean IS_SIGNUP = false;
	private RelativeLayout login_inside;
	private View appname_holder,footer_holder,login_holder,mPager;
	private LoginScroller scroller;
	private LinearLayout signin_boxes, signup_boxes;
	private View signin_signup_boxes,mLastFocused;
	private PagerTitleStrip titleStrip;
	private int minTopMargin = 0,finalTopMargin = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_login_swipe);

		init();
		mPager = findViewById(R.id.mobile_pager);
		setupElements();
		setupUI(findViewById(R.id.login_screen));
		initStartListeners();
		initLoginCreateListeners();

		//Pivot for the 3D rotation of the login holder
		login_holder.setPivotX(30f);
		login_holder.setPivotY(300f);

		//Retrieving final top margin and apply it to the viewpager's padding
		int topMargin = (mScreen.getHeight()-UnitConverter.withContext(this).dp2px(410).intValue())/2;
		minTopMargin = UnitConverter.withContext(this).dp2px(10);
		if(topMargin < minTopMargin) topMargin = minTopMargin;
		// For example, a 1920px screen at density 3 gives (1920 - 1230) / 2 = 345px. If the screen
		// is shorter than the block, the result would be negative, so it is raised to minTopMargin
		// (30px at that density).
		finalTopMargin = topMargin;
		mPager.setPadding(mPager.getPaddingLeft(), finalTopMargin, mPager.getPaddingRight(), mPager.getPaddingBottom());

		//The following listener will detect when the keyboard shows up (keyboardOpened = true)
		//and when it closes (keyboardOpened = false)
		login_screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A gap of more than 150px between mScreen and login_screen is taken to mean the
				// keyboard has resized the window.
				if(mScreen.getHeight() - login_screen.getHeight() > 150){
					if(!keyboardOpened){
						keyboardOpened = true;
						footer_holder.setVisibility(View.GONE);
						// With the keyboard open, the pager moves up to the minimum padding so the
						// fields stay in view.
						mPager.setPadding(mPager.getPaddingLeft(), minTopMargin, mPager.getPaddingRight(), mPager.getPaddingBottom());
					}
				}else{
					if(keyboardOpened){
						keyboardOpened = false;

						// While startingNew is set, the padding and footer are left as they are
						// when the keyboard closes.
						if(!startingNew){
							mPager.setPadding(mPager.getPaddingLeft(), finalTopMargin, mPager.getPaddingRight(), mPager.getPaddingBottom());
							// Clearing focus makes the focus listener run its unfocus animation on
							// the last field.
							if(mLastFocused!=null) mLastFocused.clearFocus();
							footer_holder.setVisibility(View.VISIBLE);
							// The footer is faded back in so it does not pop into view.
							Animations.AnimateAlpha(footer_holder, 1f, getApplicationContext(), 100);
						}
					}
				}
			} });

			//Show the forgot password link after 1.5s
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					forgot_password.setVisibility(View.VISIBLE);
					forgot_password.startAnimation(AnimationUtils.loadAnimation(MobileLoginSwipe.this, R.anim.forgot_password_animation));
				}
			},1500);

	}

	private void init(){
		final MobileAdapter adapter = new MobileAdapter();
		final ViewPager myPager = (ViewPager) findViewById(R.id.mobile_pager);

		titleStrip = (PagerTitleStrip) findViewById(R.id.title_strip);
		// Reflection reads PagerTitleStrip's private prev and next title views so they can be
		// tapped to change page. If that fails, the empty catch leaves the strip working by swipe
		// only.
		try {
			Field fPrev = titleStrip.getClass().getDeclaredField("mPrevText");
			Field fNext = titleStrip.getClass().getDeclaredField("mNextText");
			fPrev.setAccessible(true);
			fNext.setAccessible(true);
			View mPrevText = (View) fPrev.get(titleStrip);
			View mNextText = (View) fNext.get(titleStrip);
			mPrevText.setFocusable(true);
			mPrevText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// resetScreen runs before the page change, so the keyboard is hidden and
						// focus leaves the fields first.
						resetScreen();
						myPager.setCurrentItem(myPager.getCurrentItem()-1);
					}catch(Exception e){ }
				}
			});
			mNextText.setFocusable(true);
			mNextText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						resetScreen();
						myPager.setCurrentItem(myPager.getCurrentItem()+1);
					}catch(Exception e){ }
				}
			});
		} catch (Exception e) { }
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int position) {
				// A swipe clears focus and the keyboard the same way a title tap does.
				resetScreen();
			}
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		//Side padding of the title strip, derived from the screen width
		int padding = (int)(mScreen.getWidth()-(mScreen.getWidth()*0.9 - UnitConverter.withContext(this).dp2px(40).intValue()));
		titleStrip.setPadding(padding/2, 0, padding/2, titleStrip.getPaddingBottom());
	}	

	private void setupElements(){
		signin = findViewById(R.id.signin);
		signup = findViewById(R.id.signup);
		signin_boxes = (LinearLayout) findViewById(R.id.signin_boxes_holder);
		signup_boxes = (LinearLayout) findViewById(R.id.signup_boxes_holder);
		signin_signup_boxes  = findViewById(R.id.signin_signup_boxes);
		login_screen = (RelativeLayout) findViewById(R.id.login_screen);
		login_holder = findViewById(R.id.login_holder);
		forgot_password = findViewById(R.id.forgot_password);
		whylink = findViewById(R.id.why_link);
		appname_holder = findViewById(R.id.appname_holder);
		footer_holder = findViewById(R.id.footer_holder);

		signup_name = (LoginBox)findViewById(R.id.signup_name);
		signup_email = (LoginBox)findViewById(R.id.signup_email);
		signup_password = (LoginBox)findViewById(R.id.signup_password);
		signup_verify = (LoginBox)findViewById(R.id.signup_verify);

		signin_email = (LoginBox)findViewById(R.id.signin_email);
		signin_password = (LoginBox)findViewById(R.id.signin_password);

		login_button = findViewById(R.id.login_button);
		create_button = findViewById(R.id.create_button);
		scroller = (LoginScroller)findViewById(R.id.scroller);
		login_inside = (RelativeLayout) findViewById(R.id.login_inside);

		//Background management
		login_screen.setBackgroundDrawable(AppData.getMainBackground());
	}


	@Override
	protected void hideElements(){
		// The header slides up by its own height and the footer slides down by its own height. The
		// login holder drops 70px and turns 90° about the pivot set in onCreate, so it ends
		// edge-on.
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(  
				ObjectAnimator.ofFloat(appname_holder, "translationY", 0, -appname_holder.getHeight()),
				ObjectAnimator.ofFloat(footer_holder, "translationY", 0, footer_holder.getHeight()),
				ObjectAnimator.ofFloat(login_holder, "translationY", 0, 70),
				ObjectAnimator.ofFloat(login_holder, "rotationY", 0, 90));
		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();

		// The listener is added after start(), but it still gets onAnimationEnd, because the end
		// comes later, 300ms after the start.
		move_login.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationEnd(Animator animation) {
				// If declined is set, the elements come straight back; otherwise the loader
				// replaces them on login_screen.
				if(declined) showElements();
				else showLoginLoader(login_screen); 
			}
		});
	}

	@Override
	protected void showElements(){
		
		// Visibility and alpha are reset because the keyboard listener may have hidden the footer.
		footer_holder.setVisibility(View.VISIBLE);
		footer_holder.setAlpha(1.0f);
		AnimatorSet move_login = new AnimatorSet();
		move_login.playTogether(  
				ObjectAnimator.ofFloat(appname_holder, "translationY", -appname_holder.getHeight(), 0),
				ObjectAnimator.ofFloat(footer_holder, "translationY", footer_holder.getHeight(), 0),
				ObjectAnimator.ofFloat(login_holder, "translationY", 70, 0),
				ObjectAnimator.ofFloat(login_holder, "rotationY", 90, 0));
		move_login.setDuration(300);
		move_login.setInterpolator(new DecelerateInterpolator());
		move_login.start();

		// The padding follows the current keyboard state, since the pager may have been moved
		// while the elements were hidden.
		if(keyboardOpened){
			mPager.setPadding(mPager.getPaddingLeft(), minTopMargin, mPager.getPaddingRight(), mPager.getPaddingBottom());
		}else{
			mPager.setPadding(mPager.getPaddingLeft(), finalTopMargin, mPager.getPaddingRight(), mPager.getPaddingBottom());
		}
	}

	public void setupUI(View view) {
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Animations.AnimateView(v, hasFocus, getApplicationContext());
				mLastFocused = v;
				if(v == signin_password){
					// An alpha of 0 marks a button that has not been shown yet, so each button
					// flips in only once, on the first focus of that page's last field.
					if(hasFocus && login_button.getAlpha()==0){
						Animations.AnimateFlip(login_button, null, getApplicationContext());
						IS_LOGIN_OPEN = true;
					}
				}
				else if(v == signup_verify){
					if(hasFocus && create_button.getAlpha()==0){
						Animations.AnimateFlip(create_button, null, getApplicationContext());
						IS_LOGIN_OPEN = true;
					}
				}
			} };

			//Login boxes handle their own touches and animate on focus change
			if(view instanceof LoginBox){
				((LoginBox)view).setOnTouchListener((View.OnTouchListener) view);
				view.setOnFocusChangeListener(focusChangeListener);
			}

			//If a layout container, iterate over children and seed recursion.
			if (view instanceof ViewGroup) {
				// The recursion reaches every view below the root, so any nested LoginBox gets the
				// focus listener.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View innerView = ((ViewGroup) view).getChildAt(i);
					setupUI(innerView);
				}
			}
	}

	@Override
	protected void onResume(){
		// Focus is cleared before the activity resumes, so no field stays focused from before.
		if(mLastFocused!=null) mLastFocused.clearFocus();		
		super.onResume();
	}


	@Override
	public void resetScreen(){
		login_screen.requestFocus();
		hideSoftKeyboard();
	}



	/** Pager adapter for the sign in and sign up pages **/
	class MobileAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// There are exactly two pages, matching the two titles.
			return 2;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Any position other than 0 or 1 keeps resId at 0, but getCount keeps positions to 0
			// and 1.
			int resId = 0;
			switch (position) {
			case 0:
				resId = R.id.page_one;
				break;
			case 1:
				resId = R.id.page_two;
				break;
			}
			// The pages are views already in the layout. They are looked up by id, not inflated or
			// added to the container, and isViewFromObject matches them by identity.
			return findViewById(resId);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// A null state means the adapter saves nothing, and restoring starts again from the
			// layout's own pages.
			return null;
		}

		@Override
		public CharSequence getPageTitle (int position){
			// Any position other than 0 is titled as the sign up page.
			return (position == 0)?"Sign in" : "Sign up";
		}
	}

}

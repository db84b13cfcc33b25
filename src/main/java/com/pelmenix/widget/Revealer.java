package com.pelmenix.widget;

import android.animation.Animator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Animations;
import com.pelmenix.ChmodBox;
import com.pelmenix.R;
import com.pelmenix.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal view that "opens" on click;
 */
public class Revealer extends LinearLayout {
	// list of tags
	private List<String> mTags = new ArrayList<String>();
	protected Context mContext;
	private Animator mAnimation;
	// reference to last inner view
	private View mShown = null;
	// Last checked object
	private ChmodBox mPrevClicked = null;
	// listener shared by all buttons that toggle a slider
	private OnClickListener clickListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Revealer(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Revealer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Revealer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ChmodBox getSelectedType() {
		return mPrevClicked;
	}

	private void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// find all tags
		findAllTags(this);
		createListener();

		for (String tag: mTags) {
			// A tag names a pair: exactly two views share it, one button and one slider. Groups of
			// any other size are ignored.
			List<View> pairs = Utils.findViewWithTag(this, tag);
			setupPairs(pairs);
		}
	}

	/**
	 * Recursively go through all views and find unique tags
	 * 
	 * @param view
	 */
	private void findAllTags(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				findAllTags(innerView);
			}
		}
		String tag = (String) view.getTag();
		// skip illegal tags
		if ((tag != null) && !"CheckBox".equals(tag)
				&& !"MenuItem".equals(tag)) {
			if (!mTags.contains(tag)) {
				mTags.add(tag);
			}
		}
	}

	/**
	 * Used to create a listener for all buttons
	 */
	private void createListener() {
		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// get sliderID
				View slider = (View) v.getTag(R.id.sliderID);
				if (slider != null) {
					// end animation if invoked
					if (mAnimation != null) {
						// Ending the previous animation runs its end callback at once, so mShown
						// is cleared before it is compared below.
						mAnimation.end();
					}
					// hide a different slider that is still shown
					if (mShown != null && mShown != slider) {
						mShown.setVisibility(View.INVISIBLE);
					}
					// Show the slider
					mShown = toggle(slider);

					// Check which views are clicked
					checkOtherViews(v);
				}
			}
		};
	}

	private void checkOtherViews(View v) {
		if (v instanceof ChmodBox) {
			// if twice clicked - reset
			if (mPrevClicked == v) {
				mPrevClicked = null;
			} else {
				if (mPrevClicked != null) {
					mPrevClicked.setIsClicked(false);
				}
				mPrevClicked = (ChmodBox) v;
			}
		}
	}

	/**
	 * A toggle method for revealing/hiding views
	 * 
	 * @param slider
	 *            The view that will be toggled
	 * @return The view if it is being revealed, null if it is being hidden
	 */
	public View toggle(View slider) {
		// Hiding slides the view right by its width and returns null; showing slides it back from
		// that offset.
		if (slider.getVisibility() == VISIBLE) {
			final View view = slider;
			mAnimation =
					Animations.AnimateSingleTranslation(slider, 0, slider.getWidth(), 250,
							new SimpleAnimatorListener() {

								@Override
								public void onAnimationEnd(Animator animation) {
									view.setVisibility(INVISIBLE);
									mShown = null;
								};
							});
			slider = null;
		} else {
			final View view = slider;
			mAnimation =
					Animations.AnimateSingleTranslation(slider, slider.getWidth(), 0, 250,
							new SimpleAnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
									view.setVisibility(VISIBLE);
								};
							});
			if (slider instanceof EditText) {
				// After the slide, a synthetic tap at 0,0 focuses the field so the keyboard opens;
				// 300 ms leaves time for the 250 ms animation.
				Runnable r = new Runnable() {
					public void run() {
						// Focus the edit text in order to display keyboard
						view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
						view.requestFocus();
					}
				};
				postDelayed(r, 300);
			}
		}
		return slider;
	}

	private void setupPairs(List<View> list) {
		if (list.size() == 2) {
			View button;
			// The ImageView in the pair is the button; if neither is one, the second view is used
			// as the button.
			if (list.get(0) instanceof ImageView) {
				button = list.get(0);
				// mark sliderID on button
				button.setTag(R.id.sliderID, list.get(1));
			} else {
				button = list.get(1);
				// mark sliderID on button
				button.setTag(R.id.sliderID, list.get(0));
			}

			// listeners
			if (button instanceof ChmodBox) {
				((ChmodBox) button).addListener(clickListener);
			} else {
				button.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * returns last item that was shown
	 * 
	 * @return
	 */
	public View getFocused() {
		return mShown;
	}

	public void reset() {
		if (mShown != null) {
			// The return value is ignored; mShown is cleared when the hide animation ends.
			toggle(mShown);
			// reset previously clicked checkbox style
			if (mPrevClicked != null) {
				mPrevClicked.setIsClicked(false);
			}
			mPrevClicked = null;
		}
	}
}

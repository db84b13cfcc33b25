package com.pelmenix.Tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.R;
import com.pelmenix.leftMenu.File;

/**
 * Base view for one open file's tab; subclasses decide how focus is shown and how the tab
 * collapses after closing.
 */
public abstract class Tab extends LinearLayout implements View.OnClickListener {

	protected Context mContext;
	protected Animation mInAnimation;
	protected Animation mOutAnimation;
	protected File mItem;
	protected TabsController mParent;

	protected ImageView mIcon;
	protected TextView mTitle;
	protected View close;
	/**
	 * Holds this tab so anonymous listeners can reach it.
	 */
	protected Tab self;
	/**
	 * Collapse animator, built lazily by setVA and reused on later closes.
	 */
	protected ValueAnimator va;

	/**
	 * Constructor. Initializes tab layout from Context
	 * 
	 * @param context
	 * @param item
	 * @param parent
	 */
	public Tab(Context context, File item, TabsController parent) {
		super(context);
		init(context, item, parent);
	}

	/**
	 * Get File represented in this tab
	 * 
	 * @return
	 */
	public File getItem() {
		return mItem;
	}

	/**
	 * Change content of tab according to provided File
	 * 
	 * @param f
	 */
	public void setItem(File f) {
		mItem = f;
		// Posted so the title update runs on the UI thread even when called from elsewhere.
		post(new Runnable() {
			@Override
			public void run() {
				mTitle.setText(mItem.getFullName());
			}
		});
	}

	/**
	 * Call when tab is opened
	 * 
	 * @param listener
	 */
	public void show(SimpleAnimationListener listener) {
		if (listener != null) {
			mInAnimation.setAnimationListener(listener);
		}

		startAnimation(mInAnimation);

	}

	/**
	 * Call when tab is closed
	 */
	public void close(final SimpleAnimationListener listener) {
		removeFocus();

		if (listener != null) {
			mOutAnimation.setAnimationListener(listener);
		}

		// This replaces any listener set just above, and passes the caller's listener the start
		// and the end of the animation.
		mOutAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null) listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) listener.onAnimationEnd(animation);
				// Measured width is taken after the out animation, just before hiding, so the
				// collapse starts from the current size.
				setVA(getMeasuredWidth());
				self.setVisibility(View.INVISIBLE);
				va.start();

			}
		});

		startAnimation(mOutAnimation);
	}

	/**
	 * Load XML and set click listener
	 * 
	 * @param parent
	 * @param context
	 */
	private void init(Context context, File item, TabsController parent) {

		self = this;
		mItem = item;
		mContext = context;
		mParent = parent;

		// Views must be inflated before populate, which writes to mIcon and mTitle.
		setupElements();

		populate(mItem);

		mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tab_in);
		mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tab_out);

		setOnClickListener(this);
	}

	/**
	 * Link layout elements with corresponding references
	 */
	protected void setupElements() {
		LayoutInflater.from(mContext).inflate(R.layout.tab, this);

		mIcon = (ImageView) findViewById(R.id.tab_icon);
		mTitle = (TextView) findViewById(R.id.tab_name);
		close = findViewById(R.id.esc_icon);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileManipulation.fileGotClosed(mItem, Tab.this);
			}
		});
	}

	/**
	 * Fill out tab content according to provided File
	 * 
	 * @param f
	 */
	public void populate(File f) {
		// The icon comes from mItem, not f; both are the same only when called from init.
		mIcon.setImageResource(mItem.getIconID(mContext));

		if (f.getFullName() != null) {
			mTitle.setText(f.getFullName());
		}

	}

	/**
	 * Set this tab as current
	 */
	@Override
	public void onClick(View view) {
		// Clicking the tab that is already on top does nothing.
		if (mParent.getTopTab() != this) {
			mParent.setTopTab(this);
			setFocus();
			FileManipulation.fileGotFocused(mItem);
			mParent.closeTabs();
		}
	}

	/**
	 * Highlight tab
	 */
	public void setFocus() {
		mParent.updateIndicator();
	}

	/**
	 * Remove highlight from tab
	 */
	public abstract void removeFocus();

	public void resetName() {
		AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mTitle.setText(mItem.getFullName());
				
			}
		});
	}

	/**
	 * Builds va for a collapse from startSize down to 0; only the first call's value is used because
	 * va is kept.
	 */
	protected abstract void setVA(int startSize);

}

/*
 * Tablet tab strip that lays tabs side by side in a horizontal scroller and slides one indicator
 * view under the top tab by animating its left margin through a MarginProxy. The indicator target
 * is the width of all tabs before the top one, plus a fixed offset.
 */
package com.pelmenix.Tab;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.pelmenix.R;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.leftMenu.File;
import com.pelmenix.widget.MarginProxy;

public class TabsControllerTablet extends TabsController {

	private int initDistance;
	private HorizontalScrollView mScroller;
	private MarginProxy mIndicatorMP;

	private Tab tab;
	private View mIndicator;

	// The constructors do not call init again; super already calls it.
	public TabsControllerTablet(Context context) {
		super(context);
	}

	public TabsControllerTablet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabsControllerTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		mIndicator = findViewById(R.id.indicator);
		mIndicatorMP = new MarginProxy(mIndicator);
		// Fixed 22 dp offset in pixels, added to every indicator margin.
		initDistance = UnitConverter.withContext(mContext).dp2px(22);

		mScroller = (HorizontalScrollView) findViewById(R.id.scroll_view);
	}

	@Override
	public void addTab(File item) {
		TabTablet anotherTab = new TabTablet(mContext, item, this);
		tabsHolder.addView(anotherTab, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addTab(anotherTab);
	}

	@Override
	public void updateIndicator() {
		if(getTopTab() == null) {

		}
		else {
			mIndicator.setVisibility(View.VISIBLE);
			final int margin = findMargin();
			final ObjectAnimator animator = ObjectAnimator.ofInt(mIndicatorMP,
					"leftMargin", margin + initDistance);
			animator.setDuration(350);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					animator.start();
					// Scrolls when the tab's left edge is at or before the scroll offset, or a
					// full width past it; with scrollX 300 and width 800, margins 250 and 1100
					// scroll, 600 does not.
					if (margin <= mScroller.getScrollX()
							|| margin - mScroller.getScrollX() >= getWidth()) {
						mScroller.smoothScrollTo(margin, 0);
					}
				}
			}, 150);
		}
	}
	

	@Override
	public void closeTabs() {
		// do nothing
	}	

	@Override
    public void removeTab(final Tab tab){
    	super.removeTab(tab);
    	// The view stays in the holder for 450 ms, while super.removeTab has already dropped it
    	// from both lists.
    	postDelayed(new Runnable() {

			@Override
			public void run() {
				tabsHolder.removeView(tab);
			}
		}, 450);

    	// Checked at once: by now orderedTabs no longer holds the removed tab.
    	if (orderedTabs.size() == 0) {
    		mIndicator.setVisibility(View.INVISIBLE);
    	}
    }

	/**
	 * Sums widths of tabs in insertion order before the top tab; widths 120, 90, 150 with the
	 * third on top give 210.
	 */
	private int findMargin() {
		int margin = 0;
		if (getTopTab() != null) {
			for (Tab tab : activeTabs) {
				if (tab != getTopTab()) {
					margin += tab.getWidth();
				} else {
					break;
				}
			}
		}
		return margin;
	}

}

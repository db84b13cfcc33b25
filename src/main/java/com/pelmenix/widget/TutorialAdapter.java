/*
 * Gives a ViewPager one page per layout in PAGES. instantiateItem inflates and adds the page, and
 * returns the view itself as its key. isViewFromObject then compares that key by identity, and
 * destroyItem removes the view.
 */
package com.pelmenix.widget;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmenix.R;

/**
 * The tutorial pages, one layout each; page 0 is the intro.
 */
public class TutorialAdapter extends PagerAdapter {

	private static final int[] PAGES = { R.layout.screen00, R.layout.screen01, R.layout.screen02,
			R.layout.screen03, R.layout.screen04, R.layout.screen05, R.layout.screen06,
			R.layout.screen07 };

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With attachToRoot false the page keeps its layout params, and the next line adds it to
		// the container.
		View page = LayoutInflater.from(container.getContext()).inflate(PAGES[position], container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

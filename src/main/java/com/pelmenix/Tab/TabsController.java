package com.pelmenix.Tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.R;
import com.pelmenix.leftMenu.File;
import com.pelmenix.widget.AnimatingRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class managing tabs for files
 *
 */
public abstract class TabsController extends AnimatingRelativeLayout {

	/**
	 * Tabs in insertion order, which is also their on-screen order.
	 */
	protected List<Tab> activeTabs = new ArrayList<Tab>();
	/**
	 * Tabs in focus order; the last element is the top tab.
	 */
	protected List<Tab> orderedTabs = new ArrayList<Tab>();
	protected LinearLayout tabsHolder;
	protected Context mContext;

	/**
	 * Constructor
	 * @param context
	 */
	public TabsController(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TabsController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TabsController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}



	/**
	 * Initialize tabs from context
	 * @param context Context
	 */
	protected void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.tabs_holder_layout,
				this);

		tabsHolder = (LinearLayout) findViewById(R.id.tabs_holder);
	}

	/**
	 * Add created tab to data structure
	 * @param tab Tab
	 */
	protected void addTab(Tab tab) {
		activeTabs.add(tab);
		// The previous top tab loses its highlight before the new one is appended.
		if (orderedTabs.size() > 0) {
			orderedTabs.get(orderedTabs.size() - 1).removeFocus();
		}
		orderedTabs.add(tab);
		tab.show(null);
		updateIndicator();
	}

	/**
	 * Remove tab from list and call tab's remove function
	 * 
	 * @param tab
	 *            tab to be removed
	 */
	public void removeTab(Tab tab) {
		// remove from both lists
		activeTabs.remove(tab);
		// The top tab is recomputed before close runs, so the next tab is focused while the closed
		// one animates out.
		orderedTabs.remove(tab);
		// we removed tab, update top tab
		updateTopTab();

		// call Tab remove callback
		tab.close(null);
	}

	/**
	 * Get top tab
	 * 
	 * @return top tab
	 */
	public Tab getTopTab() {
		// Returns null when no tabs are open.
		return orderedTabs.size() == 0 ? null : orderedTabs.get(orderedTabs
				.size() - 1);
	}

	/**
	 * Highlight the tab at the end of the order list
	 */
	protected void updateTopTab() {
		if (orderedTabs.size() != 0) {
			orderedTabs.get(orderedTabs.size() - 1).setFocus();
		}
	}

	/**
	 * Replace top tab with provided one
	 * 
	 * @param tab
	 */
	public void setTopTab(Tab tab) {
		// With no tabs, nothing changes, even if tab is not null.
		if (orderedTabs.size() == 0) {
			// there's no tab
		} else {
			// remove top tab
			orderedTabs.get(orderedTabs.size() - 1).removeFocus();
			// remove its position
			orderedTabs.remove(tab);
			// reorganize order list
			orderedTabs.add(tab);
			// focus new tab
			tab.setFocus();
		}
	}

	/**
	 * Set top tab by specifying corresponding tab item
	 * 
	 * @param item
	 */
	public void setTopTab(File item) {
		for (Tab tab : orderedTabs) {
			// Matches by reference, not equals, so only the same File instance counts.
			if (tab.getItem() == item) {
				setTopTab(tab);
				break;
			}
		}
	}

	/**
	 * Removes last tab in order list
	 */
	public void removeLast() {
		if (orderedTabs.size() == 0) {
			// we don't have any to remove
		} else {
			removeTab(orderedTabs.get(orderedTabs.size() - 1));
		}
	}

	/**
	 * Removes specific tab based on provided File item
	 * 
	 * @param item
	 */
	public void removeTab(File item) {
		Tab toRemove = null;

		for (Tab tab : activeTabs) {
			// Reference match; if no tab holds item, nothing happens.
			if (tab.getItem() == item) {
				toRemove = tab;
				break;
			}
		}

		if (toRemove != null) {
			removeTab(toRemove);
		}
	}

	/**
	 * Updates content of top tab
	 */
	public void resetTopTab() {
		// A failed rename or indicator update is logged, not thrown.
		try {
			if (getTopTab() != null)
				getTopTab().resetName();
			updateIndicator();
		} catch (Exception e) {
			Log.e("TabsController", "Couldn't update the top tab", e);
		}
	}

	/**
	 * Change top tab (view content of other file)
	 */
	public void changeTopFile() {
	}

	/**
	 * Update content of all open tabs
	 */
	public void updateTabs() {

		for (Tab tab : activeTabs) {
			tab.resetName();
		}
	}

	/**
	 * Closes all open tabs (removes all)
	 */
	public void removeAllTabs() {
		removeAllTabs(false);
	}

	/**
	 * Closes all open tabs, finishing the activity if exit is set and none are open
	 * @param exit
	 */
	public void removeAllTabs(boolean exit) {

		// With exit set and no tabs, the activity finishes right away.
		if(activeTabs.size() == 0) {
			if (exit)
				AppReferences.getBaseActivity().finish();
		} else {
			// Only the first tab is passed; closing the rest is left to FileManipulation.
			FileManipulation.fileGotClosed(activeTabs.get(0).getItem(), activeTabs.get(0), true, exit);
		}
	}

	/**
	 * Update tabs position - their highlight, position and so on
	 */
	public abstract void updateIndicator();

	/**
	 * Create and add a tab representing file requestor
	 * @param item
	 */
	public abstract void addTab(File item);

	public abstract void closeTabs();
}

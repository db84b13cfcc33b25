/*
 * Static registry of shared UI objects and app state: one part of the code sets a reference and
 * others read it. The plain setters and getters do no checks, so a getter returns null until its
 * setter has run. getBaseActivity and getJsInterface rely on the stored context, which must be a
 * BaseActivity for the cast to succeed. getCurrentWebView and getSearch derive their results from
 * other shared state rather than from their own fields.
 */
package com.pelmenix.Helpers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmenix.BaseActivity;
import com.pelmenix.Keyboard.CustomKeyboard;
import com.pelmenix.Search.SearchWhole;
import com.pelmenix.Tab.TabsController;
import com.pelmenix.User.User;
import com.pelmenix.item.MenuAdapter;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.JSInterface;
import com.pelmenix.widget.ListMenuLayout;

public class AppReferences {
	private static ListMenuLayout mFileExplorer = null;
	private static User mUser = null;
	private static Context mContext;

	private static CustomKeyboard mKeyboard = null;
	private static FrameLayout mSearchHolder = null;

	private static TabsController mTabsController = null;
	private static MenuAdapter mRightMenu = null;
	private static TextView mCheckedOutBy = null;

	public static boolean isMobilePhone = false;
	
	public static JSInterface jsInterface;

	public static ListMenuLayout getFileExplorer() {
		return mFileExplorer;
	}

	public static void setFileExplorer(ListMenuLayout mFileExplorer) {
		AppReferences.mFileExplorer = mFileExplorer;
	}

	public static User getUser() {
		return mUser;
	}

	public static void setUser(User mUser) {
		AppReferences.mUser = mUser;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext) {
		AppReferences.mContext = mContext;
	}

	public static CustomKeyboard getKeyboard() {
		return mKeyboard;
	}

	public static void setKeyboard(CustomKeyboard mKeyboard) {
		AppReferences.mKeyboard = mKeyboard;
	}

	public static FrameLayout getSearchHolder() {
		return mSearchHolder;
	}

	public static void setSearchHolder(FrameLayout mSearch) {
		AppReferences.mSearchHolder = mSearch;
	}

	/**
	 * Returns the element that peek gives on ListMenuHelpers.openedWebViews, or null when that
	 * collection is null or empty.
	 */
	public static CustomWebView getCurrentWebView() {
		return ListMenuHelpers.openedWebViews == null
				|| ListMenuHelpers.openedWebViews.size() == 0 ? null
				: ListMenuHelpers.openedWebViews.peek();
	}

	/**
	 * Returns the holder's first child only if it is a SearchWhole, and null otherwise;
	 * setSearchHolder must have run first or getChildAt throws NullPointerException.
	 */
	public static SearchWhole getSearch() {
		View firstChild = mSearchHolder.getChildAt(0);
		firstChild = firstChild == null ? null : (firstChild instanceof SearchWhole ? firstChild
				: null);
		return ((SearchWhole) firstChild);
	}

	/**
	 * Unchecked cast, so it throws ClassCastException unless setContext was given a BaseActivity;
	 * it returns null if no context is set.
	 */
	public static BaseActivity getBaseActivity() {
		return ((BaseActivity) mContext);
	}

	public static void setTabController(TabsController mTabsController) {
		AppReferences.mTabsController = mTabsController;
	}

	public static TabsController getTabController() {
		return AppReferences.mTabsController;
	}

	public static void setRightMenu(MenuAdapter rightMenu) {
		AppReferences.mRightMenu = rightMenu;
	}

	public static MenuAdapter getRightMenu() {
		return AppReferences.mRightMenu;
	}

	/**
	 * Builds the JSInterface once from the current context; a later setContext does not rebuild
	 * it.
	 */
	public static JSInterface getJsInterface() {
		if(jsInterface == null)
			jsInterface = new JSInterface(mContext);
		return jsInterface;
	}

	public static void setCheckedOutByView(TextView checkedOutBy) {
		AppReferences.mCheckedOutBy = checkedOutBy;
		
	}
	
	public static TextView getCheckedOutByView() {
		return AppReferences.mCheckedOutBy;
		
	}
}

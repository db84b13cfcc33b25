/*
 * Feeds an array of name strings into ListPopupItem rows and tracks one checked row. The chosen
 * name lives in mCurrentLanguage and the checked view in mCurrentItem. getView rechecks each row
 * against that name whenever it is bound, replace moves the check from one view to another, and
 * setLanguage changes the name and redraws the list. closeParent closes the owning dialog at most
 * once per adapter, guarded by the public closing flag.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelmenix.Popup.ListPopup;
import com.pelmenix.Popup.ListPopupItem;

public class ListPopupAdapter extends ArrayAdapter<String> {
	public boolean closing = false;
	private String[] mItems;
	private ListPopupItem mCurrentItem;
	private String mCurrentLanguage;
	private Context mContext;
	private ListPopup.ListPopupType type;
	
	private Dialog parentDialog;
	
	public ListPopupAdapter(Context context, String[] items, Dialog parent, ListPopup.ListPopupType type) {
		super(context, 0, items);
		this.mItems = items;
		this.mContext = context;
		this.parentDialog = parent;
		this.type = type;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// A recycled row is reused; for a null entry the recycled view, or null if there is none,
		// is returned unfilled.
		ListPopupItem v = (ListPopupItem)convertView;
		String name = mItems[position];
		
		if (name != null) {
			if (v == null){
				v = new ListPopupItem(mContext);
			}
			
			v.populate(name, this);
			
			if (name.equals(mCurrentLanguage)) {
				v.setChecked(true, false);
				replace(v, false);
			} else {
				v.setChecked(false, false);
			}
		}
		
		return v;
	}
	
	/**
	 * Replaces current selected item
	 * @param newItem - new item
	 * @param animate - perform animation for check mark
	 */
	public void replace(ListPopupItem newItem, boolean animate) {
		// Only the previous view is unchecked here; the caller checks newItem itself, as getView
		// does just before calling this.
		if (mCurrentItem != newItem) {
			if (mCurrentItem != null) {
				mCurrentItem.setChecked(false, animate);
			}
			mCurrentItem = newItem;
			mCurrentLanguage = newItem.getLanguage();
		}
	}
	
	/**
	 * Sets language for this list
	 * @param lang - language to be set
	 */
	public void setLanguage(String lang) {
		mCurrentLanguage = lang;
		notifyDataSetChanged();
	}
	
	public void closeParent() {
		if (!closing) {
			closing = true;
			parentDialog.close(true, 150);
		}
	}
	
	public ListPopup.ListPopupType getType() {
		return type;
	}
	
	public String getSelectedName() {
		return mCurrentLanguage;
	}
	
	
}

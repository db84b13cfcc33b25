package com.pelmenix.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Popup.MySharesItem;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;

import java.util.ArrayList;
import java.util.List;

public class MySharesAdapter extends ArrayAdapter<Folder> {

		public boolean closing = false;
		
		private List<? extends FileFolder> mItems;
		public MySharesItem lastScrolledRightView = null;
		public FileFolder lastScrolledRightItem = null;
		
		private Context mContext;
		
		private Dialog parentDialog;
		
		private OnMovementListener onMovementListener;

		public MySharesAdapter(Context context, List<Folder> items, Dialog parent) {
			super(context, 0);
			this.mContext = context;
			this.parentDialog = parent;
			// This empty list is replaced at once by the given list, which may be null; getCount
			// then reports zero.
			this.mItems = new ArrayList<Folder>();
			this.mItems = items;
			this.onMovementListener = new OnMovementListener(mContext);
		}
		
		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is; a null entry gets an unfilled row.
			MySharesItem v = (MySharesItem) convertView;
			if (v == null) {
				v = new MySharesItem(mContext, this);
			}

			FileFolder item = mItems.get(position);
			if (item != null) {
				v.populate(item);
			}

			// Touch on a filled row is routed to the shared swipe listener, and any earlier click
			// listener is cleared so taps are not handled twice.
			v.setOnTouchListener(item != null ? onMovementListener : null);
			v.setOnClickListener(null);
			return v;
		}

		/**
		 * Requires a row to have been swiped open; the list is then reloaded from the shared app
		 * data.
		 */
		public void resetItems() {
			lastScrolledRightView.resetScreen();
			lastScrolledRightView = null;
			lastScrolledRightItem = null;
			mItems = AppData.mySharesList;
			getCount();
			notifyDataSetChanged();
		}
		
		public void closeParent() {
			if (parentDialog != null)
				parentDialog.close();
		}
}

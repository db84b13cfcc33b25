/*
 * Adapts a list of FileName entries to UploadListItem rows, each showing its entry's name and
 * icon.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class UploadAdapter extends ArrayAdapter
{
	private Context mContext;
	private List<FileName> items;
	
	public UploadAdapter(Context context, List<FileName> items)
	{
		super(context, 0, items);
		mContext = context;
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses convertView as an UploadListItem when given and only builds a new row when none
		// is passed.
		UploadListItem v = (UploadListItem)convertView;
		if(v == null)
			v = new UploadListItem(mContext);
		v.setItem(items.get(position).name, items.get(position).icon);
		return v;
	}

}

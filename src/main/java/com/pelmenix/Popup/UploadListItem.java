/*
 * A list row that inflates the upload item layout into itself and shows one file's title and icon.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.R;

class UploadListItem extends LinearLayout
{
	private Context mContext;
	private TextView name;
	private ImageView image;
	
	public UploadListItem(Context context)
	{
		super(context);
		init(context);
	}
	private void init(Context context)
	{
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.upload_list_item, this);
		
		name = (TextView)findViewById(R.id.file_title);
		image = (ImageView) findViewById(R.id.file_icon);
	}
	/**
	 * The int is a drawable resource id given to setImageResource, and the text is shown as
	 * passed; call this after init has bound both views.
	 */
	public void setItem(String text, int image)
	{
		name.setText(text);
		this.image.setImageResource(image);
	}
}

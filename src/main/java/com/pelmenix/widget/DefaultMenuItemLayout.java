/*
 * A menu row inflated from default_list_item and filled from a Bundle. A label is read only for
 * the "drugi_tip" type, and an onClick entry becomes the row's click listener.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmenix.R;

public class DefaultMenuItemLayout extends RelativeLayout
{
	private Context mContext;

	public DefaultMenuItemLayout(Context context) {
		super(context);
		init(context);
	}

	public DefaultMenuItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DefaultMenuItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void populate(Bundle dataBundle){
		String type =dataBundle.getString("type");

		// A missing type is handled like any other type, so no label is read.
		if(type!=null && type.equals("drugi_tip"))
		{
			String label = dataBundle.getString("label");
			setTitle(label);
		}

		Object dataObj = dataBundle.get("onClick");
		// instanceof is false for a missing key as well, so an absent or wrongly typed onClick
		// leaves the current listener in place.
		if(dataObj instanceof View.OnClickListener){
			setOnClickListener( (OnClickListener)dataObj );
		}
	}

	private void init(Context ctx)
	{
		mContext = ctx;
		LayoutInflater.from(mContext).inflate(R.layout.default_list_item, this, true);
	}

	private void setTitle(String title){

	}

}

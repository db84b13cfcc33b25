/*
 * A list row that shows a server's title and icon and a two-part bar whose parts split the row's
 * width by the server's used share of its bandwidth. populate must run before updateBandwith,
 * since the ratio is read from the stored Server. remove and show collapse and restore the row
 * through both visibility and layout height.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.Menu.Server;
import com.pelmenix.R;

public class BandwithLayout extends LinearLayout
{
	private ImageView icon;
	private TextView mTitle;
	private Context mContext;
	private View mUsed;
	private View mUnused;
	private Server mItem;
	private LinearLayout mBandwidthHolder;


	public BandwithLayout(Context context) {
		super(context);
		init(context);
	}

	public void populate(Server item){

		mItem = item;

		setTitle(item.title);
		setIcon(item.icon);
		setIsInactive(true);
		updateBandwith();
	}

	private void init(Context ctx)
	{
		mContext = ctx;

		// Attached to this layout, so the inflated children are found by the findViewById calls
		// below.
		LayoutInflater.from(mContext).inflate(R.layout.additional_list_item, this, true);

		mUsed = findViewById(R.id.used_bandwith);
		mUnused = findViewById(R.id.unused_bandwith);
		icon = (ImageView) findViewById(R.id.type_icon);
		mTitle = (TextView) findViewById(R.id.file_title);
	}

	private void setTitle(String title)
	{
		mTitle.setText(title);
	}

	public void updateBandwith(){
		// The ratio becomes the weight of the used part and its complement the weight of the
		// unused part; a ratio of 0.25 gives weights 0.25 and 0.75.
		float bandwithPercentage = mItem.currentBandwith / mItem.totalBandwith;

		if(mUsed!=null && mUnused!=null){
			((LinearLayout.LayoutParams)mUsed.getLayoutParams()).weight = bandwithPercentage;
			((LinearLayout.LayoutParams)mUnused.getLayoutParams()).weight = 1 - bandwithPercentage;


			// The changed weights take effect in a new layout pass.
			requestLayout();
		}

	}

	private void setIcon(int icon)
	{
		this.icon.setImageResource(icon);
	}

	public void setIsInactive(boolean isInactive)
	{
		int color;
		if(isInactive)
		{
			color = mContext.getResources().getColor(R.color.inactive_menu_item_text_color);
		}
		else
		{
			color = mContext.getResources().getColor(R.color.active_menu_item_text_color);
		}

		mTitle.setTextColor(color);
		// SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps its
		// shape in both states.
		icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	public void remove()
	{
		this.setVisibility(GONE);

		if(getLayoutParams() != null)
		{
			// Besides GONE, the stored height is cut to 1 pixel; show restores it from the
			// height_rows dimension, converted to pixels and truncated to int.
			getLayoutParams().height = 1;
		}
	}

	public void show()
	{
		this.setVisibility(VISIBLE);

		if(getLayoutParams() != null)
		{
			getLayoutParams().height = (int)mContext.getResources().getDimension(R.dimen.height_rows);
		}
	}
}

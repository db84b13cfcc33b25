/*
 * Backs the right edit menu and the left preference menu with header and menu item rows. Callers
 * flip the inactive flag of MyMenuItem entries through the enable and disable methods and
 * refreshItemsForWebView. Each of these then calls notifyDataSetChanged, so getView redraws rows
 * with greyed text and half-transparent icons. Every item row shares one MenuClickListener, which
 * reads the item from the view's itemID tag.
 */
package com.pelmenix.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.R;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.ShareType;
import com.pelmenix.menus.MenuClickListener;
import com.pelmenix.widget.CustomWebView;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter {

	/** Available types of main menus */
	public enum MainMenuType {
		RIGHT_MENU, //right edit menu
		PREFS_MENU //left pref menu
	}

	private ArrayList<Item> items;
	private LayoutInflater vi;
	private MenuClickListener clickListener;
	private MainMenuType mType;
	private boolean itemsActive = false; //by default the items are inactive
	private int textColor;
	private int textColorInactive;

	public MenuAdapter(Context context, ArrayList<Item> items, MainMenuType type) {
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener = new MenuClickListener(context);
		mType = type;
		textColor = context.getResources().getColor(R.color.right_menu_item_text);
		textColorInactive = context.getResources().getColor(R.color.right_menu_item_text_inactive);
	}

	public void setItemsActive() {
		setItemsActive(null);
	}

	/**
	 * Activates every menu item, then greys BROWSE again when a file is given whose serverID is
	 * neither -1 nor -2, or is -2 with a path outside ./public_html/. Example: serverID 3 disables
	 * Browse; serverID -2 with ./public_html/index.html keeps it active; a null file leaves all
	 * active.
	 */
	public void setItemsActive(File file) {
		for(Item item : items)
			if(item instanceof MyMenuItem) {
				((MyMenuItem) item).inactive = false;
				//check for item types that should be inactive in some cases (browse)
				if(file != null)
					if(
							(
								(file.serverID != -1 && file.serverID != -2)
								||
								(file.serverID == -2 && !file.filePath.startsWith("./public_html/"))
							)
							&&
							((MyMenuItem) item).type == MenuType.BROWSE
					)
						((MyMenuItem) item).inactive = true;
			}
		notifyDataSetChanged();
	}

	/**
	 * Only SAVE and SAVE_AS items are greyed; the others keep their current state.
	 */
	public void disableSave() {
		for(Item item : items)
			if((item instanceof MyMenuItem && ((MyMenuItem) item).type == MenuType.SAVE)
			|| (item instanceof MyMenuItem && ((MyMenuItem) item).type == MenuType.SAVE_AS))
				((MyMenuItem) item).inactive = true;
		notifyDataSetChanged();
	}

	public void disableBrowse() {
		for(Item item : items)
			if(item instanceof MyMenuItem && ((MyMenuItem) item).type == MenuType.BROWSE) {
				((MyMenuItem) item).inactive = true;
			}
		notifyDataSetChanged();
	}

	/**
	 * Greys every MyMenuItem, including the OnOffMenuItem and CheckoutMenuItem subclasses.
	 */
	public void setItemsInactive() {
		itemsActive = false;
		for(Item item : items)
			if(item instanceof MyMenuItem)
				((MyMenuItem) item).inactive = true;
		notifyDataSetChanged();
	}

	/**
	 * Syncs the toggle checkmarks and the checkout item with the given web view. A null web view
	 * returns at the first toggle or checkout item without calling notifyDataSetChanged.
	 */
	public void refreshItemsForWebView(CustomWebView wv) {
		for(Item item : items) {
			if(item instanceof OnOffMenuItem) {
				if(wv != null) {
					//update checkmark for autocomplete
					if(((OnOffMenuItem) item).type == MenuType.AUTOCOMPLETE)
						((OnOffMenuItem) item).setActive(wv.autocomplete);
					//update checkmark for wrap lines
					if(((OnOffMenuItem) item).type == MenuType.WRAP_LINES)
						((OnOffMenuItem) item).setActive(wv.wrapLines);
				} else
					return;
			} else if(item instanceof CheckoutMenuItem) {
				// setState posts its change to the UI thread, so the title and icon change after
				// this call returns. The inactive flag is set at once: the item is disabled when
				// the opened server ID is not -5 and the file is not shared.
				if(wv != null) {
					//set check in/out
					if(((CheckoutMenuItem) item).type == MenuType.CHECK)
						((CheckoutMenuItem) item).setState(wv.getFile().getCheckedOutByMail());
					//disable outside server -5 when the file is not shared
					((CheckoutMenuItem) item).inactive =
							ListMenuHelpers.getOpenedServerID() != -5
							&& wv.getFile().getSharedType() == ShareType.NOT_SHARED;
				} else
					return;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Each call inflates a new row rather than reusing convertView; header rows get no click
		// or long-click handling.
		Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) { //it is a section
				MyHeaderItem hi = (MyHeaderItem) i;
				v = vi.inflate(R.layout.menu_header, null);
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v.findViewById(R.id.menu_header_title);
				sectionView.setText(hi.getTitle());
			} else { //it is a menu item
				MyMenuItem mi = (MyMenuItem) i;
				v = vi.inflate(R.layout.menu_item, null);
				TextView title = (TextView) v.findViewById(R.id.menu_item_title);
				ImageView image = (ImageView) v.findViewById(R.id.menu_item_icon);

				// The loader is made visible only while the item's isLoading flag is set.
				if (mi.isLoading) {
					v.findViewById(R.id.loader).setVisibility(View.VISIBLE);
				}
				v.setTag(R.id.itemID, mi);
				v.setOnClickListener(clickListener);
				//set inactive text color and image if necessary
				if(mi.inactive) {
					title.setTextColor(textColorInactive);
					image.setAlpha(0.5f);
				} else {
					title.setTextColor(textColor);
					image.setAlpha(1f);
				}
				//set the rest of the items
				if (title != null)
					title.setText(mi.title);
				if (image != null)
					image.setImageResource(mi.icon);
			}

			//special change if loading
			if(!i.needsLoading())
				v.setBackgroundResource(R.drawable.right_menu_item_background);
			else
				v.setBackgroundResource(R.color.right_menu_item_box);
		}
		return v;
	}

}

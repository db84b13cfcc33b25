/*
 * Builds the editor's side menu as one ordered list of Item objects in five header-led sections.
 * Besides plain MyMenuItem entries, it holds a CheckoutMenuItem for check-out and two
 * OnOffMenuItem toggles, and the shared Item type lets one list carry all of them. Labels are read
 * from string resources through the Context once, at construction, and getItems hands the list
 * out.
 */
package com.pelmenix.menus;

import android.content.Context;

import com.pelmenix.R;
import com.pelmenix.item.CheckoutMenuItem;
import com.pelmenix.item.Item;
import com.pelmenix.item.MenuType;
import com.pelmenix.item.MyHeaderItem;
import com.pelmenix.item.MyMenuItem;
import com.pelmenix.item.OnOffMenuItem;

import java.util.ArrayList;

public class RightMenu {
    private ArrayList<Item> items = new ArrayList<>();

    public RightMenu(Context ctx) {
        items.add(new MyHeaderItem(ctx.getString(R.string.file_controls_big)));
        // Save, and the check-out entry further down, use constructors that take a boolean before
        // the MenuType; the other plain entries leave it out.
        items.add(new MyMenuItem(ctx.getString(R.string.save), R.drawable.save_icon, true, MenuType.SAVE));
        items.add(new MyMenuItem(ctx.getString(R.string.save_as), R.drawable.save_as_icon, MenuType.SAVE_AS));
        items.add(new MyMenuItem(ctx.getString(R.string.browse), R.drawable.browse, MenuType.BROWSE));
        items.add(new MyHeaderItem(ctx.getString(R.string.editing_controls_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.search), R.drawable.search_icon, MenuType.SEARCH));
        items.add(new MyMenuItem(ctx.getString(R.string.go_to_line), R.drawable.goto_line, MenuType.GO_TO_LINE));
        items.add(new MyHeaderItem(ctx.getString(R.string.collaboration_big)));
        items.add(new CheckoutMenuItem(ctx.getString(R.string.checkout), R.drawable.check_out, true, MenuType.CHECK));
        items.add(new MyMenuItem(ctx.getString(R.string.share), R.drawable.share_02, MenuType.SHARE));
        items.add(new MyHeaderItem(ctx.getString(R.string.text_controls_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.decrease_text_size), R.drawable.decrease_type_icon, MenuType.DECREASE_TEXT_SIZE));
        items.add(new MyMenuItem(ctx.getString(R.string.increase_text_size), R.drawable.increase_type_icon, MenuType.INCREASE_TEXT_SIZE));
        // Each toggle starts with its turn-off label and off icon, and carries a string key,
        // passed as given, next to its MenuType.
        items.add(new OnOffMenuItem(ctx.getString(R.string.turn_off_wrap), R.drawable.word_wrap_off, MenuType.WRAP_LINES, "word_wrap"));
        items.add(new OnOffMenuItem(ctx.getString(R.string.turn_off_autocomplete), R.drawable.auto_completion_off, MenuType.AUTOCOMPLETE, "auto_completion"));
        items.add(new MyHeaderItem(ctx.getString(R.string.miscellaneous_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.encoding), R.drawable.encoding, MenuType.ENCODING));
        items.add(new MyMenuItem(ctx.getString(R.string.mode), R.drawable.icon_default_active, MenuType.MODE));
        items.add(new MyMenuItem(ctx.getString(R.string.preferences), R.drawable.settings, MenuType.PREFERENCES));
        items.add(new MyMenuItem(ctx.getString(R.string.close_all_tabs), R.drawable.close_all_tabs, MenuType.CLOSE_ALL_TABS));
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<Item> getItems() {
        return items;
    }
}

/*
 * Builds the settings menu as one flat, ordered list of Item objects. Each MyHeaderItem starts a
 * section, and the MyMenuItem entries after it belong to that section until the next header. Every
 * label is read from string resources through the given Context once, when the constructor runs,
 * so a later change of language needs a new instance.
 */
package com.pelmenix.menus;

import android.content.Context;

import com.pelmenix.R;
import com.pelmenix.item.Item;
import com.pelmenix.item.MenuType;
import com.pelmenix.item.MyHeaderItem;
import com.pelmenix.item.MyMenuItem;

import java.util.ArrayList;

public class PreferencesMenu {
    /**
     * Holds five headers and fourteen entries; the order of the add calls below is the order in
     * which they are shown.
     */
    private ArrayList<Item> items = new ArrayList<>();

    public PreferencesMenu(Context ctx) {
        items.add(new MyHeaderItem(ctx.getString(R.string.help_big)));
        // Every entry in this menu passes the same trailing false flag, while RightMenu uses other
        // MyMenuItem constructors.
        items.add(new MyMenuItem(ctx.getString(R.string.quick_tutorial), R.drawable.tutorial_icon, MenuType.TUTORIAL, false));
        items.add(new MyMenuItem(ctx.getString(R.string.documentation), R.drawable.book_icon, MenuType.DOCUMENTATION, false));
        items.add(new MyMenuItem(ctx.getString(R.string.send_feedback), R.drawable.feedback_icon, MenuType.FEEDBACK, false));
        items.add(new MyHeaderItem(ctx.getString(R.string.help_us_grow_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.rate_pelmenix), R.drawable.rate_icon, MenuType.PLAY_STORE, false));
        items.add(new MyMenuItem(ctx.getString(R.string.follow_on_twitter), R.drawable.twitter_icon, MenuType.TWITTER, false));
        items.add(new MyMenuItem(ctx.getString(R.string.like_on_facebook), R.drawable.like_icon, MenuType.FACEBOOK, false));
        items.add(new MyHeaderItem(ctx.getString(R.string.pelmenix_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.about), R.drawable.about_icon, MenuType.ABOUT, false));
        items.add(new MyMenuItem(ctx.getString(R.string.tos), R.drawable.book_icon, MenuType.TOS, false));
        items.add(new MyMenuItem(ctx.getString(R.string.privacy), R.drawable.book_icon, MenuType.PRIVACY_POLICY, false));
        items.add(new MyHeaderItem(ctx.getString(R.string.preferences_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.my_shares), R.drawable.share_02, MenuType.MY_SHARES, false));
        items.add(new MyMenuItem(ctx.getString(R.string.file_types), R.drawable.ftp_icon, MenuType.FILE_TYPES, false));
        items.add(new MyMenuItem(ctx.getString(R.string.syntax_coloring), R.drawable.coloring, MenuType.SYNTAX_COLORING, false));
        items.add(new MyHeaderItem(ctx.getString(R.string.user_big)));
        items.add(new MyMenuItem(ctx.getString(R.string.acc_details), R.drawable.acc_icon, MenuType.ACCOUNT_DETAILS, false));
        items.add(new MyMenuItem(ctx.getString(R.string.logout), R.drawable.esc_icon_logout, MenuType.LOGOUT, false));

    }

    /**
     * Returns the internal list itself rather than a copy, so a caller that changes it changes
     * this menu.
     */
    public ArrayList<Item> getItems() {
        return items;
    }
}

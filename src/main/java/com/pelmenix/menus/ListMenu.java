package com.pelmenix.menus;

import android.content.Context;

import com.pelmenix.Menu.MenuType;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a list of dummy folders and files for testing the menu.
 */
public class ListMenu {

    private Context context;

    private ArrayList items;

    public ListMenu(Context context, int number) {
        this.context = context;
        this.items = new ArrayList();
        List<FileFolder> newItems = new ArrayList<>();
        // Splits the items into five groups: folders, then .php, .html, .png and .css files.
        // Integer division puts the remainder in the last group; for example, 12 gives a group size
        // of 2, so items 8 to 11 are .css. When number is below 5, every item is .css.
        int groupSize = number/5;
        for (int i = 0; i < number; i++) {
            // Every entry is a Folder object even when its menuType is FILE.
            FileFolder newItem = new Folder();
            newItem.title = "name " + i;

            if (i < groupSize) {
                newItem.menuType = MenuType.Type.FOLDER;
            } else if (i >= groupSize && i < groupSize*2) {
                newItem.title = newItem.title + ".php";
                newItem.menuType = MenuType.Type.FILE;
            } else if (i >= groupSize*2 && i < groupSize*3) {
                newItem.title = newItem.title + ".html";
                newItem.menuType = MenuType.Type.FILE;
            } else if (i >= groupSize*3 && i < groupSize*4) {
                newItem.title = newItem.title + ".png";
                newItem.menuType = MenuType.Type.FILE;
            } else {
                newItem.title = newItem.title + ".css";
                newItem.menuType = MenuType.Type.FILE;
            }

            // The icon is worked out after menuType and title are set, since it may depend on
            // them.
            newItem.icon = newItem.getIconID(context);

            newItems.add(newItem);
            // newItems.get(i) is the newItem just added, because both lists grow by one element on
            // each pass.
            items.add(newItems.get(i));
        }
    }

    public ArrayList getItems() {
        return this.items;
    }
}

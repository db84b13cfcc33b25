/*
 * Builds the flat row list for the server menu from AppData, as one header Server row per section
 * followed by that section's servers. The sections come in a fixed order: devboxes, the two
 * sandboxes, shares, ftp servers, then Dropbox and Google Drive. A header for a section that can
 * add a server gets an ADD_ type and SIMPLE feedback, and the other headers are INFORMATION with
 * NONE. The server objects from AppData are added by reference, and their title and shortBottom
 * fields are changed in place.
 */
package com.pelmenix.menus;

import android.content.Context;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;

import java.util.ArrayList;

public class DefaultMenu {

    private ArrayList<Server> items;

    public DefaultMenu(Context context) {
        items = new ArrayList<Server>();

        Server devboxTitle = new Server(MenuType.Type.ADD_DEVBOX, MenuType.VisualFeedback.SIMPLE , "Devbox", R.drawable.devbox1, 0);
        items.add(devboxTitle);
        int i = 1;
        int size = AppData.devboxList.size();
        // shortBottom is set on every entry except the last of its section. With three devboxes, i
        // runs 1, 2, 3 against size 3, so only the third keeps its earlier value.
        for (Server devbox : AppData.devboxList) {
            if (i < size)
                devbox.shortBottom = true;
            i++;
            devbox.title = devbox.getName();
            items.add(devbox);
        }

        Server sandboxTitle = new Server(MenuType.Type.INFORMATION, MenuType.VisualFeedback.NONE , "Sandbox", R.drawable.sandbox, 0);
        items.add(sandboxTitle);
        items.add(AppData.sandbox_basic);
        items.add(AppData.sandbox_premium);

        Server sharesTitle = new Server(MenuType.Type.INFORMATION, MenuType.VisualFeedback.NONE , "Shares", R.drawable.shared_w_me, 0);
        items.add(sharesTitle);
        i = 1;
        size = AppData.shareList.size();
        for (Server share : AppData.shareList) {
            if (i < size)
                share.shortBottom = true;
            i++;
            share.title = share.getName();
            items.add(share);
        }

        Server ftpTitle = new Server(MenuType.Type.ADD_FTP, MenuType.VisualFeedback.SIMPLE, "Ftp", R.drawable.ftp, 0);
        items.add(ftpTitle);
        i = 1;
        size = AppData.ftpList.size();
        for (Server ftp : AppData.ftpList) {
            if (i < size)
                ftp.shortBottom = true;
            i++;
            ftp.title = ftp.getName();
            items.add(ftp);
        }

        // An INACTIVE Dropbox gets an add header and any other status gets an information header.
        // The server row follows only when the status is ACTIVE, so a third status shows the
        // header alone.
        if (AppData.dropbox.status == Server.ServerStatus.INACTIVE) {
            Server dboxTitle = new Server(MenuType.Type.ADD_DROPBOX, MenuType.VisualFeedback.SIMPLE, "Dropbox", R.drawable.dropbox, 0);
            items.add(dboxTitle);
        } else {
            Server dboxTitle = new Server(MenuType.Type.INFORMATION, MenuType.VisualFeedback.NONE, "Dropbox", R.drawable.dropbox, 0);
            items.add(dboxTitle);
        }
        if (AppData.dropbox.status == Server.ServerStatus.ACTIVE) items.add(AppData.dropbox);

        if (AppData.gdrive.status == Server.ServerStatus.INACTIVE) {
            Server gdriveTitle = new Server(MenuType.Type.ADD_GDRIVE, MenuType.VisualFeedback.SIMPLE, "Google Drive", R.drawable.drive, 0);
            items.add(gdriveTitle);
        } else {
            Server gdriveTitle = new Server(MenuType.Type.INFORMATION, MenuType.VisualFeedback.NONE, "Google Drive", R.drawable.drive, 0);
            items.add(gdriveTitle);
        }
        if (AppData.gdrive.status == Server.ServerStatus.ACTIVE) items.add(AppData.gdrive);

    }

    public ArrayList getItems() {
        return this.items;
    }
}

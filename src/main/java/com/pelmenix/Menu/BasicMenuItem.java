/*
 * Holds the state every side-menu entry shares: its share id and title, the draft values of the
 * share form, flags for opening, deletion, pasting and side buttons, and the row layout it is
 * bound to. callSuccess marks an item as opened and pushes a new list adapter for it. Folder-like
 * items are stacked in ListMenuHelpers.openedFolderList, and server-like items become
 * ListMenuHelpers.openedServer. Icons are found by chaining getIconDrawable, getIconID,
 * getIconResourceName and, for files, getFileIconName. Each step builds a drawable resource name
 * and falls back to icon_default_active when no drawable has that name. Subclasses supply path,
 * name, type and ids through the abstract accessors.
 */
package com.pelmenix.Menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.MainScreen;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.GitList;
import com.pelmenix.leftMenu.MyListAdapter;
import com.pelmenix.leftMenu.ShareType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class that has common properties for all items in menu (Server, Folder, File, Commit, Repository)
 */
public abstract class BasicMenuItem {
	
    /**
     * A nonzero shareID means the item itself is shared, and getSharedType reports SHARED for it.
     */
    @SerializedName("share_id")
    public int shareID;
    @SerializedName("file_name")
    public String title;
    // The draft fields keep the share form's values after a failed share, so that the form
    // reopens with them
    public String draftServer;
    public String draftExpiresOn;
    public String draftEmail;
    public String draftComment;
    public boolean draftNotify;
    public boolean draftForceCheckout;
    public boolean draftExpiresNever;
    public boolean draftWrite;
    public boolean draftDelete;
    public boolean draftRead;
    public int icon = -1;
    public boolean opening = false;
    public boolean isOpened = false;
    public boolean inactive = false;
    public boolean deleting = false;
    public boolean deleted = false;
    public boolean pasteing = false;
    public boolean hasLeft = false;
    public boolean hasRight = false;
    public MenuType.Type menuType = null;
    public BasicItemLayout layout;
    public int draftServerID;
    public boolean draftCreate;
    public String draftShareName;
    public MenuType.VisualFeedback visualFeedback;
    /**
     * Fallback share state, used only while shareID is 0; setSharedFromParent is the only code
     * here that changes it.
     */
    private ShareType shareType = ShareType.NOT_SHARED;
    
    public void setSharedFromParent() {
        shareType = ShareType.SHARED_FROM_PARENT;
    }
    
    public ShareType getSharedType() {
        // A nonzero shareID wins over shareType, so an item marked shared-from-parent that also
        // carries its own id reports SHARED.
        if (shareID != 0) {
            return ShareType.SHARED;
        }
        return shareType;
    }
    
    /**
     * Closes item
     */
    public void close() {
        // The layout is null when no row view is bound; the flags are cleared in either case.
        if(layout != null) {
            layout.hideButton(true);
        }
        isOpened = false;
        opening = false;
    }
    
    /**
     * Called when the listing for this item has arrived: the loader is removed, the item is
     * flagged as opened, and list is shown under title.
     */
    public void callSuccess(ArrayList list, String title) {

        if (this.layout != null) {
            this.layout.removeLoader();
        }
        opening = false;
        isOpened = true;

        // Folder-like types are pushed onto openedFolderList so the navigation stack can return
        // through them. Server-like types set openedServer instead. Any other type only has its
        // flags updated and gets no adapter.
        if (menuType == MenuType.Type.FOLDER || menuType == MenuType.Type.REPO
                || menuType == MenuType.Type.GIT_FILES || menuType == MenuType.Type.GIT_COMMITS
                || menuType == MenuType.Type.GIT_COMMIT) {
            
            ListMenuHelpers.openedFolderList.push(this);
            
            ListMenuHelpers.listLayout.pushAdapter(new MyListAdapter(
                    MainScreen.getSelf(), list, title));
        } else if (menuType == MenuType.Type.SERVER) {

            // The cast assumes that any item typed SERVER, FTP or DEVBOX is a Server; the DEVBOX
            // branch likewise assumes a Devbox.
            ListMenuHelpers.openedServer = (Server) this;

            ListMenuHelpers.listLayout.pushAdapter(new MyListAdapter(
                    MainScreen.getSelf(), list, title));
        } else if (menuType == MenuType.Type.FTP) {

            ListMenuHelpers.openedServer = (Server) this;

            ListMenuHelpers.listLayout.pushAdapter(new MyListAdapter(
                    MainScreen.getSelf(), list, title));
        } else if (menuType == MenuType.Type.DEVBOX) {

            ListMenuHelpers.openedServer = (Server) this;

            // After its list is shown, a box's open count goes up, which starts its keep-alive
            // loop if it is not already running.
            ListMenuHelpers.listLayout.pushAdapter(new MyListAdapter(
                    MainScreen.getSelf(), list, title));

            ((Devbox) this).countUp();
        }
    }
    
    
    /** 
     * @return icon integer
     */
    public int getIconID(Context context) {
        
        // getIdentifier returns 0 when the package has no drawable of that name, for example
        // "icon_xyz" for an unknown extension, so that case gets the default icon.
        int idIcon = context.getResources().getIdentifier(getIconResourceName(), "drawable", "com.pelmenix");
        
        if (idIcon == 0) {
            idIcon = context.getResources().getIdentifier("icon_default_active", "drawable", "com.pelmenix");
        }
        
        return idIcon;
    }
    
    /** 
     * @return icon string
     */
    public String getIconName() {
        return getIconResourceName();
    }
    
    /** 
     * @return icon drawable
     */
    public Drawable getIconDrawable(Context context) {
        return context.getResources().getDrawable(getIconID(context));
    }
    
    /**
     * @return icon string
     */
    private String getIconResourceName() {
        String resName = "icon_default_active";
        
        if (menuType == null) {
            resName = "icon_default_active";
        } else {
            switch (menuType) {
            case FILE:
                resName = getFileIconName();
                break;
            case FOLDER:
                if (this instanceof FileFolder) {
                    // A getType() value of 2 selects icon_shortcut; any other value selects
                    // icon_folder.
                    resName = ((FileFolder) this).getType() == 2 ? "icon_shortcut" : "icon_folder";
                } else {
                    resName = "icon_folder";
                }
                break;
            case REPO:
                resName = "git_repository";
                break;
            case GIT_FILES:
                // The cast assumes GIT_FILES items are GitList. An empty sha gives git_files; any
                // other sha, including null, gives icon_folder.
                resName = "".equals(((GitList) this).sha) ? "git_files" : "icon_folder";
                break;
            case GIT_COMMITS:
                resName = "git_commits";
                break;
            case GIT_COMMIT:
                resName = "git_commit";
                break;
            // SERVER, FTP, DEVBOX and the remaining types land here; Devbox overrides getIconID,
            // so its icon never comes from this name.
            default:
                resName = "icon_default";
                break;
            }
        }
        
        return resName;
    }
    
    
    /** 
     * @return icon string
     */
    protected String getFileIconName() {
        String resName = "icon_default_active";
        
        String name = getName();
        
        // Only a dot after the first character counts. "Main.JAVA" has idx 4 and gives
        // "icon_java". ".gitignore" (idx 0) and "README" (idx -1) keep the default.
        int idx = name.lastIndexOf('.');
        
        if (idx > 0) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale; Turkish rules,
            // for example, would turn "I" into a dotless i.
            resName = "icon_" + getName().substring(idx+ 1).toLowerCase(Locale.ENGLISH);
        }
        
        return resName;
    }
    
    public abstract String getPath();
    public abstract int getShareID();
    public abstract String getName();
    public abstract int getType();
    public abstract int getServerID();
    public abstract String getShareTitle();

}

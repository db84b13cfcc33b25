/*
 * Shared base for explorer entries that live on a remote server. It holds the Gson-filled type,
 * path, server id, permissions and share title, and it runs clipboard and permission operations
 * against FilesService. Subclasses supply getName, getPath and open. paste and cutPaste ask the
 * server to copy or move the item into ListMenuHelpers' current path on the opened server. On
 * success they rewrite filePath and serverID, so the same object then describes the destination,
 * while the cut and copied flags and the row layout are kept in step.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Services.Services;
import com.pelmenix.widget.ListItemLayout;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public abstract class FileFolder extends BasicMenuItem {

    private final static String TAG = "File";
    /**
     * One FilesService instance shared by every entry, looked up once when the class loads.
     */
    protected static FilesService mRemoteService = (FilesService) Services.getServiceForModule(Services.Module.FILES);

    @SerializedName("type")
    public String type;

    @SerializedName("file_path")
    public String filePath;

    @SerializedName("server_id")
    public int serverID;

    public boolean cutted = false;
    public boolean copied = false;

    @SerializedName("title")
    public String shareTitle;

    public String getShareTitle() {
        return shareTitle;
    }

    public int getServerID() {
        // When the opened server id is -5 every item reports -5; otherwise each reports its own
        // serverID.
        int selectedServerID = ListMenuHelpers.getOpenedServerID();

        if (selectedServerID != -5) {
            return serverID;
        } else {
            return -5;
        }
    }

    public int getType() {
        // Maps the raw type: "2" gives 2, "1" or "tree" gives 1, and anything else, including
        // null, gives 0.
        if ("2".equals(type)) {
            return 2;
        } else {
            if ("1".equals(type)
                    || "tree".equals(type)) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @SerializedName("file_perms")
    public String chmod = "";

    /**
     * Parses the permission string as a decimal int, so "755" gives 755; null or empty gives 0,
     * and non-numeric text makes parseInt throw NumberFormatException.
     */
    public int getChmod() {
        return chmod != null && !"".equals(chmod) ? Integer.parseInt(chmod) : 0;
    }

    public void removeLeft() {
        if (hasLeft) {
            hasLeft = false;
            if (layout != null) {
                layout.hideLeft();
            }
        }
    }

    /**
     * With a row, hiding is left to the layout; without one, the flag is cleared directly.
     */
    public void removeFromChecked() {
        if (hasRight) {
            if (layout != null) {
                layout.hideRight();
            } else {
                hasRight = false;
            }
        }
    }

    public void cut() {
        // cutted drives the greyed-out row, and cutPaste later marks the source deleted.
        cutted = true;
        if (layout != null) {
            layout.setInactive();
        }
    }

    public void unCut() {
        cutted = false;
        if (layout != null) {
            layout.setActive();
        }
    }

    public void copy() {
        copied = true;
    }

    public void paste() {
        pasteing = true;
        if (layout != null) {
            layout.startPasting();
        }

        // The destination is the current explorer path plus this item's name, e.g. "/dst/" and
        // "a.txt" give "/dst/a.txt"; a failed copy removes this entry from the explorer.
        FilesService.getInstance().copy(getPath(), serverID, ListMenuHelpers.getCurrentPath()
                + getName(), ListMenuHelpers.getOpenedServerID(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                pasteing = false;
                if (layout != null) {
                    layout.stopPasting();
                }

                // After success this object points at the new copy rather than at the source.
                filePath = ListMenuHelpers.getCurrentPath() + getName();
                serverID = ListMenuHelpers.getOpenedServerID();
            }

            @Override
            public void onFailure(Throwable e, String str) {
                AppReferences.getFileExplorer().removeItem(FileFolder.this);
            }
        });
    }

    public void cutPaste(final FileFolder cutItem) {
        pasteing = true;
        if (layout != null) {
            layout.startPasting();
        }

        // Unlike paste, only the target directory is sent, but on success filePath is still
        // rebuilt from the directory and the name.
        FilesService.getInstance().move(getPath(), serverID, ListMenuHelpers.getCurrentPath(),
                ListMenuHelpers.getOpenedServerID(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        pasteing = false;
                        if (layout != null) {
                            layout.stopPasting();
                        }

                        filePath = ListMenuHelpers.getCurrentPath() + getName();
                        serverID = ListMenuHelpers.getOpenedServerID();
                        // The source entry passed as cutItem is flagged deleted and then purged by
                        // removeDeleted.
                        cutItem.deleted = true;
                        AppReferences.getFileExplorer().removeDeleted();
                    }

                    @Override
                    public void onFailure(Throwable e, String str) {
                        AppReferences.getFileExplorer().removeItem(FileFolder.this);
                    }
                });
    }

    public void unCopy() {
        copied = false;
    }

    public abstract String getName();

    public abstract String getPath();

    public abstract void open(FileFolder.Callback callback);

    public void delete(boolean konecneDokazana) {
        // Empty right now
    }

    public void refreshLayout() {
        // Assumes the row is a ListItemLayout; any other layout type makes the cast throw
        // ClassCastException.
        if (layout != null) {
            ((ListItemLayout) layout).refreshChmod();
        }
    }

    public void refreshOpened() {
        if (layout != null) {
            ((ListItemLayout) layout).refreshOpened();
        }
    }

    public void setPermission(final Callback callback, final String perms) {
        // serverID is sent as a string; chmod is updated only after the server accepts the change,
        // so a failure leaves the old value.
        mRemoteService.setPerms(filePath, String.valueOf(serverID), perms,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        chmod = perms;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String str) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    public int getShareID() {
        return shareID;
    }

    /**
     * Result notice for remote operations; neither method carries data.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

}

/*
 * Represents one editable file in the left-menu explorer and drives its remote lifecycle through
 * the shared FilesService. Opening fetches base64 content, records the encoding and checkout
 * owner, and then hands the decoded text to FileManipulation; saving re-encodes the in-memory
 * content, and download and delete each keep their own in-flight flags. The title doubles as a
 * dirty marker: getName hides a trailing "*", and a successful save or a close strips it. When
 * serverID is -4 the item is addressed by repo, sha and path instead of filePath and title. Open
 * state lives in opening and isOpened: gotOpened ends an open and close reverses it, keeping a
 * Devbox parent's counter balanced.
 */
package com.pelmenix.leftMenu;

import android.animation.Animator;
import android.os.Handler;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.Utilities.SaveB64ToFile;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.Dialog;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class File extends FileFolder {

    /**
     * Sent with every save; empty until an open response supplies file_encoding.
     */
    private String encoding = "";
    /**
     * Decoded text of the file; saveAs base64-encodes whatever is held here at call time.
     */
    private String mContent;

    /**
     * Guards download so a second call while a request is in flight does nothing; both response
     * paths clear it.
     */
    private boolean downloading = false;
    /**
     * Consulted only when it is a Devbox, whose counter goes up after a successful open and down
     * on close.
     */
    private Server parentServer;
    /**
     * Display name of the checkout owner, filled from checked_out_by on open or by
     * setCheckedOutByMe.
     */
    private String checkedOutBy = "";
    private String checkedOutByMail;

    /**
     * repo, sha and path together form the address used when serverID is -4.
     */
    public String repo;

    @SerializedName("sha")
    public String sha;

    public File() {
        super();
        menuType = MenuType.Type.FILE;
    }

    @SerializedName("path")
    public String path;

    /**
     * Copies identity, content and display data but resets every selection, clipboard, delete,
     * open and download flag, so the copy starts as a fresh closed item.
     */
    public File(File copyFrom) {
        path = copyFrom.path;
        repo = copyFrom.repo;
        sha = copyFrom.sha;
        type = copyFrom.type;
        pasteing = false;
        title = copyFrom.title;
        serverID = copyFrom.serverID;
        encoding = copyFrom.encoding;
        mContent = copyFrom.mContent;
        chmod = copyFrom.chmod;
        visualFeedback = copyFrom.visualFeedback;
        filePath = copyFrom.filePath;
        shareID = copyFrom.shareID;
        menuType = copyFrom.menuType;
        icon = copyFrom.icon;

        copied = false;
        cutted = false;
        hasLeft = false;
        hasRight = false;
        deleted = false;
        deleting = false;
        inactive = false;
        opening = false;
        isOpened = false;
        downloading = false;
    }

    public Server getParentServer() {
        return parentServer;
    }

    public void setParentServer(Server server) {
        parentServer = server;
    }

    /**
     * @return returns WebView object(prepared for editing) of current file
     */
    public CustomWebView getWebView() {
        return ListMenuHelpers.getWebViewForFile(this);
    }

    /**
     * @return returns user that checked out this file
     */
    public String getCheckedOutBy() {
        // Shows "You" when the stored checkout mail matches the current user's; any exception
        // during the comparison falls back to the stored name.
        try {
            if (AppData.getUserEmail().equals(checkedOutByMail)) {
                return "You";
            } else {
                return checkedOutBy;
            }
        } catch (Exception e) {
            return checkedOutBy;
        }
    }

    /**
     * @return returns user's mail that checked out this file
     */
    public String getCheckedOutByMail() {
        // Uses the same matching as getCheckedOutBy, so the current user's own mail is also
        // replaced by "You".
        try {
            if (AppData.getUserEmail().equals(checkedOutByMail)) {
                return "You";
            } else {
                return checkedOutByMail;
            }
        } catch (Exception e) {
            return checkedOutByMail;
        }
    }

    /**
     * Sets current user as checked out person
     */
    public void setCheckedOutByMe() {
        checkedOutBy = AppData.getUserName();
        checkedOutByMail = AppData.getUserEmail();
    }

    /**
     * Removes checkout data
     */
    public void removeCheckedOutBy() {
        checkedOutByMail = "";
        checkedOutBy = "";
    }

    /**
     * Outside the -4 mode a single trailing "*" is dropped, e.g. title "index.php*" gives
     * "index.php"; the substring call needs a non-empty title.
     */
    @Override
    public String getName() {
        if (serverID != -4) {
            if ("*".equals(title.substring(title.length() - 1))) {
                return title.substring(0, title.length() - 1);
            } else {
                return title;
            }
        } else {
            return path;
        }
    }

    /**
     * @return returns full name of file (including a trailing star, if any)
     */
    public String getFullName() {
        if (serverID != -4) {
            return title;
        } else {
            return path;
        }
    }

    public void setEncoding(String iEncoding) {
        encoding = iEncoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void saveAs(final FileFolder.Callback callback, String filename) {
        final String path;
        // A null filename overwrites the file in place; otherwise the new name goes in the same
        // directory, e.g. filePath "/www/a.html" and "b.html" give "/www/b.html".
        if (filename == null) {
            path = getPath();
        } else {
            path = getPathWithoutName() + filename;
        }

        // Content is base64-encoded here and sent with the stored encoding and serverID.
        mRemoteService.save(Utils.getB64FromString(mContent), path, encoding,
                serverID, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The caller hears of success before the dirty star is removed and the
                        // tabs are redrawn.
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        // Only a title ending in "*" is changed, so the tab controller is touched
                        // only when the file was marked modified.
                        if ("*".equals(title.substring(title.length() - 1))) {
                            title = title.substring(0, title.length() - 1);
                            AppReferences.getTabController().updateTabs();
                            AppReferences.getTabController().resetTopTab();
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

    /**
     * Saves current file
     */
    public void save(FileFolder.Callback callback) {
        saveAs(callback, null);
    }

    @Override
    public void open(FileFolder.Callback callback) {
        // A file already marked opened is not fetched again.
        if (!isOpened) {
            openFile(callback);
        }
    }

    @Override
    public String getPath() {
        // Regular files use the server path; in the -4 mode the path is built as repo/sha/path,
        // e.g. "r/abc/src/x.js".
        if (serverID != -4) {
            return filePath;
        } else {
            return repo + "/" + sha + "/" + path;
        }
    }

    private void openFile(final FileFolder.Callback callback) {
        // Set before the request starts; gotOpened clears it, and the failure path below clears it
        // too.
        opening = true;

        mRemoteService.openFile(getPath(), serverID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns an empty string for a missing key, so absent fields give ""
                // rather than null.
                setEncoding(response.optString("file_encoding"));
                final String b64 = response.optString("file_content");

                final String content = Utils.getStringFromB64(b64);

                // set who checked it out
                checkedOutBy = response.optString("checked_out_by");
                checkedOutByMail = response.optString("checked_out_by_mail");

                // The result is applied through a Handler on the current thread's Looper after a
                // 100 ms delay, not directly inside the response callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A failed base64 decode shows an error and skips the open; otherwise
                        // FileManipulation receives the text and a Devbox parent's count goes up.
                        if (b64 != null && content == null) {
                            AppReferences.getBaseActivity().showError("File can not be opened!");
                        } else {
                            FileManipulation.fileGotOpened(File.this, content, callback);
                            if (parentServer != null && parentServer instanceof Devbox) {
                                ((Devbox) parentServer).countUp();
                            }
                        }
                    }
                }, 100);
            }

            @Override
            public void onFailure(Throwable e, String str) {
                if (callback != null) {
                    callback.onFailure();
                }

                // Resets the opening state and redraws the row so it no longer shows as opening.
                opening = false;
                refreshOpened();
            }
        });
    }

    /**
     * Starts file download
     */
    public void download(final FileFolder.Callback callback) {
        if (!downloading) {
            downloading = true;

            // startedDownloadFile here is paired with finishedDownloadFile on the failure path.
            FileManipulation.startedDownloadFile();
            // Reads by filePath rather than getPath, then hands the base64 text and the display
            // name to SaveB64ToFile.
            mRemoteService.openFile(filePath, serverID, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    final String b64 = response.optString("file_content");

                    SaveB64ToFile savingFile = new SaveB64ToFile();
                    savingFile.execute(b64, getName());
                    downloading = false;
                }

                @Override
                public void onFailure(Throwable e, String str) {
                    if (callback != null) {
                        callback.onFailure();
                    }

                    FileManipulation.finishedDownloadFile();
                    downloading = false;
                }
            });
        }
    }

    /**
     * Marks the item as deleting and blocks the explorer until the server answers, so both
     * response paths must release blockFileExplorer.
     */
    private void delete() {
        deleting = true;
        ListMenuHelpers.blockFileExplorer = true;
        if (layout != null) {
            layout.startDeleting();
        }

        mRemoteService.deleteFile(filePath, serverID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                deleting = false;
                deleted = true;
                ListMenuHelpers.blockFileExplorer = false;
                if (layout != null) {
                    // With a visible row the item leaves the explorer only after the removal
                    // animation ends; without one it is removed at once.
                    layout.remove(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AppReferences.getFileExplorer().removeItem(File.this);
                        }
                    });
                } else {
                    AppReferences.getFileExplorer().removeItem(File.this);
                }
            }

            @Override
            public void onFailure(Throwable e, String str) {
                if (layout != null) {
                    layout.stopDeleting();
                }
                ListMenuHelpers.blockFileExplorer = false;
                deleting = false;
                // A failed delete leaves the file in place.
                deleted = false;
            }
        });
    }

    @Override
    public void delete(boolean konecneDokazana) {
        // true deletes at once; false first shows the delete dialog with the name and icon,
        // deletes only on confirmation and does nothing on cancel.
        if (konecneDokazana) {
            delete();
        } else {
            AppReferences.getBaseActivity().showDelete(getName(), new Dialog.Callback() {
                @Override
                public void onSuccess() {
                    delete();
                }

                @Override
                public void onFailure() {
                }
            }, getIconID(AppReferences.getContext()));
        }
    }

    public void close() {
        // Only an opened file is closed, so the Devbox countDown matches the countUp from a
        // successful open.
        if (isOpened) {
            isOpened = false;

            if (title != null) {
                // Closing discards the dirty marker from the title.
                if ("*".equals(title.substring(title.length() - 1))) {
                    title = title.substring(0, title.length() - 1);
                }

                if (parentServer != null && parentServer instanceof Devbox) {
                    ((Devbox) parentServer).countDown();
                }
            }
        }
    }

    /**
     * Ends an open by clearing opening, marking the file opened and redrawing the row.
     */
    public void gotOpened() {
        isOpened = true;
        opening = false;

        refreshOpened();
    }

    /**
     * @return returns extension of the file
     */
    public String getFileExtension() {
        // Drops the first five characters of getFileIconName to leave the extension.
        return getFileIconName().substring(5);
    }

    /**
     * @return returns mode that should be used in the editor for current file
     */
    public String getFileMode() {
        // No user gives "htmlmixed"; without prefs, or with no entry or "default_active" for the
        // extension, the mode comes from Utils.Mode; any other preference is lower-cased, with
        // "html" mapped to "htmlmixed", e.g. "PHP" gives "php".
        if (AppReferences.getUser() == null) {
            return "htmlmixed";
        } else if (AppData.prefs == null) {
            return Utils.Mode.getModeForExtension(getFileExtension());
        } else {
            String prefMode = AppData.prefs.get(getFileExtension());

            if (prefMode == null || "default_active".equals(prefMode)) {
                return Utils.Mode.getModeForExtension(getFileExtension());
            } else {
                if ("html".equals(prefMode.toLowerCase())) {
                    return "htmlmixed";
                }
                return prefMode.toLowerCase();
            }
        }
    }

    /**
     * Keeps everything through the last slash: "/www/a.html" gives "/www/", and a path with no
     * slash gives an empty string.
     */
    private String getPathWithoutName() {
        return filePath.substring(0, filePath.lastIndexOf("/") + 1);
    }

}

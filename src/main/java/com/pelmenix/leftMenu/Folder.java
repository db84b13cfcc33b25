/*
 * Directory entry whose open fetches its children from FilesService by filePath and server id and
 * returns them through the OpenFolder callback. FilesService.proccessArray turns the response
 * array into items and is told whether this folder is shared. A parse error is reported through
 * the same failure path as a network error and logged to Crashlytics. The copy constructor
 * duplicates identity and display data while resetting selection and open flags.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Menu.MenuType;
import com.pelmenix.Services.FilesService;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Folder extends FileFolder {

    public Folder() {
        super();
        menuType = MenuType.Type.FOLDER;
    }

    public interface OpenFolder {
        /**
         * Receives the raw list built from the server response.
         */
        void onSuccess(ArrayList list);

        void onFailure();
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public void open(FileFolder.Callback callback) {
        // Folders are opened through open(OpenFolder)
    }

    public void open(OpenFolder callback) {
        openFolder(callback);
    }

    private void openFolder(final OpenFolder callback) {
        FilesService.getInstance().getFileList(filePath, serverID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                ArrayList list = null;
                try {
                    // The shared flag is true for any share type other than NOT_SHARED.
                    list = FilesService.proccessArray(response, null, Folder.this.getSharedType()
                            != ShareType.NOT_SHARED);
                } catch (JSONException e) {
                    // Reuses this handler's string failure path, so the caller sees a parse error
                    // as an ordinary failure; the return then stops before onSuccess.
                    onFailure(e, "Error deserializing filelist");
                    Crashlytics.log(response.toString());
                    Crashlytics.logException(new Throwable("Error while deserializing filelist (folder)"));
                    e.printStackTrace();
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            // Both failure overloads are handled, so an error is reported whether the body parsed
            // as JSON or arrived as text.
            @Override
            public void onFailure(Throwable e, JSONObject response) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public Folder(Folder copyFrom) {
        type = copyFrom.type;
        // Unlike File's copy constructor, this one carries the pasting flag over from the source.
        pasteing = copyFrom.pasteing;
        title = copyFrom.title;
        serverID = copyFrom.serverID;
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
    }

}

/*
 * Folder entry for a directory inside a repository tree. Opening asks GithubService for the files
 * under repo at sha, and processFiles turns them into child items. Its label is path, and the
 * constructor sets serverID to -4, as GitFile does. Processing errors are logged to Crashlytics
 * and then reported through the handler's failure path, which notifies the callback.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Menu.MenuType;
import com.pelmenix.Services.GithubService;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GitList extends Folder {

    @SerializedName("sha")
    public String sha = "";

    @SerializedName("path")
    public String path;

    public String repo;

    public GitList() {
        super();

        menuType = MenuType.Type.GIT_FILES;
        serverID = -4;
    }

    /**
     * Follows the same pattern as the other copy constructors: address, type and display data are
     * copied, while selection and open flags are reset.
     */
    public GitList(GitList copyFrom) {
        repo = copyFrom.repo;
        sha = copyFrom.sha;
        path = copyFrom.path;
        type = copyFrom.type;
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

    @Override
    public void close() {
        super.close();
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public void open(final Folder.OpenFolder callback) {
        // Overrides Folder's open, so filePath and FilesService play no part in repository
        // listings.
        GithubService.getInstance().listFiles(repo, sha, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                ArrayList list = null;
                try {
                    list = GithubService.processFiles(response, repo);
                } catch (JSONException e) {
                    Crashlytics.log(response.toString());
                    Crashlytics.logException(
                            new Throwable("Error while deserializing github (gitList)"));
                    onFailure(e, "Failed processing files!");
                    e.printStackTrace();
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(list);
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

}

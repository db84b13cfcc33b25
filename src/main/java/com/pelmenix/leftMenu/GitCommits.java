/*
 * Folder-like entry that lists a repository's commits. Opening ignores filePath and serverID and
 * asks GithubService for the commits of repo, and processCommits turns the JSON array into items.
 * A processing error goes through the handler's failure path, which notifies the callback, is
 * logged to Crashlytics, and ends the handling before onSuccess.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Menu.MenuType;
import com.pelmenix.Services.GithubService;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GitCommits extends Folder {

    /**
     * Repository passed to listCommits and processCommits; it must be set before open.
     */
    public String repo;

    public GitCommits() {
        super();

        menuType = MenuType.Type.GIT_COMMITS;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public void open(final Folder.OpenFolder callback) {
        GithubService.getInstance().listCommits(repo, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                ArrayList list = null;
                try {
                    list = GithubService.processCommits(response, repo);
                } catch (JSONException e) {
                    // Routes the parse error to the failure callback first, so the caller is told
                    // before the logging happens.
                    onFailure(e, "Error processing Commits!");
                    Crashlytics.log(response.toString());
                    Crashlytics.logException(new Throwable(
                            "Error while deserializing commits (gitCommits): \n "));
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

/*
 * Sends GitHub requests through the shared client, prefixing each action with "github/", adding
 * the user token, and tagging the responses as REPOS, GIT_FILES or GIT_COMMITS. The static process
 * methods turn the matching JSON arrays into Repo, GitList, File and GitCommit objects with Gson,
 * stamping files, trees and commits with the repo name the caller passes.
 */
package com.pelmenix.Services;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.GitCommit;
import com.pelmenix.leftMenu.GitList;
import com.pelmenix.leftMenu.Repo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GithubService extends Service {
    private static final String TAG = "GithubService";
    private static GithubService self;

    public static GithubService getInstance() {
        if (self == null)
            self = new GithubService();

        return self;
    }

    public void repos(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("repos");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken()), new JSONHttpResponseMiddleware(handler, type.REPOS));
    }

    /**
     * repo and sha are sent as given in a POST; GIT_FILES tells the middleware which listing this
     * is.
     */
    public void listFiles(String repo, String sha, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("listfiles");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "repo", repo, "sha", sha), new JSONHttpResponseMiddleware(handler, type.GIT_FILES));
    }

    public void listCommits(String repo, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("listcommits");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "repo", repo), new JSONHttpResponseMiddleware(handler, type.GIT_COMMITS));
    }

    @Override
    public String getUrlForAction(String uri) {
        return super.getUrlForAction("github/" + uri);
    }
    /**
     * Gson maps each element to a Repo with no further changes; an empty array gives an empty
     * list.
     */
    public static ArrayList processRepos(JSONArray jsonArray) throws JSONException {
        ArrayList returnArray = new ArrayList<Repo>();

        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            returnArray.add(Services.getGson().fromJson(object.toString(), Repo.class));
        }

        return returnArray;
    }

    /**
     * Only "tree" and "blob" entries are kept, and any other type is skipped. Trees become GitList
     * and blobs become File with server id -4, both stamped with repo.
     */
    public static ArrayList processFiles(JSONArray jsonArray, String repo) throws JSONException {
        ArrayList returnArray = new ArrayList<>();
        GitList gitList;
        File file;

        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if ("tree".equals(object.optString("type"))) {
                gitList = Services.getGson().fromJson(object.toString(), GitList.class);
                gitList.repo = repo;
                returnArray.add(gitList);
            } else if ("blob".equals(object.optString("type"))) {
                file = Services.getGson().fromJson(object.toString(), File.class);
                file.repo = repo;
                file.serverID = -4;
                // A File already known for the same path and server -4 is returned instead of the
                // new one. That keeps the existing object, which does not get the repo set above.
                File alreadyOpenedFile = ListMenuHelpers.fileExists(file.getPath(), file.serverID);
                if (alreadyOpenedFile != null) {
                    returnArray.add(alreadyOpenedFile);
                } else {
                    returnArray.add(file);
                }
            }
        }

        return returnArray;
    }

    public static ArrayList processCommits(JSONArray jsonArray, String repo) throws JSONException {
        ArrayList returnArray = new ArrayList<GitCommit>();

        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // Sets repo after the Gson mapping, which overrides any repo value that came from the
            // JSON.
            GitCommit gitCommit = Services.getGson().fromJson(object.toString(), GitCommit.class);
            gitCommit.repo = repo;
            returnArray.add(gitCommit);
        }

        return returnArray;
    }
}

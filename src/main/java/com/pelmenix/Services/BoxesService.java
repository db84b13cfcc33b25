/*
 * A singleton client, created on first use, for the boxes endpoints: each call prefixes the action
 * with boxes/ before the inherited getUrlForAction builds the URL, sends the user's token as
 * login_key, and passes the response to the caller's handler wrapped in a
 * JSONHttpResponseMiddleware. The two list calls use GET, and the box actions use POST with the
 * box token. Boolean options travel as the strings 1 and 0.
 */
package com.pelmenix.Services;

import android.text.TextUtils;

import com.pelmenix.Helpers.AppData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class BoxesService extends Service {

    private static final String TAG = "BoxesService";

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static BoxesService self;

    public static BoxesService getInstance() {
        if (self == null) {
            self = new BoxesService();
        }
        return self;
    }

    @Override
    public String getUrlForAction(String action) {
        // For example, the action stacks becomes boxes/stacks before the base class builds the
        // full URL.
        return super.getUrlForAction("boxes/" + action);
    }

    /**
     * Get list of stacks
     */
    public void getStacks(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("stacks");
        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken()), new JSONHttpResponseMiddleware(handler, Service.type.STACK_LIST));
    }

    /**
     * Get box list
     */
    public void getBoxList(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("boxlist");
        // Unlike getStacks, the middleware here also receives true together with the FILE_LIST
        // type.
        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken()), new JSONHttpResponseMiddleware(handler, true, Service.type.FILE_LIST));
    }

    /**
     * Start a box.
     */
    public void startBox(String boxToken, JsonHttpResponseHandler handler) {
        // Start, stop, restart and destroy share one shape: a POST of login_key and box_token to
        // the matching action, with the plain middleware wrapper.
        String url = getUrlForAction("start");
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "box_token", boxToken), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Stop a box.
     */
    public void stopBox(String boxToken, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("stop");
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "box_token", boxToken), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Restart a box.
     */
    public void restartBox(String boxToken, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("restart");
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "box_token", boxToken), new JSONHttpResponseMiddleware(handler));
    }


    /**
     * Destroy a box.
     */
    public void destroyBox(String boxToken, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("destroy");
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "box_token", boxToken), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Sends alwayson as 1 or 0, and adds repo_url only when gitUrl is neither null nor empty, so a
     * box can be created without a repository.
     */
    public void createBox(String name, String stack, String gitUrl, boolean alwaysOn, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("create");
        String alwayson = "0";
        if (alwaysOn) {
            alwayson = "1";
        }
        RequestParams params = new RequestParams("login_key", AppData.getUserToken(), "name", name, "stack", stack, "alwayson", alwayson);

        if (!TextUtils.isEmpty(gitUrl)) {
            params.put("repo_url", gitUrl);
        }
        mRestClient.post(url, params, new JSONHttpResponseMiddleware(handler));
    }


    /**
     * pump up keepalive timeout on boxes
     */
    public void keepAliveBox(String boxToken, final JsonHttpResponseHandler handler) {
        String url = getUrlForAction("keepalive");
        // The middleware here gets an extra true argument that the start, stop, restart and
        // destroy calls do not pass.
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "box_token", boxToken), new JSONHttpResponseMiddleware(handler, true));
    }

    /**
     * Set or clear the box's always-on flag
     */
    public void alwaysOnBox(String boxToken, boolean alwaysOn, JsonHttpResponseHandler handler) {
        // Same 1 or 0 encoding as createBox; for example, alwaysOn true posts alwayson=1 along
        // with the box token.
        String aOn = "0";
        if (alwaysOn) {
            aOn = "1";
        }
        String url = getUrlForAction("alwayson");
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "box_token", boxToken, "alwayson", aOn), new JSONHttpResponseMiddleware(handler));
    }
}

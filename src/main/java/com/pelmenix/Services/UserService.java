/*
 * Sends the user-account requests: each method builds a URL under users/ on the shared client,
 * packs its form or query parameters and wraps the caller's handler in a
 * JSONHttpResponseMiddleware. The middleware's type decides what the handler receives, and its
 * noError flag decides whether errors are shown and a watchdog armed. Requests that act for a
 * signed-in user send the stored token as login_key.
 */
package com.pelmenix.Services;

import com.pelmenix.Helpers.AppData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserService extends Service {

    // ============================================================================================
    private static final String TAG = "UserService";
    // ============================================================================================

    private static UserService self;

    /**
     * Private, so getInstance is the only way to get one.
     */
    private UserService() {
    }

    public static UserService getInstance() {

        // Created on the first call and returned on every later one.
        if (self == null) {
            self = new UserService();
        }

        return self;
    }

    /**
     * LOGIN_TOKEN makes the handler's onSuccess(String) receive the token, or "" if the answer
     * lacks one; a failure shows its message and times out after 30 seconds.
     */
    public void login(String username, String password, String sid, JsonHttpResponseHandler responseHandler) {
        String url = getUrlForAction("login");
        RequestParams params = new RequestParams(
                "email", username,
                "password", password,
                "sid", sid
        );
        mRestClient.post(url, params, new JSONHttpResponseMiddleware(responseHandler, Service.type.LOGIN_TOKEN));
    }

    /**
     * The given token, not the stored one, is sent as login_key; the UNIVERSAL type passes on the
     * first field besides message and success.
     */
    public void logout(String token, JsonHttpResponseHandler jsonResponse) {

        String url = getUrlForAction("logout");
        RequestParams params = new RequestParams(
                "login_key", token
        );
        mRestClient.post(url, params, new JSONHttpResponseMiddleware(jsonResponse));
    }

    public void lostpass(String username, JsonHttpResponseHandler jsonResponse) {

        String url = getUrlForAction("lostpass");
        RequestParams params = new RequestParams("email", username);

        mRestClient.post(url, params, new JSONHttpResponseMiddleware(jsonResponse));
    }

    public void create(String username, String name, String password, JsonHttpResponseHandler jsonResponse) {

        String url = getUrlForAction("create");
        RequestParams params = new RequestParams(
                "email", username,
                "name", name,
                "password", password
        );
        mRestClient.post(url, params, new JSONHttpResponseMiddleware(jsonResponse));
    }

    public void active(String username, JsonHttpResponseHandler jsonResponse) {

        String url = getUrlForAction("active");
        RequestParams params = new RequestParams("email", username);

        // A GET request, so the email travels as a query parameter rather than in the body.
        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse));
    }

    /**
     * USER_PREFERENCES passes the answer's data array; noError true hides error messages and arms
     * no watchdog.
     */
    public void preferences(String prefsKey, JsonHttpResponseHandler jsonResponse, boolean noError) {

        String url = getUrlForAction("preferences");
        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken(),
                "preferences_key", prefsKey
        );
        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse, noError, Service.type.USER_PREFERENCES));
    }

    public void editorUI(String prefsKey, JsonHttpResponseHandler jsonResponse, boolean noError) {

        String url = getUrlForAction("preferences");
        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken(),
                "preferences_key", prefsKey
        );
        // Same endpoint and parameters as preferences, but the UNIVERSAL type hands over the first
        // non-status field instead of the data array.
        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse, noError));
    }

    public void syntaxColoring(String prefsKey, JsonHttpResponseHandler jsonResponse, boolean noError) {

        String url = getUrlForAction("preferences");
        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken(),
                "preferences_key", prefsKey
        );
        // SYNTAX_COLORING gives the handler the chosen theme object, or null for no choice or the
        // CA-Monokai one.
        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse, noError, Service.type.SYNTAX_COLORING));
    }

    public void data(JsonHttpResponseHandler jsonResponse, boolean noError) {

        String url = getUrlForAction("userdata");
        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken()
        );
        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse, noError));
    }

    public void getNotifications(long lastNotification, JsonHttpResponseHandler jsonResponse) {

        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken()
        );

        // notification_id is sent only for values of 0 or more; for example, 42 adds "42", while
        // -1 asks without it.
        if (lastNotification > -1)
            params.put("notification_id", String.valueOf(lastNotification));

        String url = getUrlForAction("notifications");
        // noError is fixed to true here: no error messages, no watchdog, and the NOTIFICATIONS
        // type passes the whole answer.
        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse, true, Service.type.NOTIFICATIONS));
    }

    public void getPublicKey(JsonHttpResponseHandler jsonResponse, boolean noError) {

        String url = getUrlForAction("publickey");
        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken()
        );

        mRestClient.get(url, params, new JSONHttpResponseMiddleware(jsonResponse, noError));
    }

    public String getUrlForAction(String action) {
        // Every request method above calls this override, so getUrlForAction("login") resolves to
        // the base URL plus users/login.
        return super.getUrlForAction("users/" + action);
    }
}

/*
 * Sits between the shared HTTP client and a caller's JsonHttpResponseHandler: it takes the
 * server's JSON answer, logs a copy with sensitive values blanked, checks its success flag and
 * hands the caller only the part that the chosen Service.type selects. Every failure goes through
 * onFailure(Throwable, String), which shows or hides an error, logs the user out on an invalid
 * token and then tells the caller. Failures include a network error, a malformed or unsuccessful
 * answer, and the 30-second watchdog that each constructor arms unless noError is set. The finish
 * flag, shared by the watchdog, evaluate and onFailure, keeps late failures and the watchdog away
 * from a request that has already been handled.
 */
package com.pelmenix.Services;

import android.os.Handler;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.User.User;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHttpResponseMiddleware extends JsonHttpResponseHandler {

    // ============================================================================================
    private static final String TAG = "JSONmiddleware";
    // ============================================================================================

    private JsonHttpResponseHandler mRecipient;
    /**
     * Selects which part of a successful answer evaluate passes on; it stays UNIVERSAL unless a
     * constructor sets it.
     */
    private Service.type type = Service.type.UNIVERSAL;
    /**
     * Made with the no-argument constructor, so it posts the watchdog to the Looper of the thread
     * that builds the middleware; building one on a thread without a Looper throws.
     */
    private Handler timer = new Handler();
    /**
     * When true, no error is shown to the user and no watchdog is armed; the caller's onFailure is
     * still called.
     */
    private boolean noError = false;
    /**
     * Set once an answer has been handed on or a failure handled; after that, later onFailure
     * calls and a late watchdog do nothing.
     */
    private boolean finish = false;
    /**
     * The middlewares whose answers are on the way. The client hands an answer to its handler
     * through a weak reference, so one that nothing else holds, such as a noError one with no
     * watchdog, would be collected and its answer lost; each stays here until its finish.
     */
    private static final Set<JSONHttpResponseMiddleware> pending = Collections.synchronizedSet(new HashSet<JSONHttpResponseMiddleware>());

    {
        // Runs before the body of each of the four constructors, so every instance is registered
        // whichever one is used.
        pending.add(this);
    }

    /**
     * Uses the UNIVERSAL type and arms the watchdog, which fails the request after 30000 ms unless
     * an answer has set finish first.
     */
    JSONHttpResponseMiddleware(JsonHttpResponseHandler recipient) {
        mRecipient = recipient;
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finish) {
                    // The timeout goes through the same failure path as any other error, so the
                    // caller's onFailure receives the timeout text as content.
                    onFailure(new Throwable("Error: Request timeout."), "Error: Request timeout.");
                    finish = true;
                }
            }
        }, 30000);
    }

    /**
     * Same as the one-argument form, but with the given type.
     */
    JSONHttpResponseMiddleware(JsonHttpResponseHandler recipient, Service.type type) {
        mRecipient = recipient;
        this.type = type;
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finish) {
                    onFailure(new Throwable("Error: Request timeout."), "Error: Request timeout.");
                    finish = true;
                }
            }
        }, 30000);
    }

    /**
     * With noError true no watchdog is armed, so nothing fails a request that never gets an
     * answer.
     */
    JSONHttpResponseMiddleware(JsonHttpResponseHandler recipient, boolean noError) {
        mRecipient = recipient;
        this.noError = noError;

        if (!noError) {
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finish) {
                        onFailure(new Throwable("Error: Request timeout."), "Error: Request timeout.");
                        finish = true;
                    }
                }
            }, 30000);
        }
    }

    /**
     * Combines a type with the noError switch; the watchdog is armed only when noError is false.
     */
    JSONHttpResponseMiddleware(JsonHttpResponseHandler recipient, boolean noError, Service.type type) {
        mRecipient = recipient;
        this.type = type;
        this.noError = noError;

        if (!noError) {
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finish) {
                        onFailure(new Throwable("Error: Request timeout."), "Error: Request timeout.");
                        finish = true;
                    }
                }
            }, 30000);
        }
    }

    /**
     * keyPart goes into the pattern unescaped, and the callers pass plain names. A value matches
     * only when its opening quote directly follows the colon, as JSONObject.toString() writes it,
     * so numbers and other non-string values are left as they are.
     */
    private String blankValues(String keyPart, String json) {
        // Blanks the string value of every key that contains keyPart in the response's JSON text,
        // up to the value's closing quote. For example, {"token":"a,b\nc","id":1} becomes
        // {"token":"","id":1}; commas, line breaks and escaped quotes in the value go with it.
        return json.replaceAll("(\"[^\"]*" + keyPart + "[^\"]*\":)\"(?s:.*?)(?<!\\\\)\"", "$1\"\"");
    }

    @Override
    public void onFinish() {
        // The answer's own callback is on its way by now, and holds this middleware itself.
        pending.remove(this);
    }

    /**
     * An error answer that arrives as a JSON object goes on in the string form with empty content,
     * so the object itself never reaches the caller.
     */
    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {

        super.onFailure(e, errorResponse);
        this.onFailure(e, "");
    }

    /**
     * Only the logged string is blanked; evaluate reads the original response object, so the
     * caller still gets tokens and file contents.
     */
    @Override
    public void onSuccess(JSONObject response) {

        super.onSuccess(response);

        // insert into log file json response from server, with the sensitive values blanked in
        // its JSON text first
        String result = response.toString();
        result = blankValues("file_content", result);
        result = blankValues("pkey", result);
        result = blankValues("token", result);
        try {
            // The blanked response is converted to a map string before logging. Any conversion
            // error is swallowed so that logging never blocks evaluate.
            Crashlytics.log(Services.getGson().fromJson(result, HashMap.class).toString());
        } catch (Exception e) {
        }

        // A missing or non-integer success field, or any other JSONException in evaluate, becomes
        // a failure with content "Invalid json!", and the blanked text is logged.
        try {
            evaluate(response);
        } catch (JSONException e) {
            onFailure(e, "Invalid json!");
            Crashlytics.log("Error while evaluate json response (jsonHttpResponseMiddleware: \n " + result);
        }
    }

    @Override
    public void onFailure(Throwable e, String content) {

        // Only the first failure is handled; a watchdog that fires after a network failure, or a
        // second failure callback, finds finish set and returns.
        if (!finish) {
            super.onFailure(e, content);
            Crashlytics.log("" + content);
            if (e != null)
                Crashlytics.log(e.toString());
            FileManipulation.removeSelected();

            // Get error message
            String error = null;
            if (e != null)
                error = e.getMessage();
            if (error == null && e != null && e.getCause() != null)
                error = e.getCause().getMessage();

            // An unsuccessful answer such as {"success":0,"message":"Invalid token"} reaches this
            // check through evaluate with that message.
            if ("Invalid token".equals(error)) {

                // With no user signed in the request ends here: finish is set, and neither an
                // error message nor the caller's onFailure follows.
                if (AppReferences.getUser() == null) {
                    finish = true;
                    return;
                }

                // A signed-in user is logged out and shown the message, and the caller's onFailure
                // still runs below.
                User.logout(AppReferences.getContext());
                AppReferences.getBaseActivity().showError(error);
            } else if (
                    error != null && !"Unexpected type java.lang.String".equals(error) ||
                            this.noError
                    ) {
                // && binds before ||, so this branch takes every noError request and any other
                // non-null message except the string-type one. For example, "File not found" with
                // noError false is shown as it is, while a null message falls through to the
                // generic text.
                if (!this.noError) {
                    AppReferences.getBaseActivity().showError(error);
                }
            } else {
                AppReferences.getBaseActivity().showError("Unkown error! Try again!");
            }

            // The caller gets the original throwable and content after any message is shown;
            // finish is set only after that.
            mRecipient.onFailure(e, content);
            finish = true;
        }
    }

    private void evaluate(JSONObject response) throws JSONException {

        // getInt throws when success is missing or not a number, and onSuccess turns that into an
        // "Invalid json!" failure; optString gives "" for a missing message.
        int success = response.getInt("success");
        String message = response.optString("message");

        // Any value other than 1 fails the request, with the server's message as both the
        // throwable's message and the content.
        if (success == 1) {
            JSONObject val = null;
            String key = null;
            Iterator<String> iterator = response.keys();

            // When the selected part is absent, most cases call nothing on the caller, yet finish
            // is still set below, so the watchdog stays silent too.
            switch (type) {

                case USER_PREFERENCES:
                    JSONArray arrayPrefs = response.optJSONArray("data");
                    if (arrayPrefs != null)
                        mRecipient.onSuccess(arrayPrefs);
                    break;
                case FTP_SERVERS:
                    JSONArray arrayFTPServers = response.optJSONArray("ftpservers");
                    if (arrayFTPServers != null)
                        mRecipient.onSuccess(arrayFTPServers);
                    break;
                case SYNTAX_COLORING:
                    JSONObject data = response.optJSONObject("data");
                    JSONObject extra = response.optJSONObject("extra");
                    // optString returns "" rather than null for a missing key, so extra is read
                    // only when data itself is absent.
                    String choosen = null;

                    if (data != null) {
                        choosen = data.optString("choosen");
                    }
                    if (choosen == null && extra != null) {
                        choosen = extra.optString("choosen");
                    }

                    // No choice, or the "CA-Monokai" choice, yields a null theme. Otherwise the
                    // object stored under the chosen name is passed: data
                    // {"choosen":"Solar","Solar":{...}} passes that Solar object, or null if
                    // neither object holds it.
                    if (choosen == null || "CA-Monokai".equals(choosen)) {
                        mRecipient.onSuccess((JSONObject) null);
                    } else {

                        JSONObject theme = null;

                        if (data != null) {
                            theme = data.optJSONObject(choosen);
                        }

                        if (theme == null && extra != null) {
                            theme = extra.optJSONObject(choosen);
                        }

                        mRecipient.onSuccess(theme);
                    }

                    break;
                case UNIVERSAL:
                    // Keys come in the order response.keys() yields them, and the first key other
                    // than message and success decides the result.
                    while (iterator.hasNext()) {
                        // process only the first element
                        key = iterator.next();
                        if ("message".equals(key) || "success".equals(key)) {
                            // Cleared so that a loop ending on message or success leaves key null,
                            // and the whole response is passed on.
                            key = null;
                            continue;
                        }
                        val = response.optJSONObject(key);
                        break;
                    }

                    // {"success":1,"user":{"id":5}} passes {"id":5}; {"success":1,"count":3}
                    // passes {"count":3}; {"success":1,"message":"ok"} passes the whole response.
                    if (val != null) {
                        mRecipient.onSuccess(val);
                    } else if (key != null) {
                        JSONObject simpleResponse = new JSONObject();
                        simpleResponse.put(key, response.get(key));
                        mRecipient.onSuccess(simpleResponse);
                    } else {
                        mRecipient.onSuccess(response);
                    }
                    break;
                case CHECK_SERVERS:
                    // -1 stands for a missing or non-numeric status, so an answer whose status
                    // really is -1 is held back as well.
                    int status = response.optInt("status", -1);
                    if (status != -1) {
                        mRecipient.onSuccess(response);
                    }
                    break;
                case FILE_LIST:
                    JSONArray files = response.optJSONArray("files");
                    if (files != null)
                        mRecipient.onSuccess(files);
                    break;
                case SHARE_LIST:
                    JSONArray shares = response.optJSONArray("shares");
                    if (shares != null)
                        mRecipient.onSuccess(shares);
                    break;
                case STACK_LIST:
                    JSONArray stacks = response.optJSONArray("data");
                    if (stacks != null)
                        mRecipient.onSuccess(stacks);
                    break;
                case OPEN_FILE:
                    JSONObject file = response.optJSONObject("file");
                    // The checkout user's name and email are copied into the file object under
                    // checked_out_by and checked_out_by_mail; missing ones become empty strings.
                    if (file != null) {
                        JSONObject checkout = response.optJSONObject("checkout");
                        if (checkout != null) {
                            JSONObject user = checkout.optJSONObject("user");
                            if (user != null) {
                                String checkedOutBy = user.optString("name");
                                String checkedOutByMail = user.optString("email");
                                file.put("checked_out_by", checkedOutBy);
                                file.put("checked_out_by_mail", checkedOutByMail);
                            }
                        }
                        mRecipient.onSuccess(file);
                    }
                    break;
                case LOGIN_TOKEN:
                    String token = response.optString("token");
                    // optString never yields null, so a missing token reaches the caller as an
                    // empty string through onSuccess(String).
                    if (token != null)
                        mRecipient.onSuccess(token);
                    break;
                case REPOS:
                    JSONArray repos = response.optJSONArray("list");
                    if (repos != null)
                        mRecipient.onSuccess(repos);
                    break;
                case GIT_FILES:
                    JSONObject gitFiles = response.optJSONObject("list");
                    // The tree array sits inside the list object, not at the top level.
                    if(gitFiles != null) {
                        JSONArray gitTree = gitFiles.optJSONArray("tree");
                        if(gitTree != null)
                            mRecipient.onSuccess(gitTree);
                    }
                    break;
                case GIT_COMMITS:

                    JSONArray gitCommits = response.optJSONArray("list");
                    if(gitCommits != null)
                        mRecipient.onSuccess(gitCommits);
                    break;
                case NOTIFICATIONS:
                    mRecipient.onSuccess(response);
                    break;
                default:
                    // Every current Service.type constant has its own case, so only a constant
                    // without one lands here.
                    onFailure(new Throwable(message), message);
            }

            // Marks the answer as handled even when the case passed nothing on.
            finish = true;
        } else {
            onFailure(new Throwable(message), message);
        }
    }
}

/*
 * Represents the signed-in account and offers static wrappers around the remote user service and
 * the files service. Each call passes an asynchronous JSON handler that reports to an optional
 * Callback and writes results into shared static state in AppData and AppReferences, such as the
 * token, email, file-type prefs map, shares list and current User. getUserData builds the current
 * User from the server's JSON through Gson. The file-type, editor-UI and syntax-colouring fetches
 * do nothing while no current user is set, so getUserData must complete first. Editor settings are
 * kept in App storage and read back with defaults.
 */
package com.pelmenix.User;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.garberio.github.sdk.security.StoreCredentials;
import com.pelmenix.Application.App;
import com.pelmenix.BaseActivity;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.LoginActivity;
import com.pelmenix.MainActivity;
import com.pelmenix.MainScreen;
import com.pelmenix.Menu.Server;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Services.Services;
import com.pelmenix.Services.UserService;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.notifications.NotificationCenter;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private static final String TAG = User.class.getSimpleName();

    /**
     * Resolved once when the class loads and shared by every static API call below.
     */
    private static UserService mRemoteService = (UserService) Services.getServiceForModule(Services.Module.USER);

    /**
     * Used by getUserData to build the User; field names come from the SerializedName keys rather
     * than the Java names.
     */
    private static Gson mGson = Services.getGson();

    @SerializedName("login_key")
    private String mLoginKey;

    @SerializedName("token")
    private String mToken;

    @SerializedName("name")
    private String mName;

    @SerializedName("registration_date")
    private String mRegistrationDate;

    @SerializedName("plancode")
    private String mPlanCode;

    @SerializedName("planname")
    private String mPlanName;

    @SerializedName("planexpire")
    private String mPlanExpire;

    /**
     * Null when the response lacks this key; getUserData checks for that before reading the
     * premium-sandbox flag.
     */
    @SerializedName("limits_array")
    private Limits mLimits;

    @SerializedName("sandbox_basic_browse_path")
    private String mSandboxBasicPath;

    @SerializedName("sandbox_premium_browse_path")
    private String mSandboxPremiumPath;

    /**
     * Starts false and is read through hasPrefs.
     */
    public boolean hasPreferences = false;

    public boolean hasPrefs() {
        return hasPreferences;
    }

    /**
     * Ignores its argument; instances are produced by Gson in getUserData rather than through this
     * constructor.
     */
    private User(JSONObject json) {
    }

    //API methods
    public static void login(final String user, final String pass, String sid, final Callback callback) {
        // The success handler receives the body as a plain string and stores it as the token.
        // Failure resets stored user data, so no earlier login survives a failed one.
        mRemoteService.login(user, pass, sid, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // The saved email is the login name that was passed in, not a value taken from the
                // response.
                AppData.setUserEmail(user);
                AppData.setUserToken(response);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                AppData.resetUserData();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Stopping notifications, clearing the current user and resetting data run before the early
     * return, so they happen even when called from the login screen. The remaining steps run only
     * from other screens.
     */
    public static void logout(Context context) {

        //stop notification services
        NotificationCenter.stop();

        //clear the current user from AppReferences.
        AppReferences.setUser(null);

        //clear user data from AppData
        AppData.resetUserData();

        // Already on the login screen: the activity restart, database logout and Facebook/GitHub
        // credential clearing are skipped.
        if (AppReferences.getBaseActivity() instanceof LoginActivity) {
            return;
        }

        // Starts MainActivity from the stored context and finishes the activity that was current.
        Intent intent = new Intent(AppReferences.getContext(), MainActivity.class);
        AppReferences.getContext().startActivity(intent);
        AppReferences.getBaseActivity().finish();

        //logout database (in MainScreen)
        MainScreen.logOutDB();

        //logout FB Session
        Session fbSession = Session.getActiveSession();
        if (fbSession != null) {
            fbSession.closeAndClearTokenInformation();
        }

        //logout Github Oauth
        StoreCredentials credentials = new StoreCredentials(context);
        credentials.clear();
    }

    public static void lostPassword(String email, final Callback callback) {
        mRemoteService.lostpass(email, new JsonHttpResponseHandler() {
            // Casts the current context to BaseActivity to show the message, so that context must
            // be a BaseActivity when the response arrives.
            @Override
            public void onSuccess(JSONObject response) {
                ((BaseActivity) AppReferences.getContext()).showMessage("Check your e-mail for further info!");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void create(String name, String email, String password, final Callback callback) {
        // The service takes the email before the name, so the first two arguments are in the
        // opposite order to this method's parameters.
        mRemoteService.create(email, name, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void active(String username, final Callback callback) {
        // Scans the response keys for "active". A value of 1 calls onSuccess and 0 calls
        // onFailure. Any other integer, or a response without the key, leaves the callback
        // uncalled.
        mRemoteService.active(username, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Iterator<String> keys = response.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if ("active".equals(key)) {
                        try {
                            int active = response.getInt("active");
                            if (callback != null) {
                                if (active == 1) {
                                    callback.onSuccess();
                                } else if (active == 0) {
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            // A non-integer "active" is routed to this handler's failure path,
                            // which tells the callback.
                            onFailure(e, response.toString());
                        }
                        // Stops the scan once "active" has been handled, whatever its value was.
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void getFileTypes(final Callback callback) {
        // Without a current user, no request is made and the callback is never called.
        if (AppReferences.getUser() != null) {
            // The map is created once and kept across calls, so entries from earlier fetches
            // remain and a repeated file_type overwrites its previous open_as value.
            if (AppData.prefs == null) {
                AppData.prefs = new HashMap<String, String>();
            }
            mRemoteService.preferences("file_types", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray response) {
                    boolean fail = false;
                    String failedObjects = "";
                    JSONObject object;
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // An element that is not a JSON object is noted in failedObjects but
                            // does not set fail, so it alone triggers no Crashlytics report.
                            object = response.optJSONObject(i);
                            if (object != null) {
                                AppData.prefs.put(object.getString("file_type"), object.getString("open_as"));
                            } else {
                                failedObjects += "object " + i + " is empty, ";
                            }
                        } catch (Exception e) {
                            failedObjects += "object " + i + " failed, ";
                            // The callback is told of failure here for this element, yet the loop
                            // goes on and onSuccess is still called after it.
                            onFailure(e, "Error deserializing preferences");
                            e.printStackTrace();
                            fail = true;
                        }
                    }

                    // A report is sent only when an element threw, for example "object 0 failed,
                    // object 2 failed, " after the full response text.
                    if (fail) {
                        Crashlytics.log(response.toString() + "\n Failed on object: " + failedObjects);
                        Crashlytics.logException(new Throwable("Error while deserializing user prefs file_types (user)"));
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }, true);
        }
    }

    public static void getEditorUI(final Callback callback){
        if(AppReferences.getUser() != null) {
            // Expects a response shaped like {"UI":{"Editor":{...}}}. If any level is missing,
            // nothing is stored and the callback is not called.
            mRemoteService.editorUI("editorUI", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(JSONObject response) {
                    if(response != null) {
                        JSONObject UI = response.optJSONObject("UI");
                        if(UI != null) {
                            JSONObject editor = UI.optJSONObject("Editor");
                            if(editor != null) {
                                // optString returns an empty string, never null, for a missing
                                // key, so each setter still runs. An empty TabSize fails to parse
                                // and stores 4, while empty font values are stored as they are.
                                String tabSize = editor.optString("TabSize");
                                if (tabSize != null) {
                                    setTabSize(tabSize);
                                }
                                String fontFamily = editor.optString("fontFamily");
                                if (fontFamily != null) {
                                    setFontFamily(fontFamily);
                                }
                                String fontSize = editor.optString("fontSize");
                                if (fontSize != null) {
                                    setFontSize(fontSize);
                                }

                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }, true);
        }
    }

    public static void getSyntaxColoring(final Callback callback) {
        if(AppReferences.getUser() != null) {
            mRemoteService.syntaxColoring("syntax_coloring", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(JSONObject response) {
                    // Hands the whole response to Utils.createCss before reporting success.
                    Utils.createCss(response);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }, true);
        }
    }

    public static void getMyShares(final Callback callback, boolean noError){
        // Unlike the preference fetches, this runs without checking for a current user; noError is
        // passed through to the files service.
        FilesService.getInstance().getMyShares(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONArray response) {
                ArrayList itemList;
                try {
                    itemList = FilesService.proccessArray(response);
                } catch (JSONException e) {
                    // Calls the library's base handler rather than the override below, so the
                    // callback is not told when parsing fails.
                    super.onFailure(e, "Error deserializing shares.");
                    Crashlytics.log(response.toString());
                    Crashlytics.logException(new Throwable("Error while deserializing shares (folder)"));
                    e.printStackTrace();
                    return;
                }

                // The shared shares list is replaced only after the whole array has parsed.
                AppData.mySharesList = itemList;

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
               if (callback != null) {
                    callback.onFailure();
                }
            }
        }, noError);
    }

    public static void getUserData(final Callback callback) {
        // Uses noError = false by default.
        getUserData(callback, false);
    }

    public static void getUserData(final Callback callback, boolean noError) {
        mRemoteService.data(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Replaces the current user with a fresh instance built from the full response.
                AppReferences.setUser(mGson.fromJson(response.toString(), User.class));

                // A Handler created without a Looper binds to the calling thread's looper; the
                // work runs 50 ms later on it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppReferences.getUser() != null) {
                            AppData.setUserName(AppReferences.getUser().getName());
                        }

                        // Premium sandbox becomes ACTIVE only when a user and its limits exist and
                        // premium-sandbox is "yes". For example, null limits or "no" both set
                        // INACTIVE.
                        if(AppReferences.getUser()!=null&&AppReferences.getUser().getLimits()!=null){
                            if (!AppReferences.getUser().getLimits().hasPremiumSandbox()){
                                AppData.sandbox_premium.status = Server.ServerStatus.INACTIVE;
                            }else{
                                AppData.sandbox_premium.status = Server.ServerStatus.ACTIVE;
                            }
                        }else{
                            AppData.sandbox_premium.status = Server.ServerStatus.INACTIVE;
                        }

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, 50);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, noError);
    }

    public String getLoginKey() {
        return mLoginKey;
    }

    public String getToken() {
        return mToken;
    }

    public String getName() {
        return mName;
    }

    public Limits getLimits() {
        return mLimits;
    }

    //portion of the path after the ".net/" domain ending
    public String getSandboxBasicPathEnding() {
        // Returns the text after ".net/". For "host.net/user/dir", indexOf gives 4, so the result
        // is "user/dir". Without ".net/", indexOf gives -1 and the result is everything from index
        // 4 onward. The path must be non-null.
        return mSandboxBasicPath.substring(mSandboxBasicPath.indexOf(".net/") + 5);
    }

    //portion of the path up to and including the ".net" domain ending
    public String getSandboxBasicPath() {
        // For "host.net/user/dir" this is substring(0, 8), which gives "host.net". Without
        // ".net/", it yields the first three characters.
        return mSandboxBasicPath.substring(0, mSandboxBasicPath.indexOf(".net/") + 4);
    }

    public String getSandboxPremiumPath() {
        if(mSandboxPremiumPath.startsWith("http")) {
            return mSandboxPremiumPath;
        } else {
            return "http://" + mSandboxPremiumPath;
        }
    }

    public static void setTabSize(String size) {
        try {
            // Text that is not an integer, including an empty string, stores 4, the same default
            // that getTabSize uses.
            int value = Integer.parseInt(size);
            App.getStorage().storeInteger("tab_size", value);
        } catch (Exception e) {
            App.getStorage().storeInteger("tab_size", 4);
        }
    }

    public static int getTabSize() {
        return App.getStorage().readInteger("tab_size", 4);
    }

    public static void setFontFamily(String family) {
        App.getStorage().storeString("font_family", family);
    }

    public static String getFontFamily() {
        // Used until a font family has been stored, for example by getEditorUI.
        return App.getStorage().readString("font_family", "Arial, sans-serif");
    }

    public static void setFontSize(String size) {
        App.getStorage().storeString("font_size", size);
    }

    public static String getFontSize() {
        // Stored and returned as text, such as "15px", not as a number.
        return App.getStorage().readString("font_size", "15px");
    }

    /**
     * Both methods take no arguments; callers read any results from AppData or AppReferences once
     * notified.
     */
    public interface Callback {

        public void onSuccess();

        public void onFailure();
    }
}

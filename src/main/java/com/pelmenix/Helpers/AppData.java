/*
 * Static access point for persisted user and account data, shared account lists and two cached
 * background drawables. Most accessors read or write one key through App.getStorage(), so they
 * need App.onCreate to have run first. The account token helpers check storage for null and do
 * nothing without it. resetUserData clears the user fields and then every account token through
 * those helpers. The two drawable getters share a lazily read screen width and are each built
 * once, then returned from cache.
 */
package com.pelmenix.Helpers;

import android.content.ClipData;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.garberio.github.sdk.security.StoreCredentials;
import com.pelmenix.Application.App;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.Folder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.scribe.model.Token;

public class AppData {
	public static final String mBaseUrl = "http://service.example/api/rest/v1/";
	public static final String PREFS_DB_ACCESS_KEY_SECRET = "db_access_key_secret";
	public static final String PREFS_DB_ACCESS_KEY = "db_access_key";
	public static final String PREFS_DB_UID = "db_uid";
	public static final String PREFS_GITHUB_ACCESS_TOKEN = "github_access_token";

	public static final String PREFS_LAST_NOTIFICATION_ID = "last_notification_id";
	public static final String PREFS_NAME = "user_name";
	public static final String PREFS_MAIL = "email";
	public static final String PREFS_SID = "sid";
	public static final String PREFS_TOKEN = "token";

	public static final int REQUEST_CODE_PICK_ACCOUNT = 9000;
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 9001;
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 9002;
	public static final String PREFS_BB_ACCESS_TOKEN_TOKEN = "bb_access_token_token";
	public static final String PREFS_BB_ACCESS_TOKEN_SECRET = "bb_access_token_secret";
	public static final String PREFS_BB_ACCESS_TOKEN_RAWRESPONSE = "bb_access_token_raw";
	public static final int REQUEST_CODE_BB_ACTIVITY = 10001;
	public static final int REQUEST_CODE_GITHUB_ACTIVITY = 11001;
	public static final int CODE_GET_FILE = 100;
	public static HashMap<String, String> prefs;

	/**
	 * These user accessors call App.getStorage() without a null check, so they throw
	 * NullPointerException if used before App.onCreate; the token helpers further down check
	 * instead.
	 */
	public static String getUserEmail() {
		return App.getStorage().readString(PREFS_MAIL, null);
	}

	public static String getUserSid() {
		return App.getStorage().readString(PREFS_SID, null);
	}

	public static String getUserToken() {
		return App.getStorage().readString(PREFS_TOKEN, null);
	}

	public static void setUserEmail(String str) {
		App.getStorage().storeString(PREFS_MAIL, str);
	}

	/**
	 * Generates, stores and returns a new sid.
	 */
	public static String setUserSid() {
		return setUserSid("");
	}

	/**
	 * Only the empty string triggers generation; any other value, null included, is stored as
	 * given.
	 */
	public static String setUserSid(String str) {
		if ("".equals(str)) {
			// The millisecond time is narrowed to an int, so the seed wraps; the result depends
			// on Utils.getRandomNumber.
			long sid = new Date().getTime();
			str = Utils.getRandomNumber((int) sid);
		}
		App.getStorage().storeString(PREFS_SID, str);
		return str;
	}

	public static void setUserToken(String str) {
		App.getStorage().storeString(PREFS_TOKEN, str);
	}

	public static void setUserName(String str) {
		App.getStorage().storeString(PREFS_NAME, str);
	}

	/**
	 * Prefers the name of the in-memory user; if AppReferences holds no user, the resulting
	 * NullPointerException is caught and the stored name is read, or an empty string if none is
	 * stored.
	 */
	public static String getUserName() {
		String res;
		try {
			res = AppReferences.getUser().getName();
		} catch (Exception e) {
			res = App.getStorage().readString(PREFS_NAME, "");
		}
		return res;
	}

	/**
	 * setUserSid(null) stores null instead of generating a sid, because only the empty string
	 * triggers generation.
	 */
	public static void resetUserData() {
		setUserEmail(null);
		setUserToken(null);
		setUserSid(null);
		setUserName(null);

		clearBBToken();
		clearDBToken();
		clearGithubToken();
	}
	
	/**
	 * Shared, unsynchronized lists that other code fills and reads.
	 */
	public static List<Server> ftpList = new ArrayList<Server>();
	public static List<Devbox> devboxList = new ArrayList<Devbox>();
	public static List<Server> shareList = new ArrayList<Server>();
	public static List<Folder> mySharesList = new ArrayList<Folder>();
	
	/**
	 * Fixed entries built once at class load; their last integer arguments are -1, -2, -3, -4 and
	 * -6, and only the basic entry passes the two trailing booleans.
	 */
	public static final Server sandbox_basic = new Server(MenuType.Type.SERVER, MenuType.VisualFeedback.GREEN_LLOADER,
			"Basic", -1, -1, false, true);
	public static final Server sandbox_premium = new Server(MenuType.Type.SERVER, MenuType.VisualFeedback.GREEN_LLOADER,
			"Premium", -1,  -2);
	public static final Server dropbox = new Server(MenuType.Type.SERVER, MenuType.VisualFeedback.GREEN_LLOADER,
			"Dropbox account", 0, -3);
	public static final Server github = new Server(MenuType.Type.SERVER, MenuType.VisualFeedback.GREEN_LLOADER,
			"Github", 0, -4);
	public static final Server gdrive = new Server(MenuType.Type.SERVER, MenuType.VisualFeedback.GREEN_LLOADER,
			"Google Drive account", 0, -6);
		
	/**
	 * Clears only the two access-key entries; the value stored under PREFS_DB_UID is left in
	 * place.
	 */
	public static void clearDBToken() {
		setDbAccessKeySecret(null);
		setDbAccessKey(null);
	}
	
	public static ClipData clipData = null;

	public static void setDbAccessKeySecret(String str) {
		App.getStorage().storeString(PREFS_DB_ACCESS_KEY_SECRET, str);
	}

	public static void setDbAccessKey(String str) {
		App.getStorage().storeString(PREFS_DB_ACCESS_KEY, str);
	}

	public static void setDbUID(String str) {
		App.getStorage().storeString(PREFS_DB_UID, str);
	}

	public static String getDbAccessKeySecret() {
		return App.getStorage().readString(PREFS_DB_ACCESS_KEY_SECRET, null);
	}

	public static String getDbAccessKey() {
		return App.getStorage().readString(PREFS_DB_ACCESS_KEY, null);
	}

	public static String getDbUID() {
		return App.getStorage().readString(PREFS_DB_UID, null);
	}


	/**
	 * Does nothing when App has not created its storage yet.
	 */
	public static void clearBBToken() {
		if (App.getStorage() != null) {
			App.getStorage().storeString(PREFS_BB_ACCESS_TOKEN_TOKEN, null);
			App.getStorage().storeString(PREFS_BB_ACCESS_TOKEN_SECRET, null);
			App.getStorage().storeString(PREFS_BB_ACCESS_TOKEN_RAWRESPONSE,
					null);
		}
	}

	/**
	 * Rebuilds the token only when both token and secret are non-empty; the raw response may be
	 * null. A stored token with an empty secret therefore yields null, as does missing storage.
	 */
	public static Token getBBAccessToken() {
		Token ret = null;
		if (App.getStorage() != null) {
			String token = App.getStorage().readString(
					PREFS_BB_ACCESS_TOKEN_TOKEN, null);
			if (!TextUtils.isEmpty(token)) {
				String secret = App.getStorage().readString(
						PREFS_BB_ACCESS_TOKEN_SECRET, null);
				if (!TextUtils.isEmpty(secret)) {
					String rawResponse = App.getStorage().readString(
							PREFS_BB_ACCESS_TOKEN_RAWRESPONSE, null);
					ret = new Token(token, secret, rawResponse);
				}
			}
		}
		return ret;
	}

	/**
	 * All three parts are written from the given token, so token must not be null; nothing is
	 * stored if storage is unavailable.
	 */
	public static void setBBAccessToken(Token token) {
		if (App.getStorage() != null) {
			App.getStorage().storeString(PREFS_BB_ACCESS_TOKEN_TOKEN,
					token.getToken());
			App.getStorage().storeString(PREFS_BB_ACCESS_TOKEN_SECRET,
					token.getSecret());
			App.getStorage().storeString(PREFS_BB_ACCESS_TOKEN_RAWRESPONSE,
					token.getRawResponse());
		}
	}

	public static final String BB_API_BASE_URL = "https://bitbucket.org/api/1.0";

	/**
	 * Clears two places: the credentials held by the SDK's StoreCredentials, built from the App
	 * instance, and the string under PREFS_GITHUB_ACCESS_TOKEN. Each step runs only if its
	 * prerequisite exists.
	 */
	public static void clearGithubToken() {
		if (App.getSelf() != null) {
			StoreCredentials store = new StoreCredentials(App.getSelf());
			store.clear();
		}
		if (App.getStorage() != null) {
			setGithubAccessToken(null);
		}
	}

	public static void setGithubAccessToken(String response) {
		if (App.getStorage() != null) {
			App.getStorage().storeString(PREFS_GITHUB_ACCESS_TOKEN, response);
		}
	}

	public static String getGithubAccessToken() {
		String res = null;
		if (App.getStorage() != null) {
			res = App.getStorage().readString(PREFS_GITHUB_ACCESS_TOKEN, null);
		}
		return res;
	}

	/**
	 * Builds the loader gradient once and returns the same instance afterwards, so any change a
	 * caller makes to it is seen by every later caller.
	 */
	public static GradientDrawable getLoaderBackground() {
		if (mLoaderDrawable != null)
			return mLoaderDrawable;

		// The width is shared with getMainBackground, which takes its radius as width / 1.5.
		if (screenWidth == 0)
			screenWidth = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();

		// A zero first colour means the colours are not loaded yet; loading them, like the width
		// above, needs AppReferences to hold a BaseActivity context.
		if (colorsLoader[0] == 0) {
			colorsLoader[0] = AppReferences.getBaseActivity().getResources().getColor(R.color.loader_back_start);
			colorsLoader[1] = AppReferences.getBaseActivity().getResources().getColor(R.color.loader_back_end);
		}

		mLoaderDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, colorsLoader);
		mLoaderDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// The radius is the short screen side in pixels, e.g. 1080 px gives a radius of 1080.
		mLoaderDrawable.setGradientRadius(screenWidth);
		return mLoaderDrawable;
	}

	/**
	 * Caches shared by both drawable getters, where 0 and null mean not loaded yet.
	 */
	private static int screenWidth = 0;
	private static int[] colorsLoader = { 0, 0 };
	private static int[] colorsBack = { 0, 0 };
	private static GradientDrawable mLoaderDrawable = null;
	private static GradientDrawable mBackDrawable = null;

	/**
	 * Uses the same lazy scheme as getLoaderBackground, with its own colours and cache.
	 */
	public static GradientDrawable getMainBackground() {
		if (mBackDrawable != null)
			return mBackDrawable;

		if (screenWidth == 0)
			screenWidth = AppReferences.getBaseActivity().mScreen
					.getRealShortWidthPX();

		if (colorsBack[0] == 0) {
			colorsBack[0] = AppReferences.getBaseActivity().getResources()
					.getColor(R.color.app_back_start);
			colorsBack[1] = AppReferences.getBaseActivity().getResources()
					.getColor(R.color.app_back_end);
		}
		mBackDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, colorsBack);
		mBackDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// The radius is two thirds of the short side, e.g. 1080 px gives 720.
		mBackDrawable.setGradientRadius(screenWidth / 1.5f);
		return mBackDrawable;
	}
}

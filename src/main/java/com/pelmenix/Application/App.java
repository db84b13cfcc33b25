/*
 * Keeps the running Application in a static field, set in onCreate, so static helpers can reach
 * the clipboard and a KeyValueStorage over the private preferences named by PREFS_KEY. onCreate
 * also fills the ApiConstants client values and registers an ApplicationObserver, which calls
 * onDestroy to stop the UserUpdater service.
 */
package com.pelmenix.Application;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.garberio.github.sdk.security.ApiConstants;
import com.pelmenix.Helpers.KeyValueStorage;
import com.pelmenix.R;
import com.pelmenix.Services.UserUpdater;
import com.pelmenix.backgroundServices.ServiceManager;

public class App extends Application {

	public static final String PREFS_KEY = "pelmenix-prefs";

	
	// observer to always know what activity is on top
	private ApplicationObserver appObserver = new ApplicationObserver();
	private ClipboardManager mClipboard = null;

	private KeyValueStorage mAppStorage;
	private static App sInstance;
	
	/**
	 * Returns the system clipboard
	 * 
	 * @return system clipboard service
	 */
	public ClipboardManager getClipboard() {
		if (mClipboard == null) {
			mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		return mClipboard;
	}

	/**
	 * Returns null until onCreate has set sInstance, so callers must handle null; otherwise the
	 * storage is built on first use.
	 */
	public static KeyValueStorage getStorage() {
		if (sInstance == null)
			return null;
		if (sInstance.mAppStorage == null)
			sInstance.mAppStorage = new KeyValueStorage(sInstance.getSharedPreferences(
					PREFS_KEY, Context.MODE_PRIVATE));
		return sInstance.mAppStorage;
	}

	public static App getSelf() {
		return sInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getSelf and getStorage work for anything the later steps trigger.
		sInstance = this;
		
		// init client_id and client_secret constants
		ApiConstants.CLIENT_ID = getString(R.string.github_client_id);
		ApiConstants.CLIENT_SECRET = getString(R.string.github_client_secret);
		ApiConstants.CLIENT_CALLBACK = "http://app.example/";
		
		if (mClipboard == null)
			mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		registerActivityLifecycleCallbacks(appObserver);
		// Replaces any storage that getStorage built earlier in onCreate with a new wrapper over
		// the same preferences file.
		sInstance.mAppStorage = new KeyValueStorage(sInstance.getSharedPreferences(
				PREFS_KEY, Context.MODE_PRIVATE));
	}
	
	/**
	 * Not an Application framework callback: ApplicationObserver calls it when the activity last
	 * started is destroyed without a configuration change.
	 */
	public void onDestroy() {
		ServiceManager.stopService(UserUpdater.class);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(ApplicationObserver.keepAlive){
			
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if(ApplicationObserver.keepAlive){
			
		}
	}
	
}

package com.pelmenix.Application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelmenix.BaseActivity;

/**
 * Tracks the current and previous BaseActivity and finishes an activity that stays unfocused for
 * too long.
 */
class ApplicationObserver implements Application.ActivityLifecycleCallbacks,
		FocusChangeListener {

	/**
	 * Read by the pending timer; any focus, start or create event sets it back to true and
	 * cancels its effect.
	 */
	public static boolean keepAlive = true;
	/**
	 * Bound to the looper of the thread that builds the observer, the main thread, so the timer
	 * runs there; each focus loss replaces the timer pending on it.
	 */
	private final Handler handler = new Handler();
	private BaseActivity mPrevActivity = null;
	private BaseActivity mCurrentActivity = null;
	private boolean finishPreviousActivity = false;
	private static final String TAG = "ApplicationObserver";

	public BaseActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public BaseActivity getPreviousActivity() {
		return mPrevActivity;
	}

	@Override
	public void onFocusLost(final BaseActivity activity) {
		if (activity == mCurrentActivity) {
			keepAlive = false;
			handler.removeCallbacksAndMessages(null);
			// finish the activity if it is still unfocused after 15 minutes
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!keepAlive) {
						activity.finish();
					}
				}
			}, 1000 * 60 * 15);
		}
	}

	@Override
	public void onFocused(BaseActivity activity) {
		keepAlive = true;
		if (activity != mCurrentActivity) {
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only the activity last started counts; destroying any other activity, or this one to
		// be recreated for a configuration change, does not stop the user updater.
		if (activity == mCurrentActivity && !activity.isChangingConfigurations()){
			App.getSelf().onDestroy();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		  keepAlive = true;
		//Logging
		  Log.i(TAG, "Started activity: " + activity);
		  
		  // Non-BaseActivity activities are logged but never become current.
		  if(activity instanceof BaseActivity)
		  mCurrentActivity = (BaseActivity) activity;
		  
		  if(finishPreviousActivity){
			  Log.i(TAG, "Finished previous activity: " + mPrevActivity);
			  finishPreviousActivity = false;
		  }
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		keepAlive = true;
		if(mCurrentActivity == null)
			Log.i(TAG, "Application started");
		// The previous activity is taken before the new one starts, so it is the one on top when
		// the new one was created.
		mPrevActivity = mCurrentActivity;
		if(mPrevActivity != null)
			finishPreviousActivity = true;
		Log.i(TAG, "Created activity: " + activity);
		if(activity instanceof BaseActivity)
			((BaseActivity) activity).setFocusChangeListener(this);
	}
}

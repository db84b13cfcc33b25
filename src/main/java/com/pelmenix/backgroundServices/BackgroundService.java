package com.pelmenix.backgroundServices;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * A service that can perform tasks in the background on regular intervals.
 */
public abstract class BackgroundService extends Service {

  private static final String TAG = "BackgroundService";

  /**
   * Created on the thread that builds the service, so the repeating task runs on that thread's
   * looper, normally the main thread.
   */
  private Handler handler = new Handler();

  private RepeatingTask repeatingTask;

  @Override
  public void onCreate() {
    Log.d(TAG, "(1) Service created");
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "(2) Service started");
    // run immediately the first time
    run(true);
    // a start while running replaces the repeating task instead of adding a second one
    handler.removeCallbacks(repeatingTask);
    // create repeating task
    repeatingTask = new RepeatingTask(handler, getRepeatDelay()) {
      @Override
      public void run() {
        // The subclass work runs before super.run() reposts the task, so the next run is scheduled
        // only after this one returns.
        BackgroundService.this.run(false);
        super.run();
      }
    };
    // start repeating
    handler.postDelayed(repeatingTask, getRepeatDelay());
    // If the process is killed, the system does not restart the service on its own.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // remove repeating task from handler!!! - Important
    handler.removeCallbacks(repeatingTask);
    // make sure handler doesn't leak
    handler = null;
    Log.d(TAG, "(0) Service destroyed");
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Started-only service; binding is not supported.
    return null;
  }

  /** Execute the service, can be over and over again */
  protected abstract void run(boolean firstTime);

  /** Delay in ms between service runs. */
  protected abstract long getRepeatDelay();

}

/*
 * A runnable that reposts itself on its handler after each run, so subclasses calling super.run()
 * repeat at the fixed delay.
 */
package com.pelmenix.backgroundServices;

import android.os.Handler;

/**
 * A runnable that executes at regular intervals.
 */
public abstract class RepeatingTask implements Runnable {

  private Handler mHandler;
  private long mRepeatRate;

  public RepeatingTask(Handler handler, long repeatRateInMillis) {
    mHandler = handler;
    mRepeatRate = repeatRateInMillis;
  }

  public void run() {
    mHandler.postDelayed(this, mRepeatRate);
  }
}

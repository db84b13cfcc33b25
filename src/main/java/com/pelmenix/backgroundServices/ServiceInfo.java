package com.pelmenix.backgroundServices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Cached per service class so the same intent is reused for both starting and stopping.
 */
class ServiceInfo {

  /** Intent for this service */
  public Intent intent;

  /** Is this service currently running. */
  public boolean running = false;

  /**
   * Creates a new intent for this service.
   */
  public ServiceInfo(Context ctx, Class<? extends Service> service) {
    intent = new Intent(ctx, service);
  }
}

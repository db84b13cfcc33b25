package com.pelmenix.backgroundServices;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.pelmenix.Helpers.AppReferences;

import java.util.HashMap;

/**
 * Manages background services. Helps to avoid starting or stopping the same service multiple times.
 * The use of this class is encouraged to start and stop all background services;
 */
public class ServiceManager {
  private static final String TAG = "Service Manager";
  /**
   * Read once, when the class is loaded, so AppReferences must already hold a context by then.
   */
  private static Context sContext = AppReferences.getContext();
  private static HashMap<Class<? extends Service>, ServiceInfo> sServices = new HashMap<Class<? extends Service>, ServiceInfo>();

  private ServiceManager() {}

  /**
   * Wrapper around {@link Context#startService(Intent)}.
   */
  public static void startService(Class<? extends Service> clazz) {
    // The first call for a class creates and caches its ServiceInfo; later calls reuse it.
    ServiceInfo serviceInfo = sServices.get(clazz);
    if (serviceInfo == null) {
      serviceInfo = new ServiceInfo(sContext, clazz);
      sServices.put(clazz, serviceInfo);
    }
    // A repeated start is ignored while the flag is set, even if the service stopped by itself in
    // the meantime.
    if (!serviceInfo.running) {
      Log.d(TAG, "Starting service: " + clazz.getName());
      sContext.startService(serviceInfo.intent);
      serviceInfo.running = true;
    }
  }

  /**
   * Wrapper around {@link Context#stopService(Intent)}.
   */
  public static void stopService(Class<? extends Service> clazz) {
    ServiceInfo serviceInfo = sServices.get(clazz);
    // Stopping a class that was never started through this manager does nothing.
    if (serviceInfo != null && serviceInfo.running) {
      Log.d(TAG, "Stopping service: " + clazz.getName());
      sContext.stopService(serviceInfo.intent);
      serviceInfo.running = false;
    }
  }
}

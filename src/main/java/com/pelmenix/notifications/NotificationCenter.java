/*
 * Drives one static polling loop. start(true) enters fast mode, marks the loop as running and
 * fetches notifications newer than the stored last id. Each successful reply queues the new
 * notifications, saves the reply's lastID, handles the queue and schedules the next fetch through
 * restart, which reads the delay from operationalMode at that moment. All state is static and
 * shared, and each Handler binds to the Looper of the thread that creates it. After stop, the
 * pending poll runs as a no-op and nothing is rescheduled.
 */
package com.pelmenix.notifications;

import android.os.Handler;

import com.pelmenix.Application.App;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Services.Services;
import com.pelmenix.Services.UserService;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Polls the server for notifications on the main-thread Handler. FAST mode polls every 1.5 s and
 * reverts to 30 s SLOW polling 60 s (FAST_MODE_DURATION) after the last call to startFastMode.
 */
public class NotificationCenter {
    private static final int FAST_MODE_DURATION = 60000;
    private static final int FAST_MODE_DELAY = 1500;
    private static final int SLOW_MODE_DELAY = 30000;
    private static long lastNotificationID = -1;
    private static ArrayList<Notification> notificationsList = new ArrayList<>();
    private static boolean stopped = true;
    static Handler modeHandler = new Handler();
    static Runnable startSlowRunnable = new Runnable() {
        @Override
        public void run() {
            startSlowMode();
        }
    };
    static Handler restartHandler;
    static Runnable restartRunnable;
    private static OperationalMode operationalMode = OperationalMode.SLOW;

    /**
     * Storage is read lazily; because the stored default is also -1, an empty store is read again
     * on every call.
     */
    private static long getLastNotificationID() {
        if (lastNotificationID == -1) {
            lastNotificationID = App.getStorage().readLong(AppData.PREFS_LAST_NOTIFICATION_ID, -1);
        }
        return lastNotificationID;
    }

    private static long setLastNotificationID(long lastID) {
        // A zero or negative id, such as a reply with lastID 0, is stored as -1, so the next fetch
        // sends -1.
        if (lastID <= 0) {
            lastID = -1;
        }
        lastNotificationID = lastID;
        App.getStorage().storeLong(AppData.PREFS_LAST_NOTIFICATION_ID, lastID);
        return lastID;
    }

    public static void startFastMode() {
        if (modeHandler == null) {
            modeHandler = new Handler();
        }
        if (startSlowRunnable == null) {
            startSlowRunnable = new Runnable() {
                @Override
                public void run() {
                    startSlowMode();
                }
            };
        }

        // Removing the pending switch first restarts the 60 s countdown, so calls at 0 s and 40 s
        // keep fast mode until 100 s.
        modeHandler.removeCallbacks(startSlowRunnable);
        operationalMode = OperationalMode.FAST;
        modeHandler.postDelayed(startSlowRunnable, FAST_MODE_DURATION);

        restart();
    }

    /**
     * Only the mode changes here. A poll that is already scheduled keeps its 1.5 s delay, and the
     * 30 s delay applies from the next restart.
     */
    private static void startSlowMode() {
        operationalMode = OperationalMode.SLOW;
    }

    public static void start(boolean first) {
        if (first) {
            startFastMode();
            stopped = false;
        }

        // After start(true), the restart inside startFastMode has already queued a poll for 1.5 s
        // later, and this call also fetches at once.
        if (!stopped) {
            UserService.getInstance().getNotifications(getLastNotificationID(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    Notifications notifications = Services.getGson()
                            .fromJson(response.toString(), Notifications.class);

                    if (notificationsList == null) {
                        notificationsList = new ArrayList<Notification>();
                    }
                    if (notifications.notifications != null) {
                        notificationsList.addAll(notifications.notifications);
                    }
                    // lastID is saved even when the reply has no list, so the next request starts
                    // after it.
                    setLastNotificationID(notifications.lastID);

                    proccessNotifications();
                    restart();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed request is retried after 1.5 s and keeps fast mode for another 60
                    // s.
                    startFastMode();
                }
            });
        }
    }

    private static void restart() {
        if (restartHandler == null) {
            restartHandler = new Handler();
        }
        if (restartRunnable == null) {
            restartRunnable = new Runnable() {
                @Override
                public void run() {
                    start(false);
                }
            };
        }
        restartHandler.removeCallbacks(restartRunnable);
        restartHandler.postDelayed(restartRunnable, operationalMode.getDelay());
    }

    private static void proccessNotifications() {
        if (notificationsList == null || notificationsList.size() == 0) {
            return;
        }
        // Handles the head of the queue; proccessNotification removes it and calls back here, so
        // the queue drains recursively, with one stack level per notification.
        proccessNotification(notificationsList.get(0));
    }

    private static void proccessNotification(Notification notification) {
        notificationsList.remove(notification);

        switch (notification.getEventType()) {
            case DEVBOX:
                NotificationCenter.startFastMode();

                Devbox.Notification devboxNotification = notification.getDataByClass(Devbox.Notification.class);

                // Only the first devbox with a matching token is updated; if none matches, the
                // notification has no effect.
                for (Devbox devbox : AppData.devboxList) {
                    if (!devbox.getBoxToken().equals(devboxNotification.boxToken)) {
                        continue;
                    }

                    devbox.setNewData(devboxNotification);
                    if (devbox.layout != null) {
                        devbox.layout.resetName();
                    }
                    break;
                }

                proccessNotifications();
                break;

            case OTHER:
                proccessNotifications();
                break;
        }

        // This runs after the recursive call returns, so the explorer is refreshed once per
        // handled notification, in reverse order of handling.
        if (AppReferences.getFileExplorer() != null) {
            AppReferences.getFileExplorer().refreshDefault();
        }
    }

    /**
     * Only sets the flag; the next scheduled start(false) sees it, skips the fetch and does not
     * reschedule.
     */
    public static void stop() {
        stopped = true;
    }

    class Notifications {
        @SerializedName("notifications")
        private ArrayList<Notification> notifications;
        @SerializedName("lastID")
        private long lastID;
    }

    enum OperationalMode {
        FAST(FAST_MODE_DELAY),
        SLOW(SLOW_MODE_DELAY);

        private final int delay;

        OperationalMode(int d) {
            delay = d;
        }

        public int getDelay() {
            return delay;
        }
    }
}

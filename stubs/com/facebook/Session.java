// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// a session that never opens; opening reports CLOSED_LOGIN_FAILED to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {
    private static Session active;

    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (active == null) active = new Session(activity);
        // Unlike the SDK, which starts a login, this stub fails at once: it sets
        // CLOSED_LOGIN_FAILED and calls the callback before returning.
        active.fail(callback);
        return active;
    }

    public void openForRead(OpenRequest request) {
        fail(request.callback);
    }

    private void fail(StatusCallback callback) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        if (callback != null) callback.call(this, state, null);
    }

    /**
     * Always false here, since no session in this stub ever opens.
     */
    public boolean isOpened() {
        return false;
    }

    public boolean isClosed() {
        return state != SessionState.CREATED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return null;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }
}

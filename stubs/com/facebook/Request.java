// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// a Graph request that is never sent (no session ever opens).
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * The callback is never called here, unlike the SDK, which calls it on completion.
     */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request();
    }

    public void executeAsync() {
    }
}

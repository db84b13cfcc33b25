// Stand-in for the Facebook Android SDK 3.x (sign-in service, not in any public registry):
// a Graph request that is never sent (no session ever opens).
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request();
    }

    public void executeAsync() {
    }
}

// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// the session states the stand-in Session uses.
package com.facebook;

public enum SessionState {
    CREATED, CLOSED_LOGIN_FAILED, CLOSED
}

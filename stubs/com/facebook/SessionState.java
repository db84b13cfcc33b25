// Stand-in for the Facebook Android SDK 3.x (sign-in service, not in any public registry):
// the session states the stand-in Session uses.
package com.facebook;

public enum SessionState {
    CREATED, CLOSED_LOGIN_FAILED, CLOSED
}

// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// the one logging flag the app sets.
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}

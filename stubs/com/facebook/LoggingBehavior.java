// Stand-in for the Facebook Android SDK 3.x (sign-in service, not in any public registry):
// the one logging flag the app sets.
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}

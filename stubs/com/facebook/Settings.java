// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// logging settings are accepted and ignored.
package com.facebook;

public class Settings {
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}

// Stand-in for the Facebook Android SDK 3.x (sign-in service, not in any public registry):
// the Graph user fields the app reads.
package com.facebook.model;

public interface GraphUser {
    Object getProperty(String propertyName);

    String getName();

    String getId();
}

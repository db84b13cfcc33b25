// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// the Graph user fields the app reads.
package com.facebook.model;

public interface GraphUser {
    Object getProperty(String propertyName);

    String getName();

    String getId();
}

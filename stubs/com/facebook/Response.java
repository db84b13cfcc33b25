// Stand-in for the Facebook Android SDK 3.x (sign-in service, not in any public registry):
// a Graph response; nothing reads it.
package com.facebook;

public class Response {
}

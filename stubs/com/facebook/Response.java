// Stand-in for the Facebook Android SDK 3.x (a sign-in service, which is not rebuilt here):
// a Graph response; nothing reads it.
package com.facebook;

public class Response {
}

/*
 * Lists the four HTTP verbs a request may use.
 */
package com.pelmenix.Services;

public enum RestMethod {
    POST, PUT, GET, DELETE
}

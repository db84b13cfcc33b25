/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.garberio.github.sdk.bean.dto.response;

public class Token {
}

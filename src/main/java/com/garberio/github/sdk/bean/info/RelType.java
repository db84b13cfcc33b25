/*
 * Four relation values; the constant names are exactly the lowercase strings next, last, first,
 * prev.
 */
package com.garberio.github.sdk.bean.info;

public enum RelType {
next,last,first,prev
}

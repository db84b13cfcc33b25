/*
 * Three sharing states: shared, shared from a parent, or not shared.
 */
package com.pelmenix.leftMenu;

public enum ShareType {
    SHARED,
    SHARED_FROM_PARENT,
    NOT_SHARED
}

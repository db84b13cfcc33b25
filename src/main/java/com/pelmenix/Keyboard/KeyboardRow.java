package com.pelmenix.Keyboard;

/**
 * Has no members and is not used by the keyboard classes shown.
 */
public class KeyboardRow {
}

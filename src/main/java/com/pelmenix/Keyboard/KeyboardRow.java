package com.pelmenix.Keyboard;

/**
 * Has no members and is not used.
 */
public class KeyboardRow {
}

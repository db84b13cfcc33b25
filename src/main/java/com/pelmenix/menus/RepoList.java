/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.pelmenix.menus;

public class RepoList {
}

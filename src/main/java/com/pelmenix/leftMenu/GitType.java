/*
 * Two Git object kinds: trees and blobs.
 */
package com.pelmenix.leftMenu;

enum GitType {
    TREE, BLOB;
}

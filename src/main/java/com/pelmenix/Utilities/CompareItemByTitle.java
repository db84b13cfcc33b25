package com.pelmenix.Utilities;

import com.pelmenix.leftMenu.FileFolder;

import java.util.Comparator;

/**
 * Sorting for items
 * <p/>
 * Items of type 1 come before items of type 0, the rest is sorted by name, ignoring case
 */
public class CompareItemByTitle implements Comparator<FileFolder> {
    /**
     * Types other than 0 and 1 are never ordered against each other by type, so they fall through
     * to the name comparison.
     */
    @Override
    public int compare(FileFolder lhs, FileFolder rhs) {
        int res;
        if (lhs.getType() == 0 && rhs.getType() == 1) {
            res = 1;
        } else if (lhs.getType() == 1 && rhs.getType() == 0){
            res = -1;
        } else {
            // Two items of type 1, or two of type 0, are ordered by name alone.
            res = lhs.getName().compareToIgnoreCase(rhs.getName());
        }
        return res;
    }
}

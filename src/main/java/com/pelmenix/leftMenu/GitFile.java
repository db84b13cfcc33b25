/*
 * File entry for a repository blob, addressed as repo/sha/path instead of by a server path. The
 * constructor sets serverID to -4, which switches File's inherited branches to repository mode.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Menu.MenuType;
import com.google.gson.annotations.SerializedName;

public class GitFile extends File {

    /**
     * These fields hide File's fields of the same names; getPath and getName here read these
     * copies.
     */
    @SerializedName("sha")
    public String sha;

    @SerializedName("path")
    public String path;

    public String repo;

    public GitFile() {
        super();
        menuType = MenuType.Type.FILE;
        serverID = -4;
    }

    @Override
    public String getPath() {
        return repo + "/" + sha + "/" + path;
    }

    @Override
    public String getName() {
        return path;
    }

    /**
     * Copies the repository address and display data but resets selection, clipboard and open
     * flags; the pasting flag is kept.
     */
    public GitFile(GitFile copyFrom) {
        path = copyFrom.path;
        repo = copyFrom.repo;
        sha = copyFrom.sha;
        type = copyFrom.type;
        pasteing = copyFrom.pasteing;
        title = copyFrom.title;
        serverID = copyFrom.serverID;
        chmod = copyFrom.chmod;
        visualFeedback = copyFrom.visualFeedback;
        filePath = copyFrom.filePath;
        shareID = copyFrom.shareID;
        menuType = copyFrom.menuType;
        icon = copyFrom.icon;

        copied = false;
        cutted = false;
        hasLeft = false;
        hasRight = false;
        deleted = false;
        deleting = false;
        inactive = false;
        opening = false;
        isOpened = false;
    }

}

/*
 * Commit entry built by Gson from a commit object; its label is the author's name and date joined
 * by a space, and its menu type is GIT_COMMIT.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Menu.MenuType;
import com.google.gson.annotations.SerializedName;

public class GitCommit extends GitList {

    @SerializedName("commit")
    public Commit commit;

    @Override
    public String getName() {
        return commit.getName();
    }

    public GitCommit() {
        super();

        menuType = MenuType.Type.GIT_COMMIT;
    }

}

/*
 * A Folder for a repository, whose name Gson fills from the JSON name field. Opening it calls the
 * callback at once, with no request, and passes two new children that both carry the repository
 * name: a GitList with path Files, then a GitCommits with title Commits.
 */
package com.pelmenix.leftMenu;

import com.pelmenix.Menu.MenuType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Repo extends Folder {

    @SerializedName("name")
    private String repoName;

    public Repo() {
        this.menuType = MenuType.Type.REPO;
        this.title = this.repoName;
    }

    public ArrayList getFilesAndCommits() {
        final ArrayList fc = new ArrayList();

        final GitCommits commits = new GitCommits();
        commits.repo = repoName;
        commits.title = "Commits";

        final GitList files = new GitList();
        files.repo = repoName;
        files.path = "Files";

        fc.add(files);
        fc.add(commits);

        return (fc);
    }

    @Override
    public String getName() {
        return this.repoName;
    }

    @Override
    public void open(final OpenFolder callback) {
        callback.onSuccess(this.getFilesAndCommits());
    }

}

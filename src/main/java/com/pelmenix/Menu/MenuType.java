package com.pelmenix.Menu;

/**
 * Enums to represent menu element types: server, folder, file and commit
 */
public interface MenuType {
    public static enum Type {
        /**
         * Used in switches and equality checks; appending keeps ordinal-based code consistent.
         */
        HEADER, INFORMATION, SERVER, FOLDER, FILE, ADD_FTP, ADD_DROPBOX, ADD_GITHUB, ADD_GDRIVE, ADD_DEVBOX, FTP, DEVBOX, SHARE, REPO, GIT_FILES, GIT_COMMITS, GIT_FILE, GIT_COMMIT
    };
    
    public static enum VisualFeedback {
        NONE, SIMPLE, GREEN_LLOADER, GREEN_RLOADER, PINK, BANDWIDTH
    };
}

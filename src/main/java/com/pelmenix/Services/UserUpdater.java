/*
 * Refreshes the signed-in user's editor UI, syntax coloring, file types, user data and shares
 * through User on each run, with 60000 ms returned as the repeat delay.
 */
package com.pelmenix.Services;

import android.util.Log;

import com.pelmenix.User.User;
import com.pelmenix.backgroundServices.BackgroundService;

public class UserUpdater extends BackgroundService {

    static final int REPEAT_INTERVAL = 1;

    @Override
    protected long getRepeatDelay() {
        return 60000l;
    }

    @Override
    protected void run(boolean first) {
        Log.d("UserService", "getting user data");
        User.getEditorUI(null);
        User.getSyntaxColoring(null);
        User.getFileTypes(null);
        User.getUserData(null, true);
        User.getMyShares(null, true);
    }
}

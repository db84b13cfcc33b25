/*
 * Represents a remotely managed box as a kind of Server: Gson fills its token, stack, always-on
 * flag and numeric state, and setNewData later overwrites token, state and message from a
 * notification. start, stop and restart pass the token to BoxesService and report to an optional
 * callback when the request ends. A keep-alive loop pings the box roughly every 30 seconds while
 * the box is open. countUp, called from BasicMenuItem.callSuccess, starts the loop, and countDown
 * stops it once the open count reaches zero.
 */
package com.pelmenix.Menu;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelmenix.R;
import com.pelmenix.Services.BoxesService;
import com.pelmenix.Services.Services;
import com.pelmenix.leftMenu.FileFolder;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class Devbox extends Server {

    @SerializedName("box_token")
    private String boxToken;
    @SerializedName("stack")
    private String stack;
    /**
     * Kept as a string: any value other than "0", including null, counts as always-on.
     */
    @SerializedName("alwayson")
    private String alwayson;
    @SerializedName("state")
    private int state;
    @SerializedName("state_message")
    private String stateMessage;

    /**
     * Partial update payload for a box. state defaults to -1 so that a missing state field can be
     * told apart from a real code.
     */
    public static class Notification {
        @SerializedName("box_token")
        public String boxToken;
        @SerializedName("state_message")
        public String stateMessage;
        @SerializedName("state")
        public int state = -1;

        /**
         * All three fields must be present; TextUtils.isEmpty is true for both null and "".
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(boxToken) || TextUtils.isEmpty(stateMessage) || state == -1;
        }

    }

    public Devbox() {
        menuType = MenuType.Type.DEVBOX;
    }

    public String getBoxToken() {
        return boxToken;
    }

    public String getStack() {
        return stack;
    }

    public boolean isAlwayson() {
        return !"0".equals(alwayson);
    }

    public State getState() {
        return State.getById(state);
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public void setBoxToken(String token) {
        this.boxToken = token;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setAlwayson(String alwayson) {
        this.alwayson = alwayson;
    }

    /**
     * After a swap the field always holds exactly "0" or "1", so a null value turns into "0".
     */
    public void swapAlwayson() {
        if (isAlwayson()) {
            this.alwayson = "0";
        } else {
            this.alwayson = "1";
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateMessage(String state_message) {
        this.stateMessage = state_message;
    }

    /**
     * Return true if new data has been set
     */
    public boolean setNewData(String json) {
        // A notification that lacks any of the three fields leaves the box unchanged and yields
        // false.
        Notification n = Services.getGson().fromJson(json, Notification.class);
        if (n.isEmpty()) {
            return false;
        }
        boxToken = n.boxToken;
        state = n.state;
        stateMessage = n.stateMessage;
        return true;
    }

    public void setNewData(Notification n) {
        if (n.isEmpty()) {
            return;
        }
        boxToken = n.boxToken;
        state = n.state;
        stateMessage = n.stateMessage;
    }

    /**
     * Each constant carries the numeric code received in the state field; codes are compared
     * exactly by getById.
     */
    public enum State {
        DevboxState_Started(10), DevboxState_Pending(11), DevboxState_Starting(12), DevboxState_Starting2(13), 
        DevboxState_Stopped(20), DevboxState_PendingStop(21), DevboxState_Stopping(22), DevboxState_Stopping2(23), 
        DevboxState_PendingRestart(25), DevboxState_RestartInProgress(26),
        DevboxState_Stored(30), DevboxState_PendingStore(31), DevboxState_StoringImage(32), DevboxState_StoringImage2(33), 
        DevboxState_Restored(40), DevboxState_PendingRestore(41), DevboxState_RestoringBox(42), DevboxState_RestoringBox2(43),
        DevboxState_Initialized(70), DevboxState_PendingInitialization(71), DevboxState_Initializing(72), DevboxState_Initializing2(73), 
        DevboxState_Destroyed(90), DevboxState_PendingDestroy(91), DevboxState_Destroying(92), DevboxState_Destroying2(93), 
        DevboxState_CreatedSuccesfully(100), DevboxState_PendingCreation(101), DevboxState_CreationInProgress(102), DevboxState_DeployingBox(103),
        DevboxState_Unknown(999999);

        private int state;

        private State(int state) {
            this.state = state;
        }

        /**
         * Retrieves the int value of this State.
         * 
         * @return int value of this State.
         */
        public int getValue() {
            return this.state;
        }

        /**
         * Linear scan of the values. Any code without a constant, such as 0 when state was never
         * set, maps to DevboxState_Unknown.
         */
        public static State getById(int state) {
            for (State s : State.values()) {
                if (s.getValue() == state)
                    return s;
            }
            return DevboxState_Unknown;
        }
    }

    @Override
    public String getName() {
        // The message is shown as a suffix for every state except Started and Stopped. For
        // example, a box named "box" with message "Booting" in state 12 shows as "box [Booting]".
        if (!TextUtils.isEmpty(getStateMessage()) && getState() != State.DevboxState_Stopped
                && getState() != State.DevboxState_Started) {
            return super.getName() + " [" + getStateMessage() + "]";
        } else {
            return super.getName();
        }
    }

    @Override
    public int getIconID(Context context) {
        // A fixed drawable that bypasses the name-based lookup in BasicMenuItem.
        return R.drawable.devbox1;
    }

    /**
     * The callback may be null, in which case the request is still sent.
     */
    public void start(final FileFolder.Callback callback) {
        BoxesService.getInstance().startBox(boxToken, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            };
            public void onFailure(Throwable e, String response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            };
        });
    }

    public void stop(final FileFolder.Callback callback) {
        BoxesService.getInstance().stopBox(boxToken, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            };
            public void onFailure(Throwable e, String response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            };
        });
    }

    public void restart(final FileFolder.Callback callback) {
        BoxesService.getInstance().restartBox(boxToken, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            };
            public void onFailure(Throwable e, String response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            };
        });
    }

    /**
     * While true, each finished ping schedules the next one; stopKeepAlive only clears this flag
     * and cancels nothing.
     */
    private boolean keepAlive = false;
    private static final long KEEP_ALIVE_INTERVAL = 30000;

    /**
     * The flag is checked again when the timer fires, so after stopKeepAlive a pending timer ends
     * without sending a request.
     */
    private void restartKeepAlive() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keepAlive) {
                    startKeepAlive(true);
                }
            }
        },KEEP_ALIVE_INTERVAL);
    }
    /**
     * The loop itself passes force = true to get past the already-running guard. countUp passes
     * false, so opening a box that is already pinging starts no second loop. The next ping is
     * scheduled only after the response, so the period is 30 seconds plus the request time.
     */
    public void startKeepAlive(boolean force) {
        if (keepAlive && !force) {
            return;
        }
        keepAlive = true;
        BoxesService.getInstance().keepAliveBox(boxToken, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject response) {
                restartKeepAlive();
            };
            public void onFailure(Throwable e, String response) {
                restartKeepAlive();
            };
        });
    }

    public void stopKeepAlive() {
        keepAlive = false;
    }

    /**
     * Number of currently open views of this box; it drives the keep-alive loop.
     */
    private int timesOpened = 0;

    public void countUp() {
        timesOpened++;
        startKeepAlive(false);
    }

    /**
     * The count is clamped at zero, so extra calls cannot drive it negative. For example, two
     * opens and three closes end at 0 with the loop stopped.
     */
    public void countDown() {
        timesOpened--;
        if (timesOpened < 1) {
            timesOpened = 0;
            stopKeepAlive();
        }
    }
    
}

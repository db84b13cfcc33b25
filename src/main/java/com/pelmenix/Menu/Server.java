/*
 * Models one entry in the server list, covering FTP servers, the sandbox entries, Dropbox, GitHub,
 * Google Drive and shared projects, with connection fields filled from JSON through Gson's
 * @SerializedName names. The effective ID from getServerID drives nearly every decision: it picks
 * the root path, the icon, the status check and which file-list request is sent. Before sending,
 * each of the three file-list methods records the opening ID in the shared ListMenuHelpers state.
 * Each reply is then dropped unless that state still points at this server and no server has been
 * marked as opened in the meantime. Results and errors go back through the FileFolder and Folder
 * callback interfaces.
 */
package com.pelmenix.Menu;

import android.content.Context;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.R;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Services.GithubService;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;
import com.pelmenix.leftMenu.ShareType;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server extends BasicMenuItem
{
    private static final String TAG = "Server";

    public enum ServerStatus
    {
        ACTIVE,
        UNKOWN,
        INACTIVE;
    }

    /**
     * Starts as UNKOWN; createNew sets INACTIVE for the ADD_* placeholder entries, and nothing in
     * this class sets ACTIVE.
     */
    public ServerStatus status = ServerStatus.UNKOWN;

    @SerializedName("type")
    private int type;

    @SerializedName("hostname")
    protected String hostname;

    @SerializedName("name")
    protected String name;

    @SerializedName("server_id")
    protected int serverID;

    @SerializedName("timeout")
    private int timeout;

    @SerializedName("username")
    private String username;

    @SerializedName("port")
    private int port;

    @SerializedName("auth")
    private int auth;

    @SerializedName("pkey")
    private String pkey;

    @SerializedName("savepass")
    private String savepass;

    @SerializedName("initialdir")
    protected String initialdir;

    @SerializedName("title")
    public String shareTitle;

    /**
     * Stays -1 unless createNew assigns the arrow drawable, which it does for every menu type
     * except INFORMATION and the ADD_* types.
     */
    public int rightIcon = -1;
    public boolean shortBottom = false;

    public float currentBandwith;
    public float totalBandwith;

    /**
     * Only the first call while hasLeft is true clears the flag and hides the left part, so
     * repeated calls do nothing; a null layout only skips the hiding.
     */
    public void removeLeft()
    {
        if (hasLeft)
        {
            hasLeft = false;
            if (layout != null)
                layout.hideLeft();
        }
    }

    /**
     * Shared entries show their share title instead of the server name; a null or empty
     * shareTitle, or a shareID of 0, falls back to name.
     */
    @Override
    public String getName()
    {
        if (shareID != 0 && shareTitle != null && !"".equals(shareTitle))
            return shareTitle;
        return name;
    }

    public String getHostname()
    {
        return hostname;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * For a share the directory is built from shareID, so shareID 12 gives "12//"; other servers
     * return the stored initialdir, which createNew resets to an empty string.
     */
    public String getInitialdir()
    {
        // -5 marks a shared project
        if (getServerID() == -5)
            return shareID + "//";

        return initialdir;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public int getPort()
    {
        return port;
    }

    @Override
    public int getType()
    {
        return type;
    }

    public int getAuth()
    {
        return auth;
    }

    public String getPkey()
    {
        return pkey;
    }

    public void setName(String name)
    {
        this.name = name;
        this.title = name;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setAuth(int auth)
    {
        this.auth = auth;
    }

    public void setPkey(String pkey)
    {
        this.pkey = pkey;
    }

    /**
     * Defaults to an FTP entry with ID -1; name has not been assigned yet at this point, so name
     * and title both start out null until setName or another source fills them.
     */
    public Server()
    {
        createNew(MenuType.Type.FTP, MenuType.VisualFeedback.GREEN_LLOADER, name, -1, 0, false, false);
    }

    public Server(MenuType.Type type, MenuType.VisualFeedback vf, String title, int icon, int serverID)
    {
        createNew(type, vf, title, icon, serverID, false, false);
    }

    public Server(MenuType.Type type, MenuType.VisualFeedback vf, String title, int icon, int serverID, boolean inactive)
    {
        createNew(type, vf, title, icon, serverID, inactive, false);
    }

    public Server(MenuType.Type type, MenuType.VisualFeedback vf, String title, int icon, int serverID, boolean inactive, boolean shortBottom)
    {
        createNew(type, vf, title, icon, serverID, inactive, shortBottom);
    }

    /**
     * Any non-zero shareID, positive or negative, makes this return -5 whatever the stored
     * serverID is, so getInitialdir, getPath, getFileList and getIconID all treat the entry as a
     * share.
     */
    @Override
    public int getServerID()
    {
        if (shareID != 0)
            return -5;
        return serverID;
    }

    @Override
    public String getShareTitle()
    {
        return shareTitle;
    }

    public void setInitialDir(String dir)
    {
        this.initialdir = dir;
    }

    @Override
    public int getShareID()
    {
        return shareID;
    }

    /**
     * Maps the special IDs to fixed roots: -1 builds a path from the current user's sandbox path
     * ending, -2 is relative, -3 is the root, -4 is empty, and -5 adds a slash to the share
     * directory, so shareID 12 gives "12///". Every other ID, including positive ones, uses
     * initialdir unchanged.
     */
    @Override
    public String getPath()
    {
        if (getServerID() == -1)
            return "/var/www/html/" + AppReferences.getUser().getSandboxBasicPathEnding();
        else
            if (getServerID() == -2)
                return "./";
            else
                if (getServerID() == -3)
                    return "/";
                else
                    if (getServerID() == -4)
                        return "";
                    else
                        if (getServerID() == -5)
                            return getInitialdir() + "/";

        return getInitialdir();
    }

    /**
     * Shared by all constructors. Status and the right-hand arrow depend on the menu type: the
     * ADD_* placeholder types become INACTIVE and get no arrow, INFORMATION keeps UNKOWN and also
     * gets no arrow, and all other types get the arrow icon.
     */
    private void createNew(MenuType.Type menuType, MenuType.VisualFeedback vf, String title, int icon, int serverID, boolean inactive, boolean shortBottom)
    {
        this.menuType = menuType;
        visualFeedback = vf;
        this.name = title;
        this.title = title;
        this.icon = icon;

        if (menuType == MenuType.Type.ADD_FTP || menuType == MenuType.Type.ADD_DROPBOX || menuType == MenuType.Type.ADD_GITHUB || menuType == MenuType.Type.ADD_GDRIVE || menuType == MenuType.Type.ADD_DEVBOX)
        {
            status = ServerStatus.INACTIVE;
        }

        if (menuType != MenuType.Type.INFORMATION && menuType != MenuType.Type.ADD_FTP && menuType != MenuType.Type.ADD_DROPBOX && menuType != MenuType.Type.ADD_GITHUB && menuType != MenuType.Type.ADD_GDRIVE && menuType != MenuType.Type.ADD_DEVBOX)
            rightIcon = R.drawable.arrow_icon;

        this.shortBottom = shortBottom;
        this.inactive = inactive;
        this.serverID = serverID;

        // Always reset, so a new entry starts with an empty initial directory until setInitialDir
        // changes it.
        initialdir = "";
    }

    /**
     * Stored as the string "1" or "0" to match the savepass JSON field; getSavedPass treats
     * anything other than "1", including null, as false.
     */
    public void setSavedPass(boolean save)
    {
        if (save)
            savepass = "1";
        else
            savepass = "0";
    }

    public boolean getSavedPass()
    {
        return "1".equals(savepass);
    }

    /**
     * Sends a status check to the service behind a special ID: -3 checks Dropbox, -4 checks GitHub
     * and -6 checks Google Drive. For any other ID no request is sent and the callback is never
     * called.
     */
    public void checkStatus(final FileFolder.Callback callback)
    {
        JsonHttpResponseHandler h = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                // A missing status field reads as -1. Only 0 reports failure and only 1 reports
                // success, so any other value leaves the callback uncalled.
                int status = jsonObject.optInt("status", -1);

                if (status == 0)
                {
                    if (callback != null)
                        callback.onFailure();
                }
                else
                    if (status == 1)
                    {
                        if (callback != null)
                            callback.onSuccess();
                    }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject)
            {
                if (callback != null)
                    callback.onFailure();
            }
        };

        if (getServerID() == -3)
        {
            FilesService.getInstance().checkDropbox(h);
        }
        else
            if (getServerID() == -4)
            {
                FilesService.getInstance().checkGithub(h);
            }
            else
              if (getServerID() == -6)
              {
                  FilesService.getInstance().checkGDrive(h);
              }
    }

    /**
     * Chooses the request by ID: GitHub entries list repositories, shares (ID -5 or a positive
     * shareID) use the share listing, and everything else uses the standard listing of the initial
     * directory.
     */
    public void getFileList(final Folder.OpenFolder callback)
    {
        if (getServerID() == -4)
        {
            getGithubFileList(callback);
        }
        else
            if (getServerID() == -5 || getShareID() > 0)
                getSharesFileList(callback);
            else
                getStandardFileList(callback);
    }

    public void getGithubFileList(final Folder.OpenFolder callback)
    {
        // Recorded before the request so the reply handler can tell whether another server has
        // started opening since.
        ListMenuHelpers.openingServerID = getServerID();
        GithubService.getInstance().repos(new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONArray response)
            {
                // The reply is used only while this server is still the one being opened and no
                // server has been marked as opened; a late reply for an abandoned open is dropped
                // without calling the callback.
                if (ListMenuHelpers.openingServerID == getServerID() && ListMenuHelpers.openedServer == null)
                {
                    ArrayList<BasicMenuItem> items;
                    try
                    {
                        items = GithubService.processRepos(response);
                    }
                    catch (JSONException e1)
                    {
                        // A parse error goes through the same guarded failure path. The raw
                        // response is then logged and the method returns, so the callback never
                        // receives a partial list.
                        onFailure(e1, "Error deserializing filelist");

                        Crashlytics.log(response.toString());
                        Crashlytics.logException(new Throwable("Error while deserializing repos (server)"));

                        e1.printStackTrace();
                        return;
                    }

                    if (callback != null)
                        callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                if (ListMenuHelpers.openingServerID == getServerID() && ListMenuHelpers.openedServer == null && callback != null)
                    callback.onFailure();
            }
        });
    }

    public void getStandardFileList(final Folder.OpenFolder callback)
    {
        ListMenuHelpers.openingServerID = getServerID();

        FilesService.getInstance().getFileList(getInitialdir(), getServerID(), new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONArray response)
            {
                if (ListMenuHelpers.openingServerID == getServerID() && ListMenuHelpers.openedServer == null)
                {
                    ArrayList<BasicMenuItem> items;
                    try
                    {
                        // The third argument tells the parser whether this server is shared, based
                        // on getSharedType.
                        items = FilesService.proccessArray(response, null, getSharedType() != ShareType.NOT_SHARED);
                    }
                    catch (JSONException e1)
                    {
                        onFailure(e1, "Error deserializing filelist");

                        Crashlytics.log(response.toString());
                        Crashlytics.logException(new Throwable("Error while deserializing filelist (server)"));

                        e1.printStackTrace();
                        return;
                    }

                    // Set before the callback so the receiver already sees this server's root as
                    // the current path, for example "./" for ID -2.
                    ListMenuHelpers.currentPath = getPath();

                    if (callback != null)
                        callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse)
            {
                if (ListMenuHelpers.openingServerID == getServerID() && ListMenuHelpers.openedServer == null && callback != null)
                    callback.onFailure();
            }
        });
    }

    public void getSharesFileList(final Folder.OpenFolder callback)
    {
        ListMenuHelpers.openingServerID = getServerID();

        FilesService.getInstance().getFileList(getInitialdir(), getServerID(), new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONArray response)
            {
                // Every share has ID -5, so the reply must also be for the share being opened.
                if (ListMenuHelpers.openingServerID == getServerID() && ListMenuHelpers.openedServer == null
                        && (ListMenuHelpers.openingServerItem == null || ListMenuHelpers.openingServerItem == Server.this))
                {
                    ArrayList<BasicMenuItem> items;
                    try
                    {
                        items = FilesService.proccessArray(response);
                    }
                    catch (JSONException e1)
                    {
                        onFailure(e1, "Error deserializing filelist");

                        Crashlytics.log(response.toString());
                        Crashlytics.logException(new Throwable("Error while deserializing filelist (server)"));

                        e1.printStackTrace();
                        return;
                    }

                    // For a share the current path becomes the share directory plus a slash,
                    // matching getPath; other IDs leave the current path untouched.
                    if (getServerID() == -5)
                        ListMenuHelpers.currentPath = getInitialdir() + "/";

                    if (callback != null)
                        callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse)
            {
                if (ListMenuHelpers.openingServerID == getServerID() && ListMenuHelpers.openedServer == null && callback != null
                        && (ListMenuHelpers.openingServerItem == null || ListMenuHelpers.openingServerItem == Server.this))
                    callback.onFailure();
            }
        });
    }

    /**
     * The checks run in order, so any positive ID is an FTP server; ID 0 and unlisted negative IDs
     * fall through to the default icon.
     */
    @Override
    public int getIconID(Context c)
    {
        if (getServerID() > 0)
            return R.drawable.ftp;

        if (getServerID() == -1 || getServerID() == -2)
            return R.drawable.sandbox;

        if (getServerID() == -6)
            return R.drawable.drive;

        if (getServerID() == -3)
            return R.drawable.dropbox;

        if (getServerID() == -4)
            return R.drawable.github;

        if (getServerID() == -5)
            return R.drawable.share;

        return R.drawable.icon_default_active;
    }
}

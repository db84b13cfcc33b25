/*
 * Builds the requests for a remote file backend. Each action is prefixed with "files/", sends the
 * user token from AppData as login_key, and goes out through the shared mRestClient. The caller's
 * handler is wrapped in JSONHttpResponseMiddleware, and some calls also pass a type tag for the
 * kind of response. The operations cover file edits, FTP and cloud accounts, service status
 * checks, sharing and check-in/out. The callback forms of the status checks write the result into
 * the AppData server records before calling back. The static proccessArray overloads turn a JSON
 * listing into File and Folder objects, reusing File instances that are already known and
 * restoring the named file in the top tab and web view.
 */
package com.pelmenix.Services;

import android.util.Log;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.Server;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesService extends Service {
    private static final String TAG = "FileService";
    /**
     * Single shared instance, created lazily by getInstance and reused for every later call.
     */
    private static FilesService self;

    /**
     * Creates the instance on the first call and returns that same object on every call after it.
     */
    public static FilesService getInstance() {
        if (self == null)
            self = new FilesService();

        return self;
    }

    @Override
    public String getUrlForAction(String uri) {
        return super.getUrlForAction("files/" + uri);
    }

    public void rename(final String path, String newName, final int serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("rename");

        // Sends the old path and the new name together with the server id, and leaves the reply to
        // the wrapped handler.
        mRestClient.post(url, new RequestParams("path", path, "login_key", AppData.getUserToken(), "server_id", serverID, "newname", newName), new JSONHttpResponseMiddleware(handler));
        }

    public void clone(String path, String newName,  int serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("clone");

        mRestClient.post(url, new RequestParams("path", path, "login_key", AppData.getUserToken(), "server_id", serverID, "newname", newName), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Unlike the other calls here, the server id arrives as a String and is sent as given; perms
     * is also a plain string.
     */
    public void setPerms(String path, String serverID, String perms, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("perms");

        mRestClient.post(url, new RequestParams("perms", perms, "path", path, "login_key", AppData.getUserToken(), "server_id", serverID), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * content64 goes out unchanged as the content field, next to the encoding string. noError is
     * handed to the middleware, and the shorter overload below always passes false.
     */
    public void save(String content64,String path, String encoding, int serverID, JsonHttpResponseHandler handler, boolean noError) {
        String url = getUrlForAction("save");

        mRestClient.post(url, new RequestParams("content", content64, "path", path, "login_key", AppData.getUserToken(), "server_id", serverID, "encoding", encoding), new JSONHttpResponseMiddleware(handler, noError));
    }
    public void save(String content64,String path, String encoding, int serverID, JsonHttpResponseHandler handler) {
        save(content64, path, encoding, serverID, handler, false);
    }

    /**
     * The int type is sent as a form field next to the parent path and the new name.
     */
    public void create(String path, String name, int type, int serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("create");

        mRestClient.post(url, new RequestParams("path", path, "login_key", AppData.getUserToken(), "server_id", serverID, "type", type, "name", name), new JSONHttpResponseMiddleware(handler));
    }

    public void openFile(String path, int serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("open");

        // Tags the response as OPEN_FILE, while the plain edit calls pass only the handler.
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", serverID, "path", path), new JSONHttpResponseMiddleware(handler, type.OPEN_FILE));
    }

    public void getFileList(String dir, int serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("filelist");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", serverID, "dir", dir), new JSONHttpResponseMiddleware(handler, type.FILE_LIST));
    }

    public void deleteFile(String path, int serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("delete");

        // The type field is always 0 from this method; no other value is sent.
        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", serverID, "path", path, "type", 0), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Uses src_ and dest_ field names instead of path and server_id, so a copy can name two
     * different servers.
     */
    public void copy(String path, int serverID, String dest_path, int dest_serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("copy");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "src_server_id", serverID, "src_path", path, "dest_path", dest_path, "dest_server_id", dest_serverID), new JSONHttpResponseMiddleware(handler));
    }

    public void move(String path, int serverID, String dest_path, int dest_serverID, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("move");

        // When source and destination are the same path on the same server, nothing is sent and
        // the handler is never called, so callers must not wait on it in that case. For example,
        // move("/a.txt", 5, "/a.txt", 5, h) returns at once, but a different dest_serverID still
        // posts.
        if(path.equals(dest_path) && serverID == dest_serverID){
            return;
        } else {
            mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "src_server_id", serverID, "src_path", path, "dest_path", dest_path, "dest_server_id", dest_serverID), new JSONHttpResponseMiddleware(handler));
        }
    }

    // FTP
    public void addFtpServer(String name, String hostname, String username, String password, String initialPath,
                             int savePass, int timeout, int port, int type, int auth, String pKey, JsonHttpResponseHandler handler) {

        // Inside this method the int parameter type hides the type tags used elsewhere, so type.X
        // cannot be written here and the middleware is built without one. savePass, timeout, port,
        // type and auth all travel as ints.
        String url = getUrlForAction("ftpserveradd");

        mRestClient.post(url, new RequestParams(
                "login_key", AppData.getUserToken(),
                "name", name,
                "hostname", hostname,
                "username", username,
                "password", password,
                "initialdir", initialPath,
                "savepass", savePass,
                "timeout", timeout,
                "port", port,
                "type", type,
                "auth", auth,
                "pkey", pKey), new JSONHttpResponseMiddleware(handler));
    }
    /**
     * Sends the same fields as addFtpServer plus server_id, which picks the entry to change.
     */
    public void editFtpServer(String name, int serverId, String hostname, String username, String password, String initialPath,
                             int savePass, int timeout, int port, int type, int auth, String pKey, JsonHttpResponseHandler handler) {

        String url = getUrlForAction("ftpserveredit");
        mRestClient.post(url, new RequestParams(
                "login_key", AppData.getUserToken(),
                "name", name,
                "server_id", serverId,
                "hostname", hostname,
                "username", username,
                "password", password,
                "initialdir", initialPath,
                "savepass", savePass,
                "timeout", timeout,
                "port", port,
                "type", type,
                "auth", auth,
                "pkey", pKey), new JSONHttpResponseMiddleware(handler));
    }

    public void deleteFtpServer(int serverId, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("ftpserverdelete");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", serverId), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Sends only a password for an existing server id, apart from the full edit call.
     */
    public void ftpPassword(String password, int servierId, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("ftpserverpassword");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", servierId, "password", password), new JSONHttpResponseMiddleware(handler));
    }

    public void getFtpServers(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("ftpservers");

        // A GET with the token as its only parameter, tagged FTP_SERVERS for the middleware.
        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken()), new JSONHttpResponseMiddleware(handler, type.FTP_SERVERS));
    }


    // Dropbox
    public void addDropboxServer(String uid, String oauth_token, String oauth_token_secret, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("dropboxadd");

        mRestClient.post(url, new RequestParams(
                "login_key", AppData.getUserToken(),
                "uid", uid,
                "oauth_token_secret", oauth_token_secret,
                "oauth_token", oauth_token
        ), new JSONHttpResponseMiddleware(handler));
    }

    public void deleteDropboxServer(JsonHttpResponseHandler handler) {
        // Removal reuses the FTP delete endpoint with the fixed server id -3 rather than a
        // separate action.
        deleteFtpServer(-3, handler);
    }


    // GDrive
    public void addGDriveServer(String name, String google_id, String token, String refresh_token, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("gdriveadd");

        mRestClient.post(url, new RequestParams(
                "login_key", AppData.getUserToken(),
                "oauth_token", token,
                "refresh_token", refresh_token,
                "oauth_uid", google_id,
                "user_name", name
        ), new JSONHttpResponseMiddleware(handler));
    }

    public void deleteGDriveServer(JsonHttpResponseHandler handler) {
        // Removal reuses the FTP delete endpoint with the fixed server id -6.
        deleteFtpServer(-6, handler);
    }

    /**
     * Asks servicestatus with type 3 and records the answer in AppData.dropbox.status before
     * notifying the optional callback. On failure the stored status is left as it was, and only
     * onFailure is called.
     */
    public void checkDropbox(final FileFolder.Callback callback) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing status reads as -1 and so lands in UNKOWN. For example, {"status":1}
                // gives ACTIVE, while {"status":2} or {} gives UNKOWN.
                int status = response.optInt("status", -1);

                if (status == 0)
                    AppData.dropbox.status = Server.ServerStatus.INACTIVE;
                else if (status == 1)
                    AppData.dropbox.status = Server.ServerStatus.ACTIVE;
                else
                    AppData.dropbox.status = Server.ServerStatus.UNKOWN;

                // The status is stored before the callback runs, so the callback already sees the
                // new value.
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                if (callback != null) callback.onFailure();
            }
        };
        String url = getUrlForAction("servicestatus");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 3), new JSONHttpResponseMiddleware(handler, type.CHECK_SERVERS));
    }

    /**
     * Sends the same request without touching AppData, so the caller's handler gets the raw
     * response.
     */
    public void checkDropbox(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("servicestatus");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 3), new JSONHttpResponseMiddleware(handler, type.CHECK_SERVERS));
    }

    //Github
    public void checkGithub(final FileFolder.Callback callback) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                int status = response.optInt("status", -1);

                if (status == 0)
                    AppData.github.status = Server.ServerStatus.INACTIVE;
                else if (status == 1)
                    AppData.github.status = Server.ServerStatus.ACTIVE;
                else
                    AppData.github.status = Server.ServerStatus.UNKOWN;

                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                if (callback != null) callback.onFailure();
            }
        };
        String url = getUrlForAction("servicestatus");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 4), new JSONHttpResponseMiddleware(handler, type.CHECK_SERVERS));
    }

    public void checkGithub(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("servicestatus");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 4), new JSONHttpResponseMiddleware(handler, type.CHECK_SERVERS));
    }

    /**
     * Same flow as checkDropbox, but with type 6 and the result stored in AppData.gdrive.
     */
    public void checkGDrive(final FileFolder.Callback callback) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                int status = response.optInt("status", -1);

                if (status == 0)
                    AppData.gdrive.status = Server.ServerStatus.INACTIVE;
                else if (status == 1)
                    AppData.gdrive.status = Server.ServerStatus.ACTIVE;
                else
                    AppData.gdrive.status = Server.ServerStatus.UNKOWN;

                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                if (callback != null) callback.onFailure();
            }
        };
        String url = getUrlForAction("servicestatus");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 6), new JSONHttpResponseMiddleware(handler, type.CHECK_SERVERS));
    }

    public void checkGDrive(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("servicestatus");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 6), new JSONHttpResponseMiddleware(handler, type.CHECK_SERVERS));
    }

    // COLLABORATION
    public void getSharedWithMe(JsonHttpResponseHandler handler) {
        String url = getUrlForAction("shares");

        // Shares are told apart only by the type field, which is 2 here and 1 in getMyShares.
        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 2), new JSONHttpResponseMiddleware(handler, type.SHARE_LIST));
    }

    /**
     * noError goes to the middleware along with the SHARE_LIST tag.
     */
    public void getMyShares(JsonHttpResponseHandler handler, boolean noError) {
        String url = getUrlForAction("shares");

        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "type", 1), new JSONHttpResponseMiddleware(handler, noError, type.SHARE_LIST));
    }

    public void removeShare(int shareId, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("shareremove");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "share_id", shareId), new JSONHttpResponseMiddleware(handler));
    }

    public void getShareData(int shareId, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("share");

        // Uses the same "share" action as postShare, but as a GET that carries only the id.
        mRestClient.get(url, new RequestParams("login_key", AppData.getUserToken(), "share_id", shareId), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * The permissions travel as strings. As in addFtpServer, the int parameter type hides the type
     * tags, so the middleware is built without one.
     */
    public void postShare(String email, int serverId, String path, String title, String comment,
                          String permRead, String permWrite, String permCreate, String permDelete,
                          String permForce, int notify, int type, String expire,
                          JsonHttpResponseHandler handler) {
        String url = getUrlForAction("share");

        // Several field names differ from the parameter names, such as perms_read for permRead.
        // Renaming either side needs the other kept in step, and the log string below repeats
        // these names.
        RequestParams params = new RequestParams(
                "login_key", AppData.getUserToken(),
                "email", email,
                "server_id", serverId,
                "path", path,
                "title", title,
                "comment", comment,
                "perms_read", permRead,
                "perms_write", permWrite,
                "perms_create", permCreate,
                "perms_delete", permDelete,
                "perms_force", permForce,
                "notify", notify,
                "type", type,
                "expire", expire
        );

        mRestClient.post(url, params, new JSONHttpResponseMiddleware(handler));
        // The debug log is built after the post is queued, so it has no effect on the request.
        // keep the user's token out of the log
        String s = "email: " + email + ", server_id: " + serverId + ", path: " + path + ", title: " + title + ", comment: " + comment + ", perms_read: " + permRead + ", perms_write: " + permWrite + ", perms_create: " + permCreate + ", perms_delete: " + permDelete + ", perms_force: " + permForce + ", notify: " + notify + ", type: " + type + ", expire: " + expire + ", ";

        Log.d("shareEdit", "params: " + s);
    }

    // CHECK IN OUT
    public void checkIn(String path, int serverId, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("checkin");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", serverId, "path", path), new JSONHttpResponseMiddleware(handler));
    }

    public void checkOut(String path, int serverId, JsonHttpResponseHandler handler) {
        String url = getUrlForAction("checkout");

        mRestClient.post(url, new RequestParams("login_key", AppData.getUserToken(), "server_id", serverId, "path", path), new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Turns each JSON entry into a File or Folder by its type field. When name is given, it marks
     * every entry with that name as opened and hands it to the top tab and the current web view.
     * When asked, it then flags all entries as shared from the parent. An entry whose name matches
     * must be a file, because it is cast to File.
     */
    public static ArrayList proccessArray(JSONArray jsonArray, String name, boolean sharedFromParrent) throws JSONException {
        ArrayList returnArray = new ArrayList<FileFolder>();

        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            File file;
            // Type 0 is a file. An instance already known to ListMenuHelpers for the same
            // file_path and server_id is reused, so the list holds that tracked object; otherwise
            // Gson builds a new one.
            if (object.optInt("type", -1) == 0) {
                if ((file = ListMenuHelpers.fileExists(object.getString("file_path"), object.getInt("server_id"))) != null) {
                    returnArray.add(file);
                } else {
                    returnArray.add(Services.getGson().fromJson(object.toString(), File.class));
                }
            } else if (object.optInt("type", -1) == 1 || object.optInt("type", -1) == 2) {
                returnArray.add(Services.getGson().fromJson(object.toString(), Folder.class));
            } else {
                returnArray.add(Services.getGson().fromJson(object.toString(), Folder.class));
            }
        }

        if (name != null) {
            // The loop does not stop at the first match, so two entries with the same name are
            // both opened, and both are set on the tab and added to openedFiles in turn.
            for (FileFolder ff : (ArrayList<FileFolder>) returnArray) {
                if (ff.getName().equals(name)) {
                    ff.isOpened = true;

                    // Each UI reference is checked for null, so a listing can be processed before
                    // a tab controller or web view exists.
                    if (AppReferences.getTabController() != null) {
                        AppReferences.getTabController().getTopTab().setItem((File) ff);
                        AppReferences.getTabController().resetTopTab();
                    }

                    if (AppReferences.getCurrentWebView() != null) {
                        AppReferences.getCurrentWebView().setFile((File) ff);
                        AppReferences.getCurrentWebView().callFunction("javascript:addKeyboardHandler()");
                    }

                    ListMenuHelpers.openedFiles.add((File) ff);
                }
            }
        }

        // Runs after the name step and applies to every entry, including reused File instances.
        if (sharedFromParrent) {
            for (FileFolder ff : (ArrayList<FileFolder>) returnArray) {
                ff.setSharedFromParent();
            }
        }

        return returnArray;
    }

    /**
     * Defaults to no name to reopen and no sharing flag.
     */
    public static ArrayList proccessArray(JSONArray jsonArray) throws JSONException {
        return proccessArray(jsonArray, null);
    }


    public static ArrayList proccessArray(JSONArray jsonArray, String name) throws JSONException {
        return proccessArray(jsonArray,name,false);
    }
}

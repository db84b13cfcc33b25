package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.MenuItemLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The account's connections in the explorer's root list: FTP/SFTP servers, Dropbox, Drive, shares. */
public class ConnectionsTest extends AppTestCase {

    @Test
    public void addsAnFtpAndAnSftpServerFromTheFtpHeader() {
        MainScreen main = signInNewAccount();
        addServer(main, "Site", "ftp.example", "bob", "pw1");
        click(row(main, "Ftp"));
        waitUntil("the FTP form", () -> main.findViewById(R.id.server_name) != null);
        assertEquals("21", text(main, R.id.port));
        click(main.findViewById(R.id.sftp_type));
        assertEquals("22", text(main, R.id.port));
        fillServer(main, "Box", "sftp.example", "ann", "");
        click(main.findViewById(R.id.rsa_auth));
        ((EditText) main.findViewById(R.id.rsa_key)).setText("-----BEGIN RSA PRIVATE KEY-----");
        ((EditText) main.findViewById(R.id.initial_dir)).setText("/www");
        click(main.findViewById(R.id.okFliper));
        waitUntil("the SFTP row", () -> row(main, "Box") != null);
        String servers = servers();
        assertTrue(servers, servers.contains("\"name\":\"Site\",\"hostname\":\"ftp.example\",\"username\":\"bob\",\"port\":21,\"timeout\":0,\"type\":1,\"auth\":1"));
        assertTrue(servers, servers.contains("\"name\":\"Box\",\"hostname\":\"sftp.example\",\"username\":\"ann\",\"port\":22,\"timeout\":0,\"type\":2,\"auth\":2,\"savepass\":\"0\",\"initialdir\":\"/www/\""));
    }

    @Test
    public void editsAServerFromItsSwipeMenu() {
        MainScreen main = signInNewAccount();
        addServer(main, "Site", "ftp.example", "bob", "pw1");
        openMenu(main, "Site");
        click(row(main, "Site").findViewById(R.id.settings_server));
        waitUntil("the filled form", () -> main.findViewById(R.id.server_name) != null);
        assertEquals("Site", text(main, R.id.server_name));
        assertEquals("ftp.example", text(main, R.id.hostname));
        ((EditText) main.findViewById(R.id.server_name)).setText("Shop");
        ((EditText) main.findViewById(R.id.hostname)).setText("shop.example");
        click(main.findViewById(R.id.okFliper));
        waitUntil("the renamed row", () -> row(main, "Shop") != null);
        assertNull(row(main, "Site"));
        assertTrue(servers(), servers().contains("\"name\":\"Shop\",\"hostname\":\"shop.example\",\"username\":\"bob\""));
    }

    @Test
    public void aServerWithoutASavedPasswordAsksForItFirst() {
        MainScreen main = signInNewAccount();
        addServer(main, "Site", "ftp.example", "bob", "pw1");
        server.putFile(AppData.getUserEmail(), serverId("Site"), "/index.html", "<p>hi</p>");

        click(row(main, "Site"));
        waitUntil("the password dialog", () -> main.findViewById(R.id.name) != null);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) main.findViewById(R.id.name)).getInputType());
        ((EditText) main.findViewById(R.id.name)).setText("wrong");
        click(main.findViewById(R.id.okFliper));
        waitUntil("the error", () -> screenTexts(main).contains("Wrong password"));
        dismissError(main);

        click(row(main, "Site"));
        waitUntil("the password dialog again", () -> main.findViewById(R.id.name) != null);
        ((EditText) main.findViewById(R.id.name)).setText("pw1");
        click(main.findViewById(R.id.okFliper));
        waitUntil("the server's files", () -> findText(main.getWindow().getDecorView(), "index.html") != null);
    }

    @Test
    public void removesAServerFromItsSwipeMenu() {
        MainScreen main = signInNewAccount();
        addServer(main, "Site", "ftp.example", "bob", "pw1");
        openMenu(main, "Site");
        confirmRemoval(main, "Site");
        waitUntil("the row to go", () -> row(main, "Site") == null);
        assertEquals("[]", serversArray().toString());
    }

    @Test
    public void connectsAndRemovesDropboxAndGoogleDrive() {
        MainScreen main = signInNewAccount();
        connectOpenAndRemove(main, "Dropbox", "Dropbox account", -3, MenuType.Type.ADD_DROPBOX);
        connectOpenAndRemove(main, "Google Drive", "Google Drive account", -6, MenuType.Type.ADD_GDRIVE);
        assertTrue(post("files/servicestatus", "type=3&login_key=" + encode(AppData.getUserToken())).contains("\"status\":0"));
        assertTrue(post("files/servicestatus", "type=6&login_key=" + encode(AppData.getUserToken())).contains("\"status\":0"));
    }

    @Test
    public void aPlaceSharedByAnotherAccountIsListedOpensAndIsRemoved() {
        String me = createAccount("secret2");
        MainScreen owner = signInNewAccount();
        server.putFile(AppData.getUserEmail(), -1, AppData.sandbox_basic.getPath() + "plan.txt", "plan");
        openMenu(owner, "Basic");
        click(row(owner, "Basic").findViewById(R.id.share_server));
        waitUntil("the share form", () -> owner.findViewById(R.id.email) != null);
        ((EditText) owner.findViewById(R.id.email)).setText(me);
        ((EditText) owner.findViewById(R.id.share_name)).setText("Team");
        click(owner.findViewById(R.id.okFliper));
        waitUntil("the form to close", () -> owner.findViewById(R.id.email) == null);

        MainScreen main = (MainScreen) signIn(logOut(owner), me, "secret2");
        click(row(main, "Team"));
        waitUntil("the shared files", () -> findText(explorerList(main), "plan.txt") != null);
        click(main.findViewById(R.id.back_button));
        waitUntil("the root list", () -> row(main, "Shares") != null);

        openMenu(main, "Team");
        assertEquals(0.5f, row(main, "Team").findViewById(R.id.share_server).getAlpha(), 0);
        confirmRemoval(main, "Team");
        waitUntil("the row to go", () -> row(main, "Team") == null);
        assertTrue(post("files/shares", "type=2&login_key=" + encode(AppData.getUserToken())).contains("\"shares\":[]"));
    }

    @Test
    public void aSharedPlaceKeepsItsMenuOpenOnAFurtherSwipeAndItsRowWhenTheRemovalIsRefused() {
        String owner = createAccount("secret1"), me = createAccount("secret2"), key = loginKey(owner, "secret1");
        server.putFile(owner, -1, "/site/plan.txt", "plan");
        post("files/share", "login_key=" + encode(key) + "&server_id=-1&path=/site&type=0&title=Team&email=" + encode("[\"" + me + "\"]"));
        MainScreen main = (MainScreen) signIn(startApp(), me, "secret2");
        post("files/shareremove", "login_key=" + encode(key) + "&share_id="
                + post("files/shares", "type=1&login_key=" + encode(key)).replaceAll(".*\"share_id\":(\\d+).*", "$1"));
        openMenu(main, "Team");
        openMenu(main, "Team");
        confirmRemoval(main, "Team");
        waitUntil("the error", () -> screenTexts(main).contains("Share not found"));
        dismissError(main);
        assertNotNull(row(main, "Team"));
    }

    @Test
    public void aFailedAddReopensTheFormWithWhatWasTyped() {
        MainScreen main = signInNewAccount();
        click(row(main, "Ftp"));
        waitUntil("the FTP form", () -> main.findViewById(R.id.server_name) != null);
        click(main.findViewById(R.id.sftp_type));
        fillServer(main, "Box", "", "ann", "pw2");
        click(main.findViewById(R.id.okFliper));
        waitUntil("the error", () -> screenTexts(main).contains("Enter a hostname"));
        dismissError(main);
        waitUntil("the form again", () -> main.findViewById(R.id.server_name) != null);
        assertEquals("Box", text(main, R.id.server_name));
        assertEquals("ann", text(main, R.id.username));
        assertEquals("22", text(main, R.id.port));
        assertTrue(((ChmodBox) main.findViewById(R.id.sftp_type)).getIsClicked());
        assertEquals("[]", serversArray().toString());
    }

    @Test
    public void aFailedEditKeepsTheStoredServerAndOffersItsFormAgain() {
        MainScreen main = signInNewAccount();
        addServer(main, "Site", "ftp.example", "bob", "pw1");
        openMenu(main, "Site");
        click(row(main, "Site").findViewById(R.id.settings_server));
        waitUntil("the filled form", () -> main.findViewById(R.id.server_name) != null);
        ((EditText) main.findViewById(R.id.server_name)).setText("");
        click(main.findViewById(R.id.okFliper));
        waitUntil("the error", () -> screenTexts(main).contains("Enter a name"));
        dismissError(main);
        waitUntil("the form again", () -> main.findViewById(R.id.server_name) != null);
        assertEquals("Site", text(main, R.id.server_name));
        assertNotNull(row(main, "Site"));
        assertTrue(servers(), servers().contains("\"name\":\"Site\""));
    }

    @Test
    public void aServerWithASavedPasswordOpensWithoutAsking() {
        MainScreen main = signInNewAccount();
        click(row(main, "Ftp"));
        waitUntil("the FTP form", () -> main.findViewById(R.id.server_name) != null);
        fillServer(main, "Site", "ftp.example", "bob", "pw1");
        click(main.findViewById(R.id.remember_password));
        click(main.findViewById(R.id.okFliper));
        waitUntil("the new row", () -> row(main, "Site") != null);
        server.putFile(AppData.getUserEmail(), serverId("Site"), "/index.html", "<p>hi</p>");
        click(row(main, "Site"));
        waitUntil("the server's files", () -> findText(main.getWindow().getDecorView(), "index.html") != null);
        assertNull(main.findViewById(R.id.name));
    }

    @Test
    public void sandboxesCannotBeRemovedAndARefusedRemovalKeepsTheRow() {
        MainScreen main = signInNewAccount();
        openMenu(main, "Basic");
        click(row(main, "Basic").findViewById(R.id.delete_server));
        idle(1000);
        assertNull(main.findViewById(R.id.okFliper));

        addServer(main, "Site", "ftp.example", "bob", "pw1");
        post("files/ftpserverdelete", "server_id=" + serverId("Site") + "&login_key=" + encode(AppData.getUserToken()));
        openMenu(main, "Site");
        confirmRemoval(main, "Site");
        waitUntil("the error", () -> screenTexts(main).contains("Server not found"));
        dismissError(main);
        assertNotNull(row(main, "Site"));
    }

    private void connectOpenAndRemove(MainScreen main, String header, String account, int id, MenuType.Type addType) {
        assertEquals(addType, row(main, header).getItem().menuType);
        click(row(main, header));
        waitUntil("the account row", () -> row(main, account) != null);
        server.putFile(AppData.getUserEmail(), id, "/notes.txt", "n");
        click(row(main, account));
        waitUntil("the account's files", () -> findText(main.getWindow().getDecorView(), "notes.txt") != null);
        click(main.findViewById(R.id.back_button));
        waitUntil("the root list", () -> row(main, account) != null);

        openMenu(main, account);
        click(row(main, account).findViewById(R.id.delete_server));
        waitUntil("the confirmation", () -> main.findViewById(R.id.delete_name) != null);
        click(main.findViewById(R.id.okFliper));
        waitUntil("the account row to go", () -> row(main, account) == null);
        assertEquals(addType, row(main, header).getItem().menuType);
    }

    /** Taps the row's remove in its open swipe menu and confirms it. */
    private static void confirmRemoval(MainScreen main, String title) {
        click(row(main, title).findViewById(R.id.delete_server));
        waitUntil("the confirmation", () -> screenTexts(main).contains("Remove " + title + "?"));
        click(main.findViewById(R.id.okFliper));
    }

    private void addServer(MainScreen main, String name, String host, String user, String password) {
        click(row(main, "Ftp"));
        waitUntil("the FTP form", () -> main.findViewById(R.id.server_name) != null);
        fillServer(main, name, host, user, password);
        click(main.findViewById(R.id.okFliper));
        waitUntil("the new row", () -> row(main, name) != null);
    }

    private static void fillServer(MainScreen main, String name, String host, String user, String password) {
        ((EditText) main.findViewById(R.id.server_name)).setText(name);
        ((EditText) main.findViewById(R.id.hostname)).setText(host);
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
    }

    private static String text(MainScreen main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the error's Dismiss and lets it close. */
    private static void dismissError(MainScreen main) {
        View error = main.findViewById(R.id.okFliper);
        while (!(error instanceof Dialog)) error = (View) error.getParent();
        click(main.findViewById(R.id.okFliper));
        View shown = error;
        waitUntil("the error to close", () -> !shown.isAttachedToWindow());
    }

    private static String servers() {
        return post("files/ftpservers", "login_key=" + encode(AppData.getUserToken()));
    }

    private static JSONArray serversArray() {
        try {
            return new JSONObject(servers()).getJSONArray("ftpservers");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static int serverId(String name) {
        JSONArray list = serversArray();
        for (int i = 0; i < list.length(); i++)
            if (name.equals(list.optJSONObject(i).optString("name"))) return list.optJSONObject(i).optInt("server_id");
        throw new AssertionError("no server " + name);
    }

    /** Swipes the row to the right from its middle, as a finger does, so that its action menu shows. */
    private static void openMenu(MainScreen main, String title) {
        MenuItemLayout row = row(main, title);
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + 40 * i, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + 180, y, 0));
        idle(500);
        assertTrue(row.findViewById(R.id.left_container).isShown());
    }

    /** The explorer row showing the title, scrolled into view as a user would; null if there is none. */
    private static MenuItemLayout row(MainScreen main, String title) {
        try {
            return (MenuItemLayout) listRow(explorerList(main), title);
        } catch (AssertionError none) {
            return null;
        }
    }
}

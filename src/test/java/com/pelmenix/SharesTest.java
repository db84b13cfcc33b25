/*
 * Uses two accounts on the test server to check sharing from the app. It covers the share form,
 * opened from an explorer row's swipe menu or from the right menu, and editing a share and a
 * refused share. It also covers the My Shares dialog and check out, forced check out and check in
 * of a shared file. Tests set up accounts, files and shares by posting to the server directly and
 * verify the app's requests the same way, searching the JSON text of files/shares, files/share or
 * files/open. The helpers find views in the topmost in-app dialog, fill and confirm it, swipe rows
 * open, read the checked-out label and reach the right menu or a file's tab.
 */
package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Popup.ListPopupItem;
import com.pelmenix.Tab.Tab;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.Dialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Sharing files, folders and servers, my shares, and check-out between two accounts. */
public class SharesTest extends AppTestCase {

    @Test
    public void sharesAFolderFromItsRowAndTheOpenFileFromTheRightMenu() {
        // The receiving account is created without signing in, so its e-mail can be typed into the
        // form.
        String other = createAccount("secret2");
        MainScreen main = signInNewAccount();
        String dir = AppData.sandbox_basic.getPath();
        // A file under site/ makes the folder show in the Basic sandbox.
        server.putFile(AppData.getUserEmail(), -1, dir + "site/index.html", "<p>hi</p>");
        openFile(main, "notes.txt");

        click(main.findViewById(R.id.left_menu_open));
        // The swipe reveals the row's share button, which is then clicked on the row looked up
        // again.
        swipe(listRow(explorerList(main), "site"));
        click(listRow(explorerList(main), "site").findViewById(R.id.share_file));
        waitUntil("the share form", () -> inDialog(main, R.id.email) != null);
        // The form's path field starts with the folder's full sandbox path.
        assertEquals(dir + "site", text(inDialog(main, R.id.path)));
        fill(main, R.id.email, other);
        fill(main, R.id.share_name, "Team site");
        fill(main, R.id.comment, "for the team");
        // The server data below shows read, write and create on, delete off, force on and the
        // typed date. Tapping delete, force_checkout and expires therefore turns delete off and
        // the other two on.
        click(inDialog(main, R.id.delete));
        click(inDialog(main, R.id.force_checkout));
        click(inDialog(main, R.id.expires));
        fill(main, R.id.expires_on, "2030-01-31");
        ok(main);

        // The right menu's Share row shares the open file, and its form starts with the file name
        // as title.
        click(menuRow(main, "Share"));
        waitUntil("the file's share form", () -> inDialog(main, R.id.email) != null);
        assertEquals("notes.txt", text(inDialog(main, R.id.share_name)));
        fill(main, R.id.email, other);
        ok(main);

        // type=1 lists the signed-in account's own shares; a folder share is listed with type 1
        // and a file share with type 0.
        String mine = post("files/shares", "type=1&login_key=" + encode(AppData.getUserToken()));
        assertTrue(mine, mine.contains("\"type\":1,\"share_id\":") && mine.contains("\"title\":\"Team site\""));
        assertTrue(mine, mine.contains("\"type\":0,\"share_id\":") && mine.contains("\"title\":\"notes.txt\""));
        // Seen from the receiving account, the folder share must carry the comment, permissions
        // and expiry typed in the form.
        String data = shareData(loginKey(other, "secret2"), "Team site");
        assertTrue(data, data.contains("\"comment\":\"for the team\""));
        assertTrue(data, data.contains("\"permissions\":{\"read\":1,\"write\":1,\"create\":1,\"delete\":0,\"force\":1}"));
        assertTrue(data, data.contains("\"expire\":\"2030-01-31\""));

        // After switching accounts, both shared items appear as rows in the other account's
        // explorer.
        MainScreen theirs = (MainScreen) signIn(logOut(main), other, "secret2");
        assertTrue(shows(explorerList(theirs), "Team site"));
        assertTrue(shows(explorerList(theirs), "notes.txt"));
    }

    @Test
    public void editingAShareLoadsItFromTheServerAndSavesTheChanges() {
        String other = createAccount("secret2");
        MainScreen main = signInNewAccount();
        String dir = AppData.sandbox_basic.getPath();
        server.putFile(AppData.getUserEmail(), -1, dir + "site/index.html", "<p>hi</p>");
        // The share is made directly on the server with comment "old", read only and an expiry, so
        // the form must load these back.
        share(AppData.getUserToken(), dir + "site", 0, "Team site", other, "&comment=old&perms_read=1&expire=2030-01-31");
        click(listRow(explorerList(main), "Basic"));
        waitUntil("the sandbox list", () -> shows(explorerList(main), "site"));

        swipe(listRow(explorerList(main), "site"));
        click(listRow(explorerList(main), "site").findViewById(R.id.share_file));
        // Waiting for the comment to read "old" tells a fetched share from a form that is still
        // blank.
        waitUntil("the loaded share", () -> inDialog(main, R.id.comment) != null && "old".equals(text(inDialog(main, R.id.comment))));
        assertEquals(other, text(inDialog(main, R.id.email)));
        assertEquals("Team site", text(inDialog(main, R.id.share_name)));
        assertTrue(((ListPopupItem) inDialog(main, R.id.read)).isChecked());
        assertFalse(((ListPopupItem) inDialog(main, R.id.write)).isChecked());
        assertEquals("2030-01-31", text(inDialog(main, R.id.expires_on)));
        fill(main, R.id.comment, "new");
        // Tapping write turns it on and tapping expires turns expiry off, which the share data
        // then shows as 0000-00-00.
        click(inDialog(main, R.id.write));
        click(inDialog(main, R.id.expires));
        ok(main);

        String data = shareData(loginKey(other, "secret2"), "Team site");
        assertTrue(data, data.contains("\"comment\":\"new\""));
        assertTrue(data, data.contains("\"expire\":\"0000-00-00\""));
        assertTrue(data, data.contains("\"permissions\":{\"read\":1,\"write\":1,\"create\":0,\"delete\":0,\"force\":0}"));
        // Exactly one share_id in the owner's list shows the edit updated the share instead of
        // adding a second one.
        assertEquals(1, post("files/shares", "type=1&login_key=" + encode(AppData.getUserToken())).split("share_id").length - 1);
    }

    @Test
    public void mySharesListsFileAndFolderSharesAndDeletesOrOpensOne() {
        String other = createAccount("secret2");
        MainScreen main = signInNewAccount();
        String dir = AppData.sandbox_basic.getPath();
        server.putFile(AppData.getUserEmail(), -1, dir + "site/index.html", "<p>hi</p>");
        share(AppData.getUserToken(), dir + "site", 0, "Team site", other, "&comment=folder");
        share(AppData.getUserToken(), dir + "site/index.html", 1, "Front page", other, "&comment=page");

        click(main.findViewById(R.id.close_menu));
        click(listRow(main.findViewById(R.id.preferences_menu_list), main.getString(R.string.my_shares)));
        waitUntil("my shares", () -> inDialog(main, R.id.list) != null && shows(inDialog(main, R.id.list), "Front page"));
        assertTrue(shows(inDialog(main, R.id.list), "Team site"));

        // One swipe shows the delete button, and deleting asks for a confirmation named after the
        // share's title.
        swipe(listRow(inDialog(main, R.id.list), "Team site"));
        click(listRow(inDialog(main, R.id.list), "Team site").findViewById(R.id.delete_share));
        waitUntil("the confirmation", () -> screenTexts(main).contains("Remove Team site?"));
        ok(main);
        // The row must leave the dialog and the share the server, while the file share stays.
        waitUntil("the row to go", () -> !shows(inDialog(main, R.id.list), "Team site"));
        String mine = post("files/shares", "type=1&login_key=" + encode(AppData.getUserToken()));
        assertTrue(mine, !mine.contains("Team site") && mine.contains("Front page"));

        // Two swipes are made before settings_share is shown, and the assert checks that before
        // tapping it.
        swipe(listRow(inDialog(main, R.id.list), "Front page"));
        swipe(listRow(inDialog(main, R.id.list), "Front page"));
        assertTrue(listRow(inDialog(main, R.id.list), "Front page").findViewById(R.id.settings_share).isShown());
        click(listRow(inDialog(main, R.id.list), "Front page").findViewById(R.id.settings_share));
        // Settings opens the share form filled with the file share's comment and recipient.
        waitUntil("its settings", () -> inDialog(main, R.id.comment) != null && "page".equals(text(inDialog(main, R.id.comment))));
        assertEquals(other, text(inDialog(main, R.id.email)));
    }

    @Test
    public void aCheckedOutFileIsShownAsSuchToTheOtherAccountWhichForcesAndChecksItIn() {
        // The owner is created by hand with the name Ann because the other account's label names
        // the owner.
        String owner = newEmail(), other = createAccount("secret2");
        post("users/create", "name=Ann&email=" + encode(owner) + "&password=secret1");
        MainScreen main = (MainScreen) signIn(startApp(), owner, "secret1");
        String path = AppData.sandbox_basic.getPath() + "plan.txt";
        // The share grants read, write and force, so the other account may take over the check
        // out.
        share(AppData.getUserToken(), path, 1, "Plan", other, "&perms_read=1&perms_write=1&perms_force=1");
        openFile(main, "plan.txt");
        // Check Out turns the label to "Checked out by You" and the menu row into Check In.
        assertEquals("Check Out", text(menuRow(main, "Check Out").findViewById(R.id.menu_item_title)));
        click(menuRow(main, "Check Out"));
        waitUntil("the label", () -> "Checked out by You".equals(label(main)));
        assertNotNull(menuRow(main, "Check In"));

        MainScreen theirs = (MainScreen) signIn(logOut(main), other, "secret2");
        click(listRow(explorerList(theirs), "Plan"));
        waitUntil("the shared file", () -> shows(explorerList(theirs), "plan.txt"));
        // open completes the page load by hand, so the checked-out label is read after the editor
        // has finished setting up.
        open(theirs, "plan.txt");
        assertEquals("Checked out by Ann", label(theirs));
        // Force Check Out takes the file over, and Check In then hides the label and brings the
        // Check Out row back.
        click(menuRow(theirs, "Force Check Out"));
        waitUntil("the label", () -> "Checked out by You".equals(label(theirs)));
        click(menuRow(theirs, "Check In"));
        waitUntil("the label to go", () -> !theirs.findViewById(R.id.checked_out_by).isShown());
        assertNotNull(menuRow(theirs, "Check Out"));
        // files/open, asked as the owner, no longer reports a checkout, so the check in reached
        // the server.
        assertFalse(post("files/open", "server_id=-1&path=" + encode(path) + "&login_key=" + encode(loginKey(owner, "secret1"))).contains("checkout"));
    }

    @Test
    public void aFailedShareReopensTheFormWithWhatWasTyped() {
        MainScreen main = signInNewAccount();
        server.putFile(AppData.getUserEmail(), -1, AppData.sandbox_basic.getPath() + "site/index.html", "<p>hi</p>");
        click(listRow(explorerList(main), "Basic"));
        waitUntil("the sandbox list", () -> shows(explorerList(main), "site"));
        swipe(listRow(explorerList(main), "site"));
        click(listRow(explorerList(main), "site").findViewById(R.id.share_file));
        waitUntil("the share form", () -> inDialog(main, R.id.email) != null);
        // Two addresses with an empty title make the server refuse the share with "Enter a title".
        fill(main, R.id.email, "a@test.example, b@test.example");
        fill(main, R.id.share_name, "");
        fill(main, R.id.comment, "later");
        click(inDialog(main, R.id.write));
        click(inDialog(main, R.id.expires));
        fill(main, R.id.expires_on, "2031-05-01");
        ok(main);
        // The first OK sends the form; the second dismisses the error dialog, after which the form
        // comes back with what was typed.
        waitUntil("the error", () -> screenTexts(main).contains("Enter a title"));
        ok(main);
        waitUntil("the form again", () -> inDialog(main, R.id.email) != null);
        assertEquals("a@test.example, b@test.example", text(inDialog(main, R.id.email)));
        assertEquals("later", text(inDialog(main, R.id.comment)));
        assertEquals("2031-05-01", text(inDialog(main, R.id.expires_on)));
        // The reopened form keeps the unticked write and the ticked read and shows expires
        // unchecked, although its date is kept.
        assertFalse(((ListPopupItem) inDialog(main, R.id.write)).isChecked());
        assertTrue(((ListPopupItem) inDialog(main, R.id.read)).isChecked());
        assertFalse(((ListPopupItem) inDialog(main, R.id.expires)).isChecked());
        // Nothing was stored: the owner's share list is empty.
        assertTrue(post("files/shares", "type=1&login_key=" + encode(AppData.getUserToken())).contains("\"shares\":[]"));
    }

    @Test
    public void checkOutIsOfferedOnlyForSharedFilesAndARefusedOneChangesNothing() {
        MainScreen main = signInNewAccount();
        String path = AppData.sandbox_basic.getPath() + "plan.txt";
        server.putFile(AppData.getUserEmail(), -1, path, "plan");
        share(AppData.getUserToken(), path, 1, "Plan", createAccount("secret2"), "&perms_read=1");
        // own.txt is not shared, so Check Out on it leaves the label empty and the server records
        // no checkout.
        openFile(main, "own.txt");
        click(menuRow(main, "Check Out"));
        idle(1000);
        assertEquals("", label(main));
        assertFalse(post("files/open", "server_id=-1&path=" + encode(AppData.sandbox_basic.getPath() + "own.txt")
                + "&login_key=" + encode(AppData.getUserToken())).contains("checkout"));

        open(main, "plan.txt");
        // Deleting plan.txt on the server after it was opened makes Check Out fail with "File not
        // found", leaving the label empty and Check Out still offered.
        post("files/delete", "server_id=-1&path=" + encode(path) + "&login_key=" + encode(AppData.getUserToken()));
        click(menuRow(main, "Check Out"));
        waitUntil("the error", () -> screenTexts(main).contains("File not found"));
        assertEquals("", label(main));
        assertNotNull(menuRow(main, "Check Out"));
    }

    @Test
    public void openingASecondSharedPlaceBeforeTheFirstAnswersListsTheSecond() {
        String owner = createAccount("secret1"), me = createAccount("secret2");
        server.putFile(owner, -1, "/a/one.txt", "1");
        server.putFile(owner, -1, "/b/two.txt", "2");
        share(loginKey(owner, "secret1"), "/a", 0, "Team A", me, "");
        share(loginKey(owner, "secret1"), "/b", 0, "Team B", me, "");
        MainScreen main = (MainScreen) signIn(startApp(), me, "secret2");
        // Both rows are clicked directly with no idle between them, so the second tap comes before
        // the first listing is answered; only the second place's files may show.
        listRow(explorerList(main), "Team A").performClick();
        listRow(explorerList(main), "Team B").performClick();
        waitUntil("the second place's files", () -> shows(explorerList(main), "two.txt"));
        assertFalse(shows(explorerList(main), "one.txt"));
    }

    @Test
    public void aCheckInAnsweredAfterASwitchToAnotherFileClearsTheCheckedInOne() {
        MainScreen main = signInNewAccount();
        String dir = AppData.sandbox_basic.getPath(), other = createAccount("secret2");
        server.putFile(AppData.getUserEmail(), -1, dir + "a.txt", "a");
        server.putFile(AppData.getUserEmail(), -1, dir + "b.txt", "b");
        share(AppData.getUserToken(), dir + "a.txt", 1, "A", other, "&perms_read=1");
        share(AppData.getUserToken(), dir + "b.txt", 1, "B", other, "&perms_read=1");
        // Both files are checked out one after another, each waiting for its own label.
        for (String name : new String[]{"a.txt", "b.txt"}) {
            openFile(main, name);
            click(menuRow(main, "Check Out"));
            waitUntil("the label", () -> "Checked out by You".equals(label(main)));
        }
        // Check In for a.txt is sent and b.txt is shown before the reply; the server is then
        // polled until a.txt is no longer checked out.
        tab("a.txt").performClick();
        idle(500);
        menuRow(main, "Check In").performClick();
        tab("b.txt").performClick();
        waitUntil("the check-in", () -> !post("files/open", "server_id=-1&path=" + encode(dir + "a.txt")
                + "&login_key=" + encode(AppData.getUserToken())).contains("checkout"));
        idle(500);
        // Back on a.txt the label is cleared, while b.txt keeps its own check out.
        tab("a.txt").performClick();
        idle(500);
        assertEquals("", label(main));
        tab("b.txt").performClick();
        idle(500);
        assertEquals("Checked out by You", label(main));
    }

    // ---- helpers ----

    /** The shown file's tab. */
    private static View tab(String title) {
        // Only visible Tab children whose tab_name text matches count; null when none does.
        ViewGroup tabs = AppReferences.getTabController().findViewById(R.id.tabs_holder);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View t = tabs.getChildAt(i);
            if (t instanceof Tab && t.getVisibility() == View.VISIBLE && title.equals(((TextView) t.findViewById(R.id.tab_name)).getText().toString())) return t;
        }
        return null;
    }

    /** The share's details as the stand-in gives them to the account it is shared with. */
    private static String shareData(String key, String title) {
        String list = post("files/shares", "type=2&login_key=" + encode(key));
        // Takes the share_id that directly precedes the title in the type=2 list JSON; the title
        // is placed in the pattern as is.
        String id = list.replaceAll(".*\"share_id\":(\\d+),\"title\":\"" + title + "\".*", "$1");
        return post("files/share", "share_id=" + id + "&login_key=" + encode(key));
    }

    /** Shares a place of the Basic sandbox as the account with the key, as setup. */
    private static void share(String key, String path, int type, String title, String with, String more) {
        // The email parameter is a JSON array holding one address; more is appended raw, so it
        // must begin with & and hold already encoded parameters.
        post("files/share", "login_key=" + encode(key) + "&server_id=-1&path=" + encode(path) + "&type=" + type + "&title=" + encode(title)
                + "&email=" + encode("[\"" + with + "\"]") + more);
    }

    /** Taps the file's row in the explorer and, once the editor page is given to the web view, lets it finish loading. */
    private static void open(MainScreen main, String name) {
        // The left menu is opened when hidden so the explorer list can be reached.
        if (!main.findViewById(R.id.menu_frame).isShown()) click(main.findViewById(R.id.left_menu_open));
        click(listRow(explorerList(main), name));
        waitUntil("the editor of " + name, () -> AppReferences.getCurrentWebView() != null
                && AppReferences.getCurrentWebView().getFile().getName().equals(name));
        CustomWebView wv = AppReferences.getCurrentWebView();
        // Robolectric's web view does not load pages, so onPageFinished is called on its client by
        // hand to let the editor go on with its setup, and the idle runs what follows.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/cmtouch/");
        idle(1000);
    }

    /** The right menu's row with the label, the menu opened first. */
    private static View menuRow(MainScreen main, String label) {
        if (!main.findViewById(R.id.right_menu_holder).isShown()) click(main.findViewById(R.id.right_menu_open));
        return listRow(main.findViewById(R.id.right_menu_list), label);
    }

    private static String label(MainScreen main) {
        TextView label = main.findViewById(R.id.checked_out_by);
        // Gives "" while the label is hidden, so callers compare with "" to mean no check out.
        return label.isShown() ? label.getText().toString() : "";
    }

    /** Whether a row of the list shows the text, scrolling through it as a user would. */
    private static boolean shows(ListView list, String text) {
        try {
            // listRow fails with an AssertionError when no row has the text, and that is turned
            // into false.
            return listRow(list, text) != null;
        } catch (AssertionError none) {
            return false;
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Types into a field of the dialog on screen. */
    private static void fill(Activity main, int id, String text) {
        ((EditText) inDialog(main, id)).setText(text);
    }

    private static void ok(Activity main) {
        View dialog = dialog(main);
        click(dialog.findViewById(R.id.okFliper));
        // The dialog found before the tap is kept and waited on until detached, so a dialog opened
        // by OK is not taken for the old one.
        waitUntil("the dialog to close", () -> !dialog.isAttachedToWindow());
    }

    /** The view with the id in the dialog on top. */
    private static <T extends View> T inDialog(Activity main, int id) {
        View dialog = dialog(main);
        // Null when no dialog is on screen, which lets waitUntil conditions wait for a form to
        // appear.
        return dialog == null ? null : dialog.findViewById(id);
    }

    private static View dialog(Activity main) {
        List<View> found = new ArrayList<>();
        // Collects Dialog views depth first and takes the last found as the one on top.
        dialogs(main.getWindow().getDecorView(), found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void dialogs(View v, List<View> found) {
        // The search stops at a Dialog, so a Dialog inside another is not collected.
        if (v instanceof Dialog) found.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dialogs(((ViewGroup) v).getChildAt(i), found);
    }

    /** A swipe to the right over the row, through its own touch listener, that shows its action menu. */
    private static void swipe(View row) {
        // All events share one down time; x moves 30 px every 10 ms for four moves, then goes up
        // at x+120 after 50 ms, a 120 px swipe right from the row's centre, followed by a 600 ms
        // idle.
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 30 * i, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 120, y, 0));
        idle(600);
    }
}

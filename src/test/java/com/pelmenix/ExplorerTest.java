/*
 * Drives the file explorer end to end under Robolectric. Each test signs in a new account, seeds
 * files on server, opens a sandbox, then taps, swipes and pulls the list as a user would. Results
 * are checked on both sides, on the rows shown and on the server's files or listings, so a change
 * that updates only one side fails. Swipes and pulls are built from raw MotionEvents sent to the
 * views' own touch handling, and uploads come back from the picker as content Uris answered by
 * PickedFiles. openBasic or signInAndSeed must run first, because they set main, email and basic.
 */
package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.widget.ListItemLayout;
import com.pelmenix.widget.MenuItemLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The explorer: browsing, the premium gate, refresh and every file operation. */
public class ExplorerTest extends AppTestCase {

    /**
     * Set by signInAndSeed; the explorer lookups start from its folder_menu.
     */
    private MainScreen main;
    /**
     * The signed-in account's email, used to put and read files on server.
     */
    private String email;
    /** The Basic sandbox folder of the signed-in account, ending in "/". */
    private String basic;

    @Test
    public void basicSandboxListsItsFilesAndFolders() {
        openBasic("a.txt", "sub/b.txt");
        // Folders are listed before files.
        assertEquals(Arrays.asList("sub", "a.txt"), rows());
        assertEquals("Basic", header());

        click(row("sub"));
        waitUntil("the folder's rows", () -> rows().equals(Arrays.asList("b.txt")));
        assertEquals("sub", header());

        // Back goes up one folder and brings back the sandbox's header and rows.
        main.onBackPressed();
        waitUntil("the sandbox's rows", () -> rows().equals(Arrays.asList("sub", "a.txt")));
        assertEquals("Basic", header());
    }

    @Test
    public void premiumSandboxOpensOnlyOnThePremiumPlan() {
        signInAndSeed();
        // Seeded under server id -2, the sandbox the Premium row opens, while Basic files use -1.
        server.putFile(email, -2, "/p.txt", "premium");
        click(menuRow("Premium"));
        waitUntil("the upsell", () -> screenTexts(main).contains("Go to Web"));
        assertTrue(screenTexts(main).contains("Dismiss"));
        // Dismiss closes the upsell and leaves the explorer at its top level.
        tap(dialog().findViewById(R.id.cancel));
        waitUntil("the dialog to close", () -> main.mActiveModal == null);
        assertEquals(main.getString(R.string.file_explorer), header());

        // The app's own refresh of the account does not lift the gate.
        pullDown(menuRow("Basic"));
        click(menuRow("Premium"));
        waitUntil("the upsell again", () -> screenTexts(main).contains("Go to Web"));
        tap(dialog().findViewById(R.id.cancel));
        waitUntil("the dialog to close", () -> main.mActiveModal == null);

        // Only after the server marks the account premium does a pull-down refresh open the gate.
        server.makePremium(email);
        pullDown(menuRow("Basic"));
        click(menuRow("Premium"));
        waitUntil("the premium sandbox", () -> rows().equals(Arrays.asList("p.txt")));
        assertEquals("Premium", header());
    }

    @Test
    public void pullingTheListDownShowsWhatChangedOnTheServer() {
        openBasic("a.txt");
        // Added on the server directly, so only the pull-down refresh can bring in the row.
        server.putFile(email, -1, basic + "new.txt", "n");
        pullDown(row("a.txt"));
        waitUntil("the new row", () -> rows().equals(Arrays.asList("a.txt", "new.txt")));

        // Removed through a direct files/delete call; the next refresh drops the row.
        post("files/delete", "login_key=" + AppData.getUserToken() + "&server_id=-1&path=" + encode(basic + "a.txt"));
        pullDown(row("new.txt"));
        waitUntil("the deleted row to go", () -> rows().equals(Arrays.asList("new.txt")));
    }

    @Test
    public void addFileAndFolderFromTheFooter() {
        openBasic("a.txt");
        tap(footer(R.id.add_file));
        type(dialog(), "index.html");
        waitUntil("the new file's row", () -> rows().contains("index.html"));
        // A new file is created empty on the server.
        assertEquals("", server.readFile(email, -1, basic + "index.html"));

        tap(footer(R.id.add_folder));
        type(dialog(), "css");
        // The new folder goes first, then the files in name order.
        waitUntil("the new folder's row", () -> rows().equals(Arrays.asList("css", "a.txt", "index.html")));
        // Folders carry type 1 in the listing.
        assertTrue(list(basic).contains("\"type\":1,\"file_name\":\"css\""));
    }

    @Test
    public void renameFromTheSwipeMenu() {
        openBasic("a.txt");
        // A right swipe opens the row's menu.
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.rename_file));
        type(dialog(), "b.txt");
        waitUntil("the renamed row", () -> rows().equals(Arrays.asList("b.txt")));
        // Seeded files hold their own base name, so b.txt holding "a.txt" shows the file was moved
        // rather than recreated.
        assertEquals("a.txt", server.readFile(email, -1, basic + "b.txt"));
        assertNull(server.readFile(email, -1, basic + "a.txt"));
    }

    @Test
    public void cloneFromTheSwipeMenu() {
        openBasic("a.txt");
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.clone_file));
        type(dialog(), "copy.txt");
        waitUntil("the clone's row", () -> rows().equals(Arrays.asList("a.txt", "copy.txt")));
        assertEquals("a.txt", server.readFile(email, -1, basic + "copy.txt"));
        // The clone copies the content and leaves the original as it was.
        assertEquals("a.txt", server.readFile(email, -1, basic + "a.txt"));
    }

    @Test
    public void deleteOneFileAfterConfirming() {
        openBasic("a.txt", "b.txt");
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.delete_file));
        // The delete asks for confirmation, naming the file.
        assertTrue(screenTexts(main).contains("Delete a.txt?"));
        tap(dialog().findViewById(R.id.okFliper));
        waitUntil("the row to go", () -> rows().equals(Arrays.asList("b.txt")));
        assertNull(server.readFile(email, -1, basic + "a.txt"));
        assertEquals("b.txt", server.readFile(email, -1, basic + "b.txt"));
    }

    @Test
    public void tickedFilesAreDeletedFromTheFooter() {
        openBasic("a.txt", "b.txt", "c.txt");
        // Left swipes tick a.txt and c.txt; the footer's delete then removes both after one
        // confirmation.
        swipe(row("a.txt"), -150);
        swipe(row("c.txt"), -150);
        tap(footer(R.id.delete_selected));
        tap(dialog().findViewById(R.id.okFliper));
        waitUntil("the ticked rows to go", () -> rows().equals(Arrays.asList("b.txt")));
        assertNull(server.readFile(email, -1, basic + "a.txt"));
        assertNull(server.readFile(email, -1, basic + "c.txt"));
        assertEquals("b.txt", server.readFile(email, -1, basic + "b.txt"));
    }

    @Test
    public void chmodStoresTheCodeOfTheTickedBoxes() {
        openBasic("a.txt");
        // A mode of 644, shown as type, owner, group and other.
        assertEquals("- rw- r-- r--", chmodOf("a.txt"));
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.chmod_file));
        View popup = dialog();
        // Starting from 644, these two clicks give 740: the owner gains execute (6 to 7), others
        // lose read (4 to 0), and group stays at 4.
        click(((ViewGroup) popup.findViewById(R.id.owner_layout)).getChildAt(3));
        click(((ViewGroup) popup.findViewById(R.id.other_layout)).getChildAt(1));
        assertEquals("740", ((TextView) popup.findViewById(R.id.chmod_code)).getText().toString());
        tap(popup.findViewById(R.id.okFliper));
        waitUntil("the dialog to close", () -> main.mActiveModal == null);
        // The listing stores the new mode as the string "740".
        assertTrue(list(basic).contains("\"file_name\":\"a.txt\",\"file_path\":\"" + basic + "a.txt\","
                + "\"server_id\":-1,\"file_perms\":\"740\""));

        pullDown(row("a.txt"));
        // After a refresh the row shows 740 as - rwx r-- ---.
        waitUntil("the row's new mode", () -> "- rwx r-- ---".equals(chmodOf("a.txt")));
    }

    @Test
    public void copyAndPasteIntoAnotherFolder() {
        openBasic("a.txt", "sub/b.txt");
        swipe(row("a.txt"), 150);
        // Copy marks the file, and the paste happens from the footer after moving into sub.
        tap(row("a.txt").findViewById(R.id.copy_file));
        click(row("sub"));
        waitUntil("the folder's rows", () -> rows().equals(Arrays.asList("b.txt")));
        tap(footer(R.id.paste_selected));
        waitUntil("the copy on the server", () -> server.readFile(email, -1, basic + "sub/a.txt") != null);
        assertEquals("a.txt", server.readFile(email, -1, basic + "sub/a.txt"));
        assertEquals("a.txt", server.readFile(email, -1, basic + "a.txt"));
        // The folder's rows show the pasted file without a manual refresh.
        assertEquals(Arrays.asList("a.txt", "b.txt"), rows());
        assertFalse("paste is off until the next cut or copy", footer(R.id.paste_selected).performClick());
    }

    @Test
    public void cutAndPasteMovesTheFile() {
        openBasic("a.txt", "sub/b.txt");
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.cut_file));
        click(row("sub"));
        waitUntil("the folder's rows", () -> rows().equals(Arrays.asList("b.txt")));
        tap(footer(R.id.paste_selected));
        // Cut and paste leaves no copy at the old path.
        waitUntil("the move on the server", () -> server.readFile(email, -1, basic + "a.txt") == null);
        assertEquals("a.txt", server.readFile(email, -1, basic + "sub/a.txt"));
        assertEquals(Arrays.asList("a.txt", "b.txt"), rows());

        main.onBackPressed();
        // Back in the sandbox only the folder remains.
        waitUntil("the sandbox's rows", () -> rows().equals(Arrays.asList("sub")));
    }

    @Test
    public void downloadWritesTheFileToExternalStorage() throws IOException {
        openBasic("a.txt");
        File target = new File(Environment.getExternalStorageDirectory(), "a.txt");
        // An older file already sits at the target, so the download must overwrite it.
        Files.write(target.toPath(), "an older download".getBytes("UTF-8"));
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.download_file));
        waitUntil("the footer's message", () -> screenTexts(main).contains("Downloaded!"));
        assertEquals("a.txt", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void uploadSavesThePickedFileInTheCurrentFolder() throws IOException {
        openBasic("sub/b.txt");
        click(row("sub"));
        waitUntil("the folder's rows", () -> rows().equals(Arrays.asList("b.txt")));
        // The upload goes into the folder being shown, sub, not the sandbox root.
        pick(picked("up.txt", "uploaded".getBytes("UTF-8")));
        waitUntil("the uploaded row", () -> rows().equals(Arrays.asList("b.txt", "up.txt")));
        assertEquals("uploaded", server.readFile(email, -1, basic + "sub/up.txt"));
        waitUntil("the footer's message", () -> screenTexts(main).contains("Finished upload!"));
    }

    @Test
    public void twoUploadsPickedTogetherKeepTheirOwnNames() throws IOException {
        openBasic("a.txt");
        Uri one = picked("one.txt", "1".getBytes("UTF-8")), two = picked("two.txt", "2".getBytes("UTF-8"));
        tap(footer(R.id.upload));
        // Both picker requests start before either is answered, so each result must be tied to its
        // own upload.
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        tap(footer(R.id.upload));
        ShadowActivity.IntentForResult second = shadowOf(main).getNextStartedActivityForResult();
        // AsyncTasks now run on the calling thread as they are executed, so the first upload
        // begins before the second result arrives.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, new Intent().setData(one));
        shadowOf(main).receiveResult(second.intent, Activity.RESULT_OK, new Intent().setData(two));
        waitUntil("both rows", () -> rows().equals(Arrays.asList("a.txt", "one.txt", "two.txt")));
        assertEquals("1", server.readFile(email, -1, basic + "one.txt"));
        assertEquals("2", server.readFile(email, -1, basic + "two.txt"));
    }

    @Test
    public void aRowFollowsTheFingerAndADragFurtherRightKeepsItsMenuOpen() {
        openBasic("a.txt");
        View row = row("a.txt"), holder = row.findViewById(R.id.main_holder);
        // One drag starts from the middle and one from 10 px short of the right edge, so the
        // second drag ends past the row's width.
        for (float x : new float[]{row.getWidth() / 2f, row.getWidth() - 10}) {
            long t = SystemClock.uptimeMillis();
            float y = row.getHeight() / 2f;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 60, y, 0));
            // The row's holder moves right while the finger moves.
            assertTrue(holder.getTranslationX() > 0);
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + 90, y, 0));
            idle(600);
            // After the lift the menu stays open in both cases.
            assertTrue(row.findViewById(R.id.delete_file).isShown());
        }
    }

    // ---- rules and error paths ----

    @Test
    public void namesTheServerRefusesShowItsMessageAndChangeNothing() {
        openBasic("a.txt", "b.txt");
        tap(footer(R.id.add_file));
        // An empty name is refused by the server, and its message is shown.
        type(dialog(), "");
        waitUntil("the error", () -> screenTexts(main).contains("Enter a valid name"));
        dismiss();
        assertEquals(Arrays.asList("a.txt", "b.txt"), rows());

        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.rename_file));
        type(dialog(), "b.txt");
        // Renaming onto an existing name is refused the same way.
        waitUntil("the error", () -> screenTexts(main).contains("b.txt already exists"));
        dismiss();
        assertEquals("a.txt", server.readFile(email, -1, basic + "a.txt"));
        assertEquals("b.txt", server.readFile(email, -1, basic + "b.txt"));
        // The listing still holds exactly the two names, so the failed rename created nothing.
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(basic));
        assertEquals(Arrays.asList("a.txt", "b.txt"), rows());
    }

    @Test
    public void aFileOverFourMegabytesIsNotUploaded() throws IOException {
        openBasic("a.txt");
        // 4096001 bytes is refused with the 4MB message.
        pick(picked("big.bin", new byte[4096001]));
        waitUntil("the size error", () -> screenTexts(main).contains("File is too large for uploading! Limit is 4MB."));
        // Even after more time passes, the file never reaches the server and no row appears.
        idle(2000);
        assertNull(server.readFile(email, -1, basic + "big.bin"));
        assertEquals(Arrays.asList("a.txt"), rows());
    }

    @Test
    public void cancelledDeletesKeepTheFiles() {
        openBasic("a.txt", "b.txt");
        swipe(row("a.txt"), 150);
        tap(row("a.txt").findViewById(R.id.delete_file));
        tap(dialog().findViewById(R.id.cancel));
        waitUntil("the dialog to close", () -> main.mActiveModal == null);

        // b.txt is ticked, and then the footer delete is cancelled.
        swipe(row("b.txt"), -150);
        tap(footer(R.id.delete_selected));
        tap(dialog().findViewById(R.id.cancel));
        waitUntil("the dialog to close", () -> main.mActiveModal == null);
        idle(1000);
        assertEquals("a.txt", server.readFile(email, -1, basic + "a.txt"));
        assertEquals("b.txt", server.readFile(email, -1, basic + "b.txt"));
        assertEquals(Arrays.asList("a.txt", "b.txt"), rows());
    }

    @Test
    public void foldersCanNotBeTickedCutClonedOrDeleted() {
        openBasic("sub/b.txt");
        // A left swipe does not tick a folder: the footer keeps add_file and shows no
        // delete_selected.
        swipe(row("sub"), -150);
        idle(1000);
        assertTrue(footer(R.id.add_file).isShown());
        assertFalse(footer(R.id.delete_selected).isShown());

        swipe(row("sub"), 150);
        for (int id : new int[]{R.id.cut_file, R.id.clone_file, R.id.delete_file}) {
            View button = row("sub").findViewById(id);
            // These buttons sit at half alpha, and performClick returns false, so they have no
            // click listener.
            assertEquals(0.5f, button.getAlpha(), 0);
            assertFalse(button.performClick());
        }
        idle(500);
        // No dialog opened, and the folder's content is untouched.
        assertNull(main.mActiveModal);
        assertEquals("b.txt", server.readFile(email, -1, basic + "sub/b.txt"));
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndWritesNothing() {
        openBasic("gone.txt");
        File target = new File(Environment.getExternalStorageDirectory(), "gone.txt");
        // Removed first, so a file left by an earlier run cannot satisfy the check.
        target.delete();
        // Deleted on the server after the row was listed, so the download finds the file missing.
        post("files/delete", "login_key=" + AppData.getUserToken() + "&server_id=-1&path=" + encode(basic + "gone.txt"));
        swipe(row("gone.txt"), 150);
        tap(row("gone.txt").findViewById(R.id.download_file));
        waitUntil("the error", () -> screenTexts(main).contains("File not found"));
        idle(1000);
        // The failed download created no local file.
        assertFalse(target.exists());
    }

    // ---- helpers ----

    /** Signs in with a new account, seeds the Basic sandbox and opens it. */
    private void openBasic(String... files) {
        signInAndSeed(files);
        click(menuRow("Basic"));
        // Needs at least one seeded entry; an empty sandbox shows no rows, so this wait cannot
        // succeed.
        waitUntil("the sandbox's rows", () -> header().equals("Basic") && !rows().isEmpty());
    }

    private void signInAndSeed(String... files) {
        main = signInNewAccount();
        email = AppData.getUserEmail();
        // The folder is /var/www/html/ followed by the account's sandbox path ending.
        basic = "/var/www/html/" + AppReferences.getUser().getSandboxBasicPathEnding();
        for (String f : files)
            server.putFile(email, -1, basic + f, f.substring(f.lastIndexOf('/') + 1));
    }

    private View explorer() {
        return main.findViewById(R.id.folder_menu);
    }

    private String header() {
        return ((TextView) explorer().findViewById(R.id.holder_name)).getText().toString();
    }

    /** The names on the shown file rows, in list order. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Keeps only the visible texts that belong to a file row, each once, so other texts such
        // as the header are dropped.
        for (String t : visibleTexts(explorer()))
            if (row(t) != null && !names.contains(t)) names.add(t);
        return names;
    }

    private ListItemLayout row(String name) {
        // A text counts only as a file_title whose grandparent is a ListItemLayout; returns null
        // when none matches.
        for (TextView t : findTexts(explorer(), name))
            if (t.getId() == R.id.file_title && t.getParent().getParent() instanceof ListItemLayout)
                return (ListItemLayout) t.getParent().getParent();
        return null;
    }

    private String chmodOf(String name) {
        // The row's file_chmod text, such as "- rw- r-- r--".
        return ((TextView) row(name).findViewById(R.id.file_chmod)).getText().toString();
    }

    private View menuRow(String title) {
        View v = findText(explorer(), title);
        while (v != null && !(v instanceof MenuItemLayout)) v = (View) v.getParent();
        return v;
    }

    private View footer(int id) {
        return explorer().findViewById(R.id.list_footer).findViewById(id);
    }

    /** Clicks the view once the user can see it. */
    private static void tap(View view) {
        // Waits until the view is shown before clicking it, since the tests tap views that appear
        // only after a swipe or a dialog opens.
        waitUntil("the view to show", view::isShown);
        click(view);
    }

    /** The dialog on screen, once it is attached. */
    private View dialog() {
        // Waits until a modal is set and attached, then idles before returning it.
        waitUntil("a dialog", () -> main.mActiveModal != null && main.mActiveModal.isAttachedToWindow());
        idle(300);
        return main.mActiveModal;
    }

    /** Types into the dialog's name field and confirms. */
    private void type(View dialog, String text) {
        ((EditText) dialog.findViewById(R.id.name)).setText(text);
        // Confirms with the dialog's own OK button once it is shown.
        tap(dialog.findViewById(R.id.okFliper));
    }

    private void dismiss() {
        // Confirms the error dialog with OK and waits for it to close.
        tap(dialog().findViewById(R.id.okFliper));
        waitUntil("the dialog to close", () -> main.mActiveModal == null);
    }

    /** The folder's listing on the stand-in, as the signed-in account. */
    private String list(String dir) {
        // Returns the raw JSON listing of dir for the signed-in account.
        return post("files/filelist", "login_key=" + AppData.getUserToken() + "&server_id=-1&dir=" + encode(dir));
    }

    /** The names in the folder's listing on the stand-in. */
    private List<String> names(String dir) {
        List<String> names = new ArrayList<>();
        // Pulls each file_name value out of the JSON in listing order, reading each name as it
        // stands between the quotes.
        Matcher m = Pattern.compile("\"file_name\":\"([^\"]*)\"").matcher(list(dir));
        while (m.find()) names.add(m.group(1));
        return names;
    }

    /** A swipe over the row through its own touch listener: right opens its menu, left ticks it. */
    private static void swipe(View row, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of dx/4 each: a dx of 150 reaches x + 37.5, 75, 112.5 and 150. Positive dx
        // opens the menu, and negative dx ticks the row.
        for (int i = 1; i <= 4; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        // The lift happens at the full distance, the same point as the last move.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(600);
    }

    /**
     * Pulls the list holding the given row down from that row, far enough to refresh it, lifts and
     * waits for the refresh to end.
     */
    private void pullDown(View row) {
        // The row's parent is the list that takes the pull.
        ViewGroup list = (ViewGroup) row.getParent();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten steps of a tenth of the list's width, so the pull totals one list width downwards; a
        // 1000 px wide list moves in 100 px steps.
        float step = list.getWidth() / 10f;
        for (int i = 1; i <= 10; i++) {
            MotionEvent move = MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i - step / 2, 0);
            // Each move holds two samples, one half a step short and one at the full step, so the
            // list sees both points.
            move.addBatch(t + 20 * i + 10, x, y + step * i, 1, 1, 0);
            list.dispatchTouchEvent(move);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + step * 10, 0));
        TextView status = explorer().findViewById(R.id.refreshing_text);
        // The refresh text must already be showing right after the lift.
        assertTrue("the list is refreshing", status.isShown()
                && status.getText().toString().equals(main.getString(R.string.refreshing)));
        // The refresh ends when the status text is gone.
        waitUntil("the refresh to end", () -> status.getVisibility() == View.GONE);
    }

    /**
     * A file in the app's cache that the picker hands back as a content Uri; its provider answers
     * the size, path and name columns, the resolver gives its bytes.
     */
    private Uri picked(String name, byte[] content) throws IOException {
        // Registers the provider that answers queries for the picked Uri's columns.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).toPath(), content);
        Uri uri = Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + name);
        // The resolver serves these bytes for the Uri; the provider answers only the columns.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        return uri;
    }

    /** Taps the footer's upload and answers the picker it starts with the given file. */
    private void pick(Uri file) {
        tap(footer(R.id.upload));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The upload must start a picker with CODE_GET_FILE and ACTION_GET_CONTENT before it is
        // answered.
        assertEquals(AppData.CODE_GET_FILE, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Answers the picker with success and the file's Uri.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        idle(100);
    }

    /** The picker's side: the size, path and name columns of a file in the cache dir. */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.pelmenix.test.picked";

        @Override
        public boolean onCreate() {
            // Nothing to set up, since files are read from the cache dir on each query.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The file name is the Uri's last segment, looked up in the cache dir.
            File f = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // Builds one row: _size gives the length, _data the path, and any other column the
            // name.
            for (int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals("_size") ? f.length()
                        : projection[i].equals("_data") ? f.getPath() : f.getName();
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing and report nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

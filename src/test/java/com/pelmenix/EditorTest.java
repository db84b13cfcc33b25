/*
 * Drives the editor screen end to end under Robolectric. Each test signs in a new account, seeds
 * files on server, opens one from the explorer, and then acts through taps, the right menu and the
 * custom keyboard. The page's part is played by calling the JSInterface methods directly, and what
 * Java sent to the page is read back as the last javascript: URL loaded into the current web view.
 * Saves are checked by reading the file back from server, waiting until the expected text appears.
 * start must run first in every test, because it sets screen, email and dir, which all other
 * helpers read.
 */
package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Keyboard.Key;
import com.pelmenix.Tab.Tab;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.JSInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor. The editor page's script does not run under Robolectric: where it
 * would, the test plays its part through JSInterface and reads the scripts Java sends it.
 */
public class EditorTest extends AppTestCase {

    /**
     * Set by start; the view lookups in the helpers search from it.
     */
    private MainScreen screen;
    /**
     * Set by start: the account's email, used to read files on server, and the Basic sandbox
     * folder, which is joined straight to file names as in dir + "a.txt".
     */
    private String email, dir;

    @Test
    public void openingAFileShowsItsContentInATabInTheModeOfItsExtension() {
        start("a.js", "var a = 1;");
        CustomWebView wv = open("a.js");
        // The editor page is handed over as data with a base URL rather than loaded by address, so
        // the file's text must be embedded in the page itself.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(wv).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/cmtouch/", page.baseUrl);
        // The content sits in a hidden textarea, after a newline that follows the opening tag.
        assertTrue(page.data.contains("<textarea id=\"content\" style=\"display: none\">\nvar a = 1;</textarea>"));
        assertTrue(page.data.contains("tabSize: 4,"));
        // The mode comes from the extension, so .js gives setMode('javascript'); it is read after
        // open has reported the page finished.
        assertEquals("javascript:setMode('javascript')", script());
        assertEquals("a.js", label());
        assertNotNull(tab("a.js"));
        // The new editor is the child that shown() reads from the editor holder.
        assertEquals(wv, shown());
    }

    @Test
    public void tabsSwitchAndCloseAndAModifiedFileIsSavedOnClose() {
        start("a.txt", "one", "b.txt", "two");
        CustomWebView a = open("a.txt");
        showExplorer();
        CustomWebView b = open("b.txt");
        assertEquals("b.txt", label());

        // The tab list opens from the tab name in the header.
        click(screen.findViewById(R.id.main_header).findViewById(R.id.tab_name));
        click(tab("a.txt"));
        assertEquals(a, AppReferences.getCurrentWebView());
        assertEquals("a.txt", label());

        // Closing an unmodified tab asks nothing. After a short pause the tab is gone and its web
        // view has left openedWebViews.
        click(tab("b.txt").findViewById(R.id.esc_icon));
        idle(300);
        assertNull(tab("b.txt"));
        assertFalse(ListMenuHelpers.openedWebViews.contains(b));

        // The page reports an edit, which stars the label, so the tab is now found as a.txt*.
        page().pressedButton();
        click(tab("a.txt*").findViewById(R.id.esc_icon));
        assertTrue(screenTexts(screen).contains("Save changes to a.txt?"));
        click(inDialog(R.id.okFliper));
        // Save-on-close asks the page for its content and passes the file's full path as a second
        // argument, so the reply names the file it belongs to.
        assertEquals("javascript:window.JSInterface.getContent(getContentOfFile(), \"" + dir + "a.txt\")", shadowOf(a).getLastLoadedUrl());
        // Plays the page's reply with the edited text and that same path.
        page().getContent("one more", dir + "a.txt");
        waitUntil("the save", () -> "one more".equals(server.readFile(email, -1, dir + "a.txt")));
        // The tab may still carry its star while closing, so the wait requires that neither title
        // is present.
        waitUntil("the tab to close", () -> tab("a.txt") == null && tab("a.txt*") == null);
        assertTrue(ListMenuHelpers.openedWebViews.isEmpty());
    }

    @Test
    public void saveStoresTheEditAndSaveAsMakesANewFileTheTabFollows() {
        start("a.txt", "one");
        CustomWebView wv = open("a.txt");
        page().pressedButton();
        // Two edit reports still give a single star.
        page().pressedButton();
        assertEquals("a.txt*", label());
        assertNotNull(tab("a.txt*"));

        menu(R.string.save);
        // A plain save asks for the content without a path, unlike save-on-close and save as.
        assertEquals("javascript:window.JSInterface.getContent(getContentOfFile())", script());
        page().getContent("one two");
        waitUntil("the save", () -> "one two".equals(server.readFile(email, -1, dir + "a.txt")));
        waitUntil("the star to go", () -> "a.txt".equals(label()) && tab("a.txt") != null);
        // Once saved, the editor gets its keyboard handler again and the right menu shows the
        // saved notice.
        assertEquals("javascript:addKeyboardHandler()", script());
        assertNotNull(findText(screen.findViewById(R.id.right_menu_list), screen.getString(R.string.saved)));

        menu(R.string.save_as);
        ((EditText) inDialog(R.id.name)).setText("b.txt");
        click(inDialog(R.id.okFliper));
        // Save as sends the old path of a.txt, not the new name; the new name comes only from the
        // dialog.
        assertEquals("javascript:window.JSInterface.getContent(getContentOfFile(), \"" + dir + "a.txt\")", script());
        page().getContent("one two three", dir + "a.txt");
        waitUntil("the new file", () -> "one two three".equals(server.readFile(email, -1, dir + "b.txt")));
        waitUntil("the tab to follow", () -> "b.txt".equals(label()));
        // The old file keeps its last saved text, and the web view now points at b.txt.
        assertEquals("one two", server.readFile(email, -1, dir + "a.txt"));
        assertEquals("b.txt", wv.getFile().getName());
    }

    @Test
    public void searchReplaceGoToLineTextSizeWrapAutocompleteEncodingAndMode() {
        start("a.js", "a a a");
        open("a.js");
        menu(R.string.search);
        idle(500);
        ((EditText) screen.findViewById(R.id.search_text)).setText("a");
        press(key("search"));
        assertEquals("javascript:search('a')", script());
        // The page reports the match count, and the screen shows it as "3 matches found".
        page().matchesFound(3);
        idle(100);
        assertTrue(screenTexts(screen).contains("3 matches found"));
        press(key("down"));
        assertEquals("javascript:findNext('a')", script());
        press(key("up"));
        assertEquals("javascript:findPrev('a')", script());
        click(screen.findViewById(R.id.replace));
        idle(500);
        ((EditText) screen.findViewById(R.id.replace_with)).setText("b");
        press(key("replace"));
        assertEquals("javascript:replace('a', 'b')", script());
        click(screen.findViewById(R.id.replace_all));
        idle(500);
        ((EditText) screen.findViewById(R.id.replace_all_with)).setText("c");
        ((EditText) screen.findViewById(R.id.replace_all_with)).onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        assertEquals("javascript:replaceAll('a', 'c')", script());
        // Two escapes end the search, and the editor is then sent clearSearch with an empty
        // string.
        click(screen.findViewById(R.id.esc_button));
        click(screen.findViewById(R.id.esc_button));
        idle(300);
        assertEquals("javascript:clearSearch(\"\")", script());

        menu(R.string.go_to_line);
        ((EditText) inDialog(R.id.line_number)).setText("3");
        click(inDialog(R.id.okFliper));
        assertEquals("javascript:goToLine(3)", script());
        idle(1000);
        menu(R.string.go_to_line);
        ((EditText) inDialog(R.id.line_number)).setText("99999999999");
        click(inDialog(R.id.okFliper));
        idle(1000);
        assertEquals("javascript:goToLine(3)", script());

        menu(R.string.increase_text_size);
        assertEquals("javascript:increaseFontSize()", script());
        menu(R.string.decrease_text_size);
        assertEquals("javascript:decreaseFontSize()", script());
        menu(R.string.turn_off_wrap);
        assertEquals("javascript:enableWordWrap(false)", script());
        menu(R.string.turn_off_autocomplete);
        assertEquals("javascript:enableAutocompletion(false)", script());

        menu(R.string.mode);
        idle(300);
        // A chosen mode is sent by its lower-case name, so Lua gives setMode('lua') and Erlang
        // gives setMode('erlang').
        click(listRow("Lua"));
        assertEquals("javascript:setMode('lua')", script());
        idle(500);
        menu(R.string.mode);
        idle(300);
        click(listRow("Erlang"));
        assertEquals("javascript:setMode('erlang')", script());
        idle(500);
        menu(R.string.encoding);
        idle(300);
        click(listRow("ISO 8859-2"));
        idle(500);
        // Picking an encoding alone does not change the server's record, which still says UTF-8.
        assertTrue(openReply("a.js").contains("\"file_encoding\":\"UTF-8\""));
        menu(R.string.save);
        page().getContent("a a a");
        // Only the next save stores the chosen encoding, which then shows in the files/open reply.
        waitUntil("the encoding to be saved", () -> openReply("a.js").contains("\"file_encoding\":\"ISO 8859-2\""));
    }

    @Test
    public void theCustomKeyboardSendsEachKeysEventToTheEditor() {
        start("a.txt", "x");
        open("a.txt");
        // Tapping 5_a inserts '(', and dragging the same key up-left inserts '['. The expected
        // scripts escape quotes and backslashes for the JavaScript string, so ' is sent as \' and
        // \ as \\.
        press(key("5_a"));
        assertEquals("javascript:insertText('(')", script());
        drag(key("5_a"), -1, -1);
        assertEquals("javascript:insertText('[')", script());
        drag(key("5_b"), 1, 1);
        assertEquals("javascript:insertText('\\'')", script());
        drag(key("5_e"), -1, 1);
        assertEquals("javascript:insertText('\\\\')", script());
        press(key("tab"));
        assertEquals("javascript:insertText('\t')", script());

        // The cursor key brings up the cursor and editing keys, and each key below maps to exactly
        // one script call.
        press(key("cursor"));
        String[][] keys = {{"left", "moveCurLeft()"}, {"up", "moveCurUp()"}, {"down", "moveCurDown()"},
                {"right", "moveCurRight()"}, {"undo", "editor.undo()"}, {"redo", "editor.redo()"},
                {"start", "startSelecting()"}};
        for (String[] k : keys) {
            press(key(k[0]));
            assertEquals("javascript:" + k[1], script());
        }
        // Drag directions choose the action: stop right-up copies, stop left-down pastes, start
        // left-up cuts and start right-down deletes.
        drag(key("stop"), 1, -1);
        assertEquals("javascript:copySelection()", script());
        // The page hands over the copied text percent-encoded. Paste sends it back as given, while
        // the system clipboard holds the decoded "a b".
        page().copyToClipboard("a%20b");
        press(key("start"));
        drag(key("stop"), -1, 1);
        assertEquals("javascript:pasteText(\"a%20b\")", script());
        drag(key("start"), -1, -1);
        assertEquals("javascript:cutSelection()", script());
        drag(key("start"), 1, 1);
        assertEquals("javascript:deleteSelection()", script());
        assertEquals("a b", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        press(key("go_to_line"));
        idle(300);
        assertTrue(screenTexts(screen).contains(screen.getString(R.string.go_to_line)));
        // Back closes the go-to-line dialog before the keyboard is used again.
        screen.onBackPressed();
        idle(500);
        // The keyboard's own back key cancels the selection in the editor.
        press(key("back"));
        assertEquals("javascript:cancelSelecting()", script());
        press(key("search"));
        idle(500);
        assertNotNull(key("down"));
        // The search key opens the search bar and brings up the arrow keys.
        assertTrue(screen.findViewById(R.id.search_text).isShown());
    }

    @Test
    public void browseOpensTheSandboxAddressAndPreferencesPointToTheWeb() {
        start("a.txt", "x");
        open("a.txt");
        menu(R.string.browse);
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The address is the sandbox base path, then dir with its /var/www/html/ prefix removed,
        // then the name. A dir of /var/www/html/x/ gives base + "/x/a.txt".
        assertEquals(AppReferences.getUser().getSandboxBasicPath() + "/" + dir.substring("/var/www/html/".length()) + "a.txt",
                browse.getDataString());

        menu(R.string.preferences);
        idle(300);
        // Preferences first shows its error dialog; only OK in that dialog opens the web editor
        // address.
        assertTrue(screenTexts(screen).contains(screen.getString(R.string.preferences_error)));
        click(inDialog(R.id.okFliper));
        idle(500);
        assertEquals("http://webeditor.example/editor", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void imagesAndArchivesAreNotOpened() {
        start("pic.png", "x", "pack.zip", "y");
        for (String name : new String[]{"pic.png", "pack.zip"}) {
            // Each tap on a .png or .zip shows the refusal, and back dismisses it before the next
            // file is tried.
            click(row(name));
            idle(500);
            assertTrue(screenTexts(screen).contains("File can not be opened!"));
            screen.onBackPressed();
            idle(500);
        }
        // Nothing was opened: no file is recorded and no editor was added to the holder.
        assertTrue(ListMenuHelpers.openedFiles.isEmpty());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.web_view_holder)).getChildCount());
    }

    @Test
    public void dontSaveDropsTheChangeAndTheStarGoesWithTheClose() {
        start("a.txt", "one");
        open("a.txt");
        page().pressedButton();
        click(tab("a.txt*").findViewById(R.id.esc_icon));
        // Cancel in the save prompt closes the tab without saving the edit.
        click(inDialog(R.id.cancel));
        idle(500);
        assertNull(tab("a.txt*"));
        assertEquals("one", server.readFile(email, -1, dir + "a.txt"));
        showExplorer();
        open("a.txt");
        // Reopened, the label has no star, so the dropped edit left no modified state.
        assertEquals("a.txt", label());
    }

    @Test
    public void closeAllTabsAsksForEachModifiedFile() {
        start("a.txt", "one", "b.txt", "two", "c.txt", "three");
        open("a.txt");
        page().pressedButton();
        showExplorer();
        open("b.txt");
        showExplorer();
        open("c.txt");
        page().pressedButton();

        // Close all asks only about modified files, first a.txt and then c.txt; the unmodified
        // b.txt closes without a prompt.
        menu(R.string.close_all_tabs);
        assertTrue(screenTexts(screen).contains("Save changes to a.txt?"));
        click(inDialog(R.id.okFliper));
        page().getContent("one!", dir + "a.txt");
        waitUntil("the first save", () -> "one!".equals(server.readFile(email, -1, dir + "a.txt")));
        waitUntil("the next question", () -> screenTexts(screen).contains("Save changes to c.txt?"));
        click(inDialog(R.id.cancel));
        idle(500);
        assertEquals("three", server.readFile(email, -1, dir + "c.txt"));
        assertTrue(ListMenuHelpers.openedFiles.isEmpty());
        // With every tab closed, the header label is empty.
        assertEquals("", label());
        menu(R.string.save);
        // Save with no file open leaves the server's copy as it was.
        idle(600);
        assertEquals("one!", server.readFile(email, -1, dir + "a.txt"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void onATabletTheStripSwitchesTabsAndClosingTheShownFileShowsTheOneBeneath() {
        start("a.txt", "one", "b.txt", "two");
        CustomWebView a = open("a.txt");
        CustomWebView b = open("b.txt");
        click(tab("a.txt"));
        assertEquals(a, shown());
        click(tab("a.txt").findViewById(R.id.esc_icon));
        idle(600);
        assertNull(tab("a.txt"));
        // Closing the shown editor brings up the one beneath, and menu commands then go to b.
        assertEquals(b, shown());
        menu(R.string.increase_text_size);
        assertEquals("javascript:increaseFontSize()", shadowOf(b).getLastLoadedUrl());
    }

    @Test
    public void keysTypeIntoTheFocusedSearchFieldInsteadOfTheEditor() {
        start("a.txt", "x");
        open("a.txt");
        press(key("search"));
        idle(500);
        EditText field = screen.findViewById(R.id.search_text);
        field.setText("a");
        // The cursor is placed after "a", so the typed characters are appended.
        field.setSelection(1);
        press(key("back"));
        press(key("5_a"));
        drag(key("5_b"), 1, 1);
        // The characters land in the field, giving "a" + "(" + "'" = "a('", while back only sends
        // cancelSelecting to the editor.
        assertEquals("a('", field.getText().toString());
        assertEquals("javascript:cancelSelecting()", script());
    }

    @Test
    public void aFailedSaveAsKeepsTheFileItsTabAndItsStar() {
        start("a.txt", "one", "sub/b.txt", "two");
        CustomWebView wv = open("a.txt");
        page().pressedButton();
        menu(R.string.save_as);
        ((EditText) inDialog(R.id.name)).setText("sub");
        click(inDialog(R.id.okFliper));
        page().getContent("one two", dir + "a.txt");
        waitUntil("the error", () -> screenTexts(screen).contains("A folder with this name exists"));
        // After the failure the star, the current editor and the file's old content all remain.
        assertEquals("a.txt*", label());
        assertEquals(wv, AppReferences.getCurrentWebView());
        assertEquals("one", server.readFile(email, -1, dir + "a.txt"));
    }

    // ---- helpers ----

    /** Signs in with a new account, seeds the sandbox with name/content pairs and opens it. */
    private void start(String... files) {
        screen = signInNewAccount();
        email = AppData.getUserEmail();
        dir = AppData.sandbox_basic.getPath();
        // files holds name and content pairs, so it needs an even length; an odd count throws at
        // files[i + 1].
        for (int i = 0; i < files.length; i += 2) server.putFile(email, -1, dir + files[i], files[i + 1]);
        click(row("Basic"));
        // Only the first seeded name is awaited, so at least one pair is required.
        waitUntil("the sandbox list", () -> findText(explorerList(screen), files[0]) != null);
    }

    /** Taps the file's row and, once the editor page is given to the web view, lets it finish loading. */
    private CustomWebView open(String name) {
        click(row(name));
        waitUntil("the editor of " + name, () -> editorOf(name) != null);
        CustomWebView wv = editorOf(name);
        // The page script never runs here, so the test reports the page finished itself; the
        // scripts checked next, such as setMode, are read after this call.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/cmtouch/");
        idle(500);
        return wv;
    }

    private static CustomWebView editorOf(String name) {
        // Iterates over a copy of openedWebViews. A view matches only once its page data has been
        // handed over, so open never returns an editor still waiting for its page.
        for (CustomWebView wv : new ArrayList<>(ListMenuHelpers.openedWebViews)) {
            // The match is by name only, so two open files with the same name give the first in
            // the list.
            if (wv.getFile().getName().equals(name) && shadowOf(wv).getLastLoadDataWithBaseURL() != null) return wv;
        }
        return null;
    }

    /** The editor in the editor holder. */
    private View shown() {
        // Child 0 of the holder is taken as the shown editor.
        return ((ViewGroup) screen.findViewById(R.id.web_view_holder)).getChildAt(0);
    }

    private void showExplorer() {
        click(screen.findViewById(R.id.left_menu_open));
    }

    /** The page's window.JSInterface, as the editor page calls it. */
    private static JSInterface page() {
        // This is the object the app registered under the name the page uses, so calling it plays
        // the page.
        return (JSInterface) shadowOf(AppReferences.getCurrentWebView()).getJavascriptInterface("JSInterface");
    }

    /** The last script sent to the shown editor. */
    private static String script() {
        // Each command reaches the page as a javascript: URL, so the last loaded URL is the last
        // command.
        return shadowOf(AppReferences.getCurrentWebView()).getLastLoadedUrl();
    }

    private View decor() {
        return screen.getWindow().getDecorView();
    }

    private String label() {
        // The header's tab name carries a trailing * while the file is modified.
        return ((TextView) screen.findViewById(R.id.main_header).findViewById(R.id.tab_name)).getText().toString();
    }

    /** The explorer row showing the title. */
    private View row(String title) {
        return listRow(explorerList(screen), title);
    }

    /** The tab of the tab list with the title, or null. */
    private Tab tab(String title) {
        ViewGroup tabs = AppReferences.getTabController().findViewById(R.id.tabs_holder);
        // Only visible Tab children count, so a hidden tab reads as closed. The title must match
        // exactly, star included.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View t = tabs.getChildAt(i);
            if (t instanceof Tab && t.getVisibility() == View.VISIBLE
                    && title.equals(((TextView) t.findViewById(R.id.tab_name)).getText().toString())) return (Tab) t;
        }
        return null;
    }

    /** Taps the right menu's item with the label, opening the menu first. */
    private void menu(int label) {
        // The right menu is opened only when it is not already visible.
        if (screen.findViewById(R.id.right_menu_holder).getVisibility() != View.VISIBLE) click(screen.findViewById(R.id.right_menu_open));
        click(listRow(screen.findViewById(R.id.right_menu_list), screen.getString(label)));
    }

    /** A row of the open list dialog (modes, encodings). */
    private View listRow(String name) {
        return listRow(inDialog(R.id.list), name);
    }

    /** The view with the id in the dialog on screen. */
    private <T extends View> T inDialog(int id) {
        List<View> dialogs = new ArrayList<>();
        dialogs(decor(), dialogs);
        // Takes the last dialog in child order. With no dialog on screen, get(-1) throws.
        return dialogs.get(dialogs.size() - 1).findViewById(id);
    }

    private static void dialogs(View v, List<View> found) {
        // A Dialog's own children are not searched, so dialogs inside a dialog are not collected.
        if (v instanceof Dialog) found.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dialogs(((ViewGroup) v).getChildAt(i), found);
    }

    /** The keyboard key whose centre shows the icon. */
    private Key key(String icon) {
        // Keys are found by their icon resource small_<icon>, so key("tab") looks for the drawable
        // small_tab.
        int id = screen.getResources().getIdentifier("small_" + icon, "drawable", screen.getPackageName());
        List<Key> keys = new ArrayList<>();
        keys(screen.findViewById(R.id.keyboard), keys);
        for (Key k : keys) {
            // The centre icon is the key's last child.
            ImageView centre = (ImageView) k.getChildAt(k.getChildCount() - 1);
            // Compares the resource the drawable was created from; returns null when no key
            // matches.
            if (shadowOf(centre.getDrawable()).getCreatedFromResId() == id) return k;
        }
        return null;
    }

    private static void keys(View v, List<Key> found) {
        if (v instanceof Key) found.add((Key) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) keys(((ViewGroup) v).getChildAt(i), found);
    }

    /** A tap on the key. */
    private static void press(Key key) {
        // Down and up at the key's top-left corner with no movement make the tap.
        touch(key, MotionEvent.ACTION_DOWN, 0, 0);
        touch(key, MotionEvent.ACTION_UP, 0, 0);
        idle(100);
    }

    /** Touches the key and slides a row height towards a corner (-1/1 left/right, up/down) before lifting. */
    private void drag(Key key, int x, int y) {
        // d is one keyboard row height in pixels, and x and y scale it, so (-1, 1) moves one row
        // left and one row down.
        float d = screen.getResources().getDimension(R.dimen.keyboard_row_height);
        touch(key, MotionEvent.ACTION_DOWN, 0, 0);
        touch(key, MotionEvent.ACTION_MOVE, x * d, y * d);
        // The key's popup must be showing while the finger is still down.
        assertEquals(View.VISIBLE, ((ViewGroup) screen.findViewById(R.id.key_popup_holder)).getChildAt(0).getVisibility());
        touch(key, MotionEvent.ACTION_UP, x * d, y * d);
        idle(100);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant, and coordinates are relative to the view.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The stand-in's answer to opening the file, as this account. */
    private String openReply(String name) {
        // Asks files/open for the file as the signed-in account; the tests read file_encoding from
        // the JSON reply.
        return post("files/open", "login_key=" + encode(AppData.getUserToken()) + "&server_id=-1&path=" + encode(dir + name));
    }
}

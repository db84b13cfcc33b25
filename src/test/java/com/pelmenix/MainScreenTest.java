/*
 * Signs in to MainScreen, with accounts set up through REST calls, and checks the explorer's root
 * list, how explorer and editor share the screen on phone and tablet, the settings and right-hand
 * menus, the order in which back closes things, and the save prompt on leaving. Lists are read by
 * scrolling each row into view, because a ListView only has child views for visible rows. Back is
 * sent as a key down and up followed by an idle. signInWithPlaces creates a box, an FTP server and
 * a share before signing in; the other tests use signInNewAccount.
 */
package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppReferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** MainScreen on phone and tablet. */
public class MainScreenTest extends AppTestCase {

    /**
     * Box1, Ftp1 and Shared1 are the names that signInWithPlaces posts; the list must match this
     * order exactly.
     */
    private static final List<String> ROOT = Arrays.asList("Devbox", "Box1", "Sandbox", "Basic", "Premium",
            "Shares", "Shared1", "Ftp", "Ftp1", "Dropbox", "Google Drive");

    @Test
    public void phoneShowsTheRootListAsOnePaneThatTheSwitchBringsBack() {
        MainScreen main = signInWithPlaces();
        assertEquals(ROOT, rowTexts(explorerList(main)));
        View explorer = main.findViewById(R.id.menu_frame);
        View editor = main.findViewById(R.id.web_view_holder_parent);
        assertTrue(explorer.isShown());
        assertFalse(editor.isShown());
        // On a phone the left_menu_open button swaps which of the two panes is shown, and a second
        // click swaps them back.
        click(main.findViewById(R.id.left_menu_open));
        assertFalse(explorer.isShown());
        assertTrue(editor.isShown());
        click(main.findViewById(R.id.left_menu_open));
        assertTrue(explorer.isShown());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tabletShowsTheRootListBesideTheEditorArea() {
        MainScreen main = signInWithPlaces();
        assertEquals(ROOT, rowTexts(explorerList(main)));
        View explorer = main.findViewById(R.id.menu_frame);
        View editor = main.findViewById(R.id.web_view_holder_parent);
        assertTrue(explorer.isShown() && editor.isShown());
        // The explorer's right edge at or before the editor's left edge means the panes sit side
        // by side without overlap.
        assertTrue(explorer.getRight() <= editor.getLeft());
        // Exactly one tabs_holder must exist under the tab controller's view.
        assertEquals(1, count(AppReferences.getTabController(), R.id.tabs_holder));
    }

    @Test
    public void recreatingTheScreenForAConfigurationChangeKeepsTheUserUpdaterRunning() {
        MainScreen main = signInNewAccount();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        main.recreate();
        idle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void theSettingsIconOpensThePreferencesMenuAndARowTapHidesIt() {
        MainScreen main = signInNewAccount();
        View prefs = main.findViewById(R.id.preferences_menu_holder);
        click(main.findViewById(R.id.back_button));
        assertTrue(prefs.isShown());
        assertTrue(visibleTexts(prefs).contains(main.getString(R.string.quick_tutorial)));
        click(listRow(explorerList(main), "Basic"));
        assertFalse(prefs.isShown());
    }

    @Test
    public void theRightMenuIsInactiveUntilAFileIsFocused() {
        MainScreen main = signInNewAccount();
        click(main.findViewById(R.id.right_menu_open));
        ListView menu = main.findViewById(R.id.right_menu_list);
        assertTrue(menu.isShown());
        int active = main.getColor(R.color.right_menu_item_text), inactive = main.getColor(R.color.right_menu_item_text_inactive);
        // Before any file is open, every menu title must carry the inactive colour, so the set of
        // colours has one member.
        assertEquals(Collections.singleton(inactive), new HashSet<>(titleColors(menu).values()));
        click(listRow(menu, main.getString(R.string.save)));
        // Tapping Save with no focused file must not start its loader.
        assertTrue(listRow(menu, main.getString(R.string.save)).findViewById(R.id.loader).getVisibility() != View.VISIBLE);

        openFile(main, "a.txt");
        click(main.findViewById(R.id.right_menu_open));
        Map<String, Integer> colors = titleColors(menu);
        assertEquals(active, (int) colors.get(main.getString(R.string.save)));
        assertEquals(active, (int) colors.get(main.getString(R.string.search)));
        // Checkout stays inactive even with a file open.
        assertEquals(inactive, (int) colors.get(main.getString(R.string.checkout)));
    }

    @Test
    public void backClosesTheDialogThenTheSearchThenTheFolderAndAtLastLeaves() {
        MainScreen main = signInNewAccount();
        openFile(main, "a.txt");
        click(main.findViewById(R.id.right_menu_open));
        click(listRow(main.findViewById(R.id.right_menu_list), main.getString(R.string.search)));
        idle(500);
        assertTrue(AppReferences.getSearch().isVisible());
        click(main.findViewById(R.id.right_menu_open));
        click(listRow(main.findViewById(R.id.right_menu_list), main.getString(R.string.go_to_line)));
        idle(500);
        assertTrue(screenTexts(main).contains(main.getString(R.string.enter_line_number)));

        // Each press closes the topmost layer: first the go-to-line dialog, then the search, then
        // the file view back to the explorer, and only the last press finishes the activity.
        pressBack(main);
        assertFalse(screenTexts(main).contains(main.getString(R.string.enter_line_number)));
        assertTrue(AppReferences.getSearch().isVisible());
        pressBack(main);
        // Once closed, the search may be gone entirely, so null and hidden both pass.
        assertFalse(AppReferences.getSearch() != null && AppReferences.getSearch().isVisible());
        pressBack(main);
        assertEquals(main.getString(R.string.file_explorer), ((TextView) main.findViewById(R.id.holder_name)).getText().toString());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingWithAModifiedFileOffersToSaveIt() {
        MainScreen main = signInNewAccount();
        openFile(main, "a.txt");
        // Calling pressedButton on the JS interface is what the test uses to make a.txt count as
        // modified before leaving.
        AppReferences.getJsInterface().pressedButton();
        pressBack(main);
        pressBack(main);
        assertTrue(screenTexts(main).contains(main.getString(R.string.save_changes_to) + " a.txt?"));
        assertFalse(main.isFinishing());
        click(findText(main.getWindow().getDecorView(), main.getString(R.string.dont_save)));
        idle(1000);
        assertTrue(main.isFinishing());
    }

    /** How many views under root carry the id. */
    private static int count(View root, int id) {
        // A view counts itself and then adds the counts of its children; a root with the id and
        // two children with it gives 3.
        int n = root.getId() == id ? 1 : 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i), id);
        return n;
    }

    private static void pressBack(MainScreen main) {
        // Both events are sent so that a handler reacting to either the down or the up sees a
        // whole press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    private MainScreen signInWithPlaces() {
        String email = createAccount("secret1");
        // loginKey supplies the key that the following REST calls are made with.
        String key = loginKey(email, "secret1");
        post("boxes/create", "login_key=" + key + "&name=Box1&stack=lamp");
        post("files/ftpserveradd", "login_key=" + key + "&name=Ftp1&hostname=ftp.example&type=1");
        // A second account owns the share; its email parameter is a URL-encoded JSON array holding
        // the first account's address, so Shared1 appears in that account's list.
        String owner = createAccount("secret1");
        post("files/share", "login_key=" + loginKey(owner, "secret1") + "&server_id=-1&path=/site&type=0&title=Shared1&email="
                + encode("[\"" + email + "\"]"));
        return (MainScreen) signIn(startApp(), email, "secret1");
    }

    /** The texts of every row of the list, scrolled through from the top. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection brings row i into view, and the idle lets layout create its child view.
            list.setSelection(i);
            idle(50);
            // getChildAt counts only visible children, so the row's position is offset by the
            // first visible one; row 12 with row 5 at the top is child 7.
            texts.addAll(visibleTexts(list.getChildAt(i - list.getFirstVisiblePosition())));
        }
        // Scrolling back to the top leaves the list where later clicks on early rows expect it.
        list.setSelection(0);
        idle(50);
        return texts;
    }

    /** The text colour of each item of a menu list, by title. */
    private static Map<String, Integer> titleColors(ListView list) {
        Map<String, Integer> colors = new HashMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            idle(50);
            TextView title = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.menu_item_title);
            // Rows without a title are skipped, and a repeated title keeps the colour of its last
            // row.
            if (title != null) colors.put(title.getText().toString(), title.getCurrentTextColor());
        }
        return colors;
    }
}

package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.Application.App;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.Devbox.State;
import com.pelmenix.Tab.Tab;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.MenuItemLayout;

import org.junit.Test;

import java.util.List;

/** Devboxes: add, SSH key, the row's swipe menu, state notifications, open and keep-alive. */
public class DevboxTest extends AppTestCase {

    @Test
    public void addsADevboxWithAStackChosenFromTheListBySection() {
        MainScreen main = signInNewAccount();
        View popup = openAddPopup(main);
        click(popup.findViewById(R.id.stack));
        assertEquals(List.of("PHP", "LAMP", "LEMP", "Node.js", "Node.js"), visibleTexts(popup.findViewById(R.id.stack_list)));
        click((View) findText(popup.findViewById(R.id.stack_list), "LEMP").getParent().getParent());
        assertEquals("LEMP", ((TextView) popup.findViewById(R.id.stack)).getText().toString());
        ((EditText) popup.findViewById(R.id.name)).setText("web");
        click(popup.findViewById(R.id.alwayson_devbox));
        click(main.findViewById(R.id.okFliper));
        waitUntil("the row", () -> row(main, "web") != null);
        String boxes = post("boxes/boxlist", token());
        assertTrue(boxes, boxes.contains("\"name\":\"web\",\"box_token\""));
        assertTrue(boxes, boxes.contains("\"stack\":\"lemp\",\"alwayson\":\"1\""));
    }

    @Test
    public void copiesTheAccountsSshKeyToTheClipboard() {
        MainScreen main = signInNewAccount();
        TextView label = openAddPopup(main).findViewById(R.id.ssh_key);
        click(label);
        waitUntil("the copy", () -> label.getText().toString().equals("Done!"));
        String copied = clipboard(main).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, post("users/publickey", token()).contains("\"publickey\":\"" + copied + "\""));
        idle(1000);
        assertEquals(main.getString(R.string.copy_to_clipboard), label.getText().toString());
    }

    @Test
    public void theSwipeMenuStopsStartsAndRestartsTheBoxAndTheRowFollows() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        menu(main, "web", R.id.stop_devbox);
        assertTrue(spinning(row(main, "web")));
        waitUntil("the row to show it stopped", () -> shows(main, "web", State.DevboxState_Stopped));
        menu(main, "web", R.id.play_devbox);
        assertTrue(spinning(row(main, "web")));
        waitUntil("the row to show it started", () -> shows(main, "web", State.DevboxState_Started));
        menu(main, "web", R.id.restart_devbox);
        waitUntil("the restart's events", () -> events().contains("Box:restarting"));
        waitUntil("the row to show it started", () -> shows(main, "web", State.DevboxState_Started));
    }

    @Test
    public void theSwipeMenuTurnsAlwaysOnOnAndOff() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        Devbox box = (Devbox) row(main, "web").getItem();
        for (String flag : new String[]{"1", "0"}) {
            MenuItemLayout row = menu(main, "web", R.id.alwayson_devbox);
            waitUntil("the answer", () -> !spinning(row));
            assertEquals(flag.equals("1"), box.isAlwayson());
            assertTrue(post("boxes/boxlist", token()).contains("\"alwayson\":\"" + flag + "\""));
        }
    }

    @Test
    public void destroyAsksFirstAndTheRowShowsDeletingUntilTheNotificationSaysDestroyed() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        menu(main, "web", R.id.delete_devbox);
        click(main.findViewById(R.id.cancel));
        idle(1000);
        assertTrue(shows(main, "web", State.DevboxState_Started));
        MenuItemLayout row = menu(main, "web", R.id.delete_devbox);
        click(main.findViewById(R.id.okFliper));
        assertTrue(spinning(row));
        View button = row.findViewById(R.id.menu_item_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(main.getColor(R.color.chmod_red), ((ColorDrawable) button.getBackground()).getColor());
        waitUntil("the row to go", () -> AppData.devboxList.isEmpty() && row(main, "web") == null && row(main, "web [Destroyed]") == null);
        assertTrue(events().contains("Box:destroyed"));
        assertFalse(post("boxes/boxlist", token()).contains("\"web\""));
    }

    @Test
    public void tappingAStoppedBoxStartsItInsteadOfListingIt() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        post("boxes/stop", token() + "&box_token=" + boxToken(main, "web"));
        waitUntil("the row to show it stopped", () -> shows(main, "web", State.DevboxState_Stopped));
        idle(1000);
        click(row(main, "web"));
        assertTrue(spinning(row(main, "web")));
        waitUntil("the row to show it started", () -> shows(main, "web", State.DevboxState_Started));
        assertEquals(main.getString(R.string.file_explorer), ((TextView) main.findViewById(R.id.holder_name)).getText().toString());
    }

    @Test
    public void tappingAStartedBoxListsItsFilesAndKeepsItAliveEvery30sWhileOpen() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        String email = AppData.getUserEmail();
        server.putFile(email, row(main, "web").getItem().getServerID(), "/home/box/index.php", "<?php");
        click(row(main, "web"));
        waitUntil("the box's files", () -> findText(main.getWindow().getDecorView(), "index.php") != null);
        waitUntil("the first keep-alive", () -> server.keepAlives(email, "web") == 1);
        idle(30000);
        waitUntil("the second keep-alive", () -> server.keepAlives(email, "web") == 2);
        idle(30000);
        waitUntil("the third keep-alive", () -> server.keepAlives(email, "web") == 3);
        click(main.findViewById(R.id.back_button));
        idle(61000);
        post("boxes/boxlist", token());
        assertEquals(3, server.keepAlives(email, "web"));
    }

    @Test
    public void addNeedsAStackAndANameAndSendsNothingWithoutThem() {
        MainScreen main = signInNewAccount();
        row(main, "Devbox").performClick();
        View popup = main.findViewById(R.id.devbox_popup);
        assertEquals("", ((TextView) popup.findViewById(R.id.stack)).getText().toString());
        ((EditText) popup.findViewById(R.id.name)).setText("web");
        main.findViewById(R.id.okFliper).performClick();
        idle(1000);
        assertNull(main.findViewById(R.id.devbox_popup));
        openAddPopup(main);
        click(main.findViewById(R.id.okFliper));
        idle(1000);
        assertNull(main.findViewById(R.id.devbox_popup));
        assertTrue(post("boxes/boxlist", token()).contains("\"files\":[]"));
    }

    @Test
    public void theKeepAliveGoesOnWhileAFileOfTheBoxIsOpenAndStopsWhenItCloses() {
        MainScreen main = signInNewAccount();
        String email = AppData.getUserEmail();
        addBox(main, "web");
        server.putFile(email, row(main, "web").getItem().getServerID(), "/home/box/index.php", "<?php");
        click(row(main, "web"));
        waitUntil("the box's files", () -> findText(explorerList(main), "index.php") != null);
        waitUntil("the first keep-alive", () -> server.keepAlives(email, "web") == 1);
        click(listRow(explorerList(main), "index.php"));
        waitUntil("the editor", () -> AppReferences.getCurrentWebView() != null
                && AppReferences.getCurrentWebView().getFile().getName().equals("index.php"));
        CustomWebView editor = AppReferences.getCurrentWebView();
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/cmtouch/");
        idle(1000);
        click(main.findViewById(R.id.left_menu_open));
        click(main.findViewById(R.id.back_button));
        assertEquals(main.getString(R.string.file_explorer), ((TextView) main.findViewById(R.id.holder_name)).getText().toString());
        idle(30000);
        waitUntil("a keep-alive with only the file open", () -> server.keepAlives(email, "web") == 2);
        click(main.findViewById(R.id.left_menu_open));
        click(main.findViewById(R.id.main_header).findViewById(R.id.tab_name));
        click(tab("index.php").findViewById(R.id.esc_icon));
        idle(61000);
        post("boxes/boxlist", token());
        assertEquals(2, server.keepAlives(email, "web"));
    }

    @Test
    public void startOnlyWhenStoppedAndStopOnlyWhenStarted() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        MenuItemLayout row = menu(main, "web", R.id.play_devbox);
        idle(2000);
        assertTrue(row.getItem().hasLeft);
        assertFalse(spinning(row));
        assertFalse(events().contains("Box:started"));
        click(row.findViewById(R.id.stop_devbox));
        waitUntil("the row to show it stopped", () -> shows(main, "web", State.DevboxState_Stopped));
        row = menu(main, "web", R.id.stop_devbox);
        idle(2000);
        assertTrue(row.getItem().hasLeft);
        assertEquals(1, events().split("Box:stopped", -1).length - 1);
    }

    @Test
    public void alwaysOnFlipsOnlyOnTheServersSuccess() {
        MainScreen main = signInNewAccount();
        addBox(main, "web");
        MenuItemLayout row = row(main, "web");
        Devbox box = (Devbox) row.getItem();
        swipe(row);
        post("boxes/destroy", token() + "&box_token=" + box.getBoxToken());
        row.findViewById(R.id.alwayson_devbox).performClick();
        waitUntil("the answer", () -> !spinning(row));
        assertFalse(box.isAlwayson());
    }

    @Test
    public void anEmptySshKeySaysSoAndCopiesNothing() {
        MainScreen main = signInNewAccount();
        server.setPublicKey(AppData.getUserEmail(), "");
        TextView label = openAddPopup(main).findViewById(R.id.ssh_key);
        click(label);
        waitUntil("the message", () -> label.getText().toString().equals("SSH key is empty."));
        assertFalse(clipboard(main).hasPrimaryClip());
    }

    private View openAddPopup(MainScreen main) {
        click(row(main, "Devbox"));
        waitUntil("the stacks", () -> main.findViewById(R.id.devbox_popup) != null
                && main.findViewById(R.id.devbox_popup).findViewById(R.id.loader).getVisibility() == View.GONE);
        return main.findViewById(R.id.devbox_popup);
    }

    private void addBox(MainScreen main, String name) {
        View popup = openAddPopup(main);
        ((EditText) popup.findViewById(R.id.name)).setText(name);
        click(main.findViewById(R.id.okFliper));
        waitUntil("the row", () -> shows(main, name, State.DevboxState_Started));
        // The polling's answer with the box's first event rebuilds the list once more; then the
        // list's reset runs 500 ms later.
        waitUntil("the polling to catch up", () -> events().endsWith("\"lastID\":" + App.getStorage().readLong("last_notification_id", -1) + "}"));
        idle(1000);
    }

    /** Lets the list settle, opens the row's menu with a swipe to the right and taps the entry. */
    private static MenuItemLayout menu(Activity activity, String name, int entry) {
        idle(1000);
        MenuItemLayout row = row(activity, name);
        swipe(row);
        click(row.findViewById(entry));
        return row;
    }

    private static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        for (int x = 100; x <= 300; x += 100) {
            MotionEvent move = MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x - 20, y, 0);
            move.addBatch(t + x + 10, x, y, 1, 1, 0);
            row.dispatchTouchEvent(move);
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, y, 0));
        idle(500);
    }

    /** The row shows the state: found under its plain name, no spinner, dimmed unless started. */
    private static boolean shows(Activity activity, String name, State state) {
        MenuItemLayout row = row(activity, name);
        return row != null && ((Devbox) row.getItem()).getState() == state && !spinning(row)
                && row.findViewById(R.id.file_title).getAlpha() == (state == State.DevboxState_Started ? 1f : 0.5f);
    }

    private static boolean spinning(MenuItemLayout row) {
        Drawable icon = ((ImageView) row.findViewById(R.id.type_icon)).getDrawable();
        return icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.loader;
    }

    private static View tab(String title) {
        ViewGroup tabs = AppReferences.getTabController().findViewById(R.id.tabs_holder);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View t = tabs.getChildAt(i);
            if (t instanceof Tab && t.isShown() && title.equals(((TextView) t.findViewById(R.id.tab_name)).getText().toString())) return t;
        }
        return null;
    }

    private static String boxToken(Activity activity, String name) {
        return ((Devbox) row(activity, name).getItem()).getBoxToken();
    }

    private static String token() {
        return "login_key=" + encode(AppData.getUserToken());
    }

    /** Every notification the stand-in holds for the signed-in account. */
    private static String events() {
        return post("users/notifications", token());
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static MenuItemLayout row(Activity activity, String title) {
        for (TextView text : findTexts(activity.getWindow().getDecorView(), title)) {
            for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v instanceof MenuItemLayout) return (MenuItemLayout) v;
        }
        return null;
    }
}

package com.pelmenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendServer;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.Services.FilesService;
import com.pelmenix.User.User;
import com.pelmenix.item.MyMenuItem;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.widget.MenuItemLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainScreenSmokeTmp {
    static BackendServer server;

    @BeforeClass
    public static void up() {
        server = BackendServer.start(0);
        System.setProperty("pelmenix.api.url", server.getBaseUrl());
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static void waitFor(AtomicInteger n, int target) throws Exception {
        for (int i = 0; i < 1000 && n.get() < target; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out " + n.get(), n.get() >= target);
    }

    static void pump(int ms) throws Exception {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static User.Callback cb(final AtomicInteger n) {
        return new User.Callback() {
            public void onSuccess() { n.incrementAndGet(); }
            public void onFailure() { n.addAndGet(1000); }
        };
    }

    void signIn(String email) throws Exception {
        AtomicInteger n = new AtomicInteger();
        User.create("Tester", email, "secret1", cb(n));
        waitFor(n, 1);
        n.set(0);
        User.login(email, "secret1", AppData.setUserSid(), cb(n));
        waitFor(n, 1);
        n.set(0);
        User.getUserData(cb(n));
        waitFor(n, 1);
        pump(200);
        final AtomicInteger m = new AtomicInteger();
        FileFolder.Callback fc = new FileFolder.Callback() {
            public void onSuccess() { m.incrementAndGet(); }
            public void onFailure() { m.incrementAndGet(); }
        };
        FilesService.getInstance().checkDropbox(fc);
        FilesService.getInstance().checkGDrive(fc);
        waitFor(m, 2);
        assertNotNull(AppReferences.getUser());
    }

    static ListAdapter unwrap(ListAdapter a) {
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    MainScreen run(String email) throws Exception {
        signIn(email);
        ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen a = c.get();
        pump(300);
        assertSame(a, MainScreen.getSelf());
        assertNotNull(AppReferences.getFileExplorer());
        assertSame(AppReferences.getFileExplorer(), ListMenuHelpers.listLayout);
        assertNotNull(AppReferences.getTabController());
        assertNotNull(AppReferences.getRightMenu());
        assertNotNull(AppReferences.getKeyboard());
        assertNull(AppReferences.getSearch());
        assertNotNull(AppReferences.getCheckedOutByView());
        ListView root = (ListView) a.findViewById(R.id.folder_menu).findViewById(R.id.list_menu);
        ListAdapter ad = unwrap(root.getAdapter());
        StringBuilder sb = new StringBuilder();
        int dropboxPos = -1;
        for (int i = 0; i < ad.getCount(); i++) {
            Server s = (Server) ad.getItem(i);
            sb.append(s.title).append(',');
            if (s.menuType == MenuType.Type.ADD_DROPBOX) dropboxPos = i;
        }
        System.out.println("ROOT: " + sb);
        assertTrue(sb.toString().contains("Devbox,Sandbox,Basic,Premium,Shares,Ftp,Dropbox,Google Drive"));
        // right menu inactive
        ListView right = (ListView) a.findViewById(R.id.right_menu_list);
        for (int i = 0; i < right.getAdapter().getCount(); i++) {
            Object o = right.getAdapter().getItem(i);
            if (o instanceof MyMenuItem) assertTrue(((MyMenuItem) o).inactive);
        }
        // prefs
        View prefs = a.findViewById(R.id.preferences_menu_holder);
        assertEquals(View.GONE, prefs.getVisibility());
        a.findViewById(R.id.folder_menu).findViewById(R.id.back_button).performClick();
        assertEquals(View.VISIBLE, prefs.getVisibility());
        MenuItemLayout row = (MenuItemLayout) ad.getView(1 + AppData.devboxList.size() + 1, null, root);
        row.performClick();
        assertEquals(View.GONE, prefs.getVisibility());
        // dropbox
        MenuItemLayout dbRow = (MenuItemLayout) ad.getView(dropboxPos, null, root);
        dbRow.performClick();
        for (int i = 0; i < 300 && AppData.dropbox.status != Server.ServerStatus.ACTIVE; i++) pump(10);
        pump(1000);
        ad = unwrap(root.getAdapter());
        sb.setLength(0);
        for (int i = 0; i < ad.getCount(); i++) sb.append(((Server) ad.getItem(i)).title).append(',');
        System.out.println("ROOT2: " + sb);
        assertTrue(sb.toString().contains("Dropbox,Dropbox account"));
        assertNotNull(AppData.getDbAccessKey());
        // search + back
        a.showSearch();
        assertNotNull(AppReferences.getSearch());
        a.onBackPressed();
        pump(1000);
        a.onBackPressed();
        pump(300);
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void phone() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainScreen a = run("phone@example.com");
        assertTrue(AppReferences.isMobilePhone);
        assertEquals(1, a.nowOpened);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tablet() throws Exception {
        MainScreen a = run("tablet@example.com");
        assertFalse(AppReferences.isMobilePhone);
        assertEquals(2, a.nowOpened);
    }
}

/*
 * Drives the signed-in main screen under Robolectric through its preferences menu and checks what
 * each row does. The rows cover the tutorial activity's paging, pages loaded into the in-app web
 * dialog, VIEW intents for outside links, the notices that send the user to the web editor, and
 * log out. Other tests cover the periodic preference refresh run by the UserUpdater service, the
 * logout forced by an "Invalid token" reply, and finishing the screen after fifteen unfocused
 * minutes. Each test signs in an account set up on the test server. The helpers at the end open
 * the menu only when it is closed, read the next VIEW intent, find the lit tutorial dot, seed the
 * server's editor preferences and capture the page built for a newly opened file.
 */
package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Services.UserUpdater;
import com.pelmenix.User.User;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.widget.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The preferences menu, the tutorial, log out and the background jobs. */
public class PreferencesTest extends AppTestCase {

    @Test
    public void theTutorialPagesThroughWithItsDotsToFinish() {
        MainScreen main = signInNewAccount();
        clickPref(main, R.string.quick_tutorial);
        assertTrue(startedNext(Tutorial.class));
        Activity tutorial = followStartedActivity();
        TextView next = tutorial.findViewById(R.id.nextText);
        View dots = tutorial.findViewById(R.id.dots);
        // The tutorial opens on a cover page: the button reads "Start tour" and the dot row is
        // hidden.
        assertEquals("Start tour", next.getText().toString());
        assertFalse(dots.isShown());

        // Two taps on next pass the cover and reach the page lit at dot 1, where the next label is
        // hidden; prev then goes back to dot 0.
        click(tutorial.findViewById(R.id.next));
        click(tutorial.findViewById(R.id.next));
        assertTrue(dots.isShown());
        assertEquals(1, lightDot(tutorial));
        assertFalse(next.isShown());
        click(tutorial.findViewById(R.id.prev));
        assertEquals(0, lightDot(tutorial));
        // Six taps from dot 0 reach dot 6, where the label returns as "Finish" and one more tap
        // finishes the activity.
        for (int i = 0; i < 6; i++) click(tutorial.findViewById(R.id.next));
        assertEquals(6, lightDot(tutorial));
        assertEquals("Finish", next.getText().toString());
        assertTrue(next.isShown());
        assertFalse(tutorial.isFinishing());
        click(tutorial.findViewById(R.id.next));
        assertTrue(tutorial.isFinishing());

        // In a second run, prev on the cover page closes the tutorial at once.
        clickPref(main, R.string.quick_tutorial);
        Activity again = followStartedActivity();
        click(again.findViewById(R.id.prev));
        assertTrue(again.isFinishing());
    }

    @Test
    public void helpAndAboutRowsOpenTheirPagesAndTheOthersTheirIntents() {
        MainScreen main = signInNewAccount();
        // Each pair is a row label and the URL its page loads into the main screen's web view; the
        // dialog's title must also equal the row label.
        Object[][] pages = {{R.string.documentation, "https://support.example/forums/documentation"},
                {R.string.send_feedback, "https://support.example/anonymous_requests/new"},
                {R.string.about, "https://app.example/tmpl/about.html"},
                {R.string.tos, "https://app.example/tmpl/terms_of_service.html"},
                {R.string.privacy, "https://app.example/tmpl/privacy_policy.html"}};
        for (Object[] page : pages) {
            clickPref(main, (Integer) page[0]);
            // The idle gives the dialog time to load before its web view is read, and the escape
            // tap closes it so the next row is clicked from the menu again.
            idle(500);
            assertEquals(page[1], shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(main.getString((Integer) page[0]), ((TextView) main.findViewById(R.id.dialog_name)).getText().toString());
            click(main.findViewById(R.id.escape));
            idle(500);
        }
        // These rows leave the app: viewedAfter requires an ACTION_VIEW intent and returns its
        // URI, which here is the market or web address because no matching apps are installed.
        assertEquals("market://details?id=com.pelmenix", viewedAfter(main, R.string.rate_pelmenix));
        assertEquals("https://twitter.com/exampleapp", viewedAfter(main, R.string.follow_on_twitter));
        assertEquals("https://www.facebook.com/exampleapp", viewedAfter(main, R.string.like_on_facebook));
    }

    @Test
    public void twitterAndFacebookOpenTheirAppsWhenInstalled() {
        MainScreen main = signInNewAccount();
        // Registering the two package names with the shadow package manager makes the same rows
        // switch to the apps' own URI schemes.
        for (String app : new String[]{"com.twitter.android", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(main.getPackageManager()).installPackage(info);
        }
        assertEquals("twitter://user?screen_name=exampleapp", viewedAfter(main, R.string.follow_on_twitter));
        assertEquals("fb://profile/000000000000000", viewedAfter(main, R.string.like_on_facebook));
    }

    @Test
    public void fileTypesSyntaxColoringAndAccountDetailsPointToTheWebSite() {
        MainScreen main = signInNewAccount();
        // Each row pairs a preference label with the notice text it must show, next to the "go to
        // web" choice.
        int[][] rows = {{R.string.file_types, R.string.filetypes_error},
                {R.string.syntax_coloring, R.string.syntax_coloring_error},
                {R.string.acc_details, R.string.account_details_error}};
        for (int[] row : rows) {
            clickPref(main, row[0]);
            idle(500);
            List<String> texts = screenTexts(main);
            assertTrue(texts.contains(main.getString(row[1])));
            assertTrue(texts.contains(main.getString(R.string.go_to_web)));
            // OK must start the web editor page and close the notice; the longer idle lets that
            // happen before the started activity is read.
            click(main.findViewById(R.id.okFliper));
            idle(1000);
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("http://webeditor.example/editor", web.getDataString());
            assertFalse(screenTexts(main).contains(main.getString(row[1])));
        }
    }

    @Test
    public void logOutLeavesNothingOfTheAccountForTheNextOne() {
        // The first account gets its own box so the second account's explorer can show that
        // nothing of the first survives log out.
        String first = createAccount("secret1");
        post("boxes/create", "login_key=" + loginKey(first, "secret1") + "&name=FirstBox&stack=lamp");
        MainScreen main = (MainScreen) signIn(startApp(), first, "secret1");
        // Opening a file and toggling the side menu leave a web view and menu state behind for log
        // out to clear.
        openFile(main, "a.txt");
        click(main.findViewById(R.id.left_menu_open));
        click(main.findViewById(R.id.close_menu));
        // The count of refused notification polls is taken before log out and compared after the
        // next sign-in, so no poll with the old token may reach the server across the 60-second
        // idle.
        int refusedPolls = server.refused("users/notifications");
        clickPref(main, R.string.logout);

        assertTrue(main.isFinishing());
        assertNull(AppData.getUserEmail());
        assertNull(AppData.getUserToken());
        assertNull(AppData.getUserSid());
        // Two activities follow log out; only the second, the login screen with its E-mail field,
        // is checked.
        followStartedActivity();
        Activity login = followStartedActivity();
        assertTrue(screenTexts(login).contains("E-mail"));
        idle(60000);

        String second = createAccount("secret1");
        post("boxes/create", "login_key=" + loginKey(second, "secret1") + "&name=SecondBox&stack=lamp");
        MainScreen next = (MainScreen) signIn(login, second, "secret1");
        ListView root = explorerList(next);
        assertEquals(next.getString(R.string.file_explorer), ((TextView) next.findViewById(R.id.holder_name)).getText().toString());
        assertTrue(findText(root, "SecondBox") != null && findText(root, "FirstBox") == null);
        // No web view of the first account may remain, neither as the current one nor inside the
        // holder.
        assertNull(AppReferences.getCurrentWebView());
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.web_view_holder)).getChildCount());
        assertEquals(refusedPolls, server.refused("users/notifications"));
    }

    @Test
    public void theMinutelyRefreshReachesTheNextEditorPageBuilt() {
        String email = createAccount("secret1");
        // Before sign-in: tab size 3, Courier, txt files opened as php and, with null coloring,
        // the CA-Monokai scheme.
        setPreferences(email, "3", "Courier", "php", null);
        MainScreen main = (MainScreen) signIn(startApp(), email, "secret1");
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UserUpdater.class.getName(), service.getComponent().getClassName());
        // Sign-in starts UserUpdater; the test builds the service from that intent and runs one
        // command, which must bring the first refresh.
        Robolectric.buildService(UserUpdater.class, service).create().startCommand(0, 1);
        waitUntil("the first refresh", () -> User.getTabSize() == 3 && AppData.prefs != null && "php".equals(AppData.prefs.get("txt")));
        // b.txt goes on the server now so that later it is a file with no editor page built yet.
        server.putFile(email, -1, AppData.sandbox_basic.getPath() + "b.txt", "text\n");

        // The new preferences exist on the server only, so the a.txt page built next must still
        // show tab size 3, Courier and the monokai theme in php mode.
        setPreferences(email, "2", "Verdana", "html", Map.of("choosen", "Mine",
                "Mine", Map.of("cm-s-mine", Map.of("keyword", Map.of("color", "#ff0000")))));
        String before = openedPage(main, "a.txt");
        assertTrue(before.contains("tabSize: 3,") && before.contains("font-family: Courier;") && before.contains("theme: \"monokai\","));
        assertEquals("php", AppReferences.getCurrentWebView().getMode());

        // A minute of idle must bring the next refresh, after which tab size 2, html mode and the
        // red keyword color of the chosen "Mine" scheme are all in effect.
        idle(60000);
        waitUntil("the next refresh", () -> User.getTabSize() == 2 && "html".equals(AppData.prefs.get("txt"))
                && Utils.getCss().contains("#ff0000"));
        // The b.txt page, built after that refresh, carries the new values and no monokai theme;
        // the html open-as mode shows as htmlmixed on the web view.
        String after = openedPage(main, "b.txt");
        assertTrue(after.contains("tabSize: 2,") && after.contains("font-family: Verdana;") && after.contains("color: #ff0000;"));
        assertFalse(after.contains("theme: \"monokai\","));
        assertEquals("htmlmixed", AppReferences.getCurrentWebView().getMode());
    }

    @Test
    public void aRequestAnsweredInvalidTokenLogsOutWithThatError() {
        MainScreen main = signInNewAccount();
        // With the account's sessions ended, tapping Basic sends a request with the stored token,
        // which the server answers with "Invalid token".
        server.endSessions(AppData.getUserEmail());
        click(listRow(explorerList(main), "Basic"));
        // The logout is detected by MainActivity being the next started activity.
        waitUntil("the logout", () -> startedNext(MainActivity.class));
        assertTrue(screenTexts(main).contains("Invalid token"));
        assertTrue(main.isFinishing());
        assertNull(AppData.getUserToken());
        followStartedActivity();
        assertTrue(screenTexts(followStartedActivity()).contains("E-mail"));
    }

    @Test
    public void fifteenMinutesUnfocusedFinishTheScreenUnlessFocusComesBack() {
        MainScreen main = signInNewAccount();
        // Fourteen unfocused minutes, then focus back and two more minutes, do not finish the
        // screen, so regaining focus restarts the count.
        main.onWindowFocusChanged(false);
        idle(14 * 60000);
        main.onWindowFocusChanged(true);
        idle(2 * 60000);
        assertFalse(main.isFinishing());
        // Five minutes unfocused, one focused, then ten unfocused leave the screen open; six more,
        // sixteen unfocused in a row, finish it, so only the latest unfocused stretch counts.
        main.onWindowFocusChanged(false);
        idle(5 * 60000);
        main.onWindowFocusChanged(true);
        idle(60000);
        main.onWindowFocusChanged(false);
        idle(10 * 60000);
        assertFalse(main.isFinishing());
        idle(6 * 60000);
        assertTrue(main.isFinishing());
    }

    /** Opens the preferences menu from the settings icon if it is closed, and taps the row. */
    private static void clickPref(MainScreen main, int label) {
        // The holder is shown only while the menu is open; back_button opens it, so callers may
        // click several rows without tracking the menu state.
        if (!main.findViewById(R.id.preferences_menu_holder).isShown()) click(main.findViewById(R.id.back_button));
        click(listRow(main.findViewById(R.id.preferences_menu_list), main.getString(label)));
    }

    private static String viewedAfter(MainScreen main, int label) {
        clickPref(main, label);
        // Reads the activity the row started and fails unless it is an ACTION_VIEW intent.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private static int lightDot(Activity tutorial) {
        ViewGroup dots = tutorial.findViewById(R.id.dots);
        // Returns the index of the one dot drawn from page_number_dot_light, or -1 when none is
        // lit; a second lit dot fails the assert inside the loop.
        int light = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.page_number_dot_light) {
                assertEquals(-1, light);
                light = i;
            }
        }
        return light;
    }

    private static void setPreferences(String email, String tabSize, String font, String txtMode, Map<String, Object> coloring) {
        // Sets the three keys the app reads: editor UI with a fixed 15px size, one rule opening
        // txt as txtMode, and the coloring map, which is CA-Monokai when coloring is null.
        server.setPreference(email, "editorUI", Map.of("UI", Map.of("Editor",
                Map.of("TabSize", tabSize, "fontFamily", font, "fontSize", "15px"))));
        server.setPreference(email, "file_types", List.of(Map.of("file_type", "txt", "open_as", txtMode)));
        server.setPreference(email, "syntax_coloring", coloring == null ? Map.of("choosen", "CA-Monokai") : coloring);
    }

    /** Opens a new file of the account and returns the editor page built for it. */
    private static String openedPage(MainScreen main, String name) {
        openFile(main, name);
        CustomWebView wv = AppReferences.getCurrentWebView();
        // The name check makes sure the current web view belongs to the file just opened before
        // its page, the data last given to loadDataWithBaseURL, is returned.
        assertEquals(name, wv.getFile().getFullName());
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }
}

package com.pelmenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.widget.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;
import com.pelmenix.Services.Service;

import backend.BackendServer;

/**
 * Base of the app's tests: runs the app under Robolectric against the REST stand-in, which is
 * started once per class loader on a loopback port, with the app's base URL setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test run by this class loader.
     */
    protected static BackendServer server;
    /**
     * One thread, so the app's requests run one at a time; busy() also counts its queue.
     */
    protected static final ThreadPoolExecutor requests = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    private static final AtomicInteger accounts = new AtomicInteger();

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 lets the system pick a free port. The property is set before the app starts,
            // so its base URL points here.
            server = BackendServer.start(0);
            System.setProperty("pelmenix.api.url", server.getBaseUrl());
            oneRequestAtATime();
        }
    }

    /**
     * loopj 1.4.4 shares one HttpContext among its worker threads, and httpclient 4.5's proxy
     * authentication step reads the connection from it, so a request can pick up another's
     * connection just released and fail with "Connection has been shut down". The tests let the
     * app's client send its requests one at a time, so that race can't fail them.
     */
    private static void oneRequestAtATime() {
        try {
            // mRestClient is a static field, hence get(null). If it is renamed, every test fails
            // with AssertionError.
            Field client = Service.class.getDeclaredField("mRestClient");
            client.setAccessible(true);
            ((AsyncHttpClient) client.get(null)).setThreadPool(requests);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's requests still under way when a test ends are answered within that test, so that
     * a late answer (a refresh, a poll refused with "Invalid token") can't reach the next one.
     */
    @After
    public void finishRequests() {
        answerRequests();
    }

    /** Waits for the app's requests under way and lets their answers reach it. */
    protected static void answerRequests() {
        // An answer can start new requests, such as a refresh. So it waits again, for up to 20
        // rounds, and then returns even if still busy.
        for (int round = 0; round < 20; round++) {
            awaitRequests();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy()) return;
        }
    }

    /** Waits, up to 5 s, until the app's requests under way are answered and their answers parsed. */
    protected static void awaitRequests() {
        // This limit is 5 s of real time; it returns even if requests are still under way.
        long end = System.currentTimeMillis() + 5000;
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Whether a request is under way: on the client's thread, or with its answer being parsed.
     * loopj's JsonHttpResponseHandler parses each answer on a thread of its own ("Thread-N"),
     * started on the main thread, and posts the result back from there.
     */
    private static boolean busy() {
        if (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) return true;
        // Spare slots, because threads may start between activeCount and enumerate, and enumerate
        // silently drops any that don't fit.
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++)
            if (threads[i].getName().startsWith("Thread-")) return true;
        return false;
    }

    /** A new e-mail address, so that each test has accounts of its own. */
    protected static String newEmail() {
        return "user" + accounts.incrementAndGet() + "-" + System.nanoTime() + "@test.example";
    }

    /** Starts the app as the launcher does and returns the screen MainActivity routes to. */
    protected Activity startApp() {
        // setup takes MainActivity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class).setup();
        return followStartedActivity();
    }

    /** Brings up the activity that was started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // fail throws, so next is never null below.
        if (next == null) fail("no activity was started");
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // 200 ms of simulated time lets work posted by the new activity run.
            idle(200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run for the given simulated time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper in small steps until the condition holds. Before each step the stand-in
     * answers the requests under way, so that the simulated clock can't run past an answer on its
     * way and set off the app's 30 s request timeout on a busy machine.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 60 s limit in real time; the simulated clock only moves by idle steps.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            awaitRequests();
            idle(50);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // After the condition holds, one more step and answer round let its follow-up work finish.
        idle(50);
        answerRequests();
    }

    /** Every shown TextView under root whose text equals the given one. */
    protected static List<TextView> findTexts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    protected static TextView findText(View root, String text) {
        List<TextView> found = findTexts(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // GONE and INVISIBLE views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text, found);
        }
    }

    /** The shown texts under root, in tree order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        visible(root, texts);
        return texts;
    }

    private static void visible(View view, List<String> texts) {
        // Alpha 0 also counts as hidden. An empty field contributes its hint, so empty login boxes
        // still show text.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visible(group.getChildAt(i), texts);
        }
    }

    /** Clicks the view as a user does and lets the looper run. */
    protected static void click(View view) {
        if (view == null) fail("nothing to click");
        view.performClick();
        idle(100);
    }

    /** Creates an account on the stand-in, as the sign-up form would, and returns its e-mail. */
    protected static String createAccount(String password) {
        String email = newEmail();
        post("users/create", "name=Tester&email=" + encode(email) + "&password=" + encode(password));
        return email;
    }

    /** A session token of the account, for post(). */
    protected static String loginKey(String email, String password) {
        String reply = post("users/login", "email=" + encode(email) + "&password=" + encode(password) + "&sid=x");
        // Extracts a lowercase hex token: {"token":"ab12"} gives "ab12". If none is found, the
        // whole reply comes back unchanged.
        return reply.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
    }

    /** Posts a form to the stand-in and returns the reply's text. */
    protected static String post(String action, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + action).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Types into a login field as a user does: it gets focus, then the text. */
    protected static void type(Activity activity, int id, String text) {
        EditText box = activity.findViewById(id);
        box.requestFocus();
        // 600 ms of simulated time lets the field's focus handlers run before the text arrives.
        idle(600);
        box.setText(text);
    }

    /** Types the e-mail and password on the login screen and sends them with the keyboard's Send. */
    protected static void sendSignIn(Activity login, String email, String password) {
        type(login, R.id.signin_email, email);
        type(login, R.id.signin_password, password);
        ((EditText) login.findViewById(R.id.signin_password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Signs in on the login screen with the keyboard's Send and returns MainScreen. */
    protected Activity signIn(Activity login, String email, String password) {
        sendSignIn(login, email, password);
        waitUntil("MainScreen to start", () -> startedNext(MainScreen.class));
        return followStartedActivity();
    }

    /** Starts the app and signs in with a new account. */
    protected MainScreen signInNewAccount() {
        return (MainScreen) signIn(startApp(), createAccount("secret1"), "secret1");
    }

    protected static boolean startedNext(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** The texts the screen shows, dialogs included. */
    protected static List<String> screenTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Opens a file of the account's Basic sandbox (put there first if missing) from the explorer,
     * from the root or the folder that lists it, and lets its page load.
     */
    protected static void openFile(MainScreen main, String name) {
        String path = AppData.sandbox_basic.getPath() + name;
        // null from readFile means the file is missing, so it is created with one line of text.
        if (server.readFile(AppData.getUserEmail(), -1, path) == null) server.putFile(AppData.getUserEmail(), -1, path, "text\n");
        if (!main.findViewById(R.id.menu_frame).isShown()) click(main.findViewById(R.id.left_menu_open));
        if (findText(explorerList(main), name) == null) {
            click(listRow(explorerList(main), "Basic"));
            waitUntil("the folder", () -> findText(explorerList(main), name) != null);
        }
        click(listRow(explorerList(main), name));
        waitUntil("the editor", () -> AppReferences.getCurrentWebView() != null
                && name.equals(AppReferences.getCurrentWebView().getFile().getName()));
        CustomWebView wv = AppReferences.getCurrentWebView();
        // Called directly so the editor's page-finished handling runs under Robolectric.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/cmtouch/");
        idle(1000);
    }

    /** The explorer's shown list: the holder in front is the last in tree order. */
    protected static ListView explorerList(MainScreen main) {
        List<ListView> lists = new ArrayList<>();
        collectLists(main.findViewById(R.id.folder_menu), lists);
        // Throws IndexOutOfBoundsException if no explorer list is shown.
        return lists.get(lists.size() - 1);
    }

    private static void collectLists(View view, List<ListView> lists) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView && view.getId() == R.id.list_menu) lists.add((ListView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectLists(group.getChildAt(i), lists);
        }
    }

    /** Scrolls the list until a row shows the text and returns that row. */
    protected static View listRow(ListView list, String text) {
        // Scrolls one position per try. It fails once every position has been selected and the
        // text has not appeared.
        for (int i = 0; ; i++) {
            TextView found = findText(list, text);
            if (found != null) {
                View row = found;
                while (row.getParent() != list) row = (View) row.getParent();
                return row;
            }
            if (i == list.getCount()) throw new AssertionError("no row " + text);
            list.setSelection(i);
            idle(50);
        }
    }

    /** Logs out from the preferences menu and returns the login screen the app goes back to. */
    protected Activity logOut(MainScreen main) {
        if (!main.findViewById(R.id.menu_frame).isShown()) click(main.findViewById(R.id.left_menu_open));
        click(main.findViewById(R.id.close_menu));
        click(listRow(main.findViewById(R.id.preferences_menu_list), main.getString(R.string.logout)));
        // Two steps: the activity that logout starts, then the one it starts in turn, which is
        // returned.
        followStartedActivity();
        return followStartedActivity();
    }
}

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
import android.widget.TextView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the jobs' tests: runs the app under Robolectric against the REST stand-in, which is
 * started once per class loader on a loopback port, with the app's base URL setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer server;
    private static final AtomicInteger accounts = new AtomicInteger();

    @Before
    public void startServer() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("pelmenix.api.url", server.getBaseUrl());
        }
    }

    /** A new e-mail address, so that each test has accounts of its own. */
    protected static String newEmail() {
        return "user" + accounts.incrementAndGet() + "-" + System.nanoTime() + "@test.example";
    }

    /** Starts the app as the launcher does and returns the screen MainActivity routes to. */
    protected Activity startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return followStartedActivity();
    }

    /** Brings up the activity that was started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) fail("no activity was started");
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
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

    /** Runs the main looper in small steps, letting the stand-in answer, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(50);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle(50);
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
        idle(600);
        box.setText(text);
    }

    /** Signs in on the login screen with the keyboard's Send and returns MainScreen. */
    protected Activity signIn(Activity login, String email, String password) {
        type(login, R.id.signin_email, email);
        type(login, R.id.signin_password, password);
        ((EditText) login.findViewById(R.id.signin_password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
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
}

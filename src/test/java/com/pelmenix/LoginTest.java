/*
 * Exercises sign-up, sign-in, password recovery, session restore and the help link on the phone
 * and tablet login screens, checking both what the screen shows and what the REST side then
 * accepts. Each test starts the app, drives the form by typing, clicking or an editor action, then
 * idles or waits until an expected text appears or MainScreen has been started. The two private
 * helpers reach the phone's sign-up page and the lost-password form before submitting them.
 */
package com.pelmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelmenix.Helpers.AppData;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

/** The login screen on phone and tablet. */
public class LoginTest extends AppTestCase {

    @Test
    public void phoneStartsAtTheMobileLoginScreen() {
        Activity login = startApp();
        assertTrue(login instanceof MobileLoginSwipe);
        assertTrue(screenTexts(login).contains("E-mail"));
        assertTrue(screenTexts(login).contains("Password"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tabletStartsAtTheTabletLoginScreenAndSignsIn() {
        Activity login = startApp();
        assertTrue(login instanceof TabletLoginSwipe);
        // createAccount returns the address it registered, and the tablet form signs in with that
        // address and password.
        String email = createAccount("secret1");
        assertTrue(signIn(login, email, "secret1") instanceof MainScreen);
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        Activity login = startApp();
        String email = newEmail();
        fillSignUp(login, email, "pass1", "pass1");
        waitUntil("MainScreen to start", () -> startedNext(MainScreen.class));
        // A direct REST login with the same password shows that the form really stored the
        // account; "success":1 marks an accepted login.
        assertTrue(post("users/login", "email=" + encode(email) + "&password=pass1&sid=x").contains("\"success\":1"));
    }

    @Test
    public void signUpWithPasswordsThatDifferIsRefused() {
        Activity login = startApp();
        String email = newEmail();
        fillSignUp(login, email, "pass1", "pass2");
        // A fixed idle is used here because a refused form starts nothing that could be waited
        // for.
        idle(1000);
        assertTrue(screenTexts(login).contains("Passwords don't match"));
        assertFalse(startedNext(MainScreen.class));
        // "success":0 shows that the mismatched sign-up never created the account.
        assertTrue(post("users/login", "email=" + encode(email) + "&password=pass1&sid=x").contains("\"success\":0"));
    }

    @Test
    public void signInWithTheRightPasswordOpensMainScreenAndStoresTheSession() {
        String email = createAccount("secret1");
        assertTrue(signIn(startApp(), email, "secret1") instanceof MainScreen);
        assertEquals(email, AppData.getUserEmail());
        // Both token and sid must be set; aPartlyStoredSessionIsClearedAndTheFormShows relies on a
        // session missing one part not counting.
        assertTrue(AppData.getUserToken() != null && AppData.getUserSid() != null);
    }

    @Test
    public void signInStillOpensMainScreenWhenMemoryIsCollectedBeforeTheAnswersArrive() {
        String email = createAccount("secret1");
        Activity login = startApp();
        sendSignIn(login, email, "secret1");
        // Each round's requests wait behind a gate until the looper is idle, so that their answers
        // are all on their way, and no more than that, when memory is collected.
        for (int round = 0; round < 100 && !startedNext(MainScreen.class); round++) {
            CountDownLatch gate = new CountDownLatch(1);
            requests.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the interruption still be seen after the
                    // blocker returns.
                    Thread.currentThread().interrupt();
                }
            });
            idle(50);
            gate.countDown();
            // The released requests are allowed to finish before the collection, so that their
            // answers are pending when System.gc runs.
            awaitRequests();
            System.gc();
        }
        // After at most 100 rounds of collecting, the sign-in must still have reached MainScreen.
        assertTrue(startedNext(MainScreen.class));
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersMessage() {
        String email = createAccount("secret1");
        Activity login = startApp();
        sendSignIn(login, email, "wrong");
        waitUntil("the error", () -> screenTexts(login).contains("Wrong e-mail or password"));
        assertFalse(startedNext(MainScreen.class));
        // A refused sign-in must leave no token behind.
        assertNull(AppData.getUserToken());
    }

    @Test
    public void forgotPasswordTellsToCheckTheMailOnlyForAKnownAddress() {
        String email = createAccount("secret1");
        Activity login = startApp();
        sendLostPassword(login, email);
        waitUntil("the message", () -> screenTexts(login).contains("Check your e-mail for further info!"));

        // A second startApp gives a fresh screen, so the earlier message cannot satisfy the next
        // wait.
        Activity other = startApp();
        sendLostPassword(other, "nobody@test.example");
        waitUntil("the error", () -> screenTexts(other).contains("No account with this e-mail"));
    }

    @Test
    public void aStoredSessionSignsInWithoutTyping() {
        String email = createAccount("secret1");
        signIn(startApp(), email, "secret1");
        // The second start finds the session stored by the first sign-in and must open MainScreen
        // with no typing.
        startApp();
        waitUntil("MainScreen to start", () -> startedNext(MainScreen.class));
    }

    @Test
    public void aPartlyStoredSessionIsClearedAndTheFormShows() {
        String email = createAccount("secret1");
        signIn(startApp(), email, "secret1");
        // Removing only the token leaves e-mail and sid stored, which is a partial session.
        AppData.setUserToken(null);
        Activity login = startApp();
        idle(3000);
        assertFalse(startedNext(MainScreen.class));
        assertNull(AppData.getUserEmail());
        assertNull(AppData.getUserSid());
        assertTrue(screenTexts(login).contains("E-mail"));
    }

    @Test
    public void theWhyLinkOpensTheWebDialog() {
        Activity login = startApp();
        click(login.findViewById(R.id.why_link));
        idle(500);
        assertTrue(screenTexts(login).contains(login.getString(R.string.why)));
        WebView web = login.findViewById(R.id.webView);
        // The shadow records the last URL the WebView was asked to load.
        assertEquals("https://editor.example/tmpl/wtinaatac.html", shadowOf(web).getLastLoadedUrl());
    }

    private void fillSignUp(Activity login, String email, String password, String verify) {
        // The phone's sign-up form is the pager's second page, reached with a swipe.
        ((ViewPager) login.findViewById(R.id.mobile_pager)).setCurrentItem(1, true);
        // Idling lets the animated page change finish so that the sign-up fields are laid out
        // before typing.
        idle(500);
        type(login, R.id.signup_name, "Tester");
        type(login, R.id.signup_email, email);
        type(login, R.id.signup_password, password);
        // Once the verify field is filled, its IME send action submits the form, as the keyboard's
        // Send key would.
        type(login, R.id.signup_verify, verify);
        ((EditText) login.findViewById(R.id.signup_verify)).onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private void sendLostPassword(Activity login, String email) {
        click(login.findViewById(R.id.forgot_password));
        // The idle lets the lost-password form appear before its e-mail field is filled and
        // confirmed with okFliper.
        idle(500);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        click(login.findViewById(R.id.okFliper));
    }
}

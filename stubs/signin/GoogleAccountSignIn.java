// Stand-in for Google Play services' account picker and OAuth token request (the Drive sign-in
// that hands back the account's name, Google id, access token and refresh token). It is a
// stand-in, not the service: it picks the given account at once, making the id from its name and
// the tokens at random.
package signin;

import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.SecureRandom;

public class GoogleAccountSignIn {

    public interface Listener {
        void onSignedIn(String name, String googleId, String token, String refreshToken);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Answers on the main thread, as the picker would on its return. */
    public static void pickAccount(final String name, final Listener listener) {
        // Never fails here; the real picker can be dismissed with no account.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignedIn(name, Long.toString(name.hashCode() & 0xffffffffL), token(), token());
            }
        });
    }

    private static String token() {
        return new BigInteger(160, RANDOM).toString(36);
    }
}

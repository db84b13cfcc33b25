// Stand-in for the Dropbox SDK's app sign-in (the OAuth authorisation that hands back the account's
// uid and access key/secret). It is a stand-in, not the service: it signs in at once, making the
// uid from the given account name and the key and secret at random.
package signin;

import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DropboxSignIn {

    public interface Listener {
        void onSignedIn(String uid, String accessKey, String accessSecret);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** uid, key and secret of the linked session; null once unlinked. */
    private static String[] session;

    /** Answers on the main thread, as the sign-in screen would on its return. */
    public static void authenticate(final String account, final Listener listener) {
        // Never fails here; the real sign-in can be cancelled, giving no keys.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                session = new String[] { Integer.toString(account.hashCode() & 0x7fffffff), token(), token() };
                listener.onSignedIn(session[0], session[1], session[2]);
            }
        });
    }

    public static void unlink() {
        session = null;
    }

    private static String token() {
        return new BigInteger(80, RANDOM).toString(36);
    }
}

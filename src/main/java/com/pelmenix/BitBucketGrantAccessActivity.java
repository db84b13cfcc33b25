package com.pelmenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.bitbucket.oauth.BitbucketOAuthServiceFactory;

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Hosts the Bitbucket OAuth authorization page in a WebView. It gets a request token, shows the
 * authorization page, catches the redirect to localhost, then exchanges the verifier for an access
 * token.
 */
public class BitBucketGrantAccessActivity extends BaseActivity {

    private static final String LOADING_HTML_PAGE = "<html><head></head><body></body></html>";

    protected OAuthService service;

    protected WebView webView;

    /* The AccessToken request URL. We wish to intercept this later on */
    protected String authUrl;

    /**
     * Set on the background thread by RequestTokenTask. AccessTokenTask reads it later. Until it
     * is set, requestAccessToken restarts from the first step.
     */
    protected Token requestToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grant_access);

        webView = (WebView) findViewById(R.id.grant_access_webview);

        webView.setWebViewClient(new BitbeakerWebViewClient());

        // Don't save passwords or form data
        WebSettings sets = webView.getSettings();
        // Credentials typed on the Bitbucket page should not be kept in the WebView's stores.
        sets.setSavePassword(false);
        sets.setSaveFormData(false);

        service = BitbucketOAuthServiceFactory.getOAuthService(this);

        // Starts the first OAuth step at once. The WebView shows only a blank page until the
        // authorization URL comes back.
        new RequestTokenTask().execute();
    }

    /**
     * Moves to the token exchange only when both the service and the request token exist.
     * Otherwise it runs the whole flow again, because a verifier cannot be exchanged without its
     * request token.
     */
    protected void requestAccessToken(String url) {
        // If the service is not set up yet, re-run the RequestTokenTask
        if (service != null && requestToken != null) {
            // Execute the AccessTokenTask using the data returned from the
            // AuthURL
            new AccessTokenTask().execute(url);
        } else {
            // Execute the requestTokenTask, which will then launch the
            // AccessToken automatically
            new RequestTokenTask().execute();
        }
    }

    /**
     * Override backpressed to go back in the webview content
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first. Only when there is nothing left to go
        // back to does it close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Our inner {@link WebViewClient} class. Will make sure we intercept the
     * "fake" redirect_uri and do our magic and handle the rest correctly.
     */
    protected class BitbeakerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Our fake redirect URI
            final String fakeRedirectUrl = BitbucketOAuthServiceFactory.CALLBACK;
            // Only the host is compared, so any path or query on localhost counts as the OAuth
            // callback. That query carries oauth_verifier.
            if (Uri.parse(fakeRedirectUrl).getHost().equals(Uri.parse(url).getHost())) {
                // Launch the AccessTokenTask with the URL, so that we can
                // retrieve the requestToken
                requestAccessToken(url);
                // The callback page itself is not loaded: nothing answers on localhost.
                return true;
            }

            // This is the site the user ends up on when granting access to the
            // application. If we're here, our activity loaded (and already
            // started an AccessToken request). Anyway: We end the activity
            // here.
            if (url.equals(BitbucketOAuthServiceFactory.CANCEL_CALLBACK)) {
                // Landing on the Bitbucket home page means the user left the grant flow. The
                // activity closes without setting a result.
                finish();
            }

            /*
             * Allow any other page to load.
             */
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the error page with a blank one before the dialog appears. Retry reloads
            // authUrl, which is null if the request token was never obtained.
            webView.loadData(LOADING_HTML_PAGE, "text/html", null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(BitBucketGrantAccessActivity.this);
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    webView.loadUrl(authUrl);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setTitle("Error:");
            dialog.setMessage("Couldn't load to BitBucket or related website!");
            dialog.show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!url.startsWith("data")) {
            }
        }

    }

    /**
     * Second step in the OAuth dance. Use the requestToken we acquired in the
     * previous step to "sign" the request and make sure Bitbucket knows who we
     * are.
     */
    protected class AccessTokenTask extends AsyncTask<String, Void, Token> {

        /** The callback URL, kept for a retry. */
        private String url;

        /**
         * Exchanges the oauth_verifier from the callback URL for an access token, using the stored
         * request token.
         */
        @Override
        protected void onPreExecute() {
            // Clear the current webview.. we don't want any odd redirects going
            // on..
            webView.loadData(LOADING_HTML_PAGE, "text/html", null);
        }

        @Override
        protected Token doInBackground(String... args) {
            Token accessToken = null;
            try {
                url = args[0];

                Uri uri = Uri.parse(url);

                // Hack, can't seem to figure out how to make this nicer
                String verifierKey = "oauth_verifier=";
                // Takes the text between "oauth_verifier=" and the next "&". For
                // "oauth_token=a&oauth_verifier=123&x=y" that gives "123". If the key is missing,
                // index 1 is out of range and the catch returns null.
                String oAuthVerifier = uri.getEncodedQuery().split(verifierKey)[1].split("&")[0];

                // Setup verifier to use the "oauth_verifier" value.
                Verifier verifier = new Verifier(oAuthVerifier);
                // Retrieve accessToken
                accessToken = service.getAccessToken(requestToken, verifier);
            } catch (Exception e) {
                // Every failure, whether parsing or network, ends up as a null token.
                // onPostExecute handles null as the error case.
                e.printStackTrace();
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(final Token result) {
            if (result != null) {
                // The token is stored before RESULT_OK is set, so the caller can read it as soon
                // as this activity returns.
                AppData.setBBAccessToken(result);
                setResult(Activity.RESULT_OK);
                // We're done.
                finish();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(BitBucketGrantAccessActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new AccessTokenTask().execute(url);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.setTitle("Error:");
                dialog.setMessage("Couldn't request an Access Token from Bitbucket!");
                dialog.show();
            }
        }

    }

    /**
     * First step in the OAuth dance. We basically will set up the service and
     * other members of this class, so that the AccessTokenTask (step 2) can run
     * as a follow-up step.
     * <p/>
     * We need to do it like this, as we need to do a ton of async/network work
     * (and thus it'll run on a different thread) which needs to happen before
     * we can fire the webviewclient.
     */
    protected class RequestTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clear the current webview.. we don't want any odd redirects going
            // on..
            webView.loadData(LOADING_HTML_PAGE, "text/html", null);
        }

        /**
         * Runs off the UI thread because both Scribe calls do network I/O.
         */
        @Override
        protected String doInBackground(Void... args) {
            String url;
            try {
                // Get the requestToken. Needed for AccessToken request.
                requestToken = service.getRequestToken();

                // Set the AuthUrl. This is the one we want to intercept later
                // on
                authUrl = service.getAuthorizationUrl(requestToken);

                // ..and launch the webview.
                url = authUrl;
            } catch (Exception e) {
                // Null tells onPostExecute to show the retry dialog instead of loading a page.
                url = null;
                e.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            if (url != null) {
                // Loading the authorization URL hands control to the WebViewClient, which waits
                // for the localhost callback.
                webView.loadUrl(url);
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(BitBucketGrantAccessActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RequestTokenTask().execute();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.setTitle("Error:");
                dialog.setMessage("Couldn't request a request token from Bitbucket!");
                dialog.show();
            }
        }

    }

}

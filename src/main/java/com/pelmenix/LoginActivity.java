/*
 * Runs the sign-in, account-creation and stored-session login screen and, once logged in, loads
 * the user's data and starts the app. When the window attaches, stored token, sid and email are
 * reused to log in without the form; if any is missing, all stored user data is wiped. The sign-in
 * button, the create-account button (after signup succeeds) and the stored session all end in
 * loginCallback. On success it fetches user data and fills the FTP, box and shared lists in
 * AppData, calling startApp as each result arrives. On failure it sets declined and shows the form
 * again once the loader animation ends. The class also has a Bitbucket token check task and
 * Facebook session login, with activity results passed to the active Facebook session.
 */
package com.pelmenix;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.Server;
import com.pelmenix.Services.BoxesService;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Services.Services;
import com.pelmenix.Services.UserUpdater;
import com.pelmenix.User.User;
import com.pelmenix.backgroundServices.ServiceManager;
import com.pelmenix.bitbucket.oauth.BitbucketOAuthServiceFactory;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.notifications.NotificationCenter;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.OverlayLayout;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class LoginActivity extends BaseActivity {

	protected boolean IS_LOGIN_OPEN = false;
 	protected boolean mKeepFocus = false;

	/**
	 * The LoginBox and View fields must be non-null by the time they are used, since
	 * onAttachedToWindow and the listener setup call methods on them without a check; only signin
	 * and signup are checked for null.
	 */
	protected LoginBox signin_email;
	protected LoginBox signin_password;

	protected LoginBox signup_email;
	protected LoginBox signup_name;
	protected LoginBox signup_password;
	protected LoginBox signup_verify;

	protected View forgot_password;
	protected View login_button;
	protected View create_button;

	protected View closeKeyboard;
	protected View signin;
	protected View signup;
	protected View whylink;

	/**
	 * Set true when login, user data loading or account creation fails, and reset to false when a
	 * new attempt starts or a login succeeds.
	 */
	protected boolean declined = false;
	/**
	 * True from a sign-in tap until a failure's loader-hide animation finishes.
	 */
	protected boolean startingNew = false;
	protected View mLastFocused;
	protected RelativeLayout login_screen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops the background UserUpdater service as soon as the login screen is created.
		ServiceManager.stopService(UserUpdater.class);

		// Makes sure an active Facebook Session exists, so later Session.getActiveSession() calls
		// here find one.
		Session session = Session.getActiveSession();
		if (session == null) {
            session = new Session(this);
            Session.setActiveSession(session);
        }
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Counts as logged in only when all three stored values are non-null; a token with a null
		// sid, for example, wipes all stored user data.
		boolean logged_in = true;
		if (AppData.getUserToken() == null || AppData.getUserSid() == null|| AppData.getUserEmail() == null) {
			logged_in = false;
			 AppData.resetUserData();
		}

		if (logged_in) {
			// After a 100 ms delay, hides the form and logs in with the stored credentials; the
			// result goes through loginCallback, the same as a manual sign-in.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideElements();
					User.login(AppData.getUserEmail(), AppData.getUserToken(), AppData.getUserSid(), loginCallback);
				}
			}, 100);
		}

		// The typeface is set after the password input type because switching to a password
		// variation can change the font to monospace.
		signup_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		signup_password.setTypeface(Typeface.DEFAULT);

		signup_verify.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		signup_verify.setTypeface(Typeface.DEFAULT);

		signin_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		signin_password.setTypeface(Typeface.DEFAULT);

	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Starts the app after a 1000 ms delay on the activity's handler.
	 */
	public void startLoader() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startApp();
			}
		}, 1000);
	}

	/**
	 * Shared result handler for stored-session, sign-in and post-signup logins.
	 */
	private User.Callback loginCallback = new User.Callback() {
		@Override
		public void onSuccess() {
			declined = false;

			// If loading user data fails, this is handled like a failed login: declined is set and
			// the form comes back after the loader hides.
			User.getUserData(new User.Callback() {
				@Override
				public void onSuccess() {
					startApp();
				}

				@Override
				public void onFailure() {
					declined = true;
					hideLoginLoader(new SimpleAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							startingNew = false;
							showElements();
						}
					});
				}
			});

			// The Dropbox and Google Drive checks run with empty callbacks, so their outcome does
			// not affect the login flow here.
			FilesService.getInstance().checkDropbox(new FileFolder.Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure() {
				}
			});

			FilesService.getInstance().checkGDrive(new FileFolder.Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure() {
				}
			});

			// Each of the three list requests calls startApp on success, on a null response and on
			// failure. So besides the user-data path, startApp runs once for each request that
			// completes, in whatever order they arrive.
			FilesService.getInstance().getFtpServers(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					if (response == null) {
						startApp();
					} else {
						AppData.ftpList.clear();
						// Gson parses the JSON array into a new ArrayList using the TypeToken,
						// which keeps the generic element type Server. The old list is emptied
						// first, then the field is pointed at the new list.
						AppData.ftpList = Services.getGson().fromJson(response.toString(), new TypeToken<ArrayList<Server>>() {
						}.getType());

						startApp();
					}

				}

				@Override
				public void onFailure(Throwable e, String content) {
					startApp();
				}
			});

			BoxesService.getInstance().getBoxList(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					if (response == null) {
						startApp();
					} else {
						AppData.devboxList.clear();
						AppData.devboxList = Services.getGson().fromJson(response.toString(), new TypeToken<ArrayList<Devbox>>() {
						}.getType());
						startApp();
						// Only a successful, non-null box list starts NotificationCenter (with
						// true); a null response or a failure skips it.
						NotificationCenter.start(true);
					}
				}

				@Override
				public void onFailure(Throwable e, String content) {
					startApp();
				}
			});

			FilesService.getInstance().getSharedWithMe(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					if (response == null) {
						startApp();
					} else {
						AppData.shareList.clear();
						// Shared items are parsed with the same Server element type as the FTP
						// list.
						AppData.shareList = Services.getGson().fromJson(response.toString(), new TypeToken<ArrayList<Server>>() {
						}.getType());
						startApp();
					}
				}

				@Override
				public void onFailure(Throwable e, String content) {
					startApp();
				}
			});
		}

		@Override
		public void onFailure() {
			declined = true;
			// startingNew is cleared and the form shown only when the hide animation ends, so the
			// form doesn't reappear while the loader is still fading.
			hideLoginLoader(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					startingNew = false;
					showElements();
				}
			});
		}
	};

	/**
	 * Both buttons wait 200 ms before hiding the form and calling the user service, and both
	 * report through loginCallback.
	 */
	protected void initLoginCreateListeners() {
		login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				declined = false;
				startingNew = true;

				// this should be called so the focus of the element is cleared
				// and keyboard is closed after the animation
				if (mLastFocused != null)
					mLastFocused.clearFocus();

				// A fully transparent button (alpha 0) ignores the tap. By this point declined and
				// startingNew are already set and focus is cleared.
				if (v.getAlpha() == 0) {
					return;
				}

				resetScreen();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// grey out the text and controls
						hideElements();

						// do the login service and send the form data
						User.login(signin_email.getText().toString(), signin_password.getText().toString(), AppData.setUserSid(), loginCallback);

					}
				}, 200);
			}

		});

		create_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				resetScreen();

				declined = false;

				// Here resetScreen and the declined reset run before the alpha check, the reverse
				// of the sign-in button's order.
				if (v.getAlpha() == 0) {
					return;
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						// Mismatched passwords stop before hideElements, so the form stays visible
						// and no request is sent; for example, "abc" against "abd" shows the
						// error.
						if (!signup_password.getText().toString().equals(signup_verify.getText().toString())) {
							showError("Passwords don't match");
							return;
						}

						hideElements();

						// create the account and then log in with the
						// signup email and password
						User.create(signup_name.getText().toString(), signup_email.getText().toString(), signup_password.getText().toString(), new User.Callback() {
							@Override
							public void onSuccess() {
								declined = false;
								User.login(signup_email.getText().toString(), signup_password.getText().toString(), AppData.setUserSid(), loginCallback);
							}

							@Override
							public void onFailure() {
								declined = true;

								hideLoginLoader(new SimpleAnimatorListener() {
									@Override
									public void onAnimationEnd(Animator animation) {
										startingNew = false;
										showElements();
									}
								});

							}
						});

					}
				}, 200);
			}
		});
	}

	/**
	 * The keyboard's send action on the last field of each form acts as a tap on that form's
	 * button; returning true consumes the action, and any other action falls through to default
	 * handling.
	 */
	protected void initStartListeners() {
		signin_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login_button.performClick();
					return true;
				}
				return false;
			}
		});

		signup_verify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					create_button.performClick();
					return true;
				}
				return false;
			}
		});

		// The signin and signup toggles are optional and get a listener only when present.
		if (signin != null) {
			signin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignIn();
				}
			});
		}

		if (signup != null) {
			signup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignUp();
				}
			});
		}

		forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLostPassword();
			}
		});

		whylink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebPopup("https://editor.example/tmpl/wtinaatac.html", getResources().getString(R.string.why), R.drawable.info);
			}
		});

		signin_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login_button.performClick();
					return true;
				}
				return false;
			}
		});

		signup_verify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					create_button.performClick();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * These hooks are empty here, but the login flow calls them at fixed points: resetScreen on
	 * each button tap, hideElements before each request, and showElements after a failure's loader
	 * animation. Overriding them changes what the user sees at those points.
	 */
	protected void showSignIn() {
	}

	protected void showSignUp() {
	}

	protected void hideElements() {
	}

	protected void resetScreen(){

	}

	protected void showElements() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back with an open modal closes the Dialog that is the first child of the overlay and
		// consumes the key; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mActiveModal != null) {
				Dialog dialog = ((Dialog) ((OverlayLayout) mActiveModal).getChildAt(0));
				dialog.close();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}


	/**
	 * Checks the stored Bitbucket token in the background. It returns -1 when no token is stored,
	 * 0 when the signed request or JSON parsing throws, and 1 after reading the username from the
	 * "user" object. onPostExecute reports each outcome with showError on the UI thread.
	 */
	protected class CheckBBLogin extends AsyncTask<String, Integer, Integer> {
		private String username = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {

			Token accessToken = AppData.getBBAccessToken();
			if (accessToken == null) {
				return -1;
			}

			try {
				OAuthRequest request = new OAuthRequest(Verb.GET, "https://bitbucket.org/api/1.0/user/");
				OAuthService service = BitbucketOAuthServiceFactory.getOAuthService(LoginActivity.this);

				// The GET is signed with the stored access token through the OAuth service before
				// it is sent.
				service.signRequest(accessToken, request);
				Response response = request.send();
				JSONObject json = new JSONObject(response.getBody());
				username = json.getJSONObject("user").getString("username");
			} catch (Exception e) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:
				showError("BitBucket - no AccessToken stored!");
				break;
			case 0:
				showError("BitBucket - authentication failed!");
				break;
			case 1:
				showError("BitBucket - " + username + " is logged in!");
				break;
			}
		}
	}

	/**
	 * At most three attempts run: loginCount values 0, 1 and 2 pass the check and a fourth call
	 * does nothing. If an attempt throws, it does not increment the count and shows a Network
	 * Error toast instead.
	 */
	@SuppressWarnings("unused")
	private void loginToFacebook() {
		try {

			if (loginCount <= 2) {
				List<String> permissions = Arrays.asList("email", "basic_info");
				loginToFacebook(statusCallback, permissions);

				loginCount++;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
		}
	}

	int loginCount = 0;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * A session that is neither opened nor closed is opened for read with the given permissions
	 * and callback. Otherwise openActiveSession replaces it, with true allowing login UI.
	 */
	protected void loginToFacebook(Session.StatusCallback statusCallback, List<String> permissions) {
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this);
			Session.setActiveSession(session);
		}

		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(permissions).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Passes every activity result to the active Facebook session, creating one first if none
	 * exists, so a login started by openForRead can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(Session.getActiveSession() == null){
			Session session = new Session(this);
			Session.setActiveSession(session);
		}

		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

	}

	/**
	 * For an opened session, asynchronously requests the current user's profile and reads the
	 * token, email, name and id into local variables; a CLOSED_LOGIN_FAILED state shows an error.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {

			if (session.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, com.facebook.Response response) {

						String accessToken = Session.getActiveSession().getAccessToken();
						String email = (String) user.getProperty("email");
						String firstName = user.getName();
						String fid = user.getId();

					}
				}).executeAsync();
			}

			if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
				showError("Failed facebook login");
			}

		}
	}

}

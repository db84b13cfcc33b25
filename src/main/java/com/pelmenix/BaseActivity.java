/*
 * Shared base activity that the app's screens build on: it shows modal dialogs one at a time over
 * the window's content frame, runs the login loader animation, and handles the result of the file
 * picker for uploads. showDialog builds a Dialog and hands it to addModalView, or queues it in
 * mModalActions while mActiveModal is set; removeModalView clears mActiveModal and starts the next
 * queued dialog. showLoginLoader schedules startApp, which counts calls in sync and, once the
 * count is reached, uses hideLoginLoader to move on to login or the main screen. Upload size and
 * path come from ContentResolver queries on the picked Uri.
 */
package com.pelmenix;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.pelmenix.Animation.SimpleAnimatorListener;
import com.pelmenix.Application.FocusChangeListener;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Popup.ListPopup.ListPopupType;
import com.pelmenix.Popup.SharePopup;
import com.pelmenix.Services.UserUpdater;
import com.pelmenix.Utilities.ScreenInfo;
import com.pelmenix.Utilities.UploadFile;
import com.pelmenix.backgroundServices.ServiceManager;
import com.pelmenix.leftMenu.File;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.Dialog.Callback;
import com.pelmenix.widget.Dialog.PopupType;
import com.pelmenix.widget.OverlayLayout;

import java.util.ArrayDeque;
import java.util.Queue;

public class BaseActivity extends Activity {

	/**
	 * Built in onCreate from the default display; its width in dp decides modal placement and the
	 * share popup width.
	 */
	public ScreenInfo mScreen;
	
	/**
	 * Static and shared by every instance, so these LayoutParams objects are reused for every
	 * overlay and modal added.
	 */
	private static RelativeLayout.LayoutParams sLPmatchParent = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private static RelativeLayout.LayoutParams sLPwrapContent;
	private static RelativeLayout.LayoutParams sLPwrapContentMobilePortrait;

	static {
		// Centered params are used for screens 400dp wide or more; narrower screens use the
		// bottom-anchored, horizontally centered variant.
		sLPwrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		sLPwrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);

		sLPwrapContentMobilePortrait = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sLPwrapContentMobilePortrait
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sLPwrapContentMobilePortrait.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	/**
	 * The window token comes from the focused view, so nothing happens when no view has focus.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The overlay currently showing a modal, or null; showDialog and addModalView treat non-null
	 * as busy.
	 */
	public View mActiveModal;

	/**
	 * Inflated once in onCreate and moved into whichever container showLoginLoader is given.
	 */
	private View loginOverlay;

	public Handler handler;

	public boolean keyboardOpened = false;

	/**
	 * Receives window focus changes from onWindowFocusChanged; null means they are ignored.
	 */
	public FocusChangeListener mFocusChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tutorial instances do not replace the context held by AppReferences.
		if (!(this instanceof Tutorial)) {
			AppReferences.setContext(BaseActivity.this);
		}
		Display display = getWindowManager().getDefaultDisplay();

		mScreen = new ScreenInfo(display);

		loginOverlay = getLayoutInflater().inflate(R.layout.loader, null);
		loginOverlay.findViewById(R.id.loaderMain).setBackgroundDrawable(
				AppData.getLoaderBackground());
		handler = new Handler();

		// Each new activity starts its startApp count from zero.
		sync = 0;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The SharePopup is the parent of the view with id share_popup; it is reset to the new
		// width in dp after a configuration change.
		if (mActiveModal != null
				&& mActiveModal.findViewById(R.id.share_popup) != null) {
			((SharePopup) mActiveModal.findViewById(R.id.share_popup)
					.getParent()).reset(mScreen.calculateWidthDP());
		}
	}

	/**
	 * Returns false and adds nothing when a modal is active. mActiveModal is set before the view
	 * work is posted to the UI thread, so a second call made before that runnable runs is also
	 * refused. Example: at 360dp the modal sits at the bottom; at 600dp it is centered.
	 */
	public boolean addModalView(final View modalView) {
		if (mActiveModal != null) {
			return false;
		}

		final OverlayLayout overlay = new OverlayLayout(this);
		mActiveModal = overlay;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout rootLayout = (FrameLayout) getWindow()
						.getDecorView().findViewById(android.R.id.content);
				rootLayout.addView(overlay, sLPmatchParent);
				if (mScreen.calculateWidthDP() < 400) {
					overlay.addView(modalView, sLPwrapContentMobilePortrait);
				} else {
					overlay.addView(modalView, sLPwrapContent);
				}
			}
		});
		return true;
	}

	public void removeModalView(final View modalView) {
		// Expects modalView to be a direct child of the OverlayLayout; if it is detached, nothing
		// changes, mActiveModal stays set and the queue does not advance.
		final OverlayLayout overlay = (OverlayLayout) modalView.getParent();
		if (overlay != null) {
			ViewGroup parent = (ViewGroup) overlay.getParent();
			if (parent != null) {
				mActiveModal = null;
				parent.removeView(overlay);

				// Starts at most one queued dialog per removal, so the queue drains one dialog
				// each time a modal closes.
				if (mModalActions.size() != 0) {
					runOnUiThread(mModalActions.poll());
				}
			}
		}
	}

	/**
	 * FIFO of dialogs waiting for the active modal to be removed.
	 */
	private Queue<DialogRunnable> mModalActions = new ArrayDeque<DialogRunnable>();

	/**
	 * Chooses the Dialog constructor by which arguments are set: listPopupType first, then url,
	 * otherwise the PopupType form with menuItem, info and cb.
	 */
	public void showDialog(BasicMenuItem menuItem, PopupType type,
			String title, ListPopupType listPopupType, String url,
			int resourceID, String info, boolean fullWidth, Callback cb,
			final boolean notPopup) {

		// This path adds its overlay directly, without setting mActiveModal or using the queue, so
		// it can appear over another modal.
		if (notPopup) {
			final View modalView = new Dialog(this, listPopupType);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OverlayLayout overlay = new OverlayLayout(BaseActivity.this);
					FrameLayout rootLayout = (FrameLayout) getWindow()
							.getDecorView().findViewById(android.R.id.content);
					rootLayout.addView(overlay, sLPmatchParent);
					if (mScreen.calculateWidthDP() < 400) {
						overlay.addView(modalView,
								sLPwrapContentMobilePortrait);
					} else {
						overlay.addView(modalView, sLPwrapContent);
					}
				}
			});
			return;
		}
		DialogRunnable action;
		// If both listPopupType and url are given, the list popup wins and url is ignored.
		if (listPopupType != null) {
			action = new DialogRunnable(this, new Dialog(this, listPopupType));
		} else if (url != null) {
			action = new DialogRunnable(this, new Dialog(this, url, title,
					resourceID, fullWidth));
		} else {
			action = new DialogRunnable(this, new Dialog(this, type, menuItem,
					title, resourceID, info, cb));
		}
		// Only one modal is shown at a time; the rest wait in the queue
		if (mActiveModal == null) {
			runOnUiThread(action);
		} else {
			mModalActions.offer(action);
		}
	}

	/**
	 * The context must be a BaseActivity or the constructor cast throws. If another modal became
	 * active before run, addModalView returns false, the result is ignored, and this dialog is not
	 * shown.
	 */
	private static class DialogRunnable implements Runnable {

		private BaseActivity activity;
		private Dialog dialog;

		public DialogRunnable(Context context, Dialog dialog) {
			this.activity = (BaseActivity) context;
			this.dialog = dialog;
		}

		@Override
		public void run() {
			activity.addModalView(dialog);
		}
	}

	/**
	 * Convenience overloads fill every unused parameter with null, 0 or false and always take the
	 * queued path.
	 */
	public void showDialog(PopupType type) {
		showDialog(null, type, null, null, null, 0, null, false, null, false);
	}

	public void showDialog(BasicMenuItem menuItem, PopupType type) {
		showDialog(menuItem, type, null, null, null, 0, null, false, null,
				false);
	}

	public void showDialog(BasicMenuItem menuItem, PopupType type, Callback cb) {
		showDialog(menuItem, type, null, null, null, 0, null, false, cb, false);
	}

	public void showDialog(PopupType type, String title) {
		showDialog(null, type, title, null, null, 0, null, false, null, false);
	}

	public void showChmodDialog(BasicMenuItem fileSystemEntity) {
		showDialog(fileSystemEntity, PopupType.CHMOD);
	}

	public void showFTPDialog() {
		showAddFTPDialog(null);
	}

	public void showAddFTPDialog(BasicMenuItem fileSystemEntity) {
		showDialog(fileSystemEntity, PopupType.ADD_FTP);
	}

	public void showEditFTPDialog(BasicMenuItem item) {
		showDialog(item, PopupType.EDIT_FTP);
	}

	public void saveAsFile(BasicMenuItem item) {
		showDialog(item, PopupType.SAVE_AS);
	}

	public void rename(BasicMenuItem item) {
		showDialog(item, PopupType.RENAME);
	}

	public void clone(BasicMenuItem fileSystemEntity) {
		showDialog(fileSystemEntity, PopupType.CLONE);
	}

	public void closeFile(File fileSystemEntity, Callback cb) {
		showDialog(fileSystemEntity, PopupType.CLOSE, cb);
	}

	public void addFile() {
		showDialog(PopupType.ADD_FILE);
	}

	public void addFolder() {
		showDialog(PopupType.ADD_FOLDER);
	}

	public void showAddDevboxDialog() {
		showDialog(PopupType.ADD_DEVBOX);
	}

	public void showFtpPassword(BasicMenuItem item, Callback cb) {
		showDialog(item, PopupType.FTP_PASSWORD, cb);
	}

	public void showError(String errorName) {
		showDialog(PopupType.ERROR, errorName);
	}

	public void showMessage(String msgName) {
		showDialog(PopupType.MESSAGE, msgName);
	}

	public void showLostPassword() {
		showDialog(PopupType.LOST_PASSWORD);
	}

	/**
	 * resourceID goes through the int slot and txt through the info slot of the full showDialog.
	 */
	public void showNoResourceError(int resourceID, String errorName, String txt) {
		showDialog(null, PopupType.NO_RESOURCE_ERROR, errorName, null, null,
				resourceID, txt, false, null, false);
	}

	public void showModePopup() {
		showDialog(null, null, null, ListPopupType.MODE, null, 0, null, false,
				null, false);
	}

	public void showEncodingPopup() {
		showDialog(null, null, null, ListPopupType.ENCODING, null, 0, null,
				false, null, false);
	}

	/**
	 * The only helper passing notPopup true, so the shares list bypasses the one-at-a-time queue.
	 */
	public void showMySharesPopup() {
		showDialog(null, null, null, ListPopupType.SHARES, null, 0, null,
				false, null, true);
	}

	public void showShareDialog(BasicMenuItem fileSystemEntity, Callback cb) {
		showDialog(fileSystemEntity, PopupType.SHARE, cb);
	}

	public void showWebPopup(String url, String title, int resourceID) {
		showDialog(null, null, title, null, url, resourceID, null, false, null,
				false);
	}

	public void showWebPopup(String url, String title, int resourceID,
			boolean fullWidth) {
		showDialog(null, null, title, null, url, resourceID, null, fullWidth,
				null, false);
	}

	public void showGoToLine() {
		showDialog(PopupType.GO_TO_LINE);
	}

	/**
	 * deleteType travels in the resourceID slot, as it also does in showDeleteShare.
	 */
	public void showDelete(String title, Callback cb, int deleteType) {
		showDialog(null, PopupType.DELETE, title, null, null, deleteType, null,
				false, cb, false);
	}

	public void showDeleteShare(String title, Callback cb, int deleteType) {
		showDialog(null, PopupType.DELETE_SHARE, title, null, null, deleteType,
				null, false, cb, false);
	}

	public void showUploadPopup() {
		showDialog(PopupType.UPLOAD);
	}	

	/**
	 * Counts startApp calls; reset in onCreate and by hideLoginLoader when resync is true.
	 */
	private int sync = 0;

	/**
	 * Finishing the current activity after starting MainScreen removes it from the back stack.
	 */
	public void startNewActivity() {
		Intent mainActivity = new Intent(BaseActivity.this, MainScreen.class);
		startActivity(mainActivity);
		finish();
	}

	protected void startApp() {
		// Continues only once this has been called at least 5 times since
		// the last resync.
		sync++;
		// Without a user, the loader closes with the overlay removed and the count reset, then a
		// LoginActivity shows its elements. With a user, the overlay stays and the count is kept,
		// and the end callback opens the main screen.
		if (sync >= 5) {
			if (AppReferences.getUser() == null) {
				hideLoginLoader(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (AppReferences.getBaseActivity() instanceof LoginActivity) {
							((LoginActivity) AppReferences.getBaseActivity())
									.showElements();
						}
					}
				}, true, true);
			} else {
				hideLoginLoader(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Runs after the logo close animation; finish does not stop the rest of
						// this callback, so the sandbox state is still reset. Example: an ending
						// of "abc" gives the initial directory "/var/www/html/abc".
						startNewActivity();
						AppData.sandbox_basic
								.setInitialDir("/var/www/html/"
										+ AppReferences.getUser()
												.getSandboxBasicPathEnding());
						AppData.sandbox_basic.isOpened = false;
						AppData.sandbox_basic.opening = false;
						AppData.sandbox_premium.setInitialDir("./");
						AppData.sandbox_premium.isOpened = false;
						AppData.sandbox_premium.opening = false;
						ServiceManager.startService(UserUpdater.class);
					}
				}, false, false);
			}
		}
	}

	public void showLoginLoader(RelativeLayout blurredBg) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A view may have only one parent, so the overlay is detached from any earlier container
		// before being added here.
		if (loginOverlay.getParent() != null) {
			((ViewGroup) loginOverlay.getParent()).removeView(loginOverlay);
		}
		blurredBg.addView(loginOverlay, params);
		blurredBg.setGravity(Gravity.CENTER);
		View loaderLogo = loginOverlay.findViewById(R.id.loader_logo);
		View loaderRing = loginOverlay.findViewById(R.id.loader_ring);

		AnimatorSet ring = (AnimatorSet) AnimatorInflater.loadAnimator(
				getBaseContext(), R.animator.loader_ring);
		ring.setTarget(loaderRing);
		ring.start();

		AnimatorSet logo = (AnimatorSet) AnimatorInflater.loadAnimator(
				getBaseContext(), R.animator.loader_logo);
		logo.setTarget(loaderLogo);
		logo.start();

		// Each call adds one startApp call after 1500 ms; any exception from startApp finishes the
		// activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					startApp();
				} catch (Exception e) {
					finish();
				}
			}
		}, 1500);
	}

	public void hideLoginLoader(SimpleAnimatorListener listener) {
		hideLoginLoader(listener, true, true);
	}

	public void hideLoginLoader(SimpleAnimatorListener listener,
			final boolean hideOverlay, boolean resync) {
		// The count is reset before the attachment check, so it happens even when no loader is
		// shown.
		if (resync) {
			sync = 0;
		}
		if (loginOverlay.getParent() != null) {
			// Looked up through the activity, so the overlay must already be in this activity's
			// view hierarchy.
			View loaderLogo = findViewById(R.id.loader_logo);
			View loaderRing = findViewById(R.id.loader_ring);

			AnimatorSet ring = (AnimatorSet) AnimatorInflater.loadAnimator(
					getBaseContext(), R.animator.loader_ring_close);
			ring.setTarget(loaderRing);
			ring.start();

			AnimatorSet logo = (AnimatorSet) AnimatorInflater.loadAnimator(
					getBaseContext(), R.animator.loader_logo_close);
			logo.setTarget(loaderLogo);
			// The caller's listener is attached only to the logo close animation, so it fires when
			// that animation ends.
			logo.addListener(listener);
			// Overlay removal is timed at a fixed 300 ms, not tied to the animation's end, and
			// happens only when hideOverlay is true.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (hideOverlay) {
						((ViewGroup) loginOverlay.getParent())
								.removeView(loginOverlay);
					}
				}
			}, 300);
			logo.start();
		}
	}

	/**
	 * Handles the result of picking a file to upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only CODE_GET_FILE is handled here; every request code still reaches super.
		switch (requestCode) {
		case AppData.CODE_GET_FILE:
			if (resultCode == RESULT_OK) {
				Uri selectedFileUri = data.getData();
				// The limit is 4096000 bytes; a 4096001-byte file is rejected. A failed size query
				// returns 0, so such a file passes this check.
				if (getFileSize(selectedFileUri) <= 4096000) {
					// within the upload size limit
					String uploadFilePath = getRealPathFromURI(selectedFileUri);
					// Called before either upload path starts.
					FileManipulation.startedUploadFile();

					// getRealPathFromURI gives null only when the DATA column holds null; the
					// display name is then used as the path argument, with the Uri passed in both
					// cases.
					if (uploadFilePath == null) {
						uploadFilePath = getDisplayNameFromURI(selectedFileUri);
						new UploadFile().execute(uploadFilePath,
								selectedFileUri,
								ListMenuHelpers.getCurrentPath(),
								ListMenuHelpers.getOpenedServerID());
						break;
					}
					new UploadFile().execute(uploadFilePath,
							selectedFileUri, ListMenuHelpers.getCurrentPath(),
							ListMenuHelpers.getOpenedServerID());
				} else {
					showError("File is too large for uploading! Limit is 4MB.");
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the SIZE column of the first row; any exception, such as a null cursor or no rows,
	 * returns 0. The cursor is closed in finally on every path.
	 */
	public long getFileSize(Uri uri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Video.Media.SIZE };
			cursor = getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			cursor.moveToFirst();

			return cursor.getLong(column_index);
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Reads the DATA column; on any failure falls back to getDisplayNameFromURI. A null value in the
	 * column is returned as is.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(contentUri, proj, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return getDisplayNameFromURI(contentUri);

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns the empty string when the query fails, or null if the DISPLAY_NAME value is null.
	 */
	public String getDisplayNameFromURI(Uri contentUri) {
		Cursor cursor = null;
		String displayName = "";
		try {
			String[] proj = { MediaStore.MediaColumns.DISPLAY_NAME };
			cursor = getContentResolver().query(contentUri, proj, null, null,
					null);
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
			cursor.moveToFirst();
			displayName = cursor.getString(columnIndex);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return displayName;
	}

	public void setFocusChangeListener(FocusChangeListener listener) {
		this.mFocusChangeListener = listener;
	}

	public void removeFocusChangeListener() {
		this.mFocusChangeListener = null;
	}

	/**
	 * Only forwards focus changes to the listener; super is not called.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mFocusChangeListener != null) {
			if (hasFocus) {
				mFocusChangeListener.onFocused(BaseActivity.this);
			} else {
				mFocusChangeListener.onFocusLost(BaseActivity.this);
			}
		}
	}
}

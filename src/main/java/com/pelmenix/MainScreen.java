package com.pelmenix;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Keyboard.CustomKeyboard;
import com.pelmenix.Keyboard.KeyPopup;
import com.pelmenix.Search.SearchWhole;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Tab.TabsController;
import com.pelmenix.Tab.TabsControllerMobile;
import com.pelmenix.Tab.TabsControllerTablet;
import com.pelmenix.item.MenuAdapter;
import com.pelmenix.menus.PreferencesMenu;
import com.pelmenix.menus.RightMenu;
import com.pelmenix.widget.CustomWebView;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.ListMenuLayout;
import com.pelmenix.widget.MenuItemLayout;
import com.pelmenix.widget.OverlayLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import signin.DropboxSignIn;
import signin.GoogleAccountSignIn;

/**
 * The screen after sign-in: explorer, editors with tabs, keyboard and search, right and
 * preferences menus. A phone shows one pane at a time, a tablet the explorer beside the editor.
 */
public class MainScreen extends BaseActivity {

	/**
	 * Set in each onCreate, so it holds the last MainScreen created.
	 */
	private static MainScreen self;

	/** The pane on screen: 0 editor, 1 explorer (phone); 2 on a tablet, where both stay shown. */
	public int nowOpened;

	private ListMenuLayout explorer;
	private CustomKeyboard keyboard;
	private KeyPopup keyPopup;
	private FrameLayout searchHolder, webViewHolder;
	private View rightMenuHolder, prefsHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// Set before setContentView, because the layout and every later phone/tablet branch read
		// it.
		AppReferences.isMobilePhone = mScreen.isMobilePhone();
		setContentView(AppReferences.isMobilePhone ? R.layout.main : R.layout.main_tablet);

		rightMenuHolder = findViewById(R.id.right_menu_holder);
		// Inflated into the holder first, because right_menu_list lives in the inflated layout.
		getLayoutInflater().inflate(R.layout.right_menu_inflate, (ViewGroup) rightMenuHolder);
		MenuAdapter rightMenu = new MenuAdapter(this, new RightMenu(this).getItems(), MenuAdapter.MainMenuType.RIGHT_MENU);
		((ListView) findViewById(R.id.right_menu_list)).setAdapter(rightMenu);
		AppReferences.setRightMenu(rightMenu);

		prefsHolder = findViewById(R.id.preferences_menu_holder);
		getLayoutInflater().inflate(R.layout.preferences_menu_inflate, (ViewGroup) prefsHolder);
		((ListView) findViewById(R.id.preferences_menu_list)).setAdapter(
				new MenuAdapter(this, new PreferencesMenu(this).getItems(), MenuAdapter.MainMenuType.PREFS_MENU));

		TabsController tabs;
		if (AppReferences.isMobilePhone) {
			TabsControllerMobile mobileTabs = new TabsControllerMobile(this);
			mobileTabs.setLabelView(findViewById(R.id.main_header));
			tabs = mobileTabs;
		} else {
			tabs = new TabsControllerTablet(this);
		}
		((FrameLayout) findViewById(R.id.tab_holder)).addView(tabs,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		AppReferences.setTabController(tabs);

		keyboard = (CustomKeyboard) findViewById(R.id.keyboard);
		// The keyboard is sized to the screen width in pixels; onConfigurationChanged sizes it
		// again.
		keyboard.reset(mScreen.calculateWidthPX());
		AppReferences.setKeyboard(keyboard);

		searchHolder = (FrameLayout) findViewById(R.id.search_holder);
		AppReferences.setSearchHolder(searchHolder);
		AppReferences.setCheckedOutByView((TextView) findViewById(R.id.checked_out_by));
		webViewHolder = (FrameLayout) findViewById(R.id.web_view_holder);

		keyPopup = new KeyPopup(this);
		keyPopup.setVisibility(View.GONE);
		FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.keyboard_key_popup_width),
				getResources().getDimensionPixelSize(R.dimen.keyboard_key_popup_height), Gravity.BOTTOM);
		// With Gravity.BOTTOM, this margin keeps the popup a fixed distance above the holder's
		// bottom edge.
		popupParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.keyboard_key_popup_bottom_margin);
		((FrameLayout) findViewById(R.id.key_popup_holder)).addView(keyPopup, popupParams);

		// The initial listener is copied by setMenuIcon and open, so it is set first.
		explorer = (ListMenuLayout) findViewById(R.id.folder_menu);
		AppReferences.setFileExplorer(explorer);
		ListMenuHelpers.listLayout = explorer;
		explorer.setInitialListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefsHolder.getVisibility() == View.VISIBLE) {
					hidePrefs();
				} else {
					prefsHolder.setVisibility(View.VISIBLE);
				}
			}
		});
		explorer.setMenuIcon(AppReferences.isMobilePhone);
		explorer.open();

		if (AppReferences.isMobilePhone) {
			View.OnClickListener switcher = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.left_menu_open) {
						// The left button flips between the explorer (1) and the editor (0).
						toggleScreen(nowOpened == 1 ? 0 : 1);
					} else {
						// Read before toggleScreen, which hides the right menu. Read afterwards it
						// would always be hidden, and the button could never close the menu.
						boolean show = rightMenuHolder.getVisibility() != View.VISIBLE;
						toggleScreen(0);
						if (show)
							rightMenuHolder.setVisibility(View.VISIBLE);
					}
				}
			};
			findViewById(R.id.left_menu_open).setOnClickListener(switcher);
			findViewById(R.id.right_menu_open).setOnClickListener(switcher);
			// A phone starts on the explorer.
			toggleScreen(1);
		} else {
			// On a tablet nowOpened stays 2, because toggleScreen returns at once there.
			nowOpened = 2;
		}
	}

	public static MainScreen getSelf() {
		return self;
	}

	/**
	 * On a phone shows the editor (0) or the explorer (1) and closes the right menu; a tablet
	 * shows both all the time, so nothing changes there.
	 */
	public void toggleScreen(int screen) {
		if (!AppReferences.isMobilePhone)
			return;
		nowOpened = screen;
		findViewById(R.id.menu_frame).setVisibility(screen == 1 ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE, so the editor keeps its place in the layout while the
		// explorer covers it.
		findViewById(R.id.web_view_holder_parent).setVisibility(screen == 1 ? View.INVISIBLE : View.VISIBLE);
		rightMenuHolder.setVisibility(View.GONE);
	}

	public void hidePrefs() {
		prefsHolder.setVisibility(View.GONE);
	}

	/** Adds the search bar as the first child of the search holder, where AppReferences finds it. */
	public void showSearch() {
		// The search bar is built once; later calls show the same one.
		if (AppReferences.getSearch() == null) {
			SearchWhole search = new SearchWhole(this);
			search.setVisibility(View.GONE);
			searchHolder.addView(search, 0,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		AppReferences.getSearch().show();
	}

	/** Puts the editor in the holder in place of the one shown before, and the keyboard under it. */
	public void showFile(CustomWebView wv, boolean animate) {
		// The holder keeps only one editor. Showing the editor already in it does not remove and
		// re-add it.
		if (wv.getParent() != webViewHolder) {
			webViewHolder.removeAllViews();
			webViewHolder.addView(wv);
		}
		if (animate)
			wv.show(null);
		else
			wv.setVisibility(View.VISIBLE);
		// The keyboard is opened only when hidden, so the type it shows now is not reset.
		if (!keyboard.isVisible())
			keyboard.showKeyboard(CustomKeyboard.KeyboardType.KEYS);
	}

	/**
	 * Shows a loaded editor; without animation it is the one left after a close, whose menu state
	 * and checked-out label nothing else refreshes.
	 */
	public void showWebView(CustomWebView wv, boolean animate) {
		showFile(wv, animate);
		if (!animate) {
			AppReferences.getRightMenu().setItemsActive(wv.getFile());
			AppReferences.getRightMenu().refreshItemsForWebView(wv);
			FileManipulation.setCheckedOutBy(wv.getFile().getCheckedOutBy());
		}
	}

	public void removeLastWebView() {
		webViewHolder.removeAllViews();
		// The search bar goes with the last editor, and showSearch then builds a new one.
		searchHolder.removeAllViews();
		keyboard.hideKeyboard();
	}

	/** Shows the popup of a key with four corner icons, centred over the key at centerX. */
	public void showKeyPopup(String topLeft, String topRight, String center, String bottomLeft, String bottomRight, int centerX) {
		keyPopup.setImages(topLeft, topRight, center, bottomLeft, bottomRight);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyPopup.getLayoutParams();
		int holderWidth = ((View) keyPopup.getParent()).getWidth();
		// Centres the popup but keeps it inside the holder. With width 100 and holder 480, centerX
		// 30 gives 0 and centerX 470 gives 380. If the holder is narrower than the popup, the
		// margin is 0.
		params.leftMargin = Math.max(0, Math.min(centerX - params.width / 2, holderWidth - params.width));
		keyPopup.setLayoutParams(params);
		keyPopup.setVisibility(View.VISIBLE);
	}

	public void setKeyPopupPressedImage(KeyPopup.ImageSide side) {
		keyPopup.pressImageBySide(side);
	}

	public void hideKeyPopup() {
		keyPopup.setVisibility(View.GONE);
	}

	/** The Dropbox header: signs in to Dropbox, then connects the account on the server. */
	public void loginDB(final MenuItemLayout row) {
		row.startThirdPartyRotation();
		DropboxSignIn.authenticate(AppData.getUserEmail(), new DropboxSignIn.Listener() {
			@Override
			public void onSignedIn(String uid, String accessKey, String accessSecret) {
				AppData.setDbUID(uid);
				AppData.setDbAccessKey(accessKey);
				AppData.setDbAccessKeySecret(accessSecret);
				// The Dropbox credentials are stored in AppData before the server call, whatever
				// the server answers.
				FilesService.getInstance().addDropboxServer(uid, accessKey, accessSecret, accountAdded(row));
			}
		});
	}

	/** Ends the Dropbox sign-in; called after logout has finished this activity. */
	public static void logOutDB() {
		DropboxSignIn.unlink();
		AppData.clearDBToken();
	}

	/** The Google Drive header: picks the Google account, then connects it on the server. */
	public void pickUserAccount(final MenuItemLayout row) {
		row.startThirdPartyRotation();
		GoogleAccountSignIn.pickAccount(AppData.getUserEmail(), new GoogleAccountSignIn.Listener() {
			@Override
			public void onSignedIn(String name, String googleId, String token, String refreshToken) {
				FilesService.getInstance().addGDriveServer(name, googleId, token, refreshToken, accountAdded(row));
			}
		});
	}

	/** Refreshes the root list once the account is added, so its row appears; the spinner stops. */
	private JsonHttpResponseHandler accountAdded(final MenuItemLayout row) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The spinner stops on every path: refresh done, refresh failed, or server request
				// failed.
				explorer.refreshCurrentList(new Dialog.Callback() {
					@Override
					public void onSuccess() {
						row.stopThirdPartyRotation();
					}

					@Override
					public void onFailure() {
						row.stopThirdPartyRotation();
					}
				});
			}

			@Override
			public void onFailure(Throwable e, String response) {
				row.stopThirdPartyRotation();
			}
		};
	}

	/**
	 * Closes an open dialog, then the search bar, then goes back in the explorer; at last closes
	 * every tab, offering modified files for saving, and leaves.
	 */
	@Override
	public void onBackPressed() {
		// The open modal is an OverlayLayout whose first child is the Dialog. The dialog closes
		// first, so Back never reaches anything under it.
		if (mActiveModal != null) {
			((Dialog) ((OverlayLayout) mActiveModal).getChildAt(0)).close();
		} else if (AppReferences.getSearch() != null && AppReferences.getSearch().isVisible()) {
			// A click on the escape button closes the search bar the same way a tap does.
			AppReferences.getSearch().findViewById(R.id.esc_button).performClick();
		} else if (!explorer.goBack()) {
			AppReferences.getTabController().removeAllTabs(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes that depend on screen width are computed again after a rotation.
		keyboard.reset(mScreen.calculateWidthPX());
		if (AppReferences.getSearch() != null)
			AppReferences.getSearch().resetDimensions(mScreen.calculateWidthDP());
		explorer.recalculate();
	}
}

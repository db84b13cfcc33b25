/*
 * Handles taps on menu rows: the row's MyMenuItem is read from the view tag R.id.itemID, and its
 * type picks one action in a switch. Most actions hand off to the base activity, the current web
 * view, the tab controller or an external intent, all reached through AppReferences. Saving and
 * checking in or out run asynchronously. toggleClick(v, false) marks the item busy and the row's
 * loader is shown, and each callback calls toggleClick(v, true) and hides the loader on success
 * and on failure alike. While an item is busy, onClick ignores further taps on it.
 */
package com.pelmenix.menus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmenix.Animations;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Keyboard.CustomKeyboard;
import com.pelmenix.MainScreen;
import com.pelmenix.R;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Tutorial;
import com.pelmenix.User.User;
import com.pelmenix.item.CheckoutMenuItem;
import com.pelmenix.item.MyMenuItem;
import com.pelmenix.item.OnOffMenuItem;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class MenuClickListener implements View.OnClickListener {

    private final MainScreen activity;

    /**
     * The context is cast to MainScreen here, so building the listener with any other context
     * throws ClassCastException at construction rather than on a tap.
     */
    public MenuClickListener(Context context) {
        this.activity = (MainScreen)context;
    }

    /**
     * Marks the item busy and shrinks its first child. It is undone only when finished is true, so a
     * call with false can only enter the busy state.
     */
    public void toggleClick(View v, boolean finished) {
        MyMenuItem item = (MyMenuItem)v.getTag(R.id.itemID);
        if (!item.isClicked()) {
            item.setIsClicked(true);
            // getChildAt(0) on the cast view means the row must be a ViewGroup with at least one
            // child.
            Animations.AnimateShrink(((ViewGroup)v).getChildAt(0), false, null);
        } else if (finished) {
            item.setIsClicked(false);
            Animations.AnimateShrink(((ViewGroup)v).getChildAt(0), true, null);
        }
    }

    @Override
    public void onClick(final View v) {
        final MyMenuItem item = (MyMenuItem)v.getTag(R.id.itemID);

        // Rows with no tagged item, inactive items and items still busy from an earlier save or
        // check request are ignored. The busy check keeps a second request from starting before
        // the first one returns.
        if ((item == null) || (item.inactive) || (item.isClicked())) return;
        switch (item.type) {
            case SAVE:
                // When the opened server ID is -4, the save is refused with the github_error
                // message and nothing is saved.
                if (ListMenuHelpers.getOpenedServerID() == -4) {
                    AppReferences.getBaseActivity().showError(AppReferences.getContext().getString(R.string.github_error));
                    break;
                }
                // The busy state starts before the save does, so taps made during the save are
                // dropped by the check above.
                toggleClick(v, false);
                v.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                FileManipulation.saveCurrentFile(new FileFolder.Callback() {
                    @Override
                    public void onSuccess() {
                        toggleClick(v, true);
                        v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                        ((TextView)v.findViewById(R.id.menu_item_title)).setText(AppReferences.getContext().getString(R.string.saved));
                        // Only a successful save runs the page's addKeyboardHandler script again;
                        // the failure branch just shows the failed text.
                        AppReferences.getCurrentWebView().callFunction("javascript:addKeyboardHandler()");
                    }

                    @Override
                    public void onFailure() {
                        toggleClick(v, true);
                        v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                        ((TextView)v.findViewById(R.id.menu_item_title)).setText(AppReferences.getContext().getString(R.string.failed));
                    }
                });
                break;
            case SAVE_AS:
                // This is the same -4 refusal as SAVE. Otherwise the current file is handed to the
                // activity's save-as flow.
                if (ListMenuHelpers.getOpenedServerID() == -4) {
                    AppReferences.getBaseActivity().showError(AppReferences.getContext().getString(R.string.github_error));
                    break;
                }
                AppReferences.getBaseActivity().saveAsFile(AppReferences.getCurrentWebView().getFile());
                break;
            case BROWSE:
                String url = "";
                // A URL is built only for files whose serverID is -1 or -2, and any other server
                // breaks out with nothing opened. The server-side prefix is cut off by its length
                // alone and is not checked, so the path must start with it. For
                // /var/www/html/site/index.php the URL becomes the basic sandbox path plus
                // /site/index.php.
                if (AppReferences.getCurrentWebView().getFile().serverID == -1) {
                    url = AppReferences.getUser().getSandboxBasicPath() + "/" +
                            AppReferences.getCurrentWebView().getFile().filePath.substring("/var/www/html/".length());
                } else {
                    if (AppReferences.getCurrentWebView().getFile().serverID == -2)
                        url = AppReferences.getUser().getSandboxPremiumPath() + "/" +
                                AppReferences.getCurrentWebView().getFile().filePath.substring("./public_html/".length());
                    else
                        break;
                }
                // If the view activity cannot be started, for example because no app handles the
                // URL, the filepath_error message is shown.
                try {
                    AppReferences.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    AppReferences.getBaseActivity().showError(AppReferences.getContext().getString(R.string.filepath_error));
                }
                break;
            case SEARCH:
                // On the UI thread, the search keyboard is shown, the tabs are closed and screen 0
                // is shown. showSearch follows 350 ms later through a Handler created on that same
                // thread.
                AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppReferences.getKeyboard().showKeyboard(CustomKeyboard.KeyboardType.SEARCH, true);
                        AppReferences.getTabController().closeTabs();
                        activity.toggleScreen(0);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                activity.showSearch();
                            }
                        }, 350);
                    }
                });
                break;
            case GO_TO_LINE:
                AppReferences.getBaseActivity().showGoToLine();
                break;
            case CHECK:
                // Only a CheckoutMenuItem has a check-out state, so any other item of this type
                // does nothing.
                if (!(item instanceof CheckoutMenuItem)) break;
                // The file is captured before any request, so both callbacks act on the file the
                // request was sent for.
                final File file = AppReferences.getCurrentWebView().getFile();
                switch (((CheckoutMenuItem)item).getState()) {
                    // OUT and FORCE_OUT both send a check-out request for the file's path and
                    // server ID. On success the file, the menu item and FileManipulation all
                    // record the owner as the string You.
                    case OUT:
                    case FORCE_OUT:
                        toggleClick(v, false);
                        v.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                        FilesService.getInstance().checkOut(file.getPath(), file.getServerID(),
                                new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(JSONObject content) {
                                toggleClick(v, true);
                                v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                                file.setCheckedOutByMe();
                                ((CheckoutMenuItem)item).setState("You");
                                FileManipulation.setCheckedOutBy("You");
                            }

                            @Override
                            public void onFailure(Throwable e, String errorResponse) {
                                toggleClick(v, true);
                                v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                            }
                        });
                        // inactive is cleared as soon as the request is sent, before any reply
                        // arrives. Taps are still blocked by isClicked until a callback runs.
                        item.inactive = false;
                        break;
                    // A successful check-in clears the owner by passing null to the item and to
                    // FileManipulation.
                    case IN:
                        toggleClick(v, false);
                        v.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                        FilesService.getInstance().checkIn(file.getPath(), file.getServerID(),
                                new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(JSONObject content) {
                                toggleClick(v, true);
                                v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                                ((CheckoutMenuItem)item).setState(null);
                                FileManipulation.setCheckedOutBy(null);
                                // The file checked in, even if another one is on screen by now.
                                file.removeCheckedOutBy();
                            }

                            @Override
                            public void onFailure(Throwable e, String errorResponse) {
                                toggleClick(v, true);
                                v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                            }
                        });
                        item.inactive = false;
                        break;
                }
                break;
            case SHARE:
                // Any exception while getting the file or opening the share dialog is reported
                // with a fixed message.
                try {
                    AppReferences.getBaseActivity().showShareDialog(AppReferences.getCurrentWebView().getFile(), null);
                } catch (Exception e) {
                    AppReferences.getBaseActivity().showError("Problems while getting file.");
                }
                break;
            case DECREASE_TEXT_SIZE:
                AppReferences.getCurrentWebView().callFunction("javascript:decreaseFontSize()");
                break;
            case INCREASE_TEXT_SIZE:
                AppReferences.getCurrentWebView().callFunction("javascript:increaseFontSize()");
                break;
            case WRAP_LINES:
                // The cast assumes every item of this type is an OnOffMenuItem, and any other
                // class throws ClassCastException. The value returned by alternate() goes to the
                // editor, and the right menu is then notified so the row is redrawn.
                AppReferences.getCurrentWebView().alternateWrapLines(((OnOffMenuItem)item).alternate());
                AppReferences.getRightMenu().notifyDataSetChanged();
                break;
            case AUTOCOMPLETE:
                AppReferences.getCurrentWebView().alternateAutocomplete(((OnOffMenuItem)item).alternate());
                AppReferences.getRightMenu().notifyDataSetChanged();
                break;
            case ENCODING:
                activity.showEncodingPopup();
                break;
            case MODE:
                activity.showModePopup();
                break;
            case PREFERENCES:
                // This case and the other showNoResourceError cases only show a message built from
                // the item's icon, its title and a string resource.
                AppReferences.getBaseActivity().showNoResourceError(item.getIcon(), item.title, AppReferences.getContext().getString(R.string.preferences_error));
                break;
            case CLOSE_ALL_TABS:
                AppReferences.getTabController().removeAllTabs();
                break;
            case TUTORIAL:
                Intent tutorial = new Intent(AppReferences.getContext(), Tutorial.class);
                AppReferences.getContext().startActivity(tutorial);
                break;
            case DOCUMENTATION:
                // Unlike ABOUT, TOS and PRIVACY_POLICY, this popup call also passes a trailing
                // true.
                AppReferences.getBaseActivity().showWebPopup("https://support.example/forums/documentation",
                        AppReferences.getContext().getString(R.string.documentation), item.getIcon(), true);
                break;
            case FEEDBACK:
                AppReferences.getBaseActivity().showWebPopup("https://support.example/anonymous_requests/new",
                        AppReferences.getContext().getString(R.string.send_feedback), item.getIcon(), true);
                break;
            case PLAY_STORE:
                try {
                    Intent playStore = new Intent(Intent.ACTION_VIEW);
                    // If the store page cannot be opened, for example because no app handles
                    // market links, the exception is swallowed and nothing happens.
                    playStore.setData(Uri.parse("market://details?id=com.pelmenix"));
                    AppReferences.getContext().startActivity(playStore);
                } catch (Exception e) { }
                break;
            case TWITTER:
                try {
                    // getPackageInfo throws when the app's package is not installed. Control then
                    // goes to the catch block, which opens the web profile instead, and a failure
                    // to start the app link also lands there.
                    AppReferences.getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    Intent twitter = new Intent( Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp") );
                    AppReferences.getContext().startActivity(twitter);
                } catch (Exception e) {
                    AppReferences.getContext().startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp")));
                }
                break;
            case FACEBOOK:
                try {
                    // This uses the same installed-app check and web fallback as the case above.
                    AppReferences.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000") );
                    AppReferences.getContext().startActivity(intent);
                } catch (Exception e) {
                    AppReferences.getContext().startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
                }
                break;
            case MY_SHARES:
                AppReferences.getBaseActivity().showMySharesPopup();
                break;
            case FILE_TYPES:
                AppReferences.getBaseActivity().showNoResourceError(item.getIcon(), item.title, AppReferences.getContext().getString(R.string.filetypes_error));
                break;
            case SYNTAX_COLORING:
                AppReferences.getBaseActivity().showNoResourceError(item.getIcon(), item.title, AppReferences.getContext().getString(R.string.syntax_coloring_error));
                break;
            case ABOUT:
                // This case uses the fixed about_alt drawable instead of the item's own icon.
                AppReferences.getBaseActivity().showWebPopup("https://app.example/tmpl/about.html",
                        AppReferences.getContext().getString(R.string.about), R.drawable.about_alt);
                break;
            case TOS:
                AppReferences.getBaseActivity().showWebPopup("https://app.example/tmpl/terms_of_service.html",
                        AppReferences.getContext().getString(R.string.tos), item.getIcon());
                break;
            case PRIVACY_POLICY:
                AppReferences.getBaseActivity().showWebPopup("https://app.example/tmpl/privacy_policy.html",
                        AppReferences.getContext().getString(R.string.privacy), item.getIcon());
                break;
            case ACCOUNT_DETAILS:
                AppReferences.getBaseActivity().showNoResourceError(item.getIcon(), item.title, AppReferences.getContext().getString(R.string.account_details_error));
                break;
            case LOGOUT:
                // This is the last case, so it needs no break, and any type without a case leaves
                // the switch with no action.
                User.logout(v.getContext());
        }
    }
}

/*
 * Form for creating a dev box. On construction it requests the stack list and fills a ListView
 * with a header row for each stack followed by that stack's elements, preselecting the first
 * element. Tapping the stack field shows that list and disables scrolling in the nearest
 * LoginScroller ancestor. setStackType records the picked element's code, shows its name and hides
 * the list, and unlockParent re-enables scrolling. A second tap target fetches the user's public
 * SSH key and copies it to the clipboard. save checks the name and stack code, asks the boxes
 * service to create the box, then reloads the file explorer list.
 */
package com.pelmenix.Popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.R;
import com.pelmenix.Services.BoxesService;
import com.pelmenix.Services.Services;
import com.pelmenix.Services.UserService;
import com.pelmenix.devbox.Item;
import com.pelmenix.devbox.Stack;
import com.pelmenix.devbox.Stack.Element;
import com.pelmenix.devbox.StackAdapter;
import com.pelmenix.devbox.StackElement;
import com.pelmenix.devbox.StackHeader;
import com.pelmenix.notifications.NotificationCenter;
import com.pelmenix.widget.Dialog;
import com.pelmenix.LoginScroller;
import com.pelmenix.widget.OverlayLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevboxPopup extends PopupLayout {

	private Context mContext;
	private final Dialog.PopupType mType;
	private EditText mGitURL;
	private EditText mName;
	private TextView mStack, mSshKey;
	private ListPopupItem mAlwaysOn;
	private ListView list;
	private View loader;
	/**
	 * Holds the stacks parsed from the last successful response; only its first element is read
	 * afterwards, for the default selection.
	 */
	private ArrayList<Stack> stacks = new ArrayList<Stack>();
	/**
	 * Code of the selected stack element; null until the stack list loads or the user picks one,
	 * and save refuses to create a box while it is empty.
	 */
	private String stackCode;
	private String sshKey;
	/**
	 * Null until the stack request succeeds, hence the null check in the stack field's click
	 * handler.
	 */
	private StackAdapter adapter;
	/**
	 * Cached scroll ancestor that is locked while the stack list is open; it is looked up on the
	 * first tap of the stack field.
	 */
	private LoginScroller mParentScroll;

	public DevboxPopup(Context context, Dialog.PopupType type) {
		super(context);
		mType = type;

		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Inflates into this view, so the findViewById lookups below search the popup's own
		// layout.
		LayoutInflater.from(mContext).inflate(R.layout.devbox_popup, this);
		mStack = (TextView) findViewById(R.id.stack);
		mName = (EditText) findViewById(R.id.name);
		mGitURL = (EditText) findViewById(R.id.git_url);
		mSshKey =  (TextView) findViewById(R.id.ssh_key);
		loader = findViewById(R.id.loader);
		list = (ListView) findViewById(R.id.stack_list);
		mAlwaysOn = (ListPopupItem) findViewById(R.id.alwayson_devbox);

		mStack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outer scroller stays disabled while the list is shown, until unlockParent is
				// called.
				list.setVisibility(View.VISIBLE);
				mParentScroll  = findScrollParent(list);
				lockParent();
				
				// Re-marks the current choice in the adapter each time the list is opened.
				if (adapter != null) {
					adapter.setSelectedCode(stackCode);
				}
			}
		});
		mSshKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The key button's own text serves as the status line: a progress note now, then
				// the result or error, then the clipboard label again.
				mSshKey.setText("Getting SSH key!");

				UserService.getInstance().getPublicKey(
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								String sshKey = response.optString("publickey");
								if (TextUtils.isEmpty(sshKey)) {
									// An empty key goes through the same failure path, so the user
									// sees this message in place of the key.
									this.onFailure(null, "SSH key is empty.");
								} else {
									copyStringToClipboard(mContext, sshKey);
									showMessage("Done!");
								}
							}

							@Override
							public void onFailure(Throwable e, String message) {
								showMessage(message);
							}

							void showMessage(final String message) {
								mSshKey.setText(message);
								// After one second the label reverts to the copy_to_clipboard
								// string; new Handler() binds to the looper of the thread running
								// this callback.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mSshKey.setText(mContext
												.getString(R.string.copy_to_clipboard));
									}
								}, 1000);
							}

						}, true);
			}

		});
		BoxesService.getInstance().getStacks(
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONArray response) {
						if (stacks == null) {
							stacks = new ArrayList<Stack>();
						}
						stacks.clear();
						// Gson builds a new list from the JSON array, so the clear above only
						// empties the previous list object.
						stacks = Services.getGson().fromJson(
								response.toString(),
								new TypeToken<ArrayList<Stack>>() {
								}.getType());
						loader.setVisibility(View.GONE);
						// Flattens the stacks into one row list: two stacks holding three and two
						// elements give seven rows, a header, three elements, a header, two
						// elements.
						ArrayList<Item> items = new ArrayList<Item>();
						for (Iterator<Stack> i = stacks.iterator(); i.hasNext();) {
							Stack stack = i.next();
							items.add(new StackHeader(stack.name));
							for (Iterator<Element> j = stack.list.iterator(); j.hasNext();) {
								items.add(new StackElement(j.next()));
							}
						}
						adapter = new StackAdapter(mContext, items, DevboxPopup.this);
						list.setAdapter(adapter);
						// The first element of the first stack becomes the default choice, so the
						// response needs at least one stack holding at least one element.
						setStackType(stacks.get(0).list.get(0));
						adapter.setSelectedCode(stackCode);
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						try {
							// When the stacks cannot be loaded, the active modal dialog is closed
							// unless it is an ERROR dialog; any exception from these casts or
							// lookups is swallowed and leaves the modal open.
							if (AppReferences.getBaseActivity().mActiveModal != null && ((Dialog) ((OverlayLayout) AppReferences.getBaseActivity().mActiveModal).getChildAt(0)).getSelf().getType() != Dialog.PopupType.ERROR) {
								((Dialog) ((OverlayLayout) AppReferences.getBaseActivity().mActiveModal).getChildAt(0)).close();
							}
						} catch (Exception ex) {

						}
					}

				});

	}

	public void setStackType(Element element) {
		mStack.setText(element.name);
		stackCode = element.code;
		list.setVisibility(View.GONE);
	}

	/**
	 * Needs a non-empty name and stack code and reports onFailure otherwise; any exception while
	 * reading the fields also ends in onFailure. An empty Git URL is sent as null.
	 */
	@Override
	public void save(final Dialog.Callback callback) {
		String name = null;
		String typeCode = null;
		String gitUrl = null;
		boolean alwaysOn = false;

		try {
			name = mName.getText().toString();
			typeCode = stackCode;
			alwaysOn = mAlwaysOn.isChecked();

		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure();
			}

			return;
		}

		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(typeCode)) {
			if (callback != null) {
				callback.onFailure();
			}

			return;
		}

		if (!TextUtils.isEmpty(mGitURL.getText())) {
			gitUrl = mGitURL.getText().toString();
		}

		BoxesService.getInstance().createBox(name, typeCode, gitUrl, alwaysOn,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// After creation, fast mode is started and the file list reloaded; the
						// caller hears success whichever way the reload ends, as the box already
						// exists by then.
						NotificationCenter.startFastMode();
						AppReferences.getFileExplorer().refreshCurrentList(new Dialog.Callback() {
								@Override
								public void onSuccess() {
									 if (callback != null) {
										callback.onSuccess();
									 }
								}
	
								@Override
								public void onFailure() {
									 if (callback != null) {
										 callback.onSuccess();
									 }
								}
							});
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						if (callback != null) {
							callback.onFailure();
						}
					}
				});
	}

	/**
	 * Uses the text clipboard API below Honeycomb and ClipData from Honeycomb on; TargetApi only
	 * tells lint the newer calls are guarded by this version check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyStringToClipboard(Context c, String str) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(str);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("CA-SSHKey", str);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * Once mParentScroll is set it is returned directly; before that the tree is searched and the
	 * click handler stores the result.
	 */
	private LoginScroller findScrollParent(ListView listView) { 
		if (mParentScroll == null) {
	    View v = listView;
	    // Walks up the view tree until the parent is not a View, returning the first
	    // LoginScroller ancestor or null.
	    while(v.getParent() != null && v.getParent() instanceof View) {
	        if(v.getParent() instanceof LoginScroller) {
	            return (LoginScroller) v.getParent();
	        }
	        v = (View) v.getParent();	       
	    }
	    return null;
		} else {
			return mParentScroll;
		}
	}
	
	/**
	 * Both lock methods do nothing when no LoginScroller ancestor was found.
	 */
	private void lockParent() {
		if (mParentScroll != null) {
			mParentScroll.setScrollingEnabled(false);
		}
	}
	
	public void unlockParent() {
		if (mParentScroll != null) {
			mParentScroll.setScrollingEnabled(true);
		}
	}
}

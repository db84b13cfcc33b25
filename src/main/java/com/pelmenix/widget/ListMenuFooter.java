/*
 * A footer for the file list menu, with one flipper view that swaps between a top view, a bottom
 * view and a notification view. A single click listener sends each button, by view id, to an
 * action; most item actions use the checked items of the adapter given to setCurrentList, and do
 * nothing unless that adapter is a MyListAdapter. Most buttons end in removeChecked, which clears
 * the checks and flips back to the top view. A load indicator runs between startLoader and
 * stopLoader, and the paste button can be turned off and on.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.pelmenix.BaseActivity;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.R;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.MyListAdapter;

public class ListMenuFooter extends AnimatingRelativeLayout {
	/**
	 * Holds the view last asked for, not the one on screen, because the flip itself runs later
	 * through post; a second call for the same view is then skipped.
	 */
	private boolean shownTop = true;
	private ListAdapter adapter;

	private DownloadUploadIndicator mLoader;
	private FlipingLinearLayout mHolder;
	private Context mContext;
	private View.OnClickListener onClickListener;

	private View paste;
	private View pasteIcon;
	private View pasteText;

	public ListMenuFooter(Context context) {
		super(context);
		init(context);
	}

	public ListMenuFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListMenuFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setCurrentList(ListAdapter adapter) {
		this.adapter = adapter;
	}

	private void init(Context context) {
		mContext = context;


		LayoutInflater.from(mContext).inflate(R.layout.list_menu_footer, this);
		mHolder = (FlipingLinearLayout) findViewById(R.id.flipper);

		// Kept in a field so that enablePaste can attach the same listener again after
		// disablePaste removed it.
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.cancel:
						removeChecked();
						break;

					// Delete does not clear the checks here: the dialog callbacks call
					// removeChecked once the user answers, so onSuccess can still loop over the
					// checked items.
					case R.id.delete_selected:
						deleteSelected();
						break;

					// The action reads the checked items before removeChecked calls emptyChecked
					// on the adapter.
					case R.id.cut_selected:
						cutSelected();
						removeChecked();
						break;

					case R.id.copy_selected:
						copySelected();
						removeChecked();
						break;

					case R.id.download_selected:
						downloadSelected();
						removeChecked();
						break;

					// These two casts need the context to be a BaseActivity, and they leave the
					// checked items as they are.
					case R.id.add_file:
						((BaseActivity) mContext).addFile();
						break;

					case R.id.add_folder:
						((BaseActivity) mContext).addFolder();
						break;

					case R.id.paste_selected:
						pasteSelected();
						removeChecked();
						break;

					// Opens any openable content with request code CODE_GET_FILE, which the base
					// activity's result handler must match.
					case R.id.upload:
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						AppReferences.getBaseActivity().startActivityForResult(intent, AppData.CODE_GET_FILE);
						removeChecked();
						break;

					// Any other id, such as a view given this listener elsewhere, only clears the
					// checks.
					default:
						removeChecked();
						break;
				}
			}
		};
		View addFolder = findViewById(R.id.add_folder);
		addFolder.setOnClickListener(onClickListener);

		View addFile = findViewById(R.id.add_file);
		addFile.setOnClickListener(onClickListener);

		paste = findViewById(R.id.paste_selected);
		paste.setOnClickListener(onClickListener);

		pasteIcon = findViewById(R.id.paste_icon);
		pasteText = findViewById(R.id.paste_text);

		View upload = findViewById(R.id.upload);
		upload.setOnClickListener(onClickListener);

		View delete = findViewById(R.id.delete_selected);
		delete.setOnClickListener(onClickListener);

		View cut = findViewById(R.id.cut_selected);
		cut.setOnClickListener(onClickListener);

		View copy = findViewById(R.id.copy_selected);
		copy.setOnClickListener(onClickListener);

		View escape = findViewById(R.id.cancel);
		escape.setOnClickListener(onClickListener);

		View download = findViewById(R.id.download_selected);
		download.setOnClickListener(onClickListener);

		mLoader = (DownloadUploadIndicator) findViewById(R.id.load_indicator);


		overrideDefaultInAnimation(R.anim.footer_in);
		overrideDefaultOutAnimation(R.anim.footer_out);
	}


	public void showTopMenu() {
		if (!shownTop) {
			shownTop = true;
			// Posting the flip runs it on the view's message queue, after the current layout or
			// event pass.
			post(new Runnable() {
				@Override
				public void run() {
					mHolder.showTopView();
				}
			});
		}
	}

	public void showBottomMenu() {
		if (shownTop) {
			shownTop = false;
			post(new Runnable() {
				@Override
				public void run() {
					mHolder.showBottomView();
				}
			});
		}
	}

	private void cutSelected() {
		if (adapter instanceof MyListAdapter) {
			FileManipulation.cutFiles(((MyListAdapter) adapter).checkedItems);
		}
	}

	private void copySelected() {
		if (adapter instanceof MyListAdapter) {
			FileManipulation.copyFiles(((MyListAdapter) adapter).checkedItems);
		}
	}

	private void deleteSelected() {
		if (adapter instanceof MyListAdapter) {
			// Deletion waits for the answer in this dialog; both outcomes end in removeChecked.
			AppReferences.getBaseActivity().showDelete(null, new Dialog.Callback() {
				@Override
				public void onSuccess() {
					for (FileFolder item : ((MyListAdapter) adapter).checkedItems) {
						item.delete(true);
					}
					removeChecked();
				}

				@Override
				public void onFailure() {
					removeChecked();
				}
			}, R.drawable.folder_icon);
		}
	}

	private void downloadSelected() {
		if (adapter instanceof MyListAdapter) {
			for (FileFolder item : ((MyListAdapter) adapter).checkedItems) {
				// Only items whose type is 0 and that are File objects are downloaded; folders and
				// other checked items are skipped.
				if (item.getType() == 0 && item instanceof File) {
					((File) item).download(null);
				}
			}
		}
	}

	private void pasteSelected() {
		// Paste works on files held by FileManipulation, not on the checked items; the adapter
		// check only stops it when no file list is shown.
		if (adapter instanceof MyListAdapter) {
			FileManipulation.pasteFiles();
		}
	}

	/**
	 * If the adapter is not a MyListAdapter, neither the checks nor the shown view change.
	 */
	private void removeChecked() {
		if (adapter instanceof MyListAdapter) {
			((MyListAdapter) adapter).emptyChecked();

			showTopMenu();
		}
	}

	public void startLoader() {
		mLoader.start();
	}

	/**
	 * The message goes to the holder's notification view once the indicator stops.
	 */
	public void stopLoader(String message) {
		mLoader.stop();
		showNotification(message);
	}

	private void showNotification(String message) {
		mHolder.showNotificationView(message);
	}

	/**
	 * With no listener, taps on paste do nothing, and its icon and text drop to half opacity to
	 * show that.
	 */
	public void disablePaste () {
		paste.setOnClickListener(null);
		pasteText.setAlpha(0.5f);
		pasteIcon.setAlpha(0.5f);
	}

	public void enablePaste () {
		paste.setOnClickListener(onClickListener);
		pasteText.setAlpha(1f);
		pasteIcon.setAlpha(1f);
	}
}

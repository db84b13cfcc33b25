/*
 * A popup with a single text field, used for several dialog types: creating a file or folder,
 * save-as, the close prompt, entering an FTP password, cloning and renaming. init inflates the
 * layout and adapts the field to the type. save later reads the field and sends the matching
 * request through FilesService or FileManipulation. Most successful operations end by refreshing
 * the current file explorer list and passing the dialog callback on to that refresh. The item must
 * match the type: a File for save-as and close, a Server for the password prompt, and a FileFolder
 * for clone and rename.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Services.FilesService;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.widget.Dialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class AddFilePopup extends PopupLayout
{
    private EditText name;
    private Context mContext;
    private Dialog.PopupType mType;
    private BasicMenuItem mItem;
    /**
     * Target name for save-as and close: init sets it for close, and save reads it from the field
     * for save-as.
     */
    private String saveAsName;

    public AddFilePopup(Context context, Dialog.PopupType type)
    {
        super(context);
        init(context, type, null);
    }

    public AddFilePopup(Context context, Dialog.PopupType type, BasicMenuItem item)
    {
        super(context);
        init(context, type, item);
    }

    private void init(Context context, Dialog.PopupType type, BasicMenuItem item)
    {
        mContext = context;
        mType = type;
        mItem = item;

        LayoutInflater.from(mContext).inflate(R.layout.add_file, this);

        name = (EditText)findViewById(R.id.name);

        if (type == Dialog.PopupType.ADD_FOLDER)
        {
            ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.folder_icon);
        }

        // The current file name is offered only as a hint, so the field itself starts empty.
        if (type == Dialog.PopupType.SAVE_AS)
        {
            name.setHint(((File) item).getName());
        }

        if (type == Dialog.PopupType.FTP_PASSWORD)
        {
            name.setHint(mContext.getString(R.string.password));
            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // The close prompt uses the field as a read-only question, since TYPE_NULL blocks text
        // input. saveAsName keeps the current name, so saving writes the file under that name.
        if (type == Dialog.PopupType.CLOSE)
        {
            name.setText(mContext.getString(R.string.save_changes_to) + " " + ((File) item).getName() + "?");
            name.setInputType(InputType.TYPE_NULL);
            saveAsName = ((File)item).getName();
        }
        else
        {
            // All other types get a synthetic tap at the field's origin and then focus, 150 ms
            // later, on a handler for the current thread; on an EditText a tap normally brings up
            // the soft keyboard.
            new Handler().postDelayed( new Runnable() {
                public void run() {
                    name.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    name.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    name.requestFocus();
                }
            }, 150);
        }
    }

    @Override
    public void save(final Dialog.Callback callback)
    {
        // Type code sent to create: 0 for a file and 1 for a folder; other dialog types never use
        // it.
        final int type;
        if (mType == Dialog.PopupType.ADD_FILE)
            type = 0;
        else
            if (mType == Dialog.PopupType.ADD_FOLDER)
                type = 1;
            else
                type = -1;

        if (mType == Dialog.PopupType.SAVE_AS)
        {
            saveAsName = name.getText().toString();
        }

        // Shared by create, clone and rename. On success the callback is handed to
        // refreshCurrentList instead of being called here.
        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                AppReferences.getFileExplorer().refreshCurrentList(callback);
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse)
            {
                if (callback != null)
                    callback.onFailure();
            }
        };

        if (mType == Dialog.PopupType.SAVE_AS || mType == Dialog.PopupType.CLOSE)
        {
            com.pelmenix.Helpers.FileManipulation.saveFileAs(new FileFolder.Callback()
            {
                @Override
                public void onSuccess()
                {
                    // Closing calls closeFile with no callback and then refreshes. Save-as instead
                    // marks the old item as no longer opened, drops it from the opened files,
                    // re-attaches the editor keyboard handler through JavaScript, and refreshes
                    // with the new name.
                    if (mType == Dialog.PopupType.CLOSE)
                    {
                        com.pelmenix.Helpers.FileManipulation.closeFile((File)mItem, null, false, false);
                        AppReferences.getFileExplorer().refreshCurrentList(callback);
                    }
                    else
                    {
                        mItem.isOpened = false;
                        ListMenuHelpers.openedFiles.remove(mItem);
                        AppReferences.getCurrentWebView().callFunction("javascript:addKeyboardHandler()");
                        AppReferences.getFileExplorer().refreshCurrentList(callback, saveAsName);
                    }
                }

                @Override
                public void onFailure()
                {
                    if (callback != null)
                        callback.onFailure();
                }
            }, saveAsName, (File)mItem);

        }
        else
            if (mType == Dialog.PopupType.FTP_PASSWORD)
            {
                // The password is sent for this server's ID, and the saved-password flag records
                // whether that attempt succeeded.
                FilesService.getInstance().ftpPassword(name.getText().toString(), ((Server) mItem).getServerID(), new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(JSONObject jsonObject)
                    {
                        ((Server)mItem).setSavedPass(true);
                        if (callback != null)
                            callback.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse)
                    {
                        ((Server)mItem).setSavedPass(false);
                        if (callback != null)
                            callback.onFailure();
                    }
                });
            }
            else
                if (mType == Dialog.PopupType.ADD_FOLDER || mType == Dialog.PopupType.ADD_FILE)
                {
                    // New entries are created in the current path on the currently opened server,
                    // which is taken from ListMenuHelpers rather than from the item.
                    FilesService.getInstance().create(ListMenuHelpers.getCurrentPath(), ((EditText)findViewById(R.id.name)).getText().toString(), type, ListMenuHelpers.getOpenedServerID(), handler);
                }
                else
                    if (mType == Dialog.PopupType.CLONE)
                    {
                        // Clone and rename both pass the item's full path and the typed name. Any
                        // other dialog type sends nothing and never calls the callback.
                        FilesService.getInstance().clone(((FileFolder)mItem).filePath, name.getText().toString(), ListMenuHelpers.getOpenedServerID(), handler);
                    }
                    else
                        if (mType == Dialog.PopupType.RENAME)
                        {
                            FilesService.getInstance().rename(((FileFolder)mItem).filePath, name.getText().toString(), ListMenuHelpers.getOpenedServerID(), handler);
                        }
    }
}

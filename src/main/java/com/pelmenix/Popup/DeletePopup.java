/*
 * Confirmation popup for deleting a file or removing a server or share. The text passed in may
 * carry a share ID after a fixed separator string. With a valid ID, save removes that share and
 * reloads the user's share list; without one, save only reports success to the callback.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.R;
import com.pelmenix.Services.FilesService;
import com.pelmenix.User.User;
import com.pelmenix.widget.Dialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class DeletePopup extends PopupLayout
{
    private boolean isServer = false;
    private int shareId;
    private int image;

    public DeletePopup(Context context, String text, int image, boolean isServer)
    {
        super(context);
        init(text, context, image, isServer);
    }

    private void init(String name, Context context, int image, boolean isServer)
    {
        LayoutInflater.from(context).inflate(R.layout.delete_popup, this);
        this.isServer = isServer;
        this.image = image;

        try
        {
            // The text "Docs" followed by the separator and "42" gives the name "Docs" and shareId
            // 42. Without the separator, share[1] throws, so name keeps the whole text and shareId
            // becomes -1. A non-numeric suffix also ends in -1, and a null text fails at split and
            // leaves name null.
            String[] share = name.split("q1w2e3r4t5y6u7i8o9p0zaxscdvfbgnhmj");
            name = share[0];
            shareId = Integer.parseInt(share[1]);
        }
        catch (Exception ex)
        {
            shareId = -1;
        }

        TextView delete = (TextView)findViewById(R.id.delete_name);
        ImageView icon = (ImageView)findViewById(R.id.icon);

        // A null name leaves the label and icon as the layout defines them.
        if (name != null)
        {
            if (isServer)
                delete.setText(context.getText(R.string.remove) + " " + name + "?");
            else
                delete.setText(context.getString(R.string.delete) + " " + name + "?");
            icon.setImageResource(image);
        }
    }

    @Override
    public void save(final Dialog.Callback callback)
    {
        // Without a share ID nothing is sent from here, and success is reported at once.
        if (shareId == -1)
        {
            if (callback != null)
                callback.onSuccess();
        }
        else
        {
            FilesService.getInstance().removeShare(shareId, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(JSONObject jsonObject){
                    // After the share is removed, the user's share list is reloaded before the
                    // dialog is told of success.
                    User.getMyShares(new User.Callback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null)
                                callback.onSuccess();
                        }

                        @Override
                        public void onFailure() {
                            // The share is removed even if the share list can't be refreshed.
                            if (callback != null)
                                callback.onSuccess();
                        }
                    }, true);
                }

                @Override
                public void onFailure(Throwable e, String error){
                    if (callback != null)
                        callback.onFailure();
                }
            });
        }
    }
}

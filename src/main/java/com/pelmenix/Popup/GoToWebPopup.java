/*
 * Shows the no-resource error layout and, when saved, opens a fixed web page in an external
 * viewer. The viewer starts 300 ms later on a Handler posted from the calling thread.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.R;
import com.pelmenix.widget.Dialog;

public class GoToWebPopup extends PopupLayout {

    public GoToWebPopup(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.no_resource_error, this);
    }

    @Override
    public void save(Dialog.Callback callback) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://webeditor.example/editor"));
                AppReferences.getContext().startActivity(intent);
            }
        }, 300);

        // The callback fires at once, before the delayed launch runs. Success is reported even if
        // no activity can handle the intent.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}

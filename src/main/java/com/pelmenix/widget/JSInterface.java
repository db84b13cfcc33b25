/*
 * Receives calls carrying editor content and events, and applies them to the app's open web views,
 * tab titles, search view and clipboard, reached through AppReferences, ListMenuHelpers and App.
 */
package com.pelmenix.widget;

import android.content.ClipData;
import android.content.Context;

import com.pelmenix.Application.App;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.leftMenu.File;

import java.net.URLDecoder;

public class JSInterface {
	
	Context mContext;
	
	public JSInterface(Context ctx) {
		mContext = ctx;
	}
	
	public void getContent(final String content, final String path) {

		// Stores the content in the first opened web view whose file path equals path; with no
		// match, nothing changes.
		for (CustomWebView wv : ListMenuHelpers.openedWebViews) {
			if (wv.getFile().getPath().equals(path)) {
				wv.getFile().setContent(content);
				break;
			}
		}
	}
	
	public void getContent(final String content) {
		AppReferences.getCurrentWebView().getFile().setContent(content);
	}

	public void pressedButton() {

		String title = AppReferences.getCurrentWebView().getFile().getFullName();
		// The title is marked with one "*" unless it already ends in "*".
		if (!"*".equals(title.substring(title.length() - 1))) {
			File file = AppReferences.getCurrentWebView().getFile();
			file.title = file.title + "*";
			AppReferences.getTabController().resetTopTab();
		}
	}

    public void matchesFound(final int matches) {
        if(AppReferences.getSearch() != null){
            // The match count is handed to the UI thread, where the search view is updated.
            AppReferences.getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	AppReferences.getSearch().setMatchesFound(matches);
                }
            });

        }
    }

    public void setIzmjena(boolean bb) {
    }

    public void copyToClipboard(String text){
        // Text that cannot be decoded as UTF-8 URL encoding is kept as received. Each "[object
        // Object]" then becomes a newline and any remaining "%20" a space, and the result is both
        // kept in AppData and set as the primary clip.
        try{
            text = URLDecoder.decode(text, "UTF-8");
        }catch(Exception e){}
        text = text.replaceAll("\\[object Object\\]", "\n");
        text = text.replaceAll("%20"," ");
        AppData.clipData = ClipData.newPlainText("clipData", text);
        App.getSelf().getClipboard().setPrimaryClip(AppData.clipData);
    }
}

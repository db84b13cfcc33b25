/*
 * Entry activity that starts crash reporting and clears the static open-folder, file, web view and
 * server state and the FTP and box lists. It then launches the phone or tablet login activity
 * based on screen size and finishes itself.
 */
package com.pelmenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Utilities.ScreenInfo;
import com.crashlytics.android.Crashlytics;

public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);

		Intent mainActivityIntent;

		Display display = getWindowManager().getDefaultDisplay();
		ScreenInfo sInfo = new ScreenInfo(display);

		// Each static collection is cleared only when non-null, so a list that has not been
		// created yet is skipped.
		if (ListMenuHelpers.openedFolderList != null) {
			ListMenuHelpers.openedFolderList.clear();
		}

		if (ListMenuHelpers.openedFiles != null) {
			ListMenuHelpers.openedFiles.clear();
		}

		if (ListMenuHelpers.openedWebViews != null) {
			ListMenuHelpers.openedWebViews.clear();
		}

		if (AppData.ftpList != null && AppData.ftpList.size() != 0)
			AppData.ftpList.clear();

		if (AppData.devboxList != null && AppData.devboxList.size() != 0)
			AppData.devboxList.clear();

		ListMenuHelpers.openedServer = null;

		// select initial activity based on screen size
		if (sInfo.isMobilePhone()) {
			// isMobilePhone is recorded before either login activity starts, so later code can
			// read which layout was chosen.
			AppReferences.isMobilePhone = true;

			mainActivityIntent = new Intent(this, MobileLoginSwipe.class);
			startActivity(mainActivityIntent);

		} else {
			AppReferences.isMobilePhone = false;
			mainActivityIntent = new Intent(this, TabletLoginSwipe.class);
			startActivity(mainActivityIntent);

		}

		// Finishing removes this activity from the back stack, so Back from the login screen
		// doesn't return here.
		finish();

	}

}

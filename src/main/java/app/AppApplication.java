/*
 * On each process start, fills AppInfo and then compares the version code kept in an int
 * preference with the installed one. When they differ and shouldUpgrade agrees, onVersionChanged
 * stores the installed code. AppInfo.init must run before the check, because the comparison reads
 * AppInfo.versionCode.
 */
package app;

import android.app.Application;

import settings.IntPreference;

public class AppApplication extends Application {

	private final IntPreference prefs = new IntPreference("PREF_KEY_RB_APP_VERSION");

	private void checkAppVersion() {
		int versionCode = prefs.get(this);
		int cur_versionCode = AppInfo.versionCode;

		if (versionCode != cur_versionCode)
			if (this.shouldUpgrade(versionCode, cur_versionCode))
				this.onVersionChanged();
	}

	protected void onVersionChanged() {
		int cur_versionCode = AppInfo.versionCode;
		// If an override skips this store, the saved code stays old, and the next launch sees a
		// difference again.
		prefs.put(this, cur_versionCode);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppInfo.init(this);
		this.checkAppVersion();
	}

	public boolean shouldUpgrade(int oldVersionCode, int newVersionCode) {
		return true;
	}
}

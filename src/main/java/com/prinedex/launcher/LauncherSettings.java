package com.prinedex.launcher;

import android.net.Uri;

/**
 * The launcher's content provider's uris: the home screen items (favorites) and the drawer's apps
 * (allapps). The column names are written as literals where they are used.
 */
class LauncherSettings {
	static final String AUTHORITY = "com.prinedex.launcher.settings";

	static final class Favorites {
		static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");

		static final Uri CONTENT_URI_NO_NOTIFY = Uri.parse("content://" + AUTHORITY + "/favorites?notify=false");

		/**
		 * The uri of one favorites row.
		 */
		static Uri getContentUri(long id, boolean notify) {
			return Uri.parse("content://" + AUTHORITY + "/favorites/" + id + "?notify=" + notify);
		}
	}

	static final class AllApps {
		static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/allapps?notify=true");
	}
}

/*
 * Text watcher that renames the open folder: each change becomes the MenuFolderInfo title, appears
 * in the folder's title view, and is copied to every appList entry whose itemId the folder
 * matches.
 */
package com.prinedex.launcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Iterator;

class AllApps2D$23 implements TextWatcher {
	final AllApps2D allApps;

	AllApps2D$23(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void beforeTextChanged(CharSequence text,
			int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start,
			int before, int count) {
		MenuUserFolder folder = (MenuUserFolder) this.allApps
				.getOpenFolder();
		MenuFolderInfo folderInfo = this.allApps.openFolderInfo;
		folderInfo.title = String.valueOf(text);
		((TextView) folder.findViewById(2131230810)).setText(text);
		Iterator iterator = this.allApps.appList.iterator();
		// The loop leaves only through the return once the list is exhausted, so invalidate and
		// updateBitmaps run after every matching title is copied.
		while (true) {
			if (!iterator.hasNext()) {
				folder.invalidate();
				folderInfo.updateBitmaps(this.allApps.launcher,
						this.allApps.menu);
				return;
			}
			ApplicationInfo appInfo = (ApplicationInfo) iterator
					.next();
			if (folder.matchesFolderId(appInfo.itemId))
				appInfo.title = folderInfo.title;
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
}

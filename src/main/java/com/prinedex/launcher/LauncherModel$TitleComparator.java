/*
 * compare casts both raw arguments to ApplicationInfo and returns LauncherModel.compareByTitle's
 * result for them.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class LauncherModel$TitleComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return this.compareByLabel((ApplicationInfo) arg0,
				(ApplicationInfo) arg1);
	}
	public final int compareByLabel(ApplicationInfo a, ApplicationInfo b) {
		return LauncherModel.compareByTitle(a, b);
	}
	
}

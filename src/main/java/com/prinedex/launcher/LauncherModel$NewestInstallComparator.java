/*
 * Sorts ApplicationInfo entries so the newest installs come first by comparing installedTime, with
 * title order for equal times; compare casts its raw Object arguments, so any other type throws
 * ClassCastException.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class LauncherModel$NewestInstallComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareByInstalledTime((ApplicationInfo) object1, (ApplicationInfo)object2);
	}
	
	public int compareByInstalledTime(final ApplicationInfo a,
            final ApplicationInfo b)
    {

        // Descending installedTime, newest first; equal times fall back to
        // LauncherModel.sTitleComparator.
        return a.installedTime < b.installedTime ? 1 : a.installedTime ==
                b.installedTime ? LauncherModel.sTitleComparator.compare(a, b)
                : -1;
    }

}

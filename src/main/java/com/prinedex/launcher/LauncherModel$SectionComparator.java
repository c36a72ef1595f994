/*
 * Adapts the static LauncherModel.compareSections to the Comparator interface; the instance keeps
 * no state, and compareSections passes the result through unchanged, so all sign and tie rules are
 * those of the static method.
 */
package com.prinedex.launcher;

import java.util.Comparator;

/**
 * Orders LauncherModel$AppSectionInfo entries through LauncherModel.compareSections; other
 * types throw ClassCastException.
 */
class LauncherModel$SectionComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareSections((LauncherModel$AppSectionInfo)object1, (LauncherModel$AppSectionInfo)object2);
	}
	
	public final int compareSections(final LauncherModel$AppSectionInfo a,
            final LauncherModel$AppSectionInfo b)
    {

        return LauncherModel.compareSections(a, b);
    }
}

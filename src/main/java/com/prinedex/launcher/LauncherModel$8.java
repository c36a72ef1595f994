/*
 * A raw Comparator that orders apps by timestampRecent with the most recent first. compare casts
 * both arguments to ApplicationInfo and forwards them to compareByTimestamp.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class LauncherModel$8 implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareByTimestamp((ApplicationInfo)object1, (ApplicationInfo)object2);
	}
	
	/**
	 * Example: timestampRecent 500 against 300 returns -1, so 500 sorts first; 300 against 500
	 * returns 1.
	 */
	public int compareByTimestamp(final ApplicationInfo a,
            final ApplicationInfo b)
    {

        // Descending timestampRecent, larger values first; ties fall back to
        // LauncherModel.sTitleComparator.
        return a.timestampRecent < b.timestampRecent ? 1 :
                a.timestampRecent == b.timestampRecent ?
                        LauncherModel.sTitleComparator.compare(a, b) : -1;
    }

}

/*
 * Sorts ApplicationInfo entries so the most often launched apps come first, with title order
 * breaking ties; compare casts its raw Object arguments, so passing any other type throws
 * ClassCastException.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class LauncherModel$MostLaunchedComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareByExecutedCount((ApplicationInfo)object1, (ApplicationInfo)object2);
	}

	public int compareByExecutedCount(final ApplicationInfo a,
            final ApplicationInfo b)
    {

        // Descending executedCounter, e.g. 9 before 3; ties fall back to
        // LauncherModel.sTitleComparator.
        return a.executedCounter < b.executedCounter ? 1 : a.executedCounter ==
                b.executedCounter ? LauncherModel.sTitleComparator.compare(a, b)
                : -1;
    }
}

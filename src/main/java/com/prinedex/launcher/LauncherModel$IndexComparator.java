/*
 * A raw Comparator that orders apps by ascending appIndex. Equal indexes are broken by
 * LauncherModel.compareByComponent.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class LauncherModel$IndexComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareByRank((ApplicationInfo)object1, (ApplicationInfo)object2);
	}
	
	public final int compareByRank(final ApplicationInfo a,
            final ApplicationInfo b)
    {

        // Example: appIndex 3 against 5 returns -1, 5 against 3 returns 1, and 4 against 4 uses
        // the component order.
        return a.appIndex < b.appIndex ? -1 : a.appIndex > b.appIndex ?
                1 : LauncherModel.compareByComponent(a, b);
    }

}

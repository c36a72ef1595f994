/*
 * compare casts both raw arguments, so an argument that is not an ApplicationInfo throws
 * ClassCastException before any comparison is made.
 */
package com.prinedex.launcher;

import java.util.Comparator;

/**
 * Orders ApplicationInfo objects through LauncherModel.compareByComponent.
 */
class LauncherModel$2 implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareByComponent((ApplicationInfo)object1, (ApplicationInfo)object2);
	}

	public final int compareByComponent(final ApplicationInfo a,
            final ApplicationInfo b)
    {

        return LauncherModel.compareByComponent(a, b);
    }

}

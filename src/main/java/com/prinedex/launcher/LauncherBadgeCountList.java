/*
 * Badge counts per component, keyed by ComponentName.flattenToString(). Only positive counts are
 * stored, so an unset, cleared or zero count all read back as 0.
 */
package com.prinedex.launcher;

import android.content.ComponentName;

import java.util.HashMap;

public class LauncherBadgeCountList {
    private final HashMap counts = new HashMap();
    
    public void setBadgeCount(ComponentName cname, int count) {
        // cname must not be null here, unlike getBadgeCount, which returns 0 for null.
        String name = cname.flattenToString();

        // A zero or negative count removes the entry instead of storing it.
        if (count <= 0) {
            counts.remove(name);
        } else {
            counts.put(name, count);

        }
    }

    public int getBadgeCount(ComponentName cname) {
        int count = 0;
        if (cname != null) {
            String name = cname.flattenToString();
            Integer c = (Integer) counts.get(name);
            count = c == null ? 0 : c.intValue();
        }
        return count;
    }
}

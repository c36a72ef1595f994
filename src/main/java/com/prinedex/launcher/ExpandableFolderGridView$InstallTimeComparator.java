/*
 * Comparator for sorting folder shortcuts by the value in id, ascending, breaking ties by title
 * with a default-locale Collator.
 */
package com.prinedex.launcher;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Ascending by id, ties broken by title collation. sortByInstallTime fills id with installedTime
 * first.
 */
class ExpandableFolderGridView$InstallTimeComparator implements Comparator {
    final ExpandableFolderGridView grid;
    
    ExpandableFolderGridView$InstallTimeComparator(ExpandableFolderGridView view)
    {
        super();
        grid = view;
    }
    
    @Override
    public int compare(Object first, Object second)
    {
        return compareByInstallTime((ShortcutInfo)first, (ShortcutInfo)second);
    }
    
    public int compareByInstallTime(ShortcutInfo shortcutinfo, ShortcutInfo otherShortcutinfo)
    {
        // Ids 5 and 9 give -1, so 5 sorts first. Equal ids fall through to collation, which throws
        // if either title is null.
        return shortcutinfo.id >= otherShortcutinfo.id ? ((shortcutinfo.id != otherShortcutinfo.id) ? 1 : Collator.getInstance(Locale.getDefault()).compare(shortcutinfo.title.toString(), otherShortcutinfo.title.toString())) : -1;
    }
}

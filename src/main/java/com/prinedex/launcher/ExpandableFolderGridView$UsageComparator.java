/*
 * Comparator that sorts folder shortcuts by screen2 from high to low, with equal values ordered
 * alphabetically by title.
 */
package com.prinedex.launcher;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Descending by screen2, ties broken by ascending title collation. sortByUsage fills screen2 first.
 */
class ExpandableFolderGridView$UsageComparator implements Comparator {
    final ExpandableFolderGridView grid;
    
    ExpandableFolderGridView$UsageComparator(ExpandableFolderGridView view)
    {
        super();
        grid = view;
    }
    
    @Override
    public int compare(Object first, Object second)
    {
        return compareByUsage((ShortcutInfo)first, (ShortcutInfo)second);
    }
    
    public int compareByUsage(ShortcutInfo shortcutinfo, ShortcutInfo otherShortcutinfo)
    {
        // Example: screen2 7 against 3 returns -1, so the higher count sorts first; 3 against 7
        // returns 1, and equal counts fall through to title collation.
        return shortcutinfo.screen2 >= otherShortcutinfo.screen2 ? ((shortcutinfo.screen2 != otherShortcutinfo.screen2) ? -1 : Collator.getInstance(Locale.getDefault()).compare(shortcutinfo.title.toString(), otherShortcutinfo.title.toString())) : 1;
    }
}

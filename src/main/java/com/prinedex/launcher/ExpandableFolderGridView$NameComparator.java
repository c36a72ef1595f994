/*
 * Comparator that orders folder shortcuts alphabetically by title, using the rules of the default
 * locale.
 */
package com.prinedex.launcher;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders shortcuts by title using a Collator for the default locale.
 */
class ExpandableFolderGridView$NameComparator implements Comparator {
    final ExpandableFolderGridView grid;
    
    ExpandableFolderGridView$NameComparator(ExpandableFolderGridView view)
    {
        super();
        grid = view;
    }
    
    @Override
    public int compare(Object first, Object second)
    {
        return compareByName((ShortcutInfo)first, (ShortcutInfo)second);
    }
    
    public int compareByName(ShortcutInfo shortcutinfo, ShortcutInfo otherShortcutinfo)
    {
        // A new Collator is fetched on every comparison; a null title throws NullPointerException.
        return Collator.getInstance(Locale.getDefault()).compare(shortcutinfo.title.toString(), otherShortcutinfo.title.toString());
    }
}

/*
 * Narrows the adapter's package-to-label map to the entries whose label matches a typed prefix,
 * then hands that result back to the adapter. performFiltering reads the map under the adapter's
 * lock. publishResults stores the matches as the adapter's filteredLabels, rebuilds the shown list
 * through refresh, and then notifies the list of either a change or an invalidation.
 */
package com.prinedex.launcher;

import android.widget.Filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SelectAppActivity$AppInfoAdapter$AppFilter extends Filter
{
    
    final SelectAppActivity$AppInfoAdapter adapter;

    SelectAppActivity$AppInfoAdapter$AppFilter(SelectAppActivity$AppInfoAdapter appinfoadapter)
    {
        super();
        adapter = appinfoadapter;
    }

    protected FilterResults performFiltering(CharSequence charsequence)
    {
        FilterResults filterresults = new FilterResults();
        if (charsequence == null || charsequence.length() == 0)
        {
            synchronized (adapter.lock)
            {
                // An empty query yields a copy of the whole map, so later writes to labelMap don't
                // alter the published result.
                filterresults.values = new HashMap(adapter.labelMap);
                filterresults.count = adapter.labelMap.size();
                return filterresults;
            }
        }
        String prefix = charsequence.toString().toLowerCase();
        // Also match the text at the start of any later word of the label
        String wordPrefix = " " + prefix;
        HashMap matches = new HashMap();
        Map labels;
        synchronized (adapter.lock)
        {
            labels = adapter.labelMap;
            for (Iterator iterator = labels.keySet().iterator(); iterator.hasNext();)
            {
                String key = (String)iterator.next();
                String label = (String)labels.get(key);
                if (label != null)
                {
                    label = label.toLowerCase();
                    // A label matches when it starts with the prefix or has a word that starts
                    // with it; prefix "ma" matches "maps" and "city maps" but not "gamma".
                    if (!label.startsWith(prefix) && label.indexOf(wordPrefix) == -1)
                        continue;
                    matches.put(key, label);
                }
            }

        }
        filterresults.values = matches;
        filterresults.count = matches.size();
        return filterresults;
    }

    protected void publishResults(CharSequence charsequence, FilterResults filterresults)
    {
        adapter.filteredLabels = (Map)filterresults.values;
        adapter.refresh();
        // With zero matches the list is invalidated rather than told its data changed.
        if (filterresults.count > 0)
        {
            adapter.notifyDataSetChanged();
            return;
        } else
        {
            adapter.notifyDataSetInvalidated();
            return;
        }
    }
}

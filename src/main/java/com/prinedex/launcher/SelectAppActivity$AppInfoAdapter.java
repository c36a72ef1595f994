/*
 * Backs a checkable list of launchable apps, with selection kept in the activity's checkedItems
 * rather than in the adapter. allApps holds the full list. refresh runs it through the activity's
 * filterByPackages using filteredLabels, which the filter sets. setAppList then copies that result
 * into displayedApps, records each app's lowercased label in labelMap, and sorts. getView binds
 * rows from displayedApps, which stays null until setAppList first runs, so getCount reports zero
 * before that.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SelectAppActivity$AppInfoAdapter extends BaseAdapter
    implements Filterable
{

    final SelectAppActivity activity;
    private Filter filter;
    private List allApps;
    private List displayedApps;
    SelectAppActivity$AlphaComparator comparator;
    /**
     * Null until the filter publishes; refresh passes whether it is non-null as the flag to
     * filterByPackages, along with the map itself.
     */
    Map filteredLabels;
    /**
     * Keys are package names and values are lowercased labels; the filter reads it on a worker
     * thread, so writes and reads go through lock.
     */
    Map labelMap;
    final Object lock;

    public SelectAppActivity$AppInfoAdapter(SelectAppActivity selectappactivity, Context context, List list)
    {
        super();
        activity = selectappactivity;
        comparator = new SelectAppActivity$AlphaComparator(selectappactivity);
        filter = new SelectAppActivity$AppInfoAdapter$AppFilter(this);
        labelMap = new HashMap();
        lock = new Object();
        filteredLabels = null;
        allApps = list;
    }

    public int getCount()
    {
        if (displayedApps != null)
            return displayedApps.size();
        else
            return 0;
    }

    public Object getItem(int i)
    {
        if (displayedApps != null)
            return (ResolveInfo)displayedApps.get(i);
        else
            return null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int i)
    {
        return 0L;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public ResolveInfo[] getSelectedApps()
    {
        return (ResolveInfo[])activity.checkedItems.toArray(new ResolveInfo[0]);
    }

    /**
     * Walks allApps rather than displayedApps, so apps hidden by the current filter still count as
     * unselected unless they are checked.
     */
    public ResolveInfo[] getUnselectedApps()
    {
        ArrayList unselected = new ArrayList();
        for (Iterator iterator = allApps.iterator(); iterator.hasNext();)
        {
            ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
            if (!activity.checkedItems.contains(resolveinfo))
                unselected.add(resolveinfo);
        }

        return (ResolveInfo[])unselected.toArray(new ResolveInfo[0]);
    }

    /**
     * The position indexes displayedApps, so it refers to the list as it is shown now.
     */
    public void setItemSelected(int i, boolean selected)
    {
        ResolveInfo resolveinfo = (ResolveInfo)displayedApps.get(i);
        if (selected)
            activity.checkedItems.add(resolveinfo);
        else
            activity.checkedItems.remove(resolveinfo);
    }

    public void setAppSelected(ResolveInfo resolveinfo, boolean selected)
    {
        if (selected)
            activity.checkedItems.add(resolveinfo);
        else
            activity.checkedItems.remove(resolveinfo);
    }

    public ResolveInfo getAppAt(int i)
    {
        return (ResolveInfo)displayedApps.get(i);
    }

    public void sortApps(List list)
    {
        Collections.sort(list, comparator);
    }

    final void setAppList(List list)
    {
        // Works on a copy, so the sort below doesn't reorder the caller's list.
        displayedApps = new ArrayList(list);
        synchronized (lock)
        {
            for (Iterator iterator = displayedApps.iterator(); iterator.hasNext();)
            {
                ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
                // Fall back to the package name when the app has no label
                String label = resolveinfo.activityInfo.packageName;
                CharSequence charsequence = activity.getAppLabel(resolveinfo);
                if (charsequence != null)
                    label = charsequence.toString();
                labelMap.put(resolveinfo.activityInfo.packageName, label.toLowerCase());
            }

        }
        sortApps(displayedApps);
    }

    final void refresh()
    {
        setAppList(activity.filterByPackages(allApps, filteredLabels != null, filteredLabels));
        sortList();
    }

    private void sortList()
    {
        sortApps(displayedApps);
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        // Positions past the shown list get no view.
        if (i >= displayedApps.size())
            return null;
        SelectAppActivity$AppViewHolder holder;
        if (view == null)
        {
            // Inflates only when no recycled view is given; the holder is kept in the view's tag,
            // so the view lookups run once per inflated row.
            view = activity.layoutInflater.inflate(R.layout.select_app_list_item, viewgroup, false);
            holder = new SelectAppActivity$AppViewHolder();
            holder.label = (TextView)view.findViewById(R.id.app_name);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else
        {
            holder = (SelectAppActivity$AppViewHolder)view.getTag();
        }
        ResolveInfo resolveinfo = (ResolveInfo)displayedApps.get(i);
        if (resolveinfo != null)
        {
            // Clearing the listener before setChecked keeps the binding of a recycled row from
            // reaching checkChangeListener as if the user had tapped the box.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.label.setText(activity.getAppLabel(resolveinfo));
            holder.icon.setImageBitmap(activity.getAppIcon(resolveinfo));
            holder.checkBox.setChecked(activity.checkedItems.contains(resolveinfo));
            holder.checkBox.setOnCheckedChangeListener(activity.checkChangeListener);
        }
        return view;
    }
}

/*
 * Backs a ListView of ApplicationInfo rows, each showing a title, an icon and a checkbox, and
 * keeps checkedItems in step with what the user ticks. getView binds rows, recycling convertView
 * through an AppViewHolder stored as the view tag, and sets each box from checkedItems.contains.
 * The shared checkListener finds which item a toggled box belongs to by scanning the list's
 * visible children. This means listView must be the list these rows are shown in, and every child
 * must carry an AppViewHolder tag. The caller's checkedItems list is held and changed in place.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppInfoAdapter extends BaseAdapter implements Filterable {
    /**
     * Elements are cast to ApplicationInfo wherever they are read.
     */
    ArrayList items;
    /**
     * Shared with the caller: the listener adds and removes entries in place, and getCheckedItems
     * returns this same list.
     */
    ArrayList checkedItems;
    ListView listView;
    private LayoutInflater inflater;

    static class AppViewHolder {
        TextView title;
        ImageView icon;
        CheckBox checkBox;
    }

    private OnCheckedChangeListener checkListener =
        new OnCheckedChangeListener () {
        // Maps the box back to its item: child index i among visible rows plus
        // getFirstVisiblePosition gives the adapter position, so the third visible child (i = 2)
        // with first visible position 10 is item 12. A box not found among the children changes
        // nothing.
        public void onCheckedChanged(
            CompoundButton buttonView, boolean isChecked) {
            ApplicationInfo info = null;
            for (int i = 0; i < listView.getChildCount(); i++) {
                AppViewHolder holder = (AppViewHolder)listView.getChildAt(i)
                        .getTag();
                if (holder.checkBox.equals(buttonView)) {
                    info = (ApplicationInfo)items.get(
                        i + listView.getFirstVisiblePosition());
                    break;
                }
            }
            if (info != null) {
                // Unchecking removes only the first entry equal to info.
                if (isChecked)  checkedItems.add(info);
                else            checkedItems.remove(info);
            }
        }
    };
    
    public AppInfoAdapter(Context context, LayoutInflater inflater,
            ArrayList items, ArrayList checkedItems, ListView listView) {
        this.inflater = inflater;
        this.items = items;
        this.checkedItems = checkedItems;
        this.listView = listView;
    }
    
    public ArrayList getCheckedItems() {
        return checkedItems;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() { return items == null ? 0 : items.size(); }

    public Object getItem(int i) {
        return items == null ? null : (ApplicationInfo)items.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int i) { return 0L; }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Positions past the end yield a null view.
        if (position >= items.size()) {
            view = null;
        } else {
            if (convertView != null) {
                view = convertView;
                AppViewHolder holder = (AppViewHolder) view.getTag();
                ApplicationInfo info = (ApplicationInfo)items.get(position);

                if (info != null) {
                    // The listener is detached while setChecked runs, so restoring a recycled
                    // row's box state does not add to or remove from checkedItems; it is
                    // reattached afterwards.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.title.setText(info.title);
                    holder.icon.setImageBitmap(info.iconBitmap);
                    holder.checkBox.setChecked(checkedItems.contains(info));
                    holder.checkBox.setOnCheckedChangeListener(checkListener);
                }
            } else {
                final LayoutInflater inflater = this.inflater;
                ApplicationInfo info = (ApplicationInfo)items.get(position);

                // Inflated without attaching, since the ListView adds the returned row itself.
                view = inflater.inflate(R.layout.application_boxed, parent,
                    false);

                AppViewHolder holder = new AppViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                // Both later recycling and checkListener read this tag.
                view.setTag(holder);    
                
                if (info != null) {
                    // Same detach, set, reattach order as for recycled rows.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.title.setText(info.title);
                    holder.icon.setImageBitmap(info.iconBitmap);
                    holder.checkBox.setChecked(checkedItems.contains(info));
                    holder.checkBox.setOnCheckedChangeListener(checkListener);
                }
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // No filtering is provided; callers get null.
        return null;
    }
}

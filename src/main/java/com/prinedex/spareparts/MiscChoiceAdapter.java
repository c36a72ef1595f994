/*
 * Single-choice row adapter for the miscellaneous screen's import chooser. Each row shows a home
 * label and app icon, taken at the same index from parallel arrays on that screen, plus a check
 * mark driven by a boolean array sized to the strings given to the constructor. Through setChecked
 * and clearChecked, at most one row is checked at a time.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinedex.launcher.R;

class MiscChoiceAdapter extends ArrayAdapter {

    public MiscChoiceAdapter(NemusSparePartsMiscellaneous miscellaneous1, Context context, int i, String as[]) {
        super(context, i, as);
        miscellaneous = miscellaneous1;
        checked = new boolean[as.length];
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)miscellaneous.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled: a newly inflated row gets a holder stored as its tag, and a reused
        // row gets that holder back, so findViewById runs once per inflated row.
        if(view == null) {
            view = layoutinflater.inflate(R.layout.alert_dialog_single_choice_custom, viewgroup, false);
            holder = new MiscChoiceViewHolder(this);
            holder.title = (TextView)view.findViewById(R.id.choice_title);
            holder.checkMark = (FrameLayout)view.findViewById(R.id.choice_check_mark);
            view.setTag(holder);
        } else
        {
            holder = (MiscChoiceViewHolder)view.getTag();
        }
        // Position i indexes homeLabels and homeResolveInfos directly, so both arrays need at
        // least as many entries as the constructor's string array.
        holder.title.setText(miscellaneous.homeLabels[i]);
        // The icon is loaded again and wrapped in a new BitmapDrawable on every bind, including
        // for recycled rows.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(miscellaneous.getResources(), miscellaneous.loadAppIcon(miscellaneous.homeResolveInfos[i])), null, null, null);
        if(checked[i])
            holder.checkMark.setVisibility(View.VISIBLE);
        else
            holder.checkMark.setVisibility(View.GONE);
        return view;
    }

    /**
     * Sets row i to flag and clears every other row. For example, setChecked(2, true) on four rows
     * gives false, false, true, false, and an i outside the range clears all rows.
     */
    public void setChecked(int i, boolean flag) {
        for(int j = 0; j < checked.length; j++)
            if(i == j)
                checked[i] = flag;
            else
                checked[j] = false;

    }

    public void clearChecked() {
        for(int i = 0; i < checked.length; i++)
            checked[i] = false;

    }

    /**
     * One flag per item passed to the constructor, all false at the start.
     */
    boolean checked[];
    MiscChoiceViewHolder holder;
    final NemusSparePartsMiscellaneous miscellaneous;
}

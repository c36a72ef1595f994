/*
 * Adapter that supplies the consecutive integers from start to end inclusive to the TF galleries.
 * Each integer is shown as a square TextView of cellSize pixels on the gallery thumb background.
 * Items are the Integer values themselves, e.g. start 3 and end 6 give the four items 3, 4, 5 and
 * 6, which the selection listeners read directly as counts.
 */
package com.prinedex.spareparts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFVerticalGallery;

public class NumberRangeAdapter extends BaseAdapter {
    private int start;
    
    private int end;
    
    private int cellSize;

    public NumberRangeAdapter(int start, int end, int cellSize) {
        this.start = start;
        this.end = end;
        this.cellSize = cellSize;
    }

    @Override
    public int getCount() {
        return end - start + 1;
    }

    @Override
    public Object getItem(int position) {
        return start + position;
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; callers look items up by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(parent.getContext());
            
            // Layout params must match the parent gallery's class, so a TFGallery gets its own
            // params and any other parent gets TFVerticalGallery params.
            if (parent instanceof TFGallery) {
                textView.setLayoutParams(
                        new TFGallery.LayoutParams(cellSize, cellSize));
            } else {
                textView.setLayoutParams(
                        new TFVerticalGallery.LayoutParams(cellSize, cellSize));
            }
        } else {
            textView = (TextView)convertView;
        }
        textView.setBackgroundResource(android.R.drawable.gallery_thumb);
        textView.setText(String.valueOf(start + position));
        // Text size is a quarter of the cell, using integer division, in TextView's default
        // scaled-pixel unit.
        textView.setTextSize(cellSize/4);
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setTextColor(textView.getTextColors().getDefaultColor());
        return textView;
    }
}

/*
 * Keeps the cell-count dialog's grid preview in step with the row gallery. Each selection looks up
 * the adapter's item value, which is the row count itself, and redraws gridPreview with it.
 */
package com.prinedex.spareparts;

import android.view.View;
import android.widget.Adapter;

import com.prinedex.tiffany.widget.ItemClickListener;
import com.prinedex.tiffany.widget.TFAdapterView;

class RowSelectListener implements ItemClickListener {
    final NemusSparePartsWorkspace workspace;

    RowSelectListener(NemusSparePartsWorkspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onNothingSelected(TFAdapterView parent) {
    }

    @Override
    public void onItemSelected(TFAdapterView parent, View view, int position, long id) {
        Adapter adapter = (Adapter)parent.getAdapter();
        // The adapter item is the displayed number, e.g. position 2 in a range starting at 3
        // yields 5, so this holds a count rather than a position.
        int selectedPosition = (Integer)adapter.getItem(position);

        if (workspace.gridPreview != null) {
            workspace.gridPreview.setRows(selectedPosition);
            workspace.gridPreview.invalidate();
        }
    }
}

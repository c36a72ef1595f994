/*
 * Keeps the menu in step with the horizontal gallery. The selected adapter item, which must be an
 * Integer, becomes the preview's column count (with a redraw when a preview exists) and is stored
 * as a pending cell value.
 */
package com.prinedex.spareparts;

import android.view.View;
import android.widget.Adapter;

import com.prinedex.tiffany.widget.OnItemSelectedListener;
import com.prinedex.tiffany.widget.TFAdapterView;

class MenuHorizontalSelectListener implements OnItemSelectedListener {
	MenuHorizontalSelectListener(NemusSparePartsMenu in) {
		menu = in;
	}

	public void onItemSelected(TFAdapterView paramTFAdapterView, View paramView,
			int paramInt, long paramLong) {
		Adapter localAdapter = (Adapter) paramTFAdapterView
				.getAdapter();
		int i = ((Integer) localAdapter.getItem(paramInt)).intValue();
		if (this.menu.previewView != null) {
			this.menu.previewView.setColumns(i);
			this.menu.previewView.invalidate();
		}
		// In portrait the horizontal choice is stored as pendingCellX and in landscape as
		// pendingCellY, so the axes swap with orientation.
		if (this.menu.isPortrait)
			this.menu.pendingCellX = i;
		else {
			this.menu.pendingCellY = i;
		}
	}

	public void onNothingSelected(TFAdapterView paramTFAdapterView) {
	}

	final NemusSparePartsMenu menu;
}

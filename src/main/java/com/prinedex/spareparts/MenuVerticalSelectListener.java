/*
 * Mirrors the horizontal handler for the vertical gallery. The selected Integer becomes the
 * preview's row count, redrawn when a preview exists, and is stored as a pending cell value.
 */
package com.prinedex.spareparts;

import android.view.View;
import android.widget.Adapter;

import com.prinedex.tiffany.widget.OnItemSelectedListener;
import com.prinedex.tiffany.widget.TFAdapterView;

class MenuVerticalSelectListener implements OnItemSelectedListener {
	MenuVerticalSelectListener(NemusSparePartsMenu in) {
		menu = in;
	}

	public void onItemSelected(TFAdapterView paramTFAdapterView, View paramView,
			int paramInt, long paramLong) {
		Adapter localAdapter = (Adapter) paramTFAdapterView
				.getAdapter();
		int i = ((Integer) localAdapter.getItem(paramInt)).intValue();
		if (this.menu.previewView != null) {
			this.menu.previewView.setRows(i);
			this.menu.previewView.invalidate();
		}
		// In portrait the vertical choice is pendingCellY, and in landscape it is pendingCellX,
		// which is the reverse of the horizontal handler.
		if (this.menu.isPortrait)
			this.menu.pendingCellY = i;
		else
			this.menu.pendingCellX = i;
	}

	public void onNothingSelected(TFAdapterView paramTFAdapterView) {
	}

	final NemusSparePartsMenu menu;
}

package com.prinedex.tiffany.widget;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Keeps one button of a TFChooserGroup checked: the checked one takes the free width, the others
 * are unchecked and shrink to their natural width (or share the row when there are two), and the
 * group lays out again, comparing the bounds before and after.
 */
class ChooserCheckedListener implements OnCheckedChangeListener {
	final TFChooserGroup group;

	ChooserCheckedListener(TFChooserGroup group) {
		this.group = group;
	}

	@Override
	public void onCheckedChanged(TFChooserButton button, boolean checked) {
		if (!checked) {
			return;
		}
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = group.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			if (v == button) {
				layoutParams.weight = 1.0f;
				layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
				v.setSelected(true);
			} else {
				layoutParams.weight = count <= 2 ? 1.0f : 0.0f;
				layoutParams.width = count <= 2 ? LinearLayout.LayoutParams.FILL_PARENT : TFChooserGroup.measureChildWidth(v);
				v.setSelected(false);
				((TFChooserButton) v).setChecked(false);
			}
		}
		group.layoutPending = true;
		group.requestLayout();
	}
}

/*
 * Checkbox preference that keeps its icon drawable, so an icon set before the row exists is
 * applied when onCreateView finds an R.id.icon image; setIcon also updates the current row right
 * away.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinedex.launcher.R;

public class NemusCheckBoxPreference extends CheckBoxPreference {
	/**
	 * Holds only the most recently created row's icon view, and is null when the layout has no
	 * R.id.icon.
	 */
	private ImageView iconView;
	private Drawable icon;
	
	public NemusCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NemusCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		
		iconView = (ImageView)view.findViewById(R.id.icon);
		if (iconView != null) {
			iconView.setImageDrawable(icon);
		}
		
		return view;
	}
	
	@Override
	public void setIcon(Drawable icon) {
		if (iconView != null) {
			iconView.setImageDrawable(icon);
		}
		
		this.icon = icon;
	}
}

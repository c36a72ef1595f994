/*
 * Preference whose row shows a color swatch in its widget frame. The color is stored so it carries
 * over when a row is recreated, and setColor also repaints the current swatch.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prinedex.launcher.R;

/**
 * Custom Preference class
 * */
public class NemusImagePreference extends Preference {
	private NemusImagePreferenceImageView imageView;
	private int color;

	public NemusImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		color = 0;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		
		final Context context = parent.getContext();
		
		// Each time the view is created, the widget frame is made visible and gets a new square
		// swatch sized by preference_widget_size.
		ViewGroup preferenceWidget = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		preferenceWidget.setVisibility(View.VISIBLE);
		
		int widgetSize = context.getResources().getDimensionPixelSize(R.dimen.preference_widget_size);
		
		imageView = new NemusImagePreferenceImageView(context);
		preferenceWidget.addView(imageView, widgetSize, widgetSize);
		imageView.setColor(color);
		
		return view;
	}

    /**
     * Before any row exists only the stored color changes; onCreateView applies it later.
     */
    public void setColor(int color) {
    	this.color = color;
    	
    	if (imageView != null) {
    		imageView.setColor(this.color);
    	}
    }
}

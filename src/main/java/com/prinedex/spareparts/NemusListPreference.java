/*
 * A ListPreference that keeps its own icon drawable and puts it on the view each time the view is
 * built, so an icon set before the view exists still appears.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedex.launcher.R;

public class NemusListPreference extends ListPreference {

    private boolean clickBlocked;
    
    private TextView summaryView;
    private String summary;
    
    private ImageView iconView;
    private Drawable icon;

    public NemusListPreference(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    
    public NemusListPreference(Context context) {
        this(context,null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        
        // The view is rebuilt by the framework, so the stored icon is applied to each new view.
        iconView = (ImageView) view.findViewById(R.id.icon);
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
        if (summaryView != null) {
            summaryView.setText(summary);
        }
        return view;
    }
    
    @Override
    public void setIcon(Drawable drawable) {
        // The icon is shown at once if a view exists, and is stored for views built later.
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
        icon = drawable;
    }

    @Override
    protected void onClick() {
        // super.onClick, which opens the list dialog, runs only while clickBlocked is false.
        if (!clickBlocked) {
            super.onClick();
        }
    }
}

/*
 * Button with a checked state that is added to its drawable state, so state_checked selectors
 * apply. A click only checks a button and never unchecks it, which gives the group radio-like
 * behavior. setChecked notifies the primary listener and then the internal group listener. A
 * notifying flag stops a listener's own setChecked calls from notifying again. The minimum width
 * comes from XML or setMinimumWidth and is read by the group when it sizes unselected buttons.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import com.prinedex.launcher.R;

/**
 * 
 * TFChooserButton는 TFChooserGroup에 포함되는 하나의 버튼을 의미한다.
 * 선택된 상태와 선택되지 않은 상태 두 가지를 유지한다.
 * 
 */
public class TFChooserButton extends Button {

	/**
	 * Merged into the drawable state only while checked.
	 */
	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private OnCheckedChangeListener primaryListener;
    
    // TFChooserGroup의 OnCheckedChangeListener를 나타낸다.
    private OnCheckedChangeListener internalListener;
    
    // 선택되어 있는 상태인지를 나타낸다.
    private boolean checked;
    /**
     * True while listeners run. A nested setChecked call still updates the state and the drawable
     * but does not notify, which prevents recursive callbacks.
     */
    private boolean notifying;
    // TFChooserGroup에서 버튼 너비를 계산할 때 사용하는 최소 너비.
    private int minWidth = 0;
    
    public TFChooserButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Index 0 reads checked and index 1 reads minWidth, following the order of this array.
        // Defaults are false and 0.
        TypedArray sb = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.checked, android.R.attr.minWidth});
        // Listeners are still null during construction, so this sets the initial state without
        // notifying anyone.
        setChecked(sb.getBoolean(0, false));
        minWidth = sb.getDimensionPixelSize(1, 0);
        sb.recycle();
    }
    
    public final int getMinWidth() {
    	return minWidth;
    }
    
    // TFChooserGroup에서 OnCheckedChangeListener를 설정한다.
    void setInternalListener(final OnCheckedChangeListener l) {
        internalListener = l;
    }
    
    public final void setChecked(final boolean checked) {
        // Setting the same value is a no-op, so listeners fire only on real transitions.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (!notifying) {
                notifying = true;
                if (primaryListener != null) {
                	primaryListener.onCheckedChanged(this, this.checked);
                }
                if (internalListener != null) {
                	internalListener.onCheckedChanged(this, this.checked);
                }
                notifying = false;
            }
        }
    }
    
    public final boolean isChecked() {
        return checked;
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // When the superclass already populated the event, the checked or unchecked description is
        // not added.
        boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        if (!populated) {
            String description;
            if (isChecked()) {
                description = getResources().getString(R.string.chooser_checked);
            } else {
                description = getResources().getString(R.string.chooser_not_checked);
            }
            event.getText().add(description);
            event.setChecked(isChecked());
        }
        return populated;
    }
    
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is requested to hold the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    @Override
    public boolean performClick() {
        // Clicking a checked button leaves it checked; only an unchecked button changes state.
        if (!isChecked()) {
            setChecked(!isChecked());
        }
        return super.performClick();
    }
    
    @Override
    public void setMinimumWidth(int minWidth) {
    	// Mirrored into minWidth so the group's width calculation sees the value.
    	this.minWidth = minWidth;
    	super.setMinimumWidth(minWidth);
    }
}

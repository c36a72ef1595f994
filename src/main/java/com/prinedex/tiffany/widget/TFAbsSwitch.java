/*
 * Holds a checked flag in a FrameLayout and notifies a ToggleListener only when the flag actually
 * changes. The flag is saved and restored through a SavedState parcel. Restore goes through
 * setChecked, so the listener fires when the restored value differs from the current one.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class TFAbsSwitch extends FrameLayout {

    /**
     * Notified by setChecked; null means no one is told.
     */
    protected ToggleListener listener;
    
    protected boolean checked;
    
    public TFAbsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFAbsSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        // Setting the current value again returns early, so the listener is not called for
        // repeats.
        if (this.checked == checked) {
            return;
        }
        
        this.checked = checked;
        
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        
        SavedState ss = new SavedState(superState);
        
        ss.checked = checked;
        
        return ss;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects a state built by onSaveInstanceState; any other Parcelable type throws
        // ClassCastException.
        SavedState ss = (SavedState)state;
        
        super.onRestoreInstanceState(ss.getSuperState());
        
        setChecked(ss.checked);
    }

    /**
     * Adds one int to the inherited view state: 1 for checked, 0 otherwise.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Android rebuilds the parcelled state through this static CREATOR.
         */
        public static final Parcelable.Creator CREATOR = new SwitchSavedStateCreator();

        boolean checked;
        
        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            
            // extract our checked variable from the parcel
            checked = in.readInt() == 1 ? true : false;            
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            
            // write our checked variable to the parcel
            out.writeInt(checked ? 1 : 0);
        }
        
        @Override
        public String toString() {
            return "TFAbsSwitch.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " isOn=" + checked
                + "}";
        }
    }
}

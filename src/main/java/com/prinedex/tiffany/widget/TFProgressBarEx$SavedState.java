/*
 * Holds a progress bar's progress and secondary progress across view state saving, writing both
 * after the base view state and reading them back in the same order through CREATOR.
 */
package com.prinedex.tiffany.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class TFProgressBarEx$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR;
	int progress;
	int secondaryProgress;
	
	static {
		CREATOR = new Parcelable.Creator<TFProgressBarEx$SavedState>() {
			public TFProgressBarEx$SavedState createFromParcel(Parcel in) {
				return new TFProgressBarEx$SavedState(in);
			}

			public TFProgressBarEx$SavedState[] newArray(int size) {
				return new TFProgressBarEx$SavedState[size];
			}
		};
	}

	/**
	 * Used when saving: wraps the parent view's state together with the two current values.
	 */
	TFProgressBarEx$SavedState(Parcelable parcel, int startProgress, int endProgress) {
		super(parcel);
		this.progress = startProgress;
		this.secondaryProgress = endProgress;
	}
	
	/**
	 * Reads the ints in the order writeToParcel wrote them, progress first; swapping either side
	 * would exchange the two values.
	 */
	TFProgressBarEx$SavedState(Parcel source) {
		super(source);
		this.progress = source.readInt();
		this.secondaryProgress = source.readInt();
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.progress);
		dest.writeInt(this.secondaryProgress);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TFProgressBarEx.SavedState{");
		sb.append(Integer.toHexString(System.identityHashCode(this)));
		sb.append(" progress=").append(this.progress);
		sb.append("second progress=").append(this.secondaryProgress);
		sb.append("}");
		return sb.toString();
	}
}

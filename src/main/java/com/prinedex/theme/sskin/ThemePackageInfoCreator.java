/*
 * Parcelable creator for ThemePackageInfo: createFromParcel delegates to the package-private
 * parcel constructor, and newArray allocates a typed array of the requested size.
 */
package com.prinedex.theme.sskin;

import android.os.Parcel;
import android.os.Parcelable;

class ThemePackageInfoCreator implements Parcelable.Creator {
	@Override
	public Object[] newArray(int size) {
		return this.newInfoArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return this.createInfo(parcel);
	}

	public ThemePackageInfo createInfo(Parcel parcel) {
		return new ThemePackageInfo(parcel);
	}

	public ThemePackageInfo[] newInfoArray(int size) {
		return new ThemePackageInfo[size];
	}
}

package com.prinedex.spareparts;

/**
 * The four stream volumes chosen in a VolumePreference dialog, handed to its change listener.
 * The getters return them in the order ring, notification, media, alarm.
 */
public class VolumeValues {
	final VolumePreference preference;

	public int ringtone;
	public int notification;
	public int media;
	public int alarm;

	VolumeValues(VolumePreference preference) {
		this.preference = preference;
	}

	public int getFirstVolume() {
		return ringtone;
	}

	public int getSecondVolume() {
		return notification;
	}

	public int getThirdVolume() {
		return media;
	}

	public int getFourthVolume() {
		return alarm;
	}
}

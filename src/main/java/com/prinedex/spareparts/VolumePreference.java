/*
 * Edits four stream volumes (ringtone, notification, media and alarm) in one preference dialog of
 * seek bars. Each volume is stored as an int under the preference key plus a suffix.
 * onCreateDialogView sets each bar's maximum from the stream's maximum volume and its progress
 * from the stored value. A positive-button click persists any changed values. When the dialog
 * closes with a positive result, onDialogClosed packs the four values into a VolumeValues and
 * passes it to the change listener, so storage happens before listeners are notified.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.prinedex.launcher.R;
import com.prinedex.launcher.Utilities;

public class VolumePreference extends DialogPreference {
	private SeekBar 	ringtoneSeekBar;
	private SeekBar 	notificationSeekBar;
	private SeekBar 	mediaSeekBar;
	private SeekBar 	alarmSeekBar;
	
	private int 		defaultVolume = 10;	
	private int			savedVolume = 0;
	
	/**
	 * Kept for the maximum-volume lookups in onCreateDialogView.
	 */
	private Context		context;
	
	public VolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VolumePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Returns 0 both when persistence is off and when the key has never been stored, so the seek
	 * bars start at 0 in either case.
	 */
	private int getPersistedVolume(String key) {
        if (!shouldPersist()) {
            return 0;
        }
        return getPreferenceManager().getSharedPreferences().getInt(key, 0);
	}
	
	/**
	 * Stages only the values that differ from storage and commits once. It returns true whenever
	 * persistence is enabled, even if nothing changed, and false otherwise. Example: stored
	 * ringtone 5 and notification 3, new values 5 and 4, so only notification is written.
	 */
	public final boolean persistVolumes(int ringtone, int notification, int media, int alarm) {
        if (shouldPersist()) {
            
        	// For a preference key "volume", the four keys become "volume_ringtone",
        	// "volume_notification", "volume_media" and "volume_alarm".
        	String ringtoneKey = getKey() + "_ringtone";
        	String notificationKey = getKey() + "_notification";
        	String mediaKey = getKey() + "_media";
        	String alarmKey = getKey() + "_alarm";
        	
        	// Check if we need to persist
            SharedPreferences.Editor editor =
                    getPreferenceManager().getSharedPreferences().edit();
            boolean anyChanged = false;
            
            if (getPersistedVolume(ringtoneKey) != ringtone) {
                editor.putInt(ringtoneKey, ringtone);
                anyChanged = true;
            }
        	if (getPersistedVolume(notificationKey) != notification) {
                editor.putInt(notificationKey, notification);
                anyChanged = true;
            }
        	if (getPersistedVolume(mediaKey) != media) {
                editor.putInt(mediaKey, media);
                anyChanged = true;
            }
        	if (getPersistedVolume(alarmKey) != alarm) {
                editor.putInt(alarmKey, alarm);
                anyChanged = true;
            }
            if (anyChanged) {
                // Skipped when nothing differs, which avoids a needless synchronous write.
                editor.commit();  
            }
            return true;
        }
        return false;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button saves. Cancel and negative leave the stored volumes untouched.
		if (which == DialogInterface.BUTTON_POSITIVE && shouldPersist()) {
			persistVolumes(ringtoneSeekBar.getProgress(), notificationSeekBar.getProgress(), mediaSeekBar.getProgress(), alarmSeekBar.getProgress());
		}
		
		// The superclass records which button was pressed; that record is what later gives
		// onDialogClosed its positiveResult.
		super.onClick(dialog, which);
	}
	
	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.volume_preference, null);
		
		ringtoneSeekBar = (SeekBar)view.findViewById(R.id.ringtone_volume_seekbar);
		notificationSeekBar = (SeekBar)view.findViewById(R.id.notification_volume_seekbar);
		mediaSeekBar = (SeekBar)view.findViewById(R.id.media_volume_seekbar);
		alarmSeekBar = (SeekBar)view.findViewById(R.id.alarm_volume_seekbar);
		
		// The maximum is set before the progress so that the stored value is clamped to the
		// stream's real range, not to the SeekBar default.
		ringtoneSeekBar.setMax(Utilities.getMaxVolume(context, AudioManager.STREAM_RING));
		ringtoneSeekBar.setProgress(getPersistedVolume(getKey() + "_ringtone"));
		
		notificationSeekBar.setMax(Utilities.getMaxVolume(context, AudioManager.STREAM_NOTIFICATION));
		notificationSeekBar.setProgress(getPersistedVolume(getKey() + "_notification"));
		
		mediaSeekBar.setMax(Utilities.getMaxVolume(context, AudioManager.STREAM_MUSIC));
		mediaSeekBar.setProgress(getPersistedVolume(getKey() + "_media"));
		
		alarmSeekBar.setMax(Utilities.getMaxVolume(context, AudioManager.STREAM_ALARM));
		alarmSeekBar.setProgress(getPersistedVolume(getKey() + "_alarm"));
		
		return view;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) {
			// Built only on a positive result, from the bars' current progress, which matches what
			// onClick just persisted.
			VolumeValues values = new VolumeValues(this);
			values.ringtone = ringtoneSeekBar.getProgress();
			values.notification = notificationSeekBar.getProgress();
			values.media = mediaSeekBar.getProgress();
			values.alarm = alarmSeekBar.getProgress();
			
			callChangeListener(values);
		}
	}
}

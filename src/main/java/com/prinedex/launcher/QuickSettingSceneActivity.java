/*
 * Edits one scene's settings through a preference screen: its name, background image, sound
 * profile, four volumes, Wi-Fi, Bluetooth, screen timeout and copying from another scene. The
 * scene number comes from the launching intent's "scene_index" extra. onPreferenceChange writes
 * each change straight into the application's SceneManager, onResume pulls the stored values back
 * into the widgets, and onPause asks the manager to save the scene. The timeout choices are read
 * from the Settings app's arrays and trimmed to the device policy's lock limit. A background pick
 * opens an image chooser, and onActivityResult stores the image it returns as the scene's PNG.
 */
package com.prinedex.launcher;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;

import com.prinedex.spareparts.VolumePreference;
import com.prinedex.spareparts.VolumeValues;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuickSettingSceneActivity extends TFNaviBarPreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "QuickSettingSceneActivity";
    private EditTextPreference sceneNamePreference;
    private ListPreference backgroundPreference;
    private ListPreference soundPreference;
    private CheckBoxPreference wifiPreference;
    private CheckBoxPreference bluetoothPreference;
    private VolumePreference volumePreference;
    private ListPreference displayLampPreference;
    private Preference copyPreference;

    /**
     * Target for a cropping picker's output; set in onPreferenceChange and read back in
     * onActivityResult when the result carries no uri.
     */
    private File wallpaperFile;
    /**
     * Timeout labels and values as loaded from the Settings app, before the device policy filter;
     * they stay null if that load fails, which onPreferenceChange and onResume treat as having no
     * timeout list.
     */
    private CharSequence[] timeoutEntries;
    private CharSequence[] timeoutValues;

    private int sceneIndex;
    private Context launcherContext;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.scene_setting_preferences);
        // -1 marks a missing extra; onResume reads the same extra again with a default of 0.
        sceneIndex = getIntent().getIntExtra("scene_index", -1);
        if (sceneIndex == -1) {
            finish();
        }

        try {
            launcherContext = createPackageContext("com.prinedex.launcher", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PreferenceScreen prefScreen = getPreferenceScreen();
        sceneNamePreference = (EditTextPreference) prefScreen.findPreference("scene_name_setting");
        sceneNamePreference.setOnPreferenceChangeListener(this);

        backgroundPreference = (ListPreference) prefScreen.findPreference("scene_background_setting");
        backgroundPreference.setOnPreferenceChangeListener(this);
        soundPreference = (ListPreference)prefScreen.findPreference("scene_sound_setting");
        soundPreference.setOnPreferenceChangeListener(this);

        volumePreference = (VolumePreference)prefScreen.findPreference("scene_volume_setting");
        volumePreference.setOnPreferenceChangeListener(this);

        wifiPreference = (CheckBoxPreference)prefScreen.findPreference("scene_wifi_setting");
        wifiPreference.setOnPreferenceChangeListener(this);
        bluetoothPreference = (CheckBoxPreference)prefScreen.findPreference("scene_bluetooth_setting");

        bluetoothPreference.setOnPreferenceChangeListener(this);
        displayLampPreference = (ListPreference)prefScreen.findPreference("scene_display_lamp_setting");

        // setup timeout settings
        final ListPreference timeoutPreference = displayLampPreference;
        // Only when Settings supplies a non-empty list do both arrays replace the ones from the
        // XML; otherwise the XML entries stay and timeoutValues stays null.
        CharSequence[] settingsEntries = loadSettingsArray("screen_timeout_entries");
        if (settingsEntries != null && settingsEntries.length > 0) {
            timeoutEntries = settingsEntries;
            timeoutValues = loadSettingsArray("screen_timeout_values");
            timeoutPreference.setEntries(timeoutEntries);
            timeoutPreference.setEntryValues(timeoutValues);
        }

        final ListPreference listPref = timeoutPreference;
        long maxTimeout = 0;

        DevicePolicyManager dpm =
            (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null) {
            // A null admin asks for the limit across all active admins; 0 means no limit, and then
            // the filter below is skipped.
            maxTimeout = dpm.getMaximumTimeToLock(null);
        }

        if (maxTimeout != 0) {
            final CharSequence entries[] = listPref.getEntries();
            final CharSequence values[] = listPref.getEntryValues();
            ArrayList<CharSequence> revisedEntries = new ArrayList<CharSequence>();
            ArrayList<CharSequence> revisedValues = new ArrayList<CharSequence>();
            // Keeps each entry whose value in milliseconds fits the limit: with values 15000,
            // 30000, 60000 and 600000 and a limit of 60000, the first three stay. Each value must
            // parse as a long or this throws.
            for (int i = 0; i < values.length; i++) {
                long timeout = Long.valueOf(values[i].toString());
                if (timeout <= maxTimeout) {
                    revisedEntries.add(entries[i]);
                    revisedValues.add(values[i]);
                }
            }

            // we have the right subset of entries and values
            // now we need to copy them into the list
            if (revisedEntries.size() != entries.length || revisedValues.size() != values.length) {
                listPref.setEntries(revisedEntries.toArray(new CharSequence[revisedEntries.size()]));
                listPref.setEntryValues(revisedValues.toArray(new CharSequence[revisedValues.size()]));

                // The stored value is applied again only if it still fits; a larger one is left as
                // it is and matches none of the shown entries.
                int currentTimeout = Integer.valueOf(listPref.getValue());
                if (currentTimeout <= maxTimeout) {
                    listPref.setValue(String.valueOf(currentTimeout));
                }
            }

            // With every entry above the limit the list is empty, so the item is disabled instead
            // of offering no choice.
            listPref.setEnabled(revisedEntries.size() > 0);
        }

        displayLampPreference.setOnPreferenceChangeListener(this);

        // The cast requires the scene_copy item to be a ListPreference; its values are scene
        // indexes, read in onPreferenceChange.
        copyPreference = (ListPreference)prefScreen.findPreference("scene_copy");
        copyPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Reads a string array by name from the Settings app's resources. Returns null if that package
     * is not installed or the lookup fails; an unknown name gives id 0, and that lookup throws and
     * is logged.
     */
    private CharSequence[] loadSettingsArray(String name) {
        Context ctx;
        CharSequence[] sa = null;
        try {
            ctx = createPackageContext("com.android.settings",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            try {
                Resources stRes = ctx.getResources();
                int id = stRes.getIdentifier(name, "array", "com.android.settings");
                sa = stRes.getStringArray(id);
            } catch (Exception ex) {
                Log.d(TAG, "Getting Strings from Settings failed.", ex);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.d(TAG, "Getting Settings app context failed.", e1);
        }

        return sa;
    }

    @Override
    public void onPause() {
        super.onPause();

        SceneManager scMng =
            ((LauncherApplication)getApplication()).getSceneManager();
        if (scMng != null) {
            // Writes whatever onPreferenceChange put into the manager for this scene to storage
            // each time the screen leaves the foreground.
            scMng.saveScene(sceneIndex, false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SceneManager scMng =
            ((LauncherApplication)getApplication()).getSceneManager();
        if (scMng == null) return true;

        if (preference == sceneNamePreference) {
            scMng.setSceneName(sceneIndex, (String)newValue);

        } else if (preference == backgroundPreference) {
            // Only value 0 starts the image picker; other values write nothing here.
            int nobg = Integer.parseInt((String)newValue);
            if (nobg == 0) {
                wallpaperFile = new File(Environment.getExternalStorageDirectory(), "temp_file_path");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                intent.putExtra("crop", "true");

                // A crop app that can write here puts its result in this private file; a picker
                // that returns the image's uri is read from that uri instead (onActivityResult).
                wallpaperFile = getFileStreamPath("temp-wallpaper");
                wallpaperFile.getParentFile().mkdirs();

                final int width = getWallpaperDesiredMinimumWidth();
                final int height = getWallpaperDesiredMinimumHeight();

                // These extras ask a crop-capable picker for an image at the wallpaper's desired
                // minimum size, with the same aspect, for example 960 by 800 at 960:800.
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);
                intent.putExtra("aspectX", width);
                intent.putExtra("aspectY", height);
                intent.putExtra("scale", true);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(wallpaperFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(intent, 100);
            }


        } else if (preference == soundPreference) {

            // Indexes 0 to 3 map to the four profile strings that onResume maps back; any other
            // index leaves the profile unchanged.
            int soundType = Integer.parseInt((String)newValue);
            switch (soundType) {
            case 0:
                scMng.setSoundProfile(sceneIndex, "never");
                break;
            case 1:
                scMng.setSoundProfile(sceneIndex, "always");
                break;
            case 2:
                scMng.setSoundProfile(sceneIndex, "silent");
                break;
            case 3:
                scMng.setSoundProfile(sceneIndex, "notsilent");
                break;
            }

        } else if (preference == volumePreference) {
            Log.d(TAG, "onPreferenceChange");
            // The volume preference hands over a VolumeValues holding four levels, which are
            // passed on in that order.
            VolumeValues vals = (VolumeValues)newValue;
            scMng.setVolumes(sceneIndex, vals.getFirstVolume(), vals.getSecondVolume(),
                    vals.getThirdVolume(), vals.getFourthVolume());

        } else if (preference == wifiPreference) {
            boolean enable = ((Boolean)newValue).booleanValue();
            scMng.setWifiEnabled(sceneIndex, enable);

        } else if (preference == bluetoothPreference) {
            boolean enable = ((Boolean)newValue).booleanValue();
            scMng.setBluetoothEnabled(sceneIndex, enable);

        } else if (preference == displayLampPreference) {
            // The chosen value is looked up in the unfiltered Settings values and that entry is
            // stored in milliseconds: choosing "30000" against 15000, 30000, ... finds index 1 and
            // stores 30000. Without those values the timeout stored is 0.
            int timeout = Integer.parseInt((String)newValue);
            int index = 0;
            if (timeoutValues != null) {
                for (CharSequence t : timeoutValues) {
                    if (t.equals(String.valueOf(timeout))) break;
                    index++;
                }
                timeout = Integer.valueOf((String)timeoutValues[index]);
            } else {
                timeout = 0;
            }
            scMng.setScreenTimeout(sceneIndex, timeout);
        } else if (preference == copyPreference) {
            int oldSceneIndex = Integer.parseInt((String) newValue);
            // Copying a scene onto itself is skipped; otherwise the chosen scene's settings
            // overwrite this one's.
            if (oldSceneIndex != sceneIndex) {
                scMng.copyScene(oldSceneIndex, sceneIndex);
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Only request 100 with a returned intent is handled. The returned image, or else the
        // cropped file, is decoded and re-encoded as this scene's background PNG.
        if (requestCode == 100 && data != null) {
            try{
                // A uri from the picker is preferred; without one, the crop output file is read.
                InputStream in = data.getData() != null
                        ? getContentResolver().openInputStream(data.getData())
                        : new FileInputStream(wallpaperFile);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // The stream is closed even if decoding fails; a failure to close is only
                    // logged.
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d(TAG, "Failed to close " + wallpaperFile, e);
                    }
                }

                // decodeStream returns null for data it cannot decode, and then nothing is
                // written.
                if (bitmap != null)  {
                    try {
                        FileOutputStream stream =
                            openFileOutput(SceneManager$SceneUtil.getScenePngName(sceneIndex), Context.MODE_PRIVATE);
                        try {
                            // PNG is lossless, so the quality of 90 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        Log.d(TAG,
                                "Failed to set wallpaper. Couldn't get bitmap for path " + wallpaperFile, e);
                    }
                } else {
                    Log.d(TAG, " Failed to get cropped image. " +
                            wallpaperFile);
                }

            }catch (FileNotFoundException e) {
                // Reached when neither the returned uri nor the crop file can be opened.
                Log.e(TAG, "file not found: " + wallpaperFile, e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onCreate, a missing extra here gives scene 0.
        sceneIndex = getIntent().getIntExtra("scene_index", 0);
        SceneManager scMng =
            ((LauncherApplication)getApplication()).getSceneManager();
        if (scMng == null) return;

        // update views accordingly
        sceneNamePreference.setText(scMng.getSceneName(sceneIndex));

        // sound profile
        String soundType = scMng.getSoundProfile(sceneIndex);
        // An unknown or null profile string is shown as index 0, "never".
        int soundTypeIndex = 0;
        if ("never".equals(soundType)) {
            soundTypeIndex = 0;
        } else if ("always".equals(soundType)) {
            soundTypeIndex = 1;
        } else if ("silent".equals(soundType)) {
            soundTypeIndex = 2;
        } else if ("notsilent".equals(soundType)) {
            soundTypeIndex = 3;
        }
        soundPreference.setValueIndex(soundTypeIndex);

        // volume profiles
        int[] volumes = new int[4];
        // The manager fills the four-slot array, which is then handed to the volume preference
        // slot by slot.
        scMng.getVolumes(sceneIndex, volumes);
        volumePreference.persistVolumes(
                volumes[0], volumes[1], volumes[2], volumes[3]);

        // wifi
        boolean enable = scMng.isWifiEnabled(sceneIndex);
        wifiPreference.setChecked(enable);


        // bluetooth
        enable = scMng.isBluetoothEnabled(sceneIndex);
        bluetoothPreference.setChecked(enable);

        // Display lamp
        int timeout = scMng.getScreenTimeout(sceneIndex);
        if (timeoutValues != null) {
            // The search runs over the shown, possibly filtered values rather than timeoutValues,
            // so a stored timeout above the policy limit matches nothing and the selection is left
            // as it was.
            CharSequence[] shownValues = displayLampPreference.getEntryValues();
            int index = 0;
            for (CharSequence t : shownValues) {
                // Each shown value must parse as an integer.
                if (Integer.valueOf(t.toString()) == timeout) break;
                index++;
            }
            if (index < shownValues.length) {
                displayLampPreference.setValueIndex(index);
            }
        }
    }
}

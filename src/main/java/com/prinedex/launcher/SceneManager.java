/*
 * Keeps three scenes, indices 0 to 2, each a set of device settings stored as scene<N>.xml in
 * app-private storage. getScene loads all of them on first use. loadScenes parses each file with
 * SceneHandler, and falls back to the matching raw default when a file is missing, unreadable,
 * unversioned or older than 1.0; that default is then written out. Getters and setters work on the
 * in-memory Scene and mark it dirty. saveScene serializes a scene back with XmlSerializer and can
 * notify the listener, and applyScene pushes a scene's values onto the device.
 */
package com.prinedex.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class SceneManager {

	Context context;
	/**
	 * Default scene resources in index order, so entry N backs scene<N>.xml.
	 */
	private int[] sceneResIds;
	private Map scenes;
	/**
	 * Maps a scene index to the Boolean that setDirty writes.
	 */
	private Map dirtyStates;	
	
	SceneManager$SceneChangedListener listener;	

	/**
	 * This order is the order in which saveScene writes elements and Scene.toString prints them.
	 * The handler also uses this list to tell scene keys from other tags.
	 */
	static final String[] sceneKeys = { 
		"mode_name", 
		"screen_count", 
		"default_screen", 
		"current_screen", 
		"dock_screen",
		"vibrate_state", 
		"volume", 
		"wifi_state", 
		"bt_state", 
		"screen_on_time" };
	
	/**
	 * The vibrate modes the scene editor stores as vibrate_state; a parsed one, ignoring case, is
	 * kept as written.
	 */
	static final String[] ringerModes = { "never", "always", "silent", "notsilent" };
	
	public static boolean enabled = true;
	/**
	 * The four states that getSoundState returns and that setSoundState turns into a ringer mode.
	 */
	public static final String[] soundStates = { "sound_on", "vibrate", "sound_off", "sound_vibrate" };
	/**
	 * A volume item's "stream_type" 0 to 3 indexes this array, and applyScene uses the same order.
	 */
	public static final int[] streamTypes = {
			AudioManager.STREAM_RING,
			AudioManager.STREAM_NOTIFICATION,
			AudioManager.STREAM_MUSIC,
			AudioManager.STREAM_ALARM
	};

	/**
	 * A one-shot task: WallpaperSaveRunnable runs it and then sets the field back to null.
	 */
	SceneManager$SaveSceneWallpaperTask wallpaperTask;

	public SceneManager(Context context) {
		this.context = context;
		sceneResIds = new int[] { R.raw.scene_default_0, R.raw.scene_default_1, R.raw.scene_default_2 };
		scenes = new java.util.HashMap();
		dirtyStates = new java.util.HashMap();
	}

	// Per-scene values under the scene keys; every setter marks the scene dirty.
	private void setValue(int index, String key, Object value) {
		SceneManager$SceneData data = getScene(index).getData(key);
		if (data == null) {
			data = new SceneManager$SceneData(this);
			// A new entry's type follows the value's class. Without a type attribute the parser
			// reads a value back as a String, so only Integer and Boolean values come back typed
			// after a save and reload. An existing entry keeps its old type.
			data.setType(value instanceof Integer ? "Integer" : value instanceof Boolean ? "Boolean" : null);
			getScene(index).putData(key, data);
		}
		data.putValue("value", value);
		setDirty(index, true);
	}

	public String getSceneName(int index) { return (String) getScene(index).getValue("mode_name"); }
	public void setSceneName(int index, String name) { setValue(index, "mode_name", name); }
	public String getSoundProfile(int index) { return (String) getScene(index).getValue("vibrate_state"); }
	public void setSoundProfile(int index, String profile) { setValue(index, "vibrate_state", profile); }
	/**
	 * Only a Boolean true counts. A value parsed without type="Boolean" is the String "true",
	 * which reads as false here.
	 */
	public boolean isWifiEnabled(int index) { return Boolean.TRUE.equals(getScene(index).getValue("wifi_state")); }
	public void setWifiEnabled(int index, boolean enable) { setValue(index, "wifi_state", Boolean.valueOf(enable)); }
	public boolean isBluetoothEnabled(int index) { return Boolean.TRUE.equals(getScene(index).getValue("bt_state")); }
	public void setBluetoothEnabled(int index, boolean enable) { setValue(index, "bt_state", Boolean.valueOf(enable)); }
	/**
	 * An unset timeout gives 0, and applyScene then leaves the device setting as it is.
	 */
	public int getScreenTimeout(int index) { Object v = getScene(index).getValue("screen_on_time"); return v == null ? 0 : ((Integer) v).intValue(); }
	public void setScreenTimeout(int index, int timeout) { setValue(index, "screen_on_time", Integer.valueOf(timeout)); }

	/**
	 * Volume items hold "stream_type" "0" to "3" (the index into streamTypes) and "value".
	 */
	public void getVolumes(int index, int[] volumes) {
		SceneManager$SceneData data = getScene(index).getData("volume");
		// volumes must have room for every stream_type present: four slots for 0 to 3. Entries
		// without a value keep the caller's number, which applyScene relies on.
		if (data == null || data.items == null) return;
		for (Object o : data.items) {
			SceneManager$SceneData item = (SceneManager$SceneData) o;
			Object v = item.getValue("value");
			// Example: an item with stream_type "2" and value 7 sets volumes[2] to 7.
			// String.valueOf lets stream_type be a String or an Integer, while value must be an
			// Integer.
			if (v != null) volumes[Integer.parseInt(String.valueOf(item.getValue("stream_type")))] = ((Integer) v).intValue();
		}
	}

	public void setVolumes(int index, int ring, int notification, int music, int alarm) {
		// Replaces the whole volume entry with four fresh items, so any items parsed from a file
		// are dropped.
		SceneManager$SceneData data = new SceneManager$SceneData(this);
		data.setType("Integer");
		data.items = new java.util.ArrayList();
		int[] volumes = { ring, notification, music, alarm };
		for (int i = 0; i < volumes.length; i++) {
			SceneManager$SceneData item = new SceneManager$SceneData(this);
			item.setType("Integer");
			item.putValue("stream_type", Integer.valueOf(i));
			item.putValue("value", Integer.valueOf(volumes[i]));
			data.items.add(item);
		}
		getScene(index).putData("volume", data);
		setDirty(index, true);
	}

	/**
	 * The target takes the source's data under every key; both keep their own SceneData objects.
	 */
	public void copyScene(int from, int to) {
		SceneManager$Scene source = getScene(from);
		SceneManager$Scene target = getScene(to);
		for (String key : sceneKeys) {
			if (key.equals("volume")) {
				// The array starts at zeros, so any stream the source scene lacks is set to 0 in
				// the target.
				int[] volumes = new int[4];
				getVolumes(from, volumes);
				setVolumes(to, volumes[0], volumes[1], volumes[2], volumes[3]);
			} else if (source.getData(key) != null) {
				setValue(to, key, source.getValue(key));
			}
		}
	}

	/**
	 * Puts the scene's volumes, sound profile, Wi-Fi, Bluetooth, screen timeout and wallpaper on the device.
	 */
	public void applyScene(int index) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int[] volumes = new int[streamTypes.length];
		// Seeding with the current volumes keeps any stream the scene does not list at its present
		// level.
		for (int i = 0; i < volumes.length; i++) volumes[i] = audio.getStreamVolume(streamTypes[i]);
		getVolumes(index, volumes);
		// Flag 0 changes the volume without showing the system volume UI.
		for (int i = 0; i < volumes.length; i++) audio.setStreamVolume(streamTypes[i], volumes[i], 0);
		// setSoundState does nothing for a null or unknown profile.
		SceneManager$SceneUtil.setSoundState(context, getSoundProfile(index));
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(isWifiEnabled(index));
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null) {
			if (isBluetoothEnabled(index)) bluetooth.enable(); else bluetooth.disable();
		}
		// Only a positive timeout is written, so the 0 from an unset value leaves the device
		// setting alone.
		if (getScreenTimeout(index) > 0) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, getScreenTimeout(index));
		}
		// The image picked in the scene's editor (scene<N>.png) becomes the wallpaper.
		File png = context.getFileStreamPath(SceneManager$SceneUtil.getScenePngName(index));
		// With no saved PNG, the current wallpaper stays. An IOException is logged, and the
		// settings already applied above remain.
		if (png.exists()) {
			try {
				FileInputStream in = new FileInputStream(png);
				try {
					WallpaperManager.getInstance(context).setStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.w("SceneManager", "scene wallpaper not set", e);
			}
		}
	}

	public void saveScene(int index, boolean notify) {
		SceneManager$Scene scene = getScene(index);
		if (scene == null) return;
		// The dirty flag is cleared after the write and before the listener runs.
		saveScene(scene, getSceneFileName(index));
		setDirty(index, false);
		if (notify && listener != null) listener.onSceneChanged();
	}


	// Lets the helper classes reach the private setter.
	static void updateDirtyState(SceneManager manager, int index, boolean flag) {
		manager.setDirty(index, flag);
	}

	private void setDirty(int index, boolean flag) {
		// Autoboxing stores the index as an Integer key, so later writes for the same index
		// replace the entry.
		dirtyStates.put(index, flag);		
	}

	private int compareVersion(String version) {
		// A missing version counts as older, so loadScenes replaces such a scene with its default.
		if (version == null) return -1;		
		
		String myversion = SceneManager$SceneUtil.toHex("1.0");
		String sceneversion = SceneManager$SceneUtil.toHex(version);
		// Only the sign matters. Example: "0.9" pads to "   0   9", which sorts below "   1   0",
		// so the result is negative and the scene counts as outdated.
		return sceneversion.compareTo(myversion);
	}
	
	public void loadScenes() {
		SceneManager$Scene scene;		
		
		String fileName;		
		
		// A missing file (first start) takes the default scene, which also writes the file.
		for (int i = 0; i < 3; i++) {
			FileInputStream is = null;
			try {
				// Indices 0 to 2 match getSceneFileName and the three default resources.
				fileName = getSceneFileName(i);				
				is = context.openFileInput(fileName);
				
				InputSource inputSource = new InputSource(new InputStreamReader(is));
				
				scene = parseScene(inputSource);
				// parseScene gives null after a parse error, so a corrupt file is also replaced by
				// its default.
				if (scene == null || 
					(scene != null && scene.version == null) ||
					(scene != null && compareVersion(scene.version) < 0)) {

					loadDefaultScene(i);
				} else {						
					scenes.put(i, scene);
				}
			} catch (FileNotFoundException fe) {
				loadDefaultScene(i);
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException io) {
					Log.e("SceneManager", "Mode's file close failed", io);
				}
			}
		}
	}

	private boolean isLoaded(int index) {
		// The index is ignored: loading counts as done only once all three scenes are present. If
		// a default fails to parse, every getScene call tries loadScenes again.
		return scenes != null && scenes.size() == 3;
	}

	public SceneManager$Scene getScene(int index) {		
		if (isLoaded(index)) {
			return (SceneManager$Scene) scenes.get(index);
		}
		// Outside 0 to 2 the map has no entry even after loading, so the result is null.
		loadScenes();
		return (SceneManager$Scene) scenes.get(index);
	}

	final String getSceneFileName(int index) {
		switch (index) {
		case 0:
			return "scene0.xml";
		case 1:
			return "scene1.xml";
		case 2:
			return "scene2.xml";
		}
		// Any other index has no file name.
		return null;
	}
	
	/**
	 * Attributes are written in the order type, state, stream_type, value, and items nest as
	 * <item> elements, e.g. <volume type="Integer"><item type="Integer" stream_type="0" value="5"
	 * /></volume>.
	 */
	private void writeSceneData(XmlSerializer xml, String scene, SceneManager$SceneData sceneData) throws IOException {
		
		xml.startTag(null, scene);
		Object v = sceneData.getValue("type");
		if ( v != null ) {
			xml.attribute(null, "type", String.valueOf(v));		
		}
		
		v = sceneData.getValue("state");
		if ( v != null ) {
			xml.attribute(null, "state", String.valueOf(v));
		}
		
		v = sceneData.getValue("stream_type");
		if ( v != null ) {
			xml.attribute(null, "stream_type", String.valueOf(v));
		}
		
		v = sceneData.getValue("value");
		if ( v != null ) {
			xml.attribute(null, "value", String.valueOf(v));
		}
		
		if ( sceneData.items != null ) {
			Iterator iter = sceneData.items.iterator();
			while ( iter.hasNext() ) {
				writeSceneData(xml, "item", (SceneManager$SceneData)iter.next());
			}
		}

		xml.endTag(null, scene);
	}

	// Lets the helper classes reach the private writer.
	static void saveSceneTo(SceneManager manager, SceneManager$Scene scene, String fileName) {
		manager.saveScene(scene, fileName);
	}

	private void saveScene(SceneManager$Scene scene, String fileName) {
		FileOutputStream out = null;
		XmlSerializer xml = Xml.newSerializer();
		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file of this name.
			out = context.openFileOutput(fileName, 0);
			xml.setOutput(out, "UTF-8");
			xml.startDocument(null, Boolean.valueOf(true));
			xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			xml.startTag(null, "scene");
			// A scene without a version is written as 1.0, so compareVersion accepts it on the
			// next load.
			if ( scene.version != null ) {
				xml.attribute(null, "version", scene.version);
			} else {
				xml.attribute(null, "version", "1.0");
			}
			
			for (String key : sceneKeys) {
				// Keys with no data are left out, and reading them back gives null values.
				SceneManager$SceneData data = scene.getData(key);				
				if (data != null) {					
					writeSceneData(xml, key, data);
				}
			}
			
			// root tag 닫기
			xml.endTag(null, "scene");

			xml.endDocument();
			xml.flush();
			
			// IllegalArgumentException, IllegalStateException and IOException are printed below
			// and are not passed on to the caller.
			out.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (out != null) { out.close(); }
			} catch (IOException io) {
				Log.e("SceneManager", "Mode's outFile close failed", io);
			}
		}
	}

	private void loadDefaultScene(int rawId) {
		// rawId must be 0 to 2, the range of sceneResIds.
		InputStream in = context.getResources().openRawResource(sceneResIds[rawId]);
		
		// source에 파일을 넣는다.
		InputSource source = new InputSource(new InputStreamReader(in));
		
		SceneManager$Scene scene = parseScene(source);
		// On a parse failure nothing is stored or written, so the index stays missing.
		if (scene != null) {
			scenes.put(rawId, scene);
			
			String fileName = getSceneFileName(rawId);
			// Writing the default out means the next start reads this scene from the file.
			saveScene(scene, fileName);
		}
	}

	private SceneManager$Scene parseScene(InputSource source) {
		SceneManager$Scene parsedScene = null;
		
		SAXParserFactory parserFactory;
		
		try {
			parserFactory = SAXParserFactory.newInstance();
			// The handler matches tags by local name, which only a namespace-aware parser reports.
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			
			SceneManager$SceneHandler handler = new SceneManager$SceneHandler(this); //SAX2.0 
			reader.setContentHandler(handler);
			
			reader.parse(source);
			// This is the Scene that startDocument created, filled in by the handler's callbacks.
			parsedScene = handler.getScene();
		} catch (ParserConfigurationException e) {
			Log.e("SAX XML", "sax parse error", e);
		} catch (SAXException se) {
			Log.e("SAX XML", "sax error : " + se.getMessage(), se);
		} catch (IOException ioe) {
			Log.e("SAX XML", "sax parse io error", ioe);
		}
		
		// Null when the parser could not be built, or when the input failed to parse or read.
		return parsedScene;
	}
}

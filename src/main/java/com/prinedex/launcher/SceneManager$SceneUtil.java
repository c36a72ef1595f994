/*
 * Static helpers that read and write the device state a scene describes: wallpaper bitmap, Wi-Fi,
 * Bluetooth, ringer and vibrate settings, screen timeout and stream volumes. They also give the
 * scene PNG name and a version padding used for comparisons. getSoundState combines the ringer
 * mode with the vibrate mode from getVibrateMode into one of soundStates. setSoundState takes such
 * a state, or a bare vibrate mode, back to the device.
 */
package com.prinedex.launcher;

import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.regex.Pattern;

public class SceneManager$SceneUtil {
   public static String getScenePngName(int sceneIdx) {
      String sn = null;
      switch(sceneIdx) {
      case 0:
         sn = "scene0";
         break;
      case 1:
         sn = "scene1";
         break;
      case 2:
         sn = "scene2";
      }

      // An index outside 0 to 2 leaves sn null, and String.valueOf then gives "null.png".
      return String.valueOf(sn) + ".png";
   }

   public static Bitmap getWallpaperBitmap(Context context) {
      WallpaperManager manager = WallpaperManager.getInstance(context);
      Drawable d = manager.getDrawable();
      // If the wallpaper drawable is not a BitmapDrawable, this cast throws ClassCastException.
      return ((BitmapDrawable)d).getBitmap();
   }

   public static boolean isWifiOn(Context context) {
      int wifiState = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
      // A radio that is still turning on already counts as on.
      return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
   }

   public static boolean isBluetoothOn() {
      BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
      // No adapter means the device has no Bluetooth, which is reported as off.
      if(mBluetooth != null) {
         int state = mBluetooth.getState();
         if(state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
            return true;
         }
      }

      return false;
   }

   public static boolean isRingerModeNormal(Context context) {
      return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
   }

   public static String getSoundState(Context context) {
      boolean ringerMode = isRingerModeNormal(context);
      String vibrateMode = getVibrateMode(context);
      String state = null;
      // getVibrateMode always returns one of the four modes tested here, so one branch always
      // matches and the result is never null. For example, a silenced ringer with mode "silent"
      // gives "vibrate".
      if(ringerMode && vibrateMode.equalsIgnoreCase("always")) {
         state = "sound_vibrate";
      } else if(!ringerMode && vibrateMode.equalsIgnoreCase("always")) {
         state = "vibrate";
      } else if(ringerMode && vibrateMode.equalsIgnoreCase("never")) {
         state = "sound_on";
      } else if(!ringerMode && vibrateMode.equalsIgnoreCase("never")) {
         state = "sound_off";
      } else if(ringerMode && vibrateMode.equalsIgnoreCase("silent")) {
         state = "sound_on";
      } else if(!ringerMode && vibrateMode.equalsIgnoreCase("silent")) {
         state = "vibrate";
      } else if(ringerMode && vibrateMode.equalsIgnoreCase("notsilent")) {
         state = "sound_vibrate";
      } else if(!ringerMode && vibrateMode.equalsIgnoreCase("notsilent")) {
         state = "sound_off";
      }

      return state;
   }

   public static String getVibrateMode(Context context) {
      AudioManager mAudio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      // A missing vibrate_in_silent setting counts as 1.
      boolean bdef = Settings.System.getInt(context.getContentResolver(), "vibrate_in_silent", 1) == 1;
      // Type 0 is AudioManager.VIBRATE_TYPE_RINGER. The setting is 0 for off, 1 for on and 2 for
      // only in silent.
      int vs = mAudio.getVibrateSetting(0);
      String mode = null;
      // Besides reading, this rewrites the ringer vibrate setting to agree with vibrate_in_silent.
      // Off becomes only-in-silent when vibrate_in_silent is 1, and only-in-silent becomes off
      // when it is 0. The mode comes from the value read before that write; for example,
      // vibrate_in_silent 1 with setting 0 gives "silent".
      if(bdef) {
         if(vs == 0) {
            mAudio.setVibrateSetting(0, 2);
         }

         if(vs == 1) {
            mode = "always";
         } else {
            mode = "silent";
         }
      } else {
         if(vs == 2) {
            mAudio.setVibrateSetting(0, 0);
         }

         if(vs == 1) {
            mode = "notsilent";
         } else {
            mode = "never";
         }
      }

      return mode;
   }

   /**
    * Puts a scene's vibrate_state on the device, in either form it takes, the opposite of
    * getSoundState and getVibrateMode: a sound state sets the ringer mode and the vibrate mode it
    * combines; a vibrate mode alone sets the vibrate setting and vibrate_in_silent, and a ringer
    * that is not normal follows it (vibrate or silent). Any other value changes nothing.
    */
   public static void setSoundState(Context context, String state) {
      AudioManager mAudio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      int ringerMode = -1;
      if("sound_on".equalsIgnoreCase(state)) {
         ringerMode = AudioManager.RINGER_MODE_NORMAL;
         state = "never";
      } else if("vibrate".equalsIgnoreCase(state)) {
         ringerMode = AudioManager.RINGER_MODE_VIBRATE;
         state = "silent";
      } else if("sound_off".equalsIgnoreCase(state)) {
         ringerMode = AudioManager.RINGER_MODE_SILENT;
         state = "never";
      } else if("sound_vibrate".equalsIgnoreCase(state)) {
         ringerMode = AudioManager.RINGER_MODE_NORMAL;
         state = "always";
      }

      // inSilent marks the modes that vibrate while the ringer is silenced, and it becomes the
      // vibrate_in_silent value.
      boolean inSilent = "always".equalsIgnoreCase(state) || "silent".equalsIgnoreCase(state);
      // A null state, or one that names no known state or mode, returns here before any setting is
      // touched.
      if(!inSilent && !"never".equalsIgnoreCase(state) && !"notsilent".equalsIgnoreCase(state)) {
         return;
      }

      Settings.System.putInt(context.getContentResolver(), "vibrate_in_silent", inSilent ? 1 : 0);
      // never maps to off (0), silent to only-in-silent (2), and always and notsilent to on (1).
      mAudio.setVibrateSetting(0, "never".equalsIgnoreCase(state) ? 0 : ("silent".equalsIgnoreCase(state) ? 2 : 1));
      // Only a bare vibrate mode leaves ringerMode at -1, and a normal ringer is then left alone.
      // Example: "notsilent" with the ringer in vibrate sets the ringer to silent.
      if(ringerMode == -1 && !isRingerModeNormal(context)) {
         ringerMode = inSilent ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT;
      }

      if(ringerMode != -1) {
         mAudio.setRingerMode(ringerMode);
      }
   }

   public static int getScreenOffTime(Context context) {
      // Falls back to 30000 ms when the setting is absent.
      return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
   }

   public static int getStreamVolume(Context context, int type) {
      return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(type);
   }

   // Splits the version on literal dots and pads every part to width 4 so versions compare as strings.
   public static String toHex(String arg) {
      String[] sb = Pattern.compile(".", Pattern.LITERAL).split(arg);
      StringBuilder hex = new StringBuilder();
      int size = sb.length;

      for(int i = 0; i < size; ++i) {
         // Example: "1.0" gives "   1   0" and "1.10" gives "   1  10". A space sorts before any
         // digit, so parts of up to four characters compare as numbers.
         hex.append(String.format("%4s", new Object[]{sb[i]}));
      }

      return hex.toString();
   }
}

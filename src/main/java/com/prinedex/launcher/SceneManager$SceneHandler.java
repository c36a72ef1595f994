/*
 * Builds a Scene from scene XML through SAX callbacks. startDocument makes a fresh Scene, and each
 * startElement turns one element's attributes into a SceneData. Scene keys are filed as top-level
 * data, item elements go under the last scene key seen, and the root element gives the version. A
 * value of "system" or "-1" is replaced by the device's current setting, so a default file can
 * take on live state. Element text is ignored, and getScene returns the result once parsing ends.
 */
package com.prinedex.launcher;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SceneManager$SceneHandler extends DefaultHandler {
   private String currentTag;
   private String currentItemTag;
   private SceneManager$Scene scene;
   private SceneManager$SceneData sceneData;
   /**
    * Only its class matters: it tells convertValue which type the element's attributes become.
    */
   private Object valueSample;
   final SceneManager manager;

   SceneManager$SceneHandler(SceneManager mgr) {
      this.manager = mgr;
   }

   /**
    * Integer.valueOf throws NumberFormatException on text that is not a decimal integer; any other
    * class leaves the string as it is.
    */
   private Object convertValue(Class mine, String value) {
      Object o = value;
      if(mine.equals(Integer.class)) {
         o = Integer.valueOf(value);
      } else if(mine.equals(Boolean.class)) {
         o = Boolean.valueOf(value);
      }

      return o;
   }

   public SceneManager$Scene getScene() {
      return this.scene;
   }

   @Override
   public void startDocument() {
      this.scene = new SceneManager$Scene(this.manager);
   }

   @Override
   public void endDocument() {
   }

   private boolean isSceneKey(String key) {
      boolean founded = false;

      for(String sk : SceneManager.sceneKeys) {
         if(sk.equals(key)) {
            founded = true;
            break;
         }
      }

      return founded;
   }

   @Override
   public void startElement(String ur, String localName, String name, Attributes attributes) {
      SceneManager$SceneData s = new SceneManager$SceneData(this.manager);
      String typeStr = attributes.getValue("type");
      // The type attribute picks the class, ignoring case; a missing or unknown type keeps values
      // as strings. So type="Integer" turns value="5" into the Integer 5.
      if(typeStr != null) {
         if(typeStr.equalsIgnoreCase("Integer")) {
            this.valueSample = new Integer(0);
         } else if(typeStr.equalsIgnoreCase("Boolean")) {
            this.valueSample = new Boolean(true);
         } else {
            this.valueSample = new String();
         }
      } else {
         this.valueSample = new String();
      }

      if(this.isSceneKey(localName)) {
         this.currentTag = localName;
         s.setType(typeStr);
         this.scene.putData(this.currentTag, s);
         this.sceneData = s;
      } else if(localName.equals("item")) {
         this.currentItemTag = localName;
         s.setType(typeStr);
         if(this.sceneData.items == null) {
            this.sceneData.items = new ArrayList();
         }

         this.sceneData.items.add(s);
      } else {
         // Unknown elements get nothing stored and skip all the attribute handling below.
         if(!localName.equals("scene")) {
            return;
         }

         this.scene.version = attributes.getValue("version");
      }

      String value = attributes.getValue("network_type");
      if(value != null) {
         s.putValue("network_type", this.convertValue(this.valueSample.getClass(), value));
      }

      value = attributes.getValue("stream_type");
      if(value != null) {
         s.putValue("stream_type", this.convertValue(this.valueSample.getClass(), value));
      }

      value = attributes.getValue("value");
      if(value != null) {
         Object o = null;
         // Example: <wifi_state type="Boolean" value="system"/> stores whether Wi-Fi is enabled or
         // enabling right now. For keys with no rule here, the stored value stays null.
         if(value.equalsIgnoreCase("system")) {
            if(this.currentTag.equals("vibrate_state")) {
               o = SceneManager$SceneUtil.getSoundState(this.manager.context);
            } else if(this.currentTag.equalsIgnoreCase("wifi_state")) {
               o = Boolean.valueOf(SceneManager$SceneUtil.isWifiOn(this.manager.context));
            } else if(this.currentTag.equalsIgnoreCase("bt_state")) {
               o = Boolean.valueOf(SceneManager$SceneUtil.isBluetoothOn());
            }
         } else if(value.equalsIgnoreCase("-1")) {
            if(this.currentTag.equals("screen_count")) {
               o = Integer.valueOf(Launcher.getScreenCount());
            } else if(this.currentTag.equals("default_screen")) {
               o = Integer.valueOf(Launcher.getDefaultScreen());
            } else if(this.currentTag.equals("current_screen")) {
               o = Integer.valueOf(Launcher.getCurrentScreen());
            } else if(this.currentTag.equals("dock_screen")) {
               o = Integer.valueOf(1);
            } else if(this.currentTag.equals("volume")) {
               // Example: <item stream_type="2" value="-1"/> under volume reads the live volume of
               // streamTypes[2]. The raw attribute is tested, so this works whether or not
               // stream_type was typed.
               String stream = attributes.getValue("stream_type");
               if(stream != null) {
                  if(stream.equals("0")) {
                     o = Integer.valueOf(SceneManager$SceneUtil.getStreamVolume(this.manager.context, SceneManager.streamTypes[0]));
                  } else if(stream.equals("1")) {
                     o = Integer.valueOf(SceneManager$SceneUtil.getStreamVolume(this.manager.context, SceneManager.streamTypes[1]));
                  } else if(stream.equals("2")) {
                     o = Integer.valueOf(SceneManager$SceneUtil.getStreamVolume(this.manager.context, SceneManager.streamTypes[2]));
                  } else if(stream.equals("3")) {
                     o = Integer.valueOf(SceneManager$SceneUtil.getStreamVolume(this.manager.context, SceneManager.streamTypes[3]));
                  }
               }
            } else if(this.currentTag.equals("screen_on_time")) {
               o = Integer.valueOf(SceneManager$SceneUtil.getScreenOffTime(this.manager.context));
            }
         } else {
            o = this.convertValue(this.valueSample.getClass(), value);
            if(this.currentTag.equals("vibrate_state")) {
               boolean conversion = false;

               for(String mode : SceneManager.ringerModes) {
                  if(mode.equalsIgnoreCase(value)) {
                     conversion = true;
                  }
               }

               if(conversion) {
                  o = value;
               }
            }
         }

         s.putValue("value", o);
      }

   }

   @Override
   public void endElement(String ur, String localName, String name) {
      // Closing a scene key clears currentTag. Any other closing tag, including item and scene,
      // only clears currentItemTag, so the parent key outlives its items.
      if(this.isSceneKey(localName)) {
         this.currentTag = null;
      } else {
         this.currentItemTag = null;
      }

   }

   /**
    * All setting data lives in attributes, so element text is dropped.
    */
   @Override
   public void characters(char[] ch, int start, int length) {
   }
}

/*
 * Holds one scene as a map from scene key to its SceneData, plus the version read from the root
 * element. Values are read through the "value" entry of each SceneData. toString walks sceneKeys
 * in order and lists the volume items one per line.
 */
package com.prinedex.launcher;

import java.util.HashMap;
import java.util.Iterator;

public class SceneManager$Scene {
   HashMap data;
   final SceneManager manager;
   /**
    * Stays null unless the parser finds a version attribute; in that case saving writes "1.0".
    */
   String version;

   public SceneManager$Scene(SceneManager mgr) {
      this.manager = mgr;
      this.data = new HashMap();
   }

   public void putData(String key, SceneManager$SceneData sceneData) {
      this.data.put(key, sceneData);
   }

   public SceneManager$SceneData getData(String key) {
      return (SceneManager$SceneData)this.data.get(key);
   }

   /**
    * Gives null both when the key has no data and when its data has no "value".
    */
   public Object getValue(String key) {
      SceneManager$SceneData retSceneData = (SceneManager$SceneData)this.data.get(key);
      return retSceneData != null ? retSceneData.getValue("value") : null;
   }

   @Override
   public String toString() {
      StringBuffer buf = new StringBuffer("<Scene>\n");

      for(String key : SceneManager.sceneKeys) {
         if(key.equalsIgnoreCase("volume")) {
            SceneManager$SceneData volume = this.getData(key);
            buf.append("volume => \n");
            Iterator iter = volume.items.iterator();

            while(iter.hasNext()) {
               SceneManager$SceneData item = (SceneManager$SceneData)iter.next();
               buf.append(" item : " + item.getValue("value") + "\n");
            }
         } else {
            buf.append(String.valueOf(key) + " : " + this.getValue(key) + "\n");
         }
      }

      return buf.toString();
   }
}

/*
 * Stores one scene setting as a map of named values, such as "type", "value" and "stream_type". It
 * can also hold a list of child SceneData items, which per-stream volumes use. toString prints its
 * own value and then each item's text.
 */
package com.prinedex.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SceneManager$SceneData {
   final SceneManager owner;
   /**
    * Stays null until the first item is added, either by the parser or by setVolumes.
    */
   ArrayList items;
   HashMap values;

   public SceneManager$SceneData(SceneManager mgr) {
      this.owner = mgr;
      this.values = new HashMap();
   }

   public void setType(Object type) {
      this.values.put("type", type);
   }

   public void putValue(String keyStr, Object value) {
      this.values.put(keyStr, value);
   }

   public Object getValue(String keyStr) {
      return this.values.get(keyStr);
   }

   @Override
   public String toString() {
      StringBuffer buf = new StringBuffer();
      Object v = this.getValue("value");
      if(v != null) {
         buf.append(" value = " + v + "\n");
      }

      if(this.items != null) {
         Iterator i = this.items.iterator();

         while(i.hasNext()) {
            SceneManager$SceneData item = (SceneManager$SceneData)i.next();
            buf.append(" item value = " + item.toString() + "\n");
         }
      }

      return buf.toString();
   }
}

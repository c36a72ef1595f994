/*
 * Saves the device's current wallpaper as a scene's PNG in app-private storage, on an AsyncTask
 * background thread. doInBackground hands the Integer index to saveWallpaper. saveWallpaper marks
 * that scene dirty, takes the wallpaper bitmap and writes it as scene<N>.png through saveBitmap. A
 * write failure becomes a SceneWallpaperSaveFailedException, then a toast and a false result.
 * Cancellation clears the dirty flag again.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

class SceneManager$SaveSceneWallpaperTask extends AsyncTask {
   private int sceneIndex;
   SceneManager manager;

   public void saveBitmap(Context context, Bitmap bitmap, String fileName) throws SceneManager$SceneWallpaperSaveFailedException {
      FileOutputStream out = null;

      try {
         // Mode 0 is Context.MODE_PRIVATE, so an existing file of the same name is overwritten.
         out = context.openFileOutput(fileName, 0);
         // PNG is lossless, so the quality argument 90 has no effect on the output.
         bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      } catch (Exception e) {
         throw new SceneManager$SceneWallpaperSaveFailedException(this.manager);
      } finally {
         try {
            if (out != null) {
               out.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Returns false when saving fails, after posting a toast to the main thread (this runs on the
    * task's background thread, which has no looper for a toast).
    */
   protected Boolean saveWallpaper(Integer... params) {
      int index = params[0].intValue();
      this.sceneIndex = index;
      // The scene stays dirty until onCancelled, or the caller that ran the task, clears the flag.
      SceneManager.updateDirtyState(this.manager, index, true);
      Bitmap bitmap = SceneManager$SceneUtil.getWallpaperBitmap(this.manager.context);
      String pngName = SceneManager$SceneUtil.getScenePngName(index);

      try {
         this.saveBitmap(this.manager.context, bitmap, pngName);
         return true;
      } catch (SceneManager$SceneWallpaperSaveFailedException e) {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
               Toast.makeText(manager.context, "Saving mode's wallpaper failed!", Toast.LENGTH_SHORT).show();
            }
         });
         return false;
      }
   }

   @Override
   protected void onCancelled() {
      super.onCancelled();
      SceneManager.updateDirtyState(this.manager, this.sceneIndex, false);
   }

   @Override
   protected Object doInBackground(Object... params) {
      // The cast needs the varargs array to be an Integer[], which execute(new Integer[]{...})
      // supplies.
      return this.saveWallpaper((Integer[]) params);
   }
}

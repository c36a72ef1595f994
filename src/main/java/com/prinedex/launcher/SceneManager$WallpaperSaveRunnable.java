/*
 * Runs the manager's wallpaper save task and waits for its result. It logs a failure and toasts a
 * cancellation. Afterwards it always clears the scene's dirty flag and the task reference.
 */
package com.prinedex.launcher;

import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

class SceneManager$WallpaperSaveRunnable implements Runnable {
   private int sceneIndex;
   SceneManager manager;

   @Override
   public void run() {
      // AsyncTask expects execute on the main thread, and get below then blocks the calling thread
      // until saveWallpaper returns.
      this.manager.wallpaperTask.execute(new Integer[]{Integer.valueOf(this.sceneIndex)});

      try {
         this.manager.wallpaperTask.get();
      } catch (InterruptedException e) {
         Log.e("SceneManager", "SaveWallpaper failed", e);
      } catch (ExecutionException e) {
         Log.e("SceneManager", "SaveWallpaper failed", e);
      } catch (CancellationException e) {
         Log.e("SceneManager", "SaveWallpaper failed", e);
         Toast.makeText(this.manager.context, "Saving wallpaper failed from current Mode.", Toast.LENGTH_SHORT).show();
      } finally {
         SceneManager.updateDirtyState(this.manager, this.sceneIndex, false);
         // An AsyncTask runs only once, so the next save needs a new task in this field.
         this.manager.wallpaperTask = null;
      }

   }
}

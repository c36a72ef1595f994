/*
 * Checked exception that saveBitmap throws when a wallpaper PNG cannot be written; it keeps the
 * manager it was raised for.
 */
package com.prinedex.launcher;

public class SceneManager$SceneWallpaperSaveFailedException extends Exception {
   final SceneManager manager;

   SceneManager$SceneWallpaperSaveFailedException(SceneManager mgr) {
      this.manager = mgr;
   }
}

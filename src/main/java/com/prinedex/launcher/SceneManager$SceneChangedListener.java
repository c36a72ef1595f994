/*
 * Callback that SceneManager.saveScene(int, boolean) and SceneSaveRunnable call after writing a
 * scene, when asked to notify.
 */
package com.prinedex.launcher;

public interface SceneManager$SceneChangedListener {
   void onSceneChanged();
}

/*
 * Writes one scene to its scene<N>.xml file when run, then calls the manager's listener if
 * notifyListener is set. Unlike saveScene(int, boolean), it leaves the dirty flag unchanged. An
 * index with no loaded scene writes nothing.
 */
package com.prinedex.launcher;

class SceneManager$SceneSaveRunnable implements Runnable {
   private boolean notifyListener;
   private int sceneIndex;
   SceneManager manager;

   @Override
   public void run() {
      SceneManager$Scene scene = this.manager.getScene(this.sceneIndex);
      if (scene != null) {
         SceneManager.saveSceneTo(this.manager, scene, this.manager.getSceneFileName(this.sceneIndex));
         if (this.manager.listener != null && this.notifyListener) {
            this.manager.listener.onSceneChanged();
         }
      }

   }
}

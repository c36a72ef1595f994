/*
 * Posted by CellCountClickListener so that, from the UI thread's queue, the workspace broadcasts a
 * preference change asking for a workspace reload.
 */
package com.prinedex.spareparts;

class RefreshPreferenceRunnable implements Runnable {
    final CellCountClickListener listener;

    RefreshPreferenceRunnable(CellCountClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.workspace.broadcastPreferenceChangeAndRestart(false);
    }
}

/*
 * Handles OK in the dock page count dialog. It reads the selected count from the DockPageCount
 * gallery and, only when it differs from the workspace's dockScreenCount, saves it, updates the
 * summary and broadcasts a preference change.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFVerticalGallery;

class DockCountClickListener implements DialogInterface.OnClickListener {
    final NemusSparePartsWorkspace workspace;

    DockCountClickListener(NemusSparePartsWorkspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;
        TFVerticalGallery dockscreencount = (TFVerticalGallery) d.findViewById(R.id.DockPageCount);

        final int newDockScreenCount = (Integer) dockscreencount.getSelectedItem();

        // Returning on an unchanged value skips a needless save and broadcast.
        if (workspace.dockScreenCount == newDockScreenCount) {
            return;
        }

        workspace.saveDockScreenCount(newDockScreenCount);
        workspace.showDockScreenCountSummary(newDockScreenCount);

        workspace.broadcastPreferenceChanged();
    }
}

/*
 * Handles the OK button of the workspace cell-count dialog. It reads the chosen column and row
 * counts from the dialog's two galleries, returns early when either falls outside
 * 3..Launcher.MAX_CELL_COUNT, and hands a valid pair to the owning NemusSparePartsWorkspace. The
 * workspace shows a warning when items would be hidden or the grid is not square, then saves and
 * summarizes the new size. A posted RefreshPreferenceRunnable finally broadcasts a workspace
 * reload.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.prinedex.launcher.R;
import com.prinedex.launcher.Launcher;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFVerticalGallery;

class CellCountClickListener implements DialogInterface.OnClickListener {
    final NemusSparePartsWorkspace workspace;

    CellCountClickListener(NemusSparePartsWorkspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog)dialog;
        TFGallery columns = (TFGallery)d.findViewById(R.id.columns);
        TFVerticalGallery rows = (TFVerticalGallery)d.findViewById(R.id.rows);

        final int newCellCountX = (Integer)columns.getSelectedItem();

        // Values outside 3..Launcher.MAX_CELL_COUNT leave the saved size unchanged.
        if (newCellCountX < 3 || newCellCountX > Launcher.MAX_CELL_COUNT) {
            return;
        }

        final int newCellCountY = (Integer)rows.getSelectedItem();

        if (newCellCountY < 3 || newCellCountY > Launcher.MAX_CELL_COUNT) {
            return;
        }

        final int nCellOverflow = workspace.computeCellOverflow(newCellCountX, newCellCountY);
        // A non-square grid, e.g. 4 columns by 5 rows, sets this flag and adds the differing
        // row/column message to the warning. It does not stop the save.
        final boolean bForcedReset = (newCellCountX != newCellCountY);
        final boolean bOverflow = (nCellOverflow > 0);

        Dialog warningDialog;

        if (!bForcedReset && !bOverflow) {
            warningDialog = null;
        } else {
            warningDialog = workspace.createWarningDialog(bOverflow, bForcedReset);
        }

        // The warning is shown without waiting for the user, so the save below happens whether or
        // not it is read.
        if (warningDialog != null) {
            warningDialog.show();
        }
        workspace.saveWorkspaceCellCount(newCellCountX, newCellCountY);
        workspace.showCellCountSummary(newCellCountX, newCellCountY);

        // Posting to the gallery's message queue runs the reload broadcast after this click
        // handler returns, once the new size is saved and the summary is set.
        columns.post(new RefreshPreferenceRunnable(this));
    }
}

/*
 * Builds and handles the single-choice import dialog of the miscellaneous settings screen. The
 * same object acts as the row click, cancel and dismiss listener. A click looks up the row's
 * package and calls importBackupData with that row's sort key, sort order and extras. Dismissing
 * removes managed dialog 0, so the next showDialog for that id builds a new one.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.prinedex.launcher.R;

class MiscChoiceDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    MiscChoiceDialogListener(NemusSparePartsMiscellaneous in) {
        miscellaneous = in;
    }

    Dialog createDialog() {
        android.app.AlertDialog.Builder alertdialog$builder = new android.app.AlertDialog.Builder(miscellaneous);
        alertdialog$builder.setTitle(miscellaneous.getString(R.string.setting_main_title_import_other_launcher));
        // Row 0 is passed as the initially selected item, and row clicks come back to this
        // object's onClick.
        alertdialog$builder.setSingleChoiceItems(miscellaneous.importAdapter, 0, this);
        // The close button has no handler, so pressing it only dismisses the dialog, which leads
        // to onDismiss.
        alertdialog$builder.setNegativeButton(miscellaneous.getResources().getString(R.string.general_close_action), null);
        alertdialog$builder.setInverseBackgroundForced(true);
        AlertDialog alertdialog = alertdialog$builder.create();
        alertdialog.setOnCancelListener(this);
        alertdialog.setOnDismissListener(this);
        return alertdialog;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
    }

    /**
     * i is the clicked row, and it indexes homePackages, homeSortKeys, homeSortOrders and
     * homeExtras in parallel.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        String s = miscellaneous.homePackages[i];
        if (s != null) {
            android.widget.ListView listview = ((AlertDialog) dialoginterface).getListView();
            MiscChoiceAdapter miscchoiceadapter = (MiscChoiceAdapter) listview.getAdapter();
            // The row is checked before the import runs; if importBackupData returns false, dialog
            // 512 is shown and the check is cleared again.
            miscchoiceadapter.setChecked(i, true);
            if (!miscellaneous.importBackupData(s, miscellaneous.homeSortKeys[i].intValue(), miscellaneous.homeSortOrders[i].intValue(), miscellaneous.homeExtras[i])) {
                miscellaneous.showDialog(512);
                miscchoiceadapter.setChecked(i, false);
            }
        }
        else {
            // A row with no package only shows a short toast; nothing is
            // imported.
            Toast.makeText(miscellaneous.getApplicationContext(), miscellaneous.getResources().getString(R.string.setting_backup_toast_can_not_found_launcher), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismissal also follows a cancel, so every way of closing the dialog ends by removing managed
     * dialog 0.
     */
    public void onDismiss(DialogInterface dialoginterface) {
        miscellaneous.removeDialog(0);
    }

    final NemusSparePartsMiscellaneous miscellaneous;
}

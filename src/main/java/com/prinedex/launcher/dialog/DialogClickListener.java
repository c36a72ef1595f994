/*
 * Forwards any click on the dialog, whichever button was pressed, to the supplied callback's
 * onReject, and does nothing when no callback was supplied.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    private final DialogCallbacks action;
    final LauncherDialogs host;

    DialogClickListener(LauncherDialogs host, DialogCallbacks action) {
        this.host = host;
        this.action = action;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (this.action != null) {
            this.action.onReject();
        }
    }
}

/*
 * Receiver that resets NemusSparePartsMiscellaneous when a broadcast arrives. It clears the import
 * adapter's checked items, invalidates its data so the list views rebuild, and removes managed
 * dialog 0 so that dialog is built fresh next time.
 */
package com.prinedex.spareparts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PreferenceChangedReceiver extends BroadcastReceiver {
    final NemusSparePartsMiscellaneous miscellaneousActivity;

    PreferenceChangedReceiver(NemusSparePartsMiscellaneous activity) {
        this.miscellaneousActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (miscellaneousActivity.importAdapter != null) {
            miscellaneousActivity.importAdapter.clearChecked();
            miscellaneousActivity.importAdapter.notifyDataSetInvalidated();
        }

        miscellaneousActivity.removeDialog(0);
    }
}

/*
 * Handles the buttons of the storage-permission rationale dialog that Gallery99493 shows: OK
 * requests write-storage permission, and cancel or any other button does nothing.
 */
package com.mivorio.dev629509.app653690;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {
    /**
     * The dialog's activity, which also receives the permission result.
     */
    final Gallery99493 activity;

    PermissionRationaleListener(Gallery99493 gallery99493) {
        this.activity = gallery99493;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The request reuses the activity's stored request code so the result reaches the
            // matching case.
            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.activity.permissionRequestCode);
                return;
            default:
                return;
        }
    }
}

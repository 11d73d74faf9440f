/*
 * Adds a close callback type, OnCloseListener, alongside the standard dialog interface.
 */
package com.garrora.ccing.view;

import android.content.DialogInterface;

public interface PonincarDialogInterface extends DialogInterface {

    interface OnCloseListener {
        void onClose(DialogInterface dialogInterface);
    }

}

/*
 * Callback for ConfirmDialog. The dialog argument lets one listener serve several dialogs.
 */
package com.daltalix.tools.wescan.dialog.listener;

import android.app.Dialog;

public interface ConfirmListener {
    /**
     * Called after the dialog is dismissed with yes (true) or no (false).
     */
    void onResult(Dialog dialog, boolean isConfirmed);
}

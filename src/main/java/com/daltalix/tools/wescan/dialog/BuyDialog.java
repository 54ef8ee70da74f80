/*
 * A ConfirmDialog with the buy_tip message. On yes, it starts a market: view intent for the
 * running package, then hands the choice to the listener through the base class.
 */
package com.daltalix.tools.wescan.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.dialog.listener.ConfirmListener;

/**
 * The no-ads offer. Yes opens this app's store page, where the purchase is made.
 */
public class BuyDialog extends ConfirmDialog {

    public BuyDialog(Context context, ConfirmListener listener) {
        super(context, R.string.buy_tip, listener);
    }

    @Override
    void onResult(boolean isConfirmed) {
        if (isConfirmed) {
            try {
                // The new-task flag lets the start succeed even when the dialog's context is not
                // an activity. Without a store app the start throws, and the exception is only
                // logged.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called after the store intent, so the listener hears the choice even when starting it
        // failed.
        super.onResult(isConfirmed);
    }
}

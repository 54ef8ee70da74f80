// Stand-in for the ad library's exit ad: a plain AlertDialog "Ad" whose close calls onAdClosed.
package com.smart.adlibrary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.smart.adlibrary.AdSwitch;
import com.smart.adlibrary.callback.SimpleAdCallback;

public class ExitAdDialog {
    private final Context context;
    private final boolean cancelable;
    private SimpleAdCallback listener;
    private boolean ready;
    private AlertDialog dialog;

    public ExitAdDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void setAdListener(SimpleAdCallback listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = AdSwitch.isAdsEnabled();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        dialog = new AlertDialog.Builder(context)
                .setMessage("Ad")
                .setCancelable(cancelable)
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
    }

    public void destroy() {
        listener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

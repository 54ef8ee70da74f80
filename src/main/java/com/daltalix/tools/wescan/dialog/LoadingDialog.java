/*
 * Blocks input with a title-less dialog whose only content is a default ProgressBar. Because it is
 * not cancelable, back presses are ignored and the caller must dismiss it.
 */
package com.daltalix.tools.wescan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while work runs; it can't be cancelled.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}

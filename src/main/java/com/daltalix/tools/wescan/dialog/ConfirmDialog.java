/*
 * Builds a title-less dialog from the dialog_confirm layout and routes both buttons through one
 * click listener, which compares the view id with R.id.yes to get the result. Subclasses override
 * onResult to act first and then call super to reach the listener, as BuyDialog does.
 */
package com.daltalix.tools.wescan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.dialog.listener.ConfirmListener;

/**
 * A message with yes and no buttons. Either button dismisses the dialog, then tells the listener.
 */
public class ConfirmDialog extends Dialog {
    /**
     * May be null, in which case a choice only dismisses the dialog.
     */
    ConfirmListener listener;

    public ConfirmDialog(Context context, int messageRes, ConfirmListener listener) {
        super(context);

        this.listener = listener;
        // Must come before setContentView, since requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.message)).setText(messageRes);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener can show another dialog or finish the
                // activity without this one still on screen.
                dismiss();
                onResult(v.getId() == R.id.yes);
            }
        };
        findViewById(R.id.yes).setOnClickListener(clickListener);
        findViewById(R.id.no).setOnClickListener(clickListener);
    }

    /**
     * Replaces any listener given to the constructor. Passing null silences later results.
     */
    public final void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the choice on to the listener, if any.
     */
    void onResult(boolean isConfirmed) {
        if (listener != null) {
            listener.onResult(this, isConfirmed);
        }
    }
}

/*
 * Robolectric tests drive the scan screen through its QRCodeView, whose onFrameDecoded(text) plays
 * the part of a camera hit. A decoded code must play the notification sound, vibrate, and start
 * ScanedCodeResultActivity with the text under "bundle_params". The flash button keeps its
 * activated state in step with the view's flash. Pausing stops the camera and resuming starts it
 * again with the flash off. After destroy, a late decode opens nothing.
 */
package com.daltalix.tools.wescan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import com.daltalix.tools.wescan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    @Test
    public void decodedCodeBeepsVibratesAndOpensResult() {
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();

        activity.scanView.onFrameDecoded("hello");
        // The sound is reported as loaded only after the decode, and the play assertion below
        // needs it to have been played by that point.
        shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.notification, true);

        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.notification));
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanedCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("hello", result.getStringExtra("bundle_params"));
    }

    @Test
    public void flashTogglesAndCameraFollowsLifecycle() {
        ActivityController<ScanCodeActivity> controller = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        ScanCodeActivity activity = controller.get();
        View flash = activity.findViewById(R.id.ic_flash);
        assertTrue(activity.scanView.isCameraStarted() && activity.scanView.isSpotting());

        flash.performClick();
        assertTrue(flash.isActivated() && activity.scanView.isFlashOn());
        flash.performClick();
        assertFalse(flash.isActivated() || activity.scanView.isFlashOn());

        // The flash is switched on before the pause so that the resume check shows it comes back
        // off. The view's stopCamera also clears flashOn.
        flash.performClick();
        controller.pause();
        assertFalse(activity.scanView.isCameraStarted());
        controller.resume();
        assertFalse(flash.isActivated());
        assertTrue(activity.scanView.isCameraStarted());

        // After destroy, the view's onDestroy has dropped its delegate, so the restarted camera
        // and spotting still lead nowhere. Queued started activities are cleared first so that the
        // null result can come only from the late decode.
        controller.pause().stop().destroy();
        shadowOf(activity).clearNextStartedActivities();
        activity.scanView.startCamera();
        activity.scanView.startSpot();
        activity.scanView.onFrameDecoded("late");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsAppTextAndBackFinishes() {
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();

        activity.findViewById(R.id.ic_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text only has to contain the package name; the rest of its wording is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.daltalix.tools.wescan"));

        activity.findViewById(R.id.previous).performClick();
        assertTrue(activity.isFinishing());
    }
}

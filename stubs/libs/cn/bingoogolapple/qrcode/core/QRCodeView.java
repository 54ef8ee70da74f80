// Stand-in for the BGAQRCode camera scanner view: no camera here, so it keeps the camera, spotting
// and flash states, and onFrameDecoded(text) stands for the decoder finding a code in a frame.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);
    }

    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean flashOn;

    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Starts the camera. */
    public void startCamera() {
        // startCamera only sets a flag here, whereas the library's view opens the device camera
        // and starts its preview.
        cameraStarted = true;
    }

    /** Starts spotting codes. */
    public void startSpot() {
        spotting = true;
    }

    /** Stops the camera and spotting. */
    public void stopCamera() {
        spotting = false;
        flashOn = false;
        cameraStarted = false;
    }

    /** Opens the flashlight, only while the camera is started. */
    public void openFlashlight() {
        if (cameraStarted) {
            flashOn = true;
        }
    }

    /** Closes the flashlight. */
    public void closeFlashlight() {
        flashOn = false;
    }

    /** Releases the camera for good. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public boolean isCameraStarted() {
        return cameraStarted;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /** The decoder found text in a camera frame; one hit stops spotting until startSpot() is called. */
    public void onFrameDecoded(String text) {
        if (cameraStarted && spotting && delegate != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(text);
        }
    }
}

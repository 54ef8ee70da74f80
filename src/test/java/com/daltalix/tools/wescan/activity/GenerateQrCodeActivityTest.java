/*
 * Checks the generator end to end. It opens the screen through the intent the home menu starts and
 * confirms that empty input only toasts. It then writes the produced bitmap to a PNG, decodes it
 * back to the typed text, and checks that previous finishes the screen.
 */
package com.daltalix.tools.wescan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.daltalix.tools.wescan.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenerateQrCodeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedTextBecomesDecodableCodeEmptyTextToasts() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menu_text2code).performClick();
        // Built from the intent the home screen actually started, so the test fails if the menu
        // opens a different screen.
        GenerateQrCodeActivity activity = Robolectric.buildActivity(GenerateQrCodeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.generate).performClick();
        assertEquals(activity.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        // No drawable shows that the empty case returned before any encoding.
        assertNull(activity.image.getDrawable());

        ((EditText) activity.findViewById(R.id.input)).setText("Hello, QR");
        activity.findViewById(R.id.generate).performClick();
        Bitmap bitmap = ((BitmapDrawable) activity.image.getDrawable()).getBitmap();
        // The decoder reads from a file path, so the bitmap goes through a temporary PNG that the
        // rule deletes afterwards.
        File file = folder.newFile("code.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so every module keeps its exact black or white value for the decoder.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals("Hello, QR", QRCodeDecoder.syncDecodeQRCode(file.getPath()));

        activity.findViewById(R.id.previous).performClick();
        // finish() sets the finishing state at once, which is all this checks.
        assertTrue(activity.isFinishing());
    }
}

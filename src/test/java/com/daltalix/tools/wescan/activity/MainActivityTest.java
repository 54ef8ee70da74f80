/*
 * Drives MainActivity under Robolectric against ApiServer, which is reset before every test, with
 * ads switched on. Covers the menu routes, picture decoding on a background task, the two-press
 * exit flow with its first-run prompt and exit ad, and the device report that is sent only once a
 * token is stored.
 */
package com.daltalix.tools.wescan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daltalix.tools.wescan.Async;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.dialog.ConfirmDialog;
import com.daltalix.tools.wescan.server.ApiServer;
import com.daltalix.tools.wescan.util.LocalDataStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smart.adlibrary.AdSwitch;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApiServer.start();
        // Clears what the server recorded in earlier tests, so counts such as reports().size()
        // start from zero.
        ApiServer.reset();
        // Restores ads before each test, since laterExitShowsReadyExitAdOrFinishesAtOnce turns
        // them off partway through.
        AdSwitch.enableAds();
    }

    private MainActivity home() {
        // setup() runs create, start, post-create, resume and visible, so all startup work has run
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsMenuBannerAndExitAdAndAsksPermissions() {
        MainActivity activity = home();

        // smt_ad is the banner view id that the screens assign to bannerAdView.
        for (int id : new int[]{R.id.menu_scan, R.id.menu_text2code, R.id.menu_pic_query, R.id.smt_ad}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The exit ad must already be loaded at startup; the later exit test relies on this to
        // show it instead of finishing.
        assertTrue(activity.exitAdDialog.isAdReady());
        // All four permissions are requested in one call and in this order, so reordering them
        // fails the test.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void scanButtonOpensScanner() {
        MainActivity activity = home();
        activity.findViewById(R.id.menu_scan).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only newer
        // starts.
        assertEquals(ScanCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textToCodeButtonOpensGenerator() {
        MainActivity activity = home();
        activity.findViewById(R.id.menu_text2code).performClick();
        assertEquals(GenerateQrCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPictureIsDecodedOrToastsError() throws Exception {
        final MainActivity activity = home();
        activity.findViewById(R.id.menu_pic_query).performClick();
        // The picker is started for a result, so its intent comes from the for-result queue rather
        // than the plain one.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Replies as a picker would, with a file: uri pointing to a PNG that holds a Wi-Fi text.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("WIFI:S:Home;;", true))));
        // Decoding runs off the main thread. Waiting for decodeTask, with the looper drained on
        // each poll, lets its posted result start the next screen.
        Async.until(() -> activity.decodeTask.isDone());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanedCodeResultActivity.class.getName(), result.getComponent().getClassName());
        // The decoded text must reach the result screen unchanged, in the bundle_params extra.
        assertEquals("WIFI:S:Home;;", result.getStringExtra("bundle_params"));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("", false))));
        Async.until(() -> activity.decodeTask.isDone());
        // The error toast is posted after the task ends, which is why this second wait is needed.
        Async.until(() -> activity.getString(R.string.error_re_scan).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A PNG holding the text's QR code, or a blank one. */
    private File picture(String text, boolean withCode) throws Exception {
        // The matrix is always built so both cases use the same code; in the blank case its bits
        // are ignored.
        BitMatrix matrix = new QRCodeWriter().encode(withCode ? text : "x", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Writes 0 (black) where a module is set and 0xffffff (white) elsewhere. With
                // withCode false, every pixel is white.
                image.setRGB(x, y, withCode && matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // newFile with no name makes a unique file, so both pictures can exist within one test.
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static boolean back(Activity activity) {
        // Calls onKeyDown directly and returns whether the activity consumed the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void doubleBackAsksOnFirstExitThenRatesAndFinishes() {
        MainActivity activity = home();

        // On the first press, the activity only warns and consumes the key.
        assertTrue(back(activity));
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // On a first run, the second press shows the out_tip confirm dialog instead of exiting.
        back(activity);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.out_tip),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Yes must open the store page for this package and then finish the activity.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("market://details?id=com.daltalix.tools.wescan",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterExitShowsReadyExitAdOrFinishesAtOnce() {
        MainActivity activity = home();
        // Both steps model a later run: no confirm dialog, and isFirst false in the preferences
        // named after the package.
        activity.exitConfirmDialog = null;
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().putBoolean("isFirst", false).apply();
        back(activity);
        back(activity);
        // With an ad ready, the second press shows the ad and does not finish yet.
        assertFalse(activity.isFinishing());
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the button click before checking whether the activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // With ads off, no exit ad is ready, so the second press must finish at once.
        AdSwitch.disableAds();
        MainActivity noAd = home();
        noAd.getSharedPreferences(noAd.getPackageName(), 0).edit().putBoolean("isFirst", false).apply();
        back(noAd);
        back(noAd);
        assertTrue(noAd.isFinishing());
    }

    @Test
    public void deviceIsReportedOnlyWithToken() throws Exception {
        // The first start has no stored token, so it must send no report.
        home();
        ContentValues values = new ContentValues();
        values.put("token", "tk1");
        // Stores the token in the config row before the second start.
        LocalDataStore.updateConfig(values);
        home();

        Async.until(() -> !ApiServer.reports().isEmpty());
        // The extra wait after the first report lets a second, unwanted report arrive, so the size
        // check would catch it.
        Thread.sleep(200);
        assertEquals(1, ApiServer.reports().size());
        Map<String, String> report = ApiServer.reports().get(0);
        // imei must equal LocalDataStore's ad id, and token the value stored above. channel and
        // appId must match the fixed values checked below.
        assertEquals(LocalDataStore.getAdId(), report.get("imei"));
        assertEquals("tk1", report.get("token"));
        assertEquals("official", report.get("channel"));
        assertEquals("YOUR_APP_ID", report.get("appId"));
    }
}

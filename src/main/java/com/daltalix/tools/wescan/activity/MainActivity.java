/*
 * Home screen that sends the user to live scanning or QR generation, or decodes a QR code from a
 * gallery image, and handles leaving the app. A picked image is decoded on Constants.executor. A
 * hit reuses the same success callback as live scanning and opens the result screen; a miss posts
 * to a main-thread handler that shows a retry toast. Pressing back twice within 1.5 seconds exits.
 * The first such exit asks in a dialog whether to open the store listing, and later exits show the
 * exit ad if one is loaded, finishing when it closes. Permissions are checked on every start.
 */
package com.daltalix.tools.wescan.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.analytics.agent.AnalyticsAgent;
import com.daltalix.tools.wescan.ApiUrls;
import com.daltalix.tools.wescan.Constants;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.scan.QrScanCallback;
import com.daltalix.tools.wescan.dialog.ConfirmDialog;
import com.daltalix.tools.wescan.dialog.listener.ConfirmListener;
import com.daltalix.tools.wescan.model.AccountInfo;
import com.daltalix.tools.wescan.util.CommonUtils;
import com.daltalix.tools.wescan.util.LocalDataStore;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Holds the gallery decode in flight; onActivityResult cancels it before submitting another,
     * and onDestroy cancels it with interruption.
     */
    Future decodeTask;

    /**
     * Also invoked from the executor thread in onActivityResult, so for gallery picks the sound,
     * vibration and activity start run off the main thread.
     */
    QRCodeView.Delegate scanDelegate = new QrScanCallback() {
        @Override
        public void onScanQRCodeSuccess(String result) {

            playSound(R.raw.notification, 0);
            CommonUtils.vibrate(context);
            AnalyticsAgent.onEvent(context, "scan_success");

            pendingReload = true;
            startActivity(new Intent(context, ScanedCodeResultActivity.class)
                    .putExtra("bundle_params", result)
            );
        }
    };

    /**
     * Created with the activity on the main thread, so the worker in onActivityResult can raise a
     * toast through sendEmptyMessage; the message content is ignored.
     */
    Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonUtils.showToast(R.string.error_re_scan);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        findViewById(R.id.menu_scan).setOnClickListener(this);
        findViewById(R.id.menu_text2code).setOnClickListener(this);
        findViewById(R.id.menu_pic_query).setOnClickListener(this);

        uploadDeviceInfo();

        bannerAdView = findViewById(R.id.smt_ad);
        bannerAdView.loadAd();

        // Built and loaded up front so exitApp can check isAdReady at exit time; closing the ad
        // finishes this screen.
        exitAdDialog = new com.smart.adlibrary.view.ExitAdDialog(context, false);
        exitAdDialog.setAdListener(new com.smart.adlibrary.callback.SimpleAdCallback(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                finish();
            }
        });
        exitAdDialog.loadAd();
    }

    /**
     * 提交设备信息到服务器
     */
    private final void uploadDeviceInfo(){
        // Any failure while reading the config or building the JSON is printed and dropped, so
        // onCreate carries on.
        try {
            //1.没有token则不上报
            AccountInfo account = LocalDataStore.getConfig();
            if(TextUtils.isEmpty(account.getToken())){
                return;
            }

            //2.上报设备信息
            String channel = CommonUtils.getMetaString("UMENG_CHANNEL", null);
            // The JSON object only collects the fields for buildQueryString to form the request
            // body; the reply goes to the shared httpListener.
            JSONObject jo = new JSONObject();
            jo.put("imei", LocalDataStore.getAdId());
            jo.put("token", account.getToken());
            jo.put("channel", channel);
            jo.put("appId", "YOUR_APP_ID");

            com.smart.adlibrary.net.HttpClient
                    .getInstance()
                    .request(ApiUrls.reportDeviceUrl, CommonUtils.buildQueryString(jo), httpListener)
            ;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.menu_scan:
                pendingReload = true;
                startActivity(new Intent(context, ScanCodeActivity.class));
                break;
            case R.id.menu_text2code:
                pendingReload = true;
                startActivity(new Intent(context, GenerateQrCodeActivity.class));
                break;
            case R.id.menu_pic_query:
                // Picks one image from external media; the request code 1 is not checked on
                // return, so any RESULT_OK result is treated as an image pick.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Time of the last back press that did not exit; the next press under 1500 ms later takes the
     * exit path.
     */
    long lastBackPressTime;
    ConfirmDialog exitConfirmDialog;
    com.smart.adlibrary.view.ExitAdDialog exitAdDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down counts, so holding back does not repeat; a handled press
                // returns true so the default back handling does not run.
                if (event.getRepeatCount() == 0) {
                    if (System.currentTimeMillis() - lastBackPressTime < 1500) {
                        // The isFirst flag in a private preferences file named after the package
                        // stays true until the first double-back exit, which clears it before
                        // showing the dialog. The store dialog therefore appears at most once
                        // until app data is cleared.
                        boolean isFirstOpen = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("isFirst", true);
                        if(isFirstOpen) {
                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).apply();

                            if (exitConfirmDialog == null)
                                exitConfirmDialog = new ConfirmDialog(context, R.string.out_tip, new ConfirmListener() {
                                    @Override
                                    public void onResult(Dialog dialog, boolean isConfirmed) {
                                        // Confirming opens the store page and finishes directly
                                        // without the exit ad; if no app handles the store link,
                                        // the exception is printed and the screen still finishes.
                                        // Declining goes through exitApp.
                                        if (isConfirmed) {
                                            try {
                                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                                marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                startActivity(marketIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            finish();
                                        } else
                                            exitApp();
                                    }
                                });

                            exitConfirmDialog.show();
                        }else {
                            exitApp();
                        }
                    } else {
                        // A first press, or one more than 1.5 s after the last, records the time
                        // and shows a hint. Example: presses at 0 ms and 1200 ms exit, while
                        // presses at 0 and 2000 ms only re-arm the timer.
                        lastBackPressTime = System.currentTimeMillis();

                        CommonUtils.showToast(R.string.exit_tip);
                    }

                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode,event);
    }

    /**
     * Finishes at once when no exit ad is loaded; otherwise it shows the ad, and the onAdClosed
     * callback set in onCreate does the finish.
     */
    private final void exitApp(){
        if(!exitAdDialog.isAdReady()){
            finish();
        }else {
            exitAdDialog.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(decodeTask != null){
            decodeTask.cancel(true);
        }

        exitAdDialog.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick stops here. Otherwise an unfinished earlier decode is cancelled, so
        // only the newest image reports.
        if (resultCode != RESULT_OK) {
            return;
        }

        if(decodeTask != null){
            decodeTask.cancel(true);
        }
        decodeTask = Constants.executor.submit(new Runnable() {
            @Override
            public void run() {
                // On the executor, the content URI is mapped to a file path and decoded
                // synchronously; a null or empty text counts as a failure.
                String result = QRCodeDecoder.syncDecodeQRCode(CommonUtils.getPathFromUri(context, data.getData()));
                if(!TextUtils.isEmpty(result)){
                    scanDelegate.onScanQRCodeSuccess(result);
                }else {
                    toastHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each start, so returning to this screen asks again while any of the four
        // permissions is missing; the granted and denied callbacks below do nothing.
        requestScanPermissions();
    }

    /**
     * The annotation lets EasyPermissions call this again once request 100 is fully granted; that
     * repeat call finds everything held and does nothing.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(100)
    private void requestScanPermissions() {
        String[] perms = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip), 100, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to EasyPermissions, which dispatches to the callbacks below
        // and to the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}

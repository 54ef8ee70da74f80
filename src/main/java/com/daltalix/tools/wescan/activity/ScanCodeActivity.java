/*
 * Live camera scanning screen. The QRCodeView preview decodes continuously and hands each success
 * to scanDelegate, which plays the notification sound, vibrates, logs an event and opens the
 * result screen with the text. The camera starts in onResume and stops in onPause. It is also
 * started from the permission path once all four permissions are held or granted, so the preview
 * comes up right after the first grant. The flash button keeps its on/off state in the view's
 * activated flag, which onResume resets to off.
 */
package com.daltalix.tools.wescan.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.analytics.agent.AnalyticsAgent;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.scan.QrScanCallback;
import com.daltalix.tools.wescan.util.CommonUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanCodeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    QRCodeView scanView;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.ic_flash).setOnClickListener(this);
        findViewById(R.id.ic_share).setOnClickListener(this);

        // Loaded here because the success callback plays this sound.
        loadSound(R.raw.notification);

        scanView = findViewById(R.id.scanView);
        scanView.setDelegate(scanDelegate);

        bannerAdView = findViewById(R.id.smt_ad);
        bannerAdView.loadAd();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.previous:
                finish();
                break;
            case R.id.ic_flash:
                // Toggles the activated flag first and then reads it back, so the flag matches the
                // flashlight state just requested.
                v.setActivated(!v.isActivated());
                if(v.isActivated()) {
                    scanView.openFlashlight();
                }else {
                    scanView.closeFlashlight();
                }
                break;
            case R.id.ic_share:
                shareApp();
                break;
        }
    }

    /**
     * The share text formats the package name into a string resource; if no app handles the send,
     * the exception is printed.
     */
    private final void shareApp(){
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_title));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_content, getPackageName()));
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        requestScanPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        scanView.startCamera();
        scanView.startSpot();

        // The button is shown as off on every resume, so its state restarts along with the
        // preview.
        findViewById(R.id.ic_flash).setActivated(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the camera while the result screen or another app is in front; onResume starts
        // it again.
        scanView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        scanView.onDestroy();
    }

    @pub.devrel.easypermissions.AfterPermissionGranted(100)
    private void requestScanPermissions() {
        String[] perms = new String[]{ Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When all permissions are already held, the same two scanner calls as in onResume run
        // here. After a grant, onPermissionsGranted runs them as well.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip), 100, perms);
        } else {
            scanView.startCamera();
            scanView.startSpot();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Called by EasyPermissions after a grant, so the preview starts without waiting for
        // another resume.
        scanView.startCamera();
        scanView.startSpot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}

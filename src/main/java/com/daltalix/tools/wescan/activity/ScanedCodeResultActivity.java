/*
 * Shows one decoded text, passed in the bundle_params extra, and offers an action chosen from its
 * content: opening a web link, joining a Wi-Fi network from a WIFI: string, or a web search for
 * anything else. Copy, share and history are also offered. On creation the text is saved to
 * history, a lookup request follows when saving returns true, and a subscription query is sent
 * whose response drives updateAdState. Joining Wi-Fi registers a connectivity receiver that
 * reports progress until the target SSID connects and then unregisters itself; onDestroy
 * unregisters it if it is still registered.
 */
package com.daltalix.tools.wescan.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.daltalix.tools.wescan.ApiUrls;
import com.daltalix.tools.wescan.Constants;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.dialog.BuyDialog;
import com.daltalix.tools.wescan.model.AccountInfo;
import com.daltalix.tools.wescan.model.http.BaseRsp;
import com.daltalix.tools.wescan.util.CommonUtils;
import com.daltalix.tools.wescan.util.JsonParser;
import com.daltalix.tools.wescan.util.LocalDataStore;
import com.daltalix.tools.wescan.util.WifiHelper;
import com.smart.adlibrary.AdSwitch;
import com.smart.adlibrary.net.HttpClient;
import com.smart.adlibrary.net.HttpResponse;
import com.smart.adlibrary.net.NetworkUtils;

import org.json.JSONObject;

public class ScanedCodeResultActivity extends BaseActivity {
    String resultText;
    /**
     * SSID parsed by connectWifi; the receiver compares the connected network name against it.
     */
    String wifiSsid;

    BuyDialog noAdsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultText = getIntent().getStringExtra("bundle_params");
        // The lookup request is sent only when saveHistory returns true. The URL-encoded text is
        // inserted with String.format, so urlTemplate must consume it as its first argument.
        if(LocalDataStore.saveHistory(resultText)){
            HttpClient.getInstance().request(String.format(Constants.urlTemplate + "&type=1", Uri.encode(resultText)), null, null);
        }

        setContentView(R.layout.activity_scan_result);

        ((TextView)findViewById(R.id.content)).setText(resultText);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.open_link).setOnClickListener(this);
        findViewById(R.id.connect).setOnClickListener(this);
        findViewById(R.id.copy).setVisibility(View.VISIBLE);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.no_ads).setOnClickListener(this);
        findViewById(R.id.history).setOnClickListener(this);

        // Exactly one action button is made visible, checked in this order, so text that passes
        // both checks counts as a link.
        if(CommonUtils.isWebUrl(resultText)){
            findViewById(R.id.open_link).setVisibility(View.VISIBLE);
        }else if(CommonUtils.isWifiConfig(resultText)){
            findViewById(R.id.connect).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.search).setVisibility(View.VISIBLE);
        }

        querySubscription();

        bannerAdView = findViewById(R.id.smt_ad);
        bannerAdView.loadAd();
    }

    WifiHelper wifiConnector;
    /**
     * Tracks whether wifiReceiver is registered, so onDestroy does not unregister a receiver that
     * already removed itself.
     */
    boolean wifiReceiverRegistered;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(wifiReceiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * The reply comes back through onResponse under the querysubscription tag; a failure while
     * building the request is printed, and then no query is sent.
     */
    private final void querySubscription(){
        try {
            AccountInfo account = LocalDataStore.getConfig();
            JSONObject jo = new JSONObject();
            jo.put("act", "querysubscription");
            jo.put("imei", LocalDataStore.getAdId());
            jo.put("appId", account.getAppId());

            HttpClient.getInstance().request(ApiUrls.querySubscriptionUrl, CommonUtils.buildQueryString(jo), httpListener, "querysubscription");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private final void updateAdState(){
        AccountInfo account = LocalDataStore.getConfig();
        // A buy status of 1 turns ads off and keeps the no-ads button hidden; any other value
        // turns ads on and shows the button. Example: status 0, stored after a nonzero retCode,
        // enables ads and reveals the button.
        if(account.getBuyStatus() != 1) {
            AdSwitch.enableAds();
        }else {
            AdSwitch.disableAds();
        }

        if(account.getBuyStatus() == 1){
            return;
        }

        findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.previous:
                finish();
                break;
            case R.id.history:
                startActivity(new Intent(context, ScanedCodeHistorysActivity.class));
                break;
            case R.id.connect:
                connectWifi();
                break;
            case R.id.copy:
                copyToClipboard();
                break;
            case R.id.search:
                // When the search pay flag is 1 and the no-ads button is visible, the tap is
                // redirected to the purchase dialog instead of searching.
                if(LocalDataStore.getConfig().getSearchPayFlag() == 1) {
                    if (findViewById(R.id.no_ads).getVisibility() == View.VISIBLE) {
                        onClick(findViewById(R.id.no_ads));
                        return;
                    }
                }
                // The encoded text goes into urlTemplate without the type parameter that the
                // lookup in onCreate adds.
                openInBrowser(String.format(Constants.urlTemplate, Uri.encode(resultText)));
                break;
            case R.id.open_link:
                openInBrowser(resultText);
                pendingReload = true;
                break;
            case R.id.share:
                shareText();
                break;
            case R.id.no_ads:
                if(noAdsDialog == null){
                    // Built once with no listener and reused on later taps.
                    noAdsDialog = new BuyDialog(context, null);
                }
                noAdsDialog.show();
                break;
        }
    }

    IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change re-checks the current network; until it matches, every
            // broadcast shows a connecting toast.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
                if (NetworkUtils.isNetworkAvailable(context) && (wifiInfo != null)
                        && wifiInfo.getSSID().contains(wifiSsid)) {
                    CommonUtils.showToast(getString(R.string.connected_wifi_name, wifiInfo.getSSID()));

                    unregisterReceiver(wifiReceiver);
                    wifiReceiverRegistered = false;
                }else{
                    CommonUtils.showToast(R.string.wifi_connecting);
                }
            }
        }
    };

    private final void connectWifi(){
        try{
            if(TextUtils.isEmpty(resultText)){
                return;
            }
            // Only text with the WIFI: prefix is handled; any other text leaves the screen
            // unchanged.
            if(!resultText.startsWith("WIFI:")){
                return;
            }

            // The stripped text goes to a local, so resultText stays whole for a retry, copy and share.
            String wifiText = resultText.substring("WIFI:".length());
            // Fields are split on semicolons and read by their T:, P: and S: prefixes. For
            // WIFI:S:Home;T:WPA;P:pw;; this gives SSID Home, auth WPA and password pw. A later
            // repeat of a prefix overwrites the earlier value.
            String[] splitArray = wifiText.split(";");
            String password = null;
            String auth = null;
            wifiSsid = null;
            for(String split : splitArray){
                if(split.startsWith("T:")){
                    auth = split.substring("T:".length());
                }else if(split.startsWith("P:")){
                    password = split.substring("P:".length());
                }else if(split.startsWith("S:")){
                    wifiSsid = split.substring("S:".length());
                }
            }

            // Without an SSID, no connection is attempted and no receiver is registered.
            if(TextUtils.isEmpty(wifiSsid)){
                return;
            }

            if(wifiConnector == null) {
                wifiConnector = new WifiHelper(context);
            }
            wifiConnector.ensureWifiEnabled();
            wifiConnector.connectWifi(wifiSsid, password, auth);
            // Registered only after the connect request, with the flag set alongside so onDestroy
            // knows to unregister.
            registerReceiver(wifiReceiver, connectivityFilter);
            wifiReceiverRegistered = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private final void shareText(){
        AnalyticsAgent.onEvent(context, "share_code");
        //构建intent，并传递文本
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,resultText);
        intent.setType("text/plain");
        //启动Intent，开始分享
        startActivity(intent);
    }

    private final void copyToClipboard(){
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, resultText));

        CommonUtils.showToast(R.string.content_has_copy_to_cliboard);
    }

    private final void openInBrowser(String url){
        try{
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://"+url;
            }
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(Color.parseColor("#ec6941"));
            intentBuilder.setShowTitle(true);
            intentBuilder.build().launchUrl(context, Uri.parse(url));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        super.onResponse(response);

        try {
            BaseRsp rsp = JsonParser.fromJson(response.getBody(), BaseRsp.class);
            // A retCode of 0 stores buy status 1 and anything else stores 0; updateAdState then
            // reads the status back from the store. A parse failure is printed and leaves the
            // stored status unchanged.
            LocalDataStore.updateBuyStatus(rsp.retCode == 0 ? 1 : 0);

            updateAdState();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

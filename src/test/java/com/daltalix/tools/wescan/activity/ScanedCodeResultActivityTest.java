/*
 * Robolectric tests for the result screen, which is opened with the scanned text under
 * "bundle_params". The screen saves new text to history and sends it once to the local ApiServer
 * for lookup. It shows exactly one of three actions: open link, connect to Wi-Fi, or search. It
 * also asks the server whether the ad id has paid, then turns ads on or off and shows or hides the
 * no-ads button. Each test restarts and resets the server, and ads are turned back on afterwards
 * because AdSwitch keeps its state across tests.
 */
package com.daltalix.tools.wescan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.daltalix.tools.wescan.Async;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.dialog.BuyDialog;
import com.daltalix.tools.wescan.server.ApiServer;
import com.daltalix.tools.wescan.util.LocalDataStore;
import com.smart.adlibrary.AdSwitch;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ScanedCodeResultActivityTest {

    @Before
    public void setUp() {
        ApiServer.start();
        // reset clears recorded lookups and purchases, so each test sees only its own requests.
        ApiServer.reset();
    }

    @After
    public void tearDown() {
        // A purchase reply turns ads off through AdSwitch, and that setting would otherwise carry
        // into later tests.
        AdSwitch.enableAds();
    }

    /** Opens the result screen and waits for the purchase query's reply. */
    private static ScanedCodeResultActivity result(String text) throws Exception {
        final ScanedCodeResultActivity activity = Robolectric.buildActivity(ScanedCodeResultActivity.class,
                new Intent().putExtra("bundle_params", text)).setup().get();
        // The purchase reply has arrived once either the no-ads button is visible (unpaid) or the
        // stored buy status is 1 (paid), so tests can check both outcomes without racing the
        // request.
        Async.until(() -> activity.findViewById(R.id.no_ads).getVisibility() == View.VISIBLE
                || LocalDataStore.getConfig().getBuyStatus() == 1);
        return activity;
    }

    private static int visibility(ScanedCodeResultActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void newTextIsSavedAndLookedUpRepeatOnlyMovesUp() throws Exception {
        ScanedCodeResultActivity activity = result("hello");
        assertEquals("hello", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        Async.until(() -> ApiServer.lookups().equals(Collections.singletonList("hello")));

        // "other" is saved after the first "hello", so "hello" is no longer the newest. The repeat
        // scan must move it back to the top without adding a record or a second lookup.
        LocalDataStore.saveHistory("other");
        Thread.sleep(5);
        result("hello");
        assertEquals("hello", LocalDataStore.queryHistory(0, 100).get(0).getContent());
        assertEquals(2, LocalDataStore.queryHistory(-1, -1).size());
        assertEquals(Collections.singletonList("hello"), ApiServer.lookups());

        // Text containing &, a space and # must reach the server intact, which shows the lookup
        // parameter is encoded.
        result("a&b c#1");
        Async.until(() -> ApiServer.lookups().contains("a&b c#1"));
    }

    @Test
    public void exactlyOneActionShowsAndOpens() throws Exception {
        ScanedCodeResultActivity link = result("example.com/a");
        assertEquals(View.VISIBLE, visibility(link, R.id.open_link));
        assertEquals(View.GONE, visibility(link, R.id.connect));
        assertEquals(View.GONE, visibility(link, R.id.search));
        link.findViewById(R.id.open_link).performClick();
        assertEquals("http://example.com/a", shadowOf(link).getNextStartedActivity().getDataString());

        ScanedCodeResultActivity wifi = result("WIFI:S:Home;;");
        assertEquals(View.VISIBLE, visibility(wifi, R.id.connect));
        assertEquals(View.GONE, visibility(wifi, R.id.open_link));
        assertEquals(View.GONE, visibility(wifi, R.id.search));

        ScanedCodeResultActivity text = result("plain");
        assertEquals(View.GONE, visibility(text, R.id.open_link));
        assertEquals(View.GONE, visibility(text, R.id.connect));
        text.findViewById(R.id.search).performClick();
        // The search goes to the local server's /search with the text as q. The next case shows
        // that "a&b c#1" decodes back to the same string, so it was encoded.
        assertEquals("http://127.0.0.1:18080/search?q=plain", shadowOf(text).getNextStartedActivity().getDataString());
        ScanedCodeResultActivity query = result("a&b c#1");
        query.findViewById(R.id.search).performClick();
        assertEquals("a&b c#1", shadowOf(query).getNextStartedActivity().getData().getQueryParameter("q"));
    }

    @Test
    public void paidSearchOpensOfferWhileNoAdsButtonShows() throws Exception {
        ContentValues values = new ContentValues();
        // must_pay set to 1 in the config makes search show a BuyDialog instead of opening the
        // search page.
        values.put("must_pay", 1);
        LocalDataStore.updateConfig(values);
        ScanedCodeResultActivity activity = result("plain");

        activity.findViewById(R.id.search).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void connectJoinsNetworkThenToastsOnBroadcast() throws Exception {
        ScanedCodeResultActivity activity = result("WIFI:T:WPA;S:Home;P:pw;;");
        activity.findViewById(R.id.connect).performClick();

        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        // The helper stores the SSID and key wrapped in double quotes.
        assertEquals("\"Home\"", config.SSID);
        assertEquals("\"pw\"", config.preSharedKey);

        // At the first connectivity broadcast the connection info is not yet for Home, so the
        // toast says wifi_connecting.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.wifi_connecting), ShadowToast.getTextOfLatestToast());

        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Once the connection info names Home, the toast shows that name and the receiver has
        // unregistered itself.
        assertEquals(activity.getString(R.string.connected_wifi_name, info.getSSID()), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.wifiReceiverRegistered);
    }

    @Test
    public void copyShareHistoryAndBack() throws Exception {
        ScanedCodeResultActivity activity = result("plain");

        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("plain", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.content_has_copy_to_cliboard), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("plain", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.history).performClick();
        assertEquals(ScanedCodeHistorysActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.previous).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseReplySwitchesAdsAndNoAdsButton() throws Exception {
        ScanedCodeResultActivity unpaid = result("plain");
        // The server has no purchase for this ad id, so the buy status stays 0, ads stay on, and
        // the no-ads button is shown.
        assertEquals(0, LocalDataStore.getConfig().getBuyStatus());
        assertTrue(AdSwitch.isAdsEnabled());
        assertEquals(View.VISIBLE, visibility(unpaid, R.id.no_ads));

        // After the ad id is marked as bought, a new result screen's query comes back paid. That
        // reply turns ads off and hides the button, and result() stops waiting once the buy status
        // is 1.
        ApiServer.markBought(LocalDataStore.getAdId());
        ScanedCodeResultActivity paid = result("plain");
        assertFalse(AdSwitch.isAdsEnabled());
        assertEquals(View.GONE, visibility(paid, R.id.no_ads));
    }

    @Test
    public void noAdsButtonOpensStoreOffer() throws Exception {
        ScanedCodeResultActivity activity = result("plain");
        activity.findViewById(R.id.no_ads).performClick();

        BuyDialog offer = (BuyDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.buy_tip),
                ((TextView) offer.findViewById(R.id.message)).getText().toString());
        offer.findViewById(R.id.yes).performClick();
        // Yes on the offer opens the store details page for this app's package.
        assertEquals("market://details?id=com.daltalix.tools.wescan",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

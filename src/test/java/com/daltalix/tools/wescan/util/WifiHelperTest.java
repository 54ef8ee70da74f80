/*
 * Robolectric tests for WifiHelper against the shadow WifiManager. Building a helper turns Wi-Fi
 * on. connectWifi adds a WifiConfiguration for WPA, WEP or an open network and returns its network
 * id, replacing any entry with the same SSID. findConfiguredNetwork looks up an entry by its bare
 * SSID.
 */
package com.daltalix.tools.wescan.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

    private WifiManager wifi;
    private WifiHelper helper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off before the helper is built, so that constructionTurnsWifiOn can see
        // the constructor turn it back on.
        wifi.setWifiEnabled(false);
        helper = new WifiHelper(context);
    }

    @Test
    public void constructionTurnsWifiOn() {
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void wpaConfig() {
        helper.connectWifi("Home", "secret", "WPA");
        WifiConfiguration c = helper.findConfiguredNetwork("Home");
        assertEquals("\"Home\"", c.SSID);
        assertEquals("\"secret\"", c.preSharedKey);
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The lookup takes the bare SSID and adds the quotes itself; a name already quoted finds
        // nothing.
        assertNull(helper.findConfiguredNetwork("\"Home\""));
    }

    @Test
    public void wepConfig() {
        helper.connectWifi("Old", "pw", "WEP");
        WifiConfiguration c = helper.findConfiguredNetwork("Old");
        assertEquals("\"pw\"", c.wepKeys[0]);
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // WEP puts the quoted key in slot 0, uses no key management, and allows the shared-key
        // auth algorithm.
        assertTrue(c.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
    }

    @Test
    public void emptyPasswordGivesOpenConfig() {
        helper.connectWifi("Cafe", "", "WPA");
        WifiConfiguration c = helper.findConfiguredNetwork("Cafe");
        // An empty password gives an open network: NONE is the only key management, and no
        // pre-shared key is set.
        assertEquals(1, c.allowedKeyManagement.cardinality());
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(c.preSharedKey);
    }

    @Test
    public void sameSsidIsReplaced() {
        helper.connectWifi("Home", "pw", "WEP");
        // The second call must replace the first entry for Home: exactly one entry remains, it has
        // the returned id, and it uses WPA settings rather than the earlier WEP ones.
        int id = helper.connectWifi("Home", "secret", "WPA");
        int sameSsid = 0;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if ("\"Home\"".equals(c.SSID)) {
                sameSsid++;
                assertEquals(id, c.networkId);
            }
        }
        assertEquals(1, sameSsid);
        WifiConfiguration c = helper.findConfiguredNetwork("Home");
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertFalse(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }
}

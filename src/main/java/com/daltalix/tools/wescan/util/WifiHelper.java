/*
 * Wraps the system WifiManager to switch Wi-Fi on and join a network given its SSID, password and
 * security type. Construction turns Wi-Fi on at once. connectWifi looks up a saved network for the
 * SSID through findConfiguredNetwork and removes it, so a rebuilt configuration replaces it; it
 * then adds, saves and enables that configuration. The returned network id comes straight from
 * addNetwork.
 */
package com.daltalix.tools.wescan.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Wifi辅助工具类
 */
public class WifiHelper {

    /**
     * Fetched once in the constructor and used by every method.
     */
    private WifiManager wifiManager;

    public WifiHelper(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on as part of construction, so creating a helper can change the
        // device's radio state.
        ensureWifiEnabled();
    }

    /**
     * wifi未开启时将其开启
     */
    public void ensureWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 获取当前wifi连接信息
     */
    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 连接wifi
     *
     * @param ssid      wifi名字
     * @param password  wifi密码
     * @param type      加密方式
     * @return 成功返回networkId
     */
    public int connectWifi(String ssid, String password, String type) {
        // A saved entry for the same SSID is removed rather than edited. Its object is reused with
        // every allowed-set cleared, so no old security settings carry over.
        WifiConfiguration config = findConfiguredNetwork(ssid);
        if (config == null) {
            config = new WifiConfiguration();
        } else {
            wifiManager.removeNetwork(config.networkId);
        }
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // The SSID, pre-shared key and WEP keys are written wrapped in double quotes;
        // findConfiguredNetwork compares against the same quoted SSID form.
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            // With no password the network is set up as open, with key management NONE and an
            // empty quoted WEP key, whatever type says.
            config.wepKeys[0] = "\"\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // type must not be null when a password is given, since switching on a null String
            // throws. A value other than WPA or WEP sets no security at all.
            switch (type) {
                case "WPA":
                    try {
                        // WPA allows both TKIP and CCMP ciphers, with the RSN protocol and
                        // pre-shared-key management.
                        config.preSharedKey = "\"" + password + "\"";
                        config.status = WifiConfiguration.Status.ENABLED;
                        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        config.allowedGroupCiphers.set(WifiConfiguration.
                                GroupCipher.TKIP);
                        config.allowedGroupCiphers.set(WifiConfiguration.
                                GroupCipher.CCMP);
                        config.allowedKeyManagement.set(WifiConfiguration.
                                KeyMgmt.WPA_PSK);
                        config.allowedPairwiseCiphers.set(WifiConfiguration.
                                PairwiseCipher.TKIP);
                        config.allowedPairwiseCiphers.set(WifiConfiguration.
                                PairwiseCipher.CCMP);
                        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "WEP":
                    try {
                        // The WEP key goes in slot 0, which is also the transmit slot, and both
                        // open and shared-key authentication are allowed.
                        config.wepKeys[0] = "\"" + password + "\"";
                        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        config.wepTxKeyIndex = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // addNetwork returns -1 when the system rejects the configuration, and that -1 is still
        // passed on and returned. enableNetwork with true also disables the other networks, so the
        // device attempts this one.
        int id = wifiManager.addNetwork(config);
        wifiManager.saveConfiguration();
        wifiManager.enableNetwork(id, true);
        return id;
    }

    public WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // The list is null while Wi-Fi is still off or turning on; then nothing is saved to reuse.
        if (configuredNetworks == null) {
            return null;
        }
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            // Saved SSIDs are stored quoted, so the argument is wrapped in quotes before
            // comparing; the first matching entry is returned.
            if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfiguration;
            }
        }
        return null;
    }
}

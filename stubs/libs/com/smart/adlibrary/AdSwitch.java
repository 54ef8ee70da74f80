// Stand-in for the ad library's global ad switch: ads are on until disableAds() is called.
package com.smart.adlibrary;

public final class AdSwitch {
    private static volatile boolean enabled = true;

    private AdSwitch() {
    }

    public static void enableAds() {
        enabled = true;
    }

    public static void disableAds() {
        enabled = false;
    }

    public static boolean isAdsEnabled() {
        return enabled;
    }
}

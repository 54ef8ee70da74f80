/*
 * Builds each endpoint by appending a path to the API_SERVER meta-data value, so that value needs
 * a trailing slash for the paths to join correctly.
 */
package com.daltalix.tools.wescan;

import com.daltalix.tools.wescan.util.CommonUtils;

/**
 * Server addresses, built on the manifest meta-data API_SERVER.
 */
public class ApiUrls {
    /**
     * Read once, when the class first loads. If that happens before App.onCreate has run,
     * getMetaString fails on the missing context and returns the default.
     */
    public static final String SERVER = CommonUtils.getMetaString("API_SERVER", "");
    public static final String reportDeviceUrl = SERVER + "device/report";
    public static final String querySubscriptionUrl = SERVER + "querysubscription";
}

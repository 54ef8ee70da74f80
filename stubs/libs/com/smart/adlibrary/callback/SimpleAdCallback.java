// Stand-in for the ad library's ad callback: callers override the events they need.
package com.smart.adlibrary.callback;

public class SimpleAdCallback {

    public void onAdClosed() {
    }
}

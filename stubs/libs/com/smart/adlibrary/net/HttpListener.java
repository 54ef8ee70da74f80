// Stand-in for the ad library's HTTP callback, called on the main thread.
package com.smart.adlibrary.net;

public interface HttpListener {
    void onResponse(HttpResponse response);
}

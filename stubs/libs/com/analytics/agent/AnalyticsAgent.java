// Stand-in for the analytics agent: events are only logged.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class AnalyticsAgent {

    private AnalyticsAgent() {
    }

    public static void onEvent(Context context, String event) {
        Log.i("AnalyticsAgent", "event: " + event);
    }
}

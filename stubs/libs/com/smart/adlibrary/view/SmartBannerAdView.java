// Stand-in for the ad library's banner view: a plain "Ad" strip, shown while ads are on.
package com.smart.adlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.adlibrary.AdSwitch;

public class SmartBannerAdView extends FrameLayout {

    public SmartBannerAdView(Context context) {
        super(context);
    }

    public SmartBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd() {
        if (!AdSwitch.isAdsEnabled()) {
            setVisibility(GONE);
            return;
        }
        if (getChildCount() == 0) {
            TextView text = new TextView(getContext());
            text.setText("Ad");
            addView(text);
        }
        setVisibility(VISIBLE);
    }
}

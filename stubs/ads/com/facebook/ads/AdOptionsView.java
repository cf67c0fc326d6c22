/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The small "ad choices" mark beside a native ad.
 */
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout layout) {
        super(context);
        setText("AdChoices");
        setTextColor(Color.GRAY);
    }
}

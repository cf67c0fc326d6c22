/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ad's icon: a plain square placeholder.
 */
public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
    }
}

/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What every stand-in ad shares: loadAd reports, on the main looper as the SDK does, that a
 * placeholder ad was loaded, unless the ad was destroyed first.
 */
public abstract class PlaceholderAd implements Ad {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean loaded;
    public boolean destroyed;

    @Override
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    loaded = true;
                    onLoaded();
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public abstract void onLoaded();
}

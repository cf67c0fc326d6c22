/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad: show() reports it displayed, then dismissed at once.
 */
public class InterstitialAd extends PlaceholderAd {
    public InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
    }

    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }
}

/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

/**
 * What the native and the native banner ad share: one NativeAdListener, told when the ad loads.
 */
public abstract class NativeAdBase extends PlaceholderAd {
    public NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }
}

/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

/**
 * Any ad: its listeners are told which one answered.
 */
public interface Ad {
    void loadAd();

    void destroy();
}

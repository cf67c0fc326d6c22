/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * SDK start-up: there is nothing to start.
 */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}

/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

/**
 * How a rendered native ad looks: the stand-in's placeholders take no attributes.
 */
public class NativeAdViewAttributes {
}

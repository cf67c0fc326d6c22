/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry here serves: it makes no
 * network call and shows placeholder ads, so that the app's own ad code runs.
 */
package com.facebook.ads;

/**
 * Why an ad failed to load: the stand-in never fails.
 */
public class AdError {
}

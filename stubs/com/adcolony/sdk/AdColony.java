/*
 * Stand-in for the ad network SDK, which can't be had: its static entry point. It serves ads only
 * for zones that a configuration named, answers each request at once, and keeps the app options
 * and the reward listener that it is given.
 */
package com.adcolony.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Set<String> configuredZones = new HashSet<String>();
    private static AdColonyAppOptions appOptions;
    static AdColonyRewardListener rewardListener;

    /** Configures the SDK for an app; later requests for these zones are filled. */
    public static void configure(Activity activity, String appId, String[] zoneIds) {
        configuredZones.addAll(Arrays.asList(zoneIds));
    }

    /** Keeps the app options, such as the GDPR consent. */
    public static void setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    /** Requests an interstitial for a zone. */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions adOptions) {
        // Answers at once on this thread, unlike the SDK, which answers later after a network
        // request.
        if (configuredZones.contains(zoneId)) {
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        } else {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        }
    }

    /** Sets the one reward listener; a later call replaces it. */
    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }
}

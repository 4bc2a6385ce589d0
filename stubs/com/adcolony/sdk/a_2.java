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

public class a_2 {

    private static final Set<String> configuredZones = new HashSet<String>();
    private static f appOptions;
    static m rewardListener;

    /** Configures the SDK for an app; later requests for these zones are filled. */
    public static void a(Activity activity, String appId, String[] zoneIds) {
        configuredZones.addAll(Arrays.asList(zoneIds));
    }

    /** Keeps the app options, such as the GDPR consent. */
    public static void a(f options) {
        appOptions = options;
    }

    public static f getAppOptions() {
        return appOptions;
    }

    /** Requests an interstitial for a zone. */
    public static void a(String zoneId, k listener, b_2 adOptions) {
        if (configuredZones.contains(zoneId)) {
            listener.onRequestFilled(new j(zoneId, listener));
        } else {
            listener.onRequestNotFilled(new n(zoneId));
        }
    }

    /** Sets the one reward listener; a later call replaces it. */
    public static void a(m listener) {
        rewardListener = listener;
    }
}

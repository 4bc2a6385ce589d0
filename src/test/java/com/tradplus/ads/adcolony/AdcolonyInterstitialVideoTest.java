/*
 * Checks AdcolonyInterstitialVideo's rewarded flow through recorded callback words. Every load
 * uses app-video with one zone list that names all four zones, so the single configuration for
 * that app id covers every zone the tests load. Loads differ only in zone, vedioType, currency and
 * amount. The words show where the reward falls between shown and dismissed, and which currency
 * and amount it carries.
 */
package com.tradplus.ads.adcolony;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK keeps one reward listener for the whole process, set by rewarded loads alone, so every
 * case that shows a video stays in the one test, the unrewarded case first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdcolonyInterstitialVideoTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * For the unrewarded load, currency and amount go into the map as null values.
     */
    private AdcolonyInterstitialVideo load(RecordingListener listener, String zoneId, String videoType, String currency, String amount) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("appId", "app-video");
        extras.put("placementId", zoneId);
        extras.put("adcolonyZ", "zone-plain,zone-coins,zone-gems,zone-odd");
        extras.put("vedioType", videoType);
        extras.put("currencyName", currency);
        extras.put("amount", amount);
        AdcolonyInterstitialVideo video = new AdcolonyInterstitialVideo();
        video.loadInterstitial(activity, listener, new HashMap<String, Object>(), extras);
        return video;
    }

    @Test
    public void rewardedVideoRewardsPerZoneBetweenShownAndDismissed() {
        RecordingListener plain = new RecordingListener();
        // Loaded as "interstitial" before any rewarded load, this video records no reward, and its
        // second show is refused with SHOW_FAILED.
        AdcolonyInterstitialVideo plainVideo = load(plain, "zone-plain", "interstitial", null, null);
        plainVideo.showInterstitial();
        plainVideo.showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed", "failed:SHOW_FAILED"), plain.events);

        RecordingListener coins = new RecordingListener();
        AdcolonyInterstitialVideo coinsVideo = load(coins, "zone-coins", "rewarded", "coins", "10");
        RecordingListener gems = new RecordingListener();
        // "Rewarded" with a capital still counts as rewarded. Both videos load before either is
        // shown, yet each gets its own zone's currency and amount, so rewards are kept per zone
        // rather than taken from the last load.
        AdcolonyInterstitialVideo gemsVideo = load(gems, "zone-gems", "Rewarded", "gems", "5");

        coinsVideo.showInterstitial();
        gemsVideo.showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "rewarded:coins:10", "dismissed"), coins.events);
        assertEquals(Arrays.asList("loaded", "shown", "rewarded:gems:5", "dismissed"), gems.events);

        RecordingListener odd = new RecordingListener();
        // "10.5" is not a whole number, so the reward is reported with amount 0; the load and the
        // show still succeed.
        load(odd, "zone-odd", "rewarded", "coins", "10.5").showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "rewarded:coins:0", "dismissed"), odd.events);
    }

    @Test
    public void extrasWithoutTheZoneListAreAConfigurationError() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("appId", "app-video-bad");
        extras.put("placementId", "zone-video-bad");
        RecordingListener listener = new RecordingListener();
        // Without adcolonyZ the load fails with a configuration error even though appId and
        // placementId are present.
        new AdcolonyInterstitialVideo().loadInterstitial(activity, listener, new HashMap<String, Object>(), extras);
        assertEquals(Collections.singletonList("failed:ADAPTER_CONFIGURATION_ERROR"), listener.events);
    }
}

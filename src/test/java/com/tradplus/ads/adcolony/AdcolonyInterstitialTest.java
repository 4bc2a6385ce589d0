/*
 * Drives AdcolonyInterstitial through a RecordingListener and checks the exact sequence of words
 * each scenario records. Callbacks arrive during the load or show that triggers them, so every
 * assertion follows its call directly, with no waiting. The SDK and the zone routing persist
 * across loads, so a test's earlier loads decide what its later loads and shows see.
 */
package com.tradplus.ads.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Each test takes its own app and zone ids, since the router and the SDK outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class AdcolonyInterstitialTest {

    /**
     * JUnit creates a new test instance for each method, so every test gets a fresh resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * placementId is the zone to load and adcolonyZ the comma-separated zone list configured with
     * appId. Tests remove keys from the returned map to provoke configuration errors.
     */
    private static Map<String, String> extras(String appId, String zoneId, String zones) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("appId", appId);
        extras.put("placementId", zoneId);
        extras.put("adcolonyZ", zones);
        return extras;
    }

    private AdcolonyInterstitial load(RecordingListener listener, Map<String, Object> localExtras, Map<String, String> extras) {
        AdcolonyInterstitial interstitial = new AdcolonyInterstitial();
        interstitial.loadInterstitial(activity, listener, localExtras, extras);
        return interstitial;
    }

    private AdcolonyInterstitial load(RecordingListener listener, String appId, String zoneId, String zones) {
        return load(listener, new HashMap<String, Object>(), extras(appId, zoneId, zones));
    }

    @Test
    public void loadReportsLoaded() {
        RecordingListener listener = new RecordingListener();
        // The zone list holds more than the requested zone, which shows that extra configured
        // zones do not disturb the load.
        AdcolonyInterstitial interstitial = load(listener, "app-load", "zone-load", "zone-load,zone-load-2");

        assertEquals(Collections.singletonList("loaded"), listener.events);
        assertTrue(interstitial.isReadyInterstitial());
    }

    @Test
    public void unfilledZoneAndMissingExtrasFail() {
        RecordingListener noFill = new RecordingListener();
        // zone-nofill is absent from the configured list, so load reports NETWORK_NO_FILL. The "No
        // Fill" message is set on the shared enum constant, which is why the test reads it from
        // there.
        AdcolonyInterstitial interstitial = load(noFill, "app-nofill", "zone-nofill", "zone-other");
        assertEquals(Collections.singletonList("failed:NETWORK_NO_FILL"), noFill.events);
        assertEquals("No Fill", TradPlusErrorCode.NETWORK_NO_FILL.getErrormessage());
        assertFalse(interstitial.isReadyInterstitial());

        Map<String, String> noAppId = extras("app-bad", "zone-bad", "zone-bad");
        noAppId.remove("appId");
        Map<String, String> noZoneId = extras("app-bad", "zone-bad", "zone-bad");
        noZoneId.remove("placementId");
        Map<String, String> noZoneList = extras("app-bad", "zone-bad", "zone-bad");
        noZoneList.remove("adcolonyZ");
        // Removing any one of appId, placementId or adcolonyZ fails the load with
        // ADAPTER_CONFIGURATION_ERROR as the only recorded event.
        for (Map<String, String> extras : Arrays.asList(noAppId, noZoneId, noZoneList)) {
            RecordingListener listener = new RecordingListener();
            load(listener, new HashMap<String, Object>(), extras);
            assertEquals(Collections.singletonList("failed:ADAPTER_CONFIGURATION_ERROR"), listener.events);
        }
    }

    @Test
    public void showReportsShownThenDismissedAndTheShownAdCannotShowAgain() {
        RecordingListener listener = new RecordingListener();
        AdcolonyInterstitial interstitial = load(listener, "app-show", "zone-show", "zone-show");

        interstitial.showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), listener.events);
        assertFalse(interstitial.isReadyInterstitial());

        // A second show of a spent ad is refused with SHOW_FAILED. Reusing app-show with a zone
        // outside its configured list records exactly one NETWORK_NO_FILL across load and show,
        // not a SHOW_FAILED.
        interstitial.showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed", "failed:SHOW_FAILED"), listener.events);

        RecordingListener unloaded = new RecordingListener();
        load(unloaded, "app-show", "zone-show-none", "zone-show-none").showInterstitial();
        assertEquals(Collections.singletonList("failed:NETWORK_NO_FILL"), unloaded.events);
    }

    @Test
    public void resumeReportsAnExpiredAdAsNoFill() {
        RecordingListener listener = new RecordingListener();
        AdcolonyInterstitial interstitial = load(listener, "app-resume", "zone-resume", "zone-resume");

        // A resume while the ad is still loaded adds nothing. Only after the ad has been shown and
        // dismissed does a resume report NETWORK_NO_FILL.
        interstitial.getLifecycleListener().onResume(activity);
        assertEquals(Collections.singletonList("loaded"), listener.events);

        interstitial.showInterstitial();
        interstitial.getLifecycleListener().onResume(activity);
        assertEquals(Arrays.asList("loaded", "shown", "dismissed", "failed:NETWORK_NO_FILL"), listener.events);
    }

    @Test
    public void callbacksReachTheListenerRegisteredLastForTheZone() {
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        AdcolonyInterstitial firstAd = load(first, "app-route", "zone-route", "zone-route");
        // The second load for the same app and zone takes over that zone's callbacks, so showing
        // the first adapter's ad reports shown and dismissed to the second listener only.
        load(second, "app-route", "zone-route", "zone-route");

        firstAd.showInterstitial();
        assertEquals(Collections.singletonList("loaded"), first.events);
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), second.events);
    }

    @Test
    public void configurationRunsOncePerAppId() {
        // This load configures app-once with zone-once-1 alone. A later load with the same app id
        // does not configure again, so zone-once-2 stays unknown and gets no fill. A new app id
        // configures with zone-once-2 and loads.
        load(new RecordingListener(), "app-once", "zone-once-1", "zone-once-1");

        RecordingListener sameApp = new RecordingListener();
        load(sameApp, "app-once", "zone-once-2", "zone-once-2");
        assertEquals(Collections.singletonList("failed:NETWORK_NO_FILL"), sameApp.events);

        RecordingListener otherApp = new RecordingListener();
        load(otherApp, "app-once-other", "zone-once-2", "zone-once-2");
        assertEquals(Collections.singletonList("loaded"), otherApp.events);
    }

    @Test
    public void gdprConsentIsHandedToTheSdk() {
        Map<String, Object> consented = new HashMap<String, Object>();
        consented.put("gdpr_consent", 0);
        consented.put("isue", true);
        // gdpr_consent 0 with isue true gives consent string "1" and GDPR required; gdpr_consent 1
        // gives "0" and not required. Each load uses a new app id so the configuration runs again
        // and the options are set afresh.
        load(new RecordingListener(), consented, extras("app-gdpr-1", "zone-gdpr-1", "zone-gdpr-1"));
        assertEquals("1", AdColony.getAppOptions().getGDPRConsentString());
        assertTrue(AdColony.getAppOptions().getGDPRRequired());

        Map<String, Object> refused = new HashMap<String, Object>(consented);
        refused.put("gdpr_consent", 1);
        load(new RecordingListener(), refused, extras("app-gdpr-2", "zone-gdpr-2", "zone-gdpr-2"));
        assertEquals("0", AdColony.getAppOptions().getGDPRConsentString());
        assertFalse(AdColony.getAppOptions().getGDPRRequired());
    }
}

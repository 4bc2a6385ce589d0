/*
 * Holds, for the whole process, the listener and the reward currency and amount registered for
 * each AdColony zone id, so SDK callbacks that carry only a zone id can reach the adapter that
 * made the request. Both adapters share one lazily created instance. Each map keeps one entry per
 * zone, and registering the same zone again replaces the earlier entry.
 */
package com.tradplus.ads.adcolony;

import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.util.HashMap;
import java.util.Map;

public class AdcolonyInterstitialCallbackRouter {

    private static AdcolonyInterstitialCallbackRouter instance;

    /**
     * Keyed by zone id; get returns null for a zone with no entry.
     */
    private final Map<String, CustomEventInterstitial.CustomEventInterstitialListener> listeners = new HashMap<String, CustomEventInterstitial.CustomEventInterstitialListener>();

    /**
     * Filled by the video adapter before its request and read back in its reward callback.
     */
    private final Map<String, AdcolonyPidRewardPara> pidRewardParas = new HashMap<String, AdcolonyPidRewardPara>();

    /**
     * Created on first call and reused afterwards.
     */
    public static AdcolonyInterstitialCallbackRouter getInstance() {
        if (instance == null) {
            instance = new AdcolonyInterstitialCallbackRouter();
        }
        return instance;
    }

    public Map<String, CustomEventInterstitial.CustomEventInterstitialListener> getListeners() {
        return listeners;
    }

    public void addListener(final String zoneId,
                            final CustomEventInterstitial.CustomEventInterstitialListener listener) {
        getListeners().put(zoneId, listener);
    }

    public CustomEventInterstitial.CustomEventInterstitialListener getListener(final String zoneId) {
        return getListeners().get(zoneId);
    }

    public Map<String, AdcolonyPidRewardPara> getPidRewardParas() {
        return pidRewardParas;
    }

    public void addPidRewardPara(final String zoneId,
                                 final AdcolonyPidRewardPara pidRewardPara) {
        getPidRewardParas().put(zoneId, pidRewardPara);

    }

    public AdcolonyPidRewardPara getAdcolonyPidRewardPara(final String zoneId) {
        return getPidRewardParas().get(zoneId);
    }
}

/*
 * Records each interstitial callback as a word, in call order, so a test can compare the whole
 * sequence with one list. Failures carry the error code's name and rewards carry the currency and
 * amount, giving words such as "failed:NETWORK_NO_FILL" or "rewarded:coins:10".
 */
package com.tradplus.ads.adcolony;

import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.ArrayList;
import java.util.List;

/** The host's listener, recording each callback as a word. */
class RecordingListener implements CustomEventInterstitial.CustomEventInterstitialListener {

    /**
     * Never cleared, so each load in the tests gets its own listener.
     */
    final List<String> events = new ArrayList<String>();

    @Override
    public void onInterstitialLoaded() {
        events.add("loaded");
    }

    @Override
    public void onInterstitialFailed(TradPlusErrorCode errorCode) {
        events.add("failed:" + errorCode);
    }

    @Override
    public void onInterstitialShown() {
        events.add("shown");
    }

    @Override
    public void onInterstitialDismissed() {
        events.add("dismissed");
    }

    @Override
    public void onInterstitialRewarded(String currencyName, int amount) {
        events.add("rewarded:" + currencyName + ":" + amount);
    }
}

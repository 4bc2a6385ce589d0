package com.tradplus.ads.mobileads;

import android.content.Context;

import com.tradplus.ads.common.LifecycleListener;

import java.util.Map;

/**
 * Base class of the interstitial adapters. The mediation host creates an adapter by class name and
 * calls these methods; the adapter reports back through the listener that the host hands in.
 */
public abstract class CustomEventInterstitial {

    /**
     * The adapter reports the outcome through the listener before returning. Missing appId,
     * placementId or adcolonyZ gives ADAPTER_CONFIGURATION_ERROR.
     */
    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras);

    /**
     * Reports shown and then dismissed, with rewarded between them for a rewarded video. Showing
     * again fails with SHOW_FAILED.
     */
    protected abstract void showInterstitial();

    protected abstract boolean isReadyInterstitial();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(TradPlusErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();

        void onInterstitialRewarded(String currencyName, int amount);
    }
}

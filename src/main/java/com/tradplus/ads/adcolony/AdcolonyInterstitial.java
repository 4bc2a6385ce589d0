/*
 * Loads and shows a full-screen AdColony interstitial for the TradPlus mediation layer.
 * loadInterstitial reads the app id, zone id and zone list from the server extras. It configures
 * the AdColony SDK unless AppKeyManager already marks the app id, applying GDPR options first,
 * then registers the caller's listener with the shared callback router under the zone id and
 * requests an ad. The SDK listener keeps the filled ad and forwards load, no-fill, open and close
 * events to whatever listener the router holds for the ad's zone. Showing, readiness and the
 * resume hook all act on the ad kept from the last fill.
 */
package com.tradplus.ads.adcolony;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.tradplus.ads.common.BaseLifecycleListener;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdcolonyInterstitial extends CustomEventInterstitial {

    /**
     * Set to the process-wide singleton in loadInterstitial before any request is made, so the SDK
     * callbacks below can use it.
     */
    private AdcolonyInterstitialCallbackRouter adcolonyInterstitialCallbackRouter;

    private String appId;
    private String zoneId;
    private String zoneIds;
    private String mVideoType;

    /**
     * Extras key whose value is a comma-separated zone list handed to AdColony.configure; the
     * video adapter uses the same literal.
     */
    public static final String ADCOLONY_ZONE_ID = "adcolonyZ";
    public static final String VIDEO_TYPE_KEY = "vedioType";

    private String mParams;
    private TradPlusErrorCode tradPlusErrorCode;

    private AdColonyInterstitial mAdColonyInterstitial;
    /**
     * Wall-clock time in milliseconds at which the latest load started.
     */
    private long mAdLoadTimeStamp;
    private String mAdUnitId;
    private WeakReference<Context> contextWeakReference;
    /**
     * Default ad options sent with every request made by this instance.
     */
    final AdColonyAdOptions adOptions = new AdColonyAdOptions();

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> extras) {

        // Held weakly so this adapter does not keep the context from being collected.
        this.contextWeakReference = new WeakReference<>(context);
        mAdLoadTimeStamp = System.currentTimeMillis();
        // All three keys must be present; otherwise the caller gets ADAPTER_CONFIGURATION_ERROR
        // and no request is made.
        if (extrasAreValid(extras)) {

            appId = extras.get("appId");
            zoneId = extras.get("placementId");
            mVideoType = extras.get(VIDEO_TYPE_KEY);
            zoneIds = extras.get(ADCOLONY_ZONE_ID);
            // localExtras must be non-null here, and the value is cast to String.
            mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
            mParams = extras.toString();

            adcolonyInterstitialCallbackRouter = AdcolonyInterstitialCallbackRouter.getInstance();

            //app必须全局设置
            String[] zoneIdsArray = zoneIds.split(",");
            // The zone list is split on commas, so "z1,z2" becomes {"z1","z2"}. The SDK is
            // configured only while the app id is not yet marked, and context must be an Activity
            // for the cast.
            if (!AppKeyManager.getInstance().isInited(appId, AppKeyManager.AdType.SHARE)) {
                // GDPR options are set before configure is called.
                suportGDPR(localExtras);
                AdColony.configure((Activity) context, appId, zoneIdsArray);

                // The app id is marked only when both ids are non-empty; otherwise the next load
                // configures the SDK again.
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(zoneId)) {
                    AppKeyManager.getInstance().addAppKey(appId, AppKeyManager.AdType.SHARE);
                }
            }
            // Registering before the request lets the fill or no-fill callback find the listener
            // by zone id. It replaces any listener already stored for that zone, including one put
            // there by the video adapter.
            adcolonyInterstitialCallbackRouter.addListener(zoneId, customEventInterstitialListener);
            AdColony.requestInterstitial(zoneId, listener, adOptions);
        } else {
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Acts only when both gdpr_consent and isue are present; gdpr_consent must be an Integer and
     * isue a Boolean, or the casts throw. A consent of 0 sets consent string "1" with GDPR
     * required; any other value, for example 1, sets "0" with GDPR not required. isue is only
     * logged.
     */
    private void suportGDPR(Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.size() > 0) {
            if (localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {
                Log.i("adcolony gdpr", "suportGDPR: " + (((Integer) localExtras.get("gdpr_consent")).intValue() == 0) + ":isUe:" + (((Boolean) localExtras.get("isue")).booleanValue()));
                AdColonyAppOptions gdprRequestConfiguration = new AdColonyAppOptions();
                if (((Integer) localExtras.get("gdpr_consent")).intValue() == 0) {
                    gdprRequestConfiguration.setGDPRConsentString("1");
                    gdprRequestConfiguration.setGDPRRequired(true);
                } else {
                    gdprRequestConfiguration.setGDPRConsentString("0");
                    gdprRequestConfiguration.setGDPRRequired(false);
                }
                AdColony.setAppOptions(gdprRequestConfiguration);
            }
        }
    }

    /**
     * One SDK listener serves every request from this instance. Each event is looked up in the
     * router by the zone id the SDK reports, and it is dropped when no listener is registered for
     * that zone.
     */
    final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
        /** Ad passes back an InterstitialAd object that has loaded successfully. */

        @Override
        public void onRequestFilled(AdColonyInterstitial adcolonyInterstitial) {
            // Kept so that show, readiness and resume checks act on this ad; a later fill replaces
            // it.
            mAdColonyInterstitial = adcolonyInterstitial;
            Log.d("TradPlus", "AdColony interstitial ad loaded successfully.");
            if (adcolonyInterstitialCallbackRouter.getListener(adcolonyInterstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(adcolonyInterstitial.getZoneID()).onInterstitialLoaded();
            }
        }

        /** Indicates that there is no ad to load due to insufficient advertising. */
        @Override
        public void onRequestNotFilled(AdColonyZone adcolonyZone) {
            Log.d("TradPlus", "AdColony interstitial ad has no filled.");
            tradPlusErrorCode = TradPlusErrorCode.NETWORK_NO_FILL;
            tradPlusErrorCode.setErrormessage("No Fill");
            if (adcolonyInterstitialCallbackRouter.getListener(adcolonyZone.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(adcolonyZone.getZoneID()).onInterstitialFailed(tradPlusErrorCode);
            }
        }

        /** Indicates that the InterstitialAd is no longer valid. */
        @Override
        public void onExpiring(AdColonyInterstitial interstitial) {
        }

        @Override
        public void onOpened(AdColonyInterstitial interstitial) {
            Log.d("TradPlus", "Showing AdColony interstitial ad.");
            if (adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()).onInterstitialShown();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial interstitial) {
            Log.d("TradPlus", "AdColony interstitial ad closed.");
            if (adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()).onInterstitialDismissed();
            }
        }

    };

    /**
     * Shows the ad only if it exists and has not expired. Otherwise SHOW_FAILED is reported, but
     * only when an ad object exists and its zone has a listener, so calling show before any fill
     * reports nothing.
     */
    @Override
    protected void showInterstitial() {
        // Showing needs a loaded ad that has not expired.
        if (hasAdAvailable()) {
            mAdColonyInterstitial.show();
        } else {
            if (mAdColonyInterstitial != null && adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    /*interstitial ready*/
    protected boolean hasAdAvailable() {

        // Same condition as isReadyInterstitial.
        return mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
    }

    @Override
    protected boolean isReadyInterstitial() {
        if (mAdColonyInterstitial == null) {
            return false;
        } else {
            return !mAdColonyInterstitial.isExpired();
        }

    }

    /**
     * Nothing is released here; the kept ad and the router entries stay in place.
     */
    @Override
    protected void onInvalidate() {

    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return new BaseLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                // Returning to the activity with a loaded ad that has expired is reported to the
                // zone's listener as no fill.
                if (mAdColonyInterstitial != null && mAdColonyInterstitial.isExpired() && adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()) != null) {
                    adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()).onInterstitialFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                }
            }
        };
    }

    /**
     * Only the presence of each key is checked; a key mapped to an empty or null value still
     * passes.
     */
    private boolean extrasAreValid(Map<String, String> extras) {
        return extras.containsKey("appId") && extras.containsKey("placementId") && extras.containsKey(ADCOLONY_ZONE_ID);
    }
}

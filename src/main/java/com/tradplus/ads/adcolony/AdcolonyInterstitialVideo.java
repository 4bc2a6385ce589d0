/*
 * Loads and shows an AdColony interstitial-format ad that can also pay a reward. loadInterstitial
 * stores the reward currency and amount and the caller's listener in the shared router under the
 * zone id. It configures the SDK unless the app id is already marked, and for the "rewarded" video
 * type it installs a reward listener before requesting the ad. Load, no-fill, open and close
 * events flow from the SDK listener through the router to the zone's listener. A successful reward
 * is reported with the stored currency and amount.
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
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.tradplus.ads.common.BaseLifecycleListener;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdcolonyInterstitialVideo extends CustomEventInterstitial {

    /**
     * Set to the process-wide singleton in loadInterstitial before the reward data, listener and
     * request are registered.
     */
    private AdcolonyInterstitialCallbackRouter adcolonyInterstitialCallbackRouter;


    private String appId;
    private String zoneId;
    private String zoneIds;
    private String mVideoType;
    /**
     * Reward currency and amount as raw extras strings; the amount is parsed only when a reward
     * arrives.
     */
    private String mCurrencyName;
    private String mAmount;


    /**
     * Same key as AdcolonyInterstitial.ADCOLONY_ZONE_ID.
     */
    public static final String ADCOLONY_ZONE_ID = "adcolonyZ";
    /**
     * Its value is compared against "rewarded", ignoring case, to decide whether a reward listener
     * is installed.
     */
    public static final String VIDEO_TYPE_KEY = "vedioType";
    public static final String CURRENCY_NAME_KEY = "currencyName";
    public static final String AMOUNT_KEY = "amount";

    /**
     * Extras key for the single zone that is requested and used as the router key.
     */
    public static final String ZONE_ID_KEY = "placementId";

    private String mParams;
    private TradPlusErrorCode tradPlusErrorCode;

    private AdColonyInterstitial mAdColonyInterstitial;
    private long mAdLoadTimeStamp;
    private String mAdUnitId;
    /**
     * Held weakly so this adapter does not keep the context from being collected.
     */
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

        this.contextWeakReference = new WeakReference<>(context);
        mAdLoadTimeStamp = System.currentTimeMillis();
        // All of appId, placementId and adcolonyZ must be present; otherwise the caller gets
        // ADAPTER_CONFIGURATION_ERROR and no request is made.
        if (extrasAreValid(extras)) {

            appId = extras.get("appId");
            zoneId = extras.get(ZONE_ID_KEY);
            mVideoType = extras.get(VIDEO_TYPE_KEY);
            mCurrencyName = extras.get(CURRENCY_NAME_KEY);
            mAmount = extras.get(AMOUNT_KEY);
            zoneIds = extras.get(ADCOLONY_ZONE_ID);
            // localExtras must be non-null here, and the value is cast to String.
            mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
            mParams = extras.toString();

            adcolonyInterstitialCallbackRouter = AdcolonyInterstitialCallbackRouter.getInstance();
            // Stored per zone because the reward callback receives only a zone id; a later load
            // for the same zone replaces these values.
            AdcolonyPidRewardPara adcolonyPidRewardPara = new AdcolonyPidRewardPara(mCurrencyName, mAmount);
            adcolonyInterstitialCallbackRouter.addPidRewardPara(zoneId, adcolonyPidRewardPara);
            // app初始化
            String[] zoneIdsArray = zoneIds.split(",");
            // The zone list above is split on commas, so "z1,z2" becomes {"z1","z2"}.
            // Configuration runs only while AppKeyManager has not marked the app id, and context
            // must be an Activity for the cast.
            if (!AppKeyManager.getInstance().isInited(appId, AppKeyManager.AdType.SHARE)) {
                suportGDPR(localExtras);
                AdColony.configure((Activity) context, appId, zoneIdsArray);

                // The app id is marked only when both ids are non-empty; otherwise the next load
                // configures the SDK again.
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(zoneId)) {
                    AppKeyManager.getInstance().addAppKey(appId, AppKeyManager.AdType.SHARE);
                }

            }

            //mVideoType =Reward/interstitial类型
            if ("rewarded".equalsIgnoreCase(mVideoType)) {
                // The reward listener is set on the static AdColony entry point, so each rewarded
                // load installs a new one. It reads currency and amount from the router by the
                // reward's zone id rather than from this instance's fields. A null or non-matching
                // video type skips this step, because equalsIgnoreCase returns false.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    //Optional - Only for Reward Videos
                    //Set a listener fire events when ad views are rewarded
                    @Override
                    public void onReward(AdColonyReward reward) {
                        // Query the reward object for information
                        if (reward.success()) {
                            Log.d("TradPlus", "AdColonyReward rewardedvideo ad onVideoComplete.");
                            // Nothing is reported when reward.success() is false or no reward data
                            // exists for the zone. For example, currency "coins" with amount "10"
                            // reports ("coins", 10).
                            if (adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(reward.getZoneID()) != null) {
                                String rewardname = adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(reward.getZoneID()).getCurrency();
                                String rewardamount = adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(reward.getZoneID()).getAmount();
                                // A null or non-numeric amount, for example "10.5", is rewarded as 0.
                                // getListener may be null if no listener is registered for the zone.
                                int amount = 0;
                                try {
                                    amount = Integer.parseInt(rewardamount);
                                } catch (NumberFormatException e) {
                                }
                                adcolonyInterstitialCallbackRouter.getListener(reward.getZoneID()).onInterstitialRewarded(rewardname, amount);
                            }
                        }
                    }
                });
            }

            // Registered before the request so the fill or no-fill callback can find it. It
            // replaces any listener already stored for the zone, including one from the plain
            // interstitial adapter.
            adcolonyInterstitialCallbackRouter.addListener(zoneId, customEventInterstitialListener);

            // The request result arrives asynchronously through the listener field below.
            AdColony.requestInterstitial(zoneId, listener, adOptions);

        } else {
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Acts only when both gdpr_consent and isue are present; the casts need an Integer and a
     * Boolean. A consent of 0 sets consent string "1" with GDPR required, and any other value sets
     * "0" with GDPR not required. isue is only logged.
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
     * Routes each SDK event by the zone id the SDK reports, and drops it when the router has no
     * listener for that zone.
     */
    final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
        /** Ad passes back an InterstitialAd object that has loaded successfully. */

        @Override
        public void onRequestFilled(AdColonyInterstitial adcolonyInterstitial) {
            // Kept so that show, readiness and resume checks act on this ad; a later fill replaces
            // it.
            mAdColonyInterstitial = adcolonyInterstitial;
            Log.d("TradPlus", "AdColony rewardedvideo ad loaded successfully.");
            if (adcolonyInterstitialCallbackRouter.getListener(adcolonyInterstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(adcolonyInterstitial.getZoneID()).onInterstitialLoaded();
            }
        }

        /** Indicates that there is no ad to load due to insufficient advertising. */
        @Override
        public void onRequestNotFilled(AdColonyZone adcolonyZone) {
            Log.d("TradPlus", "AdColony rewardedvideo ad has no filled.");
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
            Log.d("TradPlus", "Showing AdColony rewardedvideo ad.");
            if (adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()).onInterstitialShown();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial interstitial) {
            Log.d("TradPlus", "AdColony rewardedvideo ad closed.");
            if (adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(interstitial.getZoneID()).onInterstitialDismissed();
            }
        }

    };

    /*interstitial ready*/
    @Override
    protected boolean isReadyInterstitial() {
        // Ready means an ad has been filled and has not yet expired, the same test as
        // hasAdAvailable.
        if (mAdColonyInterstitial == null) {
            return false;
        } else {
            return !mAdColonyInterstitial.isExpired();
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return new BaseLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                // A loaded ad that has expired on resume is reported as no fill.
                if (mAdColonyInterstitial != null && mAdColonyInterstitial.isExpired() && adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()) != null) {
                    adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()).onInterstitialFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                }
            }
        };
    }

    @Override
    protected void showInterstitial() {
        // An expired or missing ad is not shown.
        if (hasAdAvailable()) {
            mAdColonyInterstitial.show();
        } else {
            // Failure is reported only for an existing ad whose zone has reward data registered in
            // the router.
            if (mAdColonyInterstitial != null && adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(mAdColonyInterstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    /*interstitial ready*/
    protected boolean hasAdAvailable() {
        return mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
    }

    /**
     * Nothing is released here; the kept ad, the reward data and the router entries stay in place.
     */
    @Override
    protected void onInvalidate() {

    }

    /**
     * Only the presence of each key is checked; empty or null values still pass.
     */
    private boolean extrasAreValid(Map<String, String> extras) {
        return extras.containsKey("appId") && extras.containsKey(ZONE_ID_KEY) && extras.containsKey(ADCOLONY_ZONE_ID);
    }
}

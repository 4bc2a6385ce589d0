package com.tradplus.ads.adcolony;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.a_2;
import com.adcolony.sdk.b_2;
import com.adcolony.sdk.f;
import com.adcolony.sdk.j;
import com.adcolony.sdk.k;
import com.adcolony.sdk.l;
import com.adcolony.sdk.m;
import com.adcolony.sdk.n;
import com.tradplus.ads.common.BaseLifecycleListener;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adapter for AdColony video ads, either rewarded or plain interstitial depending on the
 * "vedioType" extra. It shares the zone-keyed router with AdcolonyInterstitial.
 */
public class AdcolonyInterstitialVideo extends CustomEventInterstitial {

    private AdcolonyInterstitialCallbackRouter adcolonyInterstitialCallbackRouter;


    private String appId;
    private String zoneId;
    private String zoneIds;
    private String mVideoType;
    private String mCurrencyName;
    private String mAmount;


    /**
     * Same key as AdcolonyInterstitial.ADCOLONY_ZONE_ID, which that class reads through this
     * constant.
     */
    public static final String ADCOLONY_ZONE_ID = "adcolonyZ";
    public static final String VIDEO_TYPE_KEY = "vedioType";
    public static final String CURRENCY_NAME_KEY = "currencyName";
    public static final String AMOUNT_KEY = "amount";

    public static final String ZONE_ID_KEY = "placementId";

    private String mParams;
    private TradPlusErrorCode tradPlusErrorCode;

    private j mAdColonyInterstitial;
    private long mAdLoadTimeStamp;
    private String mAdUnitId;
    private WeakReference<Context> contextWeakReference;
    final b_2 adOptions = new b_2();

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> extras) {

        this.contextWeakReference = new WeakReference<>(context);
        mAdLoadTimeStamp = System.currentTimeMillis();
        if (extrasAreValid(extras)) {

            appId = extras.get("appId");
            zoneId = extras.get(ZONE_ID_KEY);
            mVideoType = extras.get(VIDEO_TYPE_KEY);
            mCurrencyName = extras.get(CURRENCY_NAME_KEY);
            mAmount = extras.get(AMOUNT_KEY);
            zoneIds = extras.get(ADCOLONY_ZONE_ID);
            mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
            mParams = extras.toString();

            adcolonyInterstitialCallbackRouter = AdcolonyInterstitialCallbackRouter.getInstance();
            // The reward parameters are stored as raw strings. The amount is parsed only when the
            // reward fires.
            AdcolonyPidRewardPara adcolonyPidRewardPara = new AdcolonyPidRewardPara(mCurrencyName, mAmount);
            // Stored before the load request, so a reward for this zone can find its currency and
            // amount.
            adcolonyInterstitialCallbackRouter.addPidListener(zoneId, adcolonyPidRewardPara);
            // app初始化
            String[] zoneIdsArray = zoneIds.split(",");
            // Configuration runs only once per appId, so GDPR options and the zone list from later
            // loads are not applied.
            if (!AppKeyManager.getInstance().isInited(appId, AppKeyManager.AdType.SHARE)) {
                suportGDPR(localExtras);
                // The cast assumes the context is an Activity. Any other Context throws
                // ClassCastException here.
                a_2.a((Activity) context, appId, zoneIdsArray);

                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(zoneId)) {
                    AppKeyManager.getInstance().addAppKey(appId, AppKeyManager.AdType.SHARE);
                }

            }

            //mVideoType =Reward/interstitial类型
            if ("rewarded".equalsIgnoreCase(mVideoType)) {
                // The reward listener is set globally on the SDK. The last load that sets it wins.
                a_2.a(new m() {
                    //Optional - Only for Reward Videos
                    //Set a listener fire events when ad views are rewarded
                    @Override
                    public void onReward(l reward) {
                        // Query the reward object for information
                        if (reward.b()) {
                            Log.d("TradPlus", "AdColonyReward rewardedvideo ad onVideoComplete.");
                            if (adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(reward.a()) != null) {
                                String rewardname = adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(reward.a()).getCurrency();
                                String rewardamount = adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(reward.a()).getAmount();
                                // A null or non-numeric amount, for example "10.5", is rewarded as 0.
                                // getListener may be null if no listener is registered for the zone.
                                int amount = 0;
                                try {
                                    amount = Integer.parseInt(rewardamount);
                                } catch (NumberFormatException e) {
                                }
                                adcolonyInterstitialCallbackRouter.getListener(reward.a()).onInterstitialRewarded(rewardname, amount);
                            }
                        }
                    }
                });
            }

            // A later load for the same zone replaces this listener.
            adcolonyInterstitialCallbackRouter.addListener(zoneId, customEventInterstitialListener);

            a_2.a(zoneId, listener, adOptions);

        } else {
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void suportGDPR(Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.size() > 0) {
            if (localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {
                Log.i("adcolony gdpr", "suportGDPR: " + (((Integer) localExtras.get("gdpr_consent")).intValue() == 0) + ":isUe:" + (((Boolean) localExtras.get("isue")).booleanValue()));
                f gdprRequestConfiguration = new f();
                if (((Integer) localExtras.get("gdpr_consent")).intValue() == 0) {
                    gdprRequestConfiguration.a("1");
                    gdprRequestConfiguration.a(true);
                } else {
                    gdprRequestConfiguration.a("0");
                    gdprRequestConfiguration.a(false);
                }
                a_2.a(gdprRequestConfiguration);
            }
        }
    }

    final k listener = new k() {
        /** Ad passes back an InterstitialAd object that has loaded successfully. */

        @Override
        public void onRequestFilled(j adcolonyInterstitial) {
            mAdColonyInterstitial = adcolonyInterstitial;
            Log.d("TradPlus", "AdColony rewardedvideo ad loaded successfully.");
            if (adcolonyInterstitialCallbackRouter.getListener(adcolonyInterstitial.c()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(adcolonyInterstitial.c()).onInterstitialLoaded();
            }
        }

        /** Indicates that there is no ad to load due to insufficient advertising. */
        @Override
        public void onRequestNotFilled(n adcolonyZone) {
            Log.d("TradPlus", "AdColony rewardedvideo ad has no filled.");
            // The same shared enum constant is mutated as in the interstitial adapter.
            tradPlusErrorCode = TradPlusErrorCode.NETWORK_NO_FILL;
            tradPlusErrorCode.setErrormessage("No Fill");
            if (adcolonyInterstitialCallbackRouter.getListener(adcolonyZone.a()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(adcolonyZone.a()).onInterstitialFailed(tradPlusErrorCode);
            }
        }

        /** Indicates that the InterstitialAd is no longer valid. */
        @Override
        public void onExpiring(j interstitial) {
        }

        @Override
        public void onOpened(j interstitial) {
            Log.d("TradPlus", "Showing AdColony rewardedvideo ad.");
            if (adcolonyInterstitialCallbackRouter.getListener(interstitial.c()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(interstitial.c()).onInterstitialShown();
            }
        }

        @Override
        public void onClosed(j interstitial) {
            Log.d("TradPlus", "AdColony rewardedvideo ad closed.");
            if (adcolonyInterstitialCallbackRouter.getListener(interstitial.c()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(interstitial.c()).onInterstitialDismissed();
            }
        }

    };

    /*interstitial ready*/
    @Override
    protected boolean isReadyInterstitial() {
        if (mAdColonyInterstitial == null) {
            return false;
        } else {
            return !mAdColonyInterstitial.d();
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return new BaseLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                // A loaded ad that d() flags on resume is reported as no fill.
                if (mAdColonyInterstitial != null && mAdColonyInterstitial.d() && adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.c()) != null) {
                    adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.c()).onInterstitialFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                }
            }
        };
    }

    @Override
    protected void showInterstitial() {
        if (hasAdAvailable()) {
            mAdColonyInterstitial.a();
        } else {
            // The guard checks for reward parameters, but the call uses the interstitial listener,
            // which may be absent for that zone.
            if (mAdColonyInterstitial != null && adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(mAdColonyInterstitial.c()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.c()).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    /*interstitial ready*/
    protected boolean hasAdAvailable() {
        return mAdColonyInterstitial != null && !mAdColonyInterstitial.d();
    }

    @Override
    protected void onInvalidate() {

    }

    private boolean extrasAreValid(Map<String, String> extras) {
        // Only key presence is checked. Null or empty values pass.
        return extras.containsKey("appId") && extras.containsKey(ZONE_ID_KEY) && extras.containsKey(ADCOLONY_ZONE_ID);
    }
}

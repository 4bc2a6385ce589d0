/*
 * Stand-in for the ad network SDK, which can't be had: a filled interstitial of one zone. It shows
 * once, and is expired after that.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Shows the ad, with a reward to the reward listener if one is set. */
    public boolean show() {
        if (expired) {
            return false;
        }
        // Opens, rewards and closes at once, unlike the SDK.
        listener.onOpened(this);
        if (AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward(zoneId, true));
        }
        expired = true;
        listener.onClosed(this);
        return true;
    }

    /** The zone id. */
    public String getZoneID() {
        return zoneId;
    }

    /** Whether the ad has expired. */
    public boolean isExpired() {
        return expired;
    }
}

/*
 * Stand-in for the ad network SDK, which can't be had: a filled interstitial of one zone. It shows
 * once, and is expired after that.
 */
package com.adcolony.sdk;

public class j {

    private final String zoneId;
    private final k listener;
    private boolean expired;

    j(String zoneId, k listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Shows the ad, with a reward to the reward listener if one is set. */
    public boolean a() {
        if (expired) {
            return false;
        }
        listener.onOpened(this);
        if (a_2.rewardListener != null) {
            a_2.rewardListener.onReward(new l(zoneId, true));
        }
        expired = true;
        listener.onClosed(this);
        return true;
    }

    /** The zone id. */
    public String c() {
        return zoneId;
    }

    /** Whether the ad has expired. */
    public boolean d() {
        return expired;
    }
}

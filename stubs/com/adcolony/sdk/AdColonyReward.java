/*
 * Stand-in for the ad network SDK, which can't be had: a reward for a zone's ad.
 */
package com.adcolony.sdk;

public class AdColonyReward {

    private final String zoneId;
    private final boolean success;

    AdColonyReward(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }

    /** The zone id. */
    public String getZoneID() {
        return zoneId;
    }

    /** Whether the reward was earned. */
    public boolean success() {
        return success;
    }
}

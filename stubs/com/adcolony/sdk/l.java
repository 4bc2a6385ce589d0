/*
 * Stand-in for the ad network SDK, which can't be had: a reward for a zone's ad.
 */
package com.adcolony.sdk;

public class l {

    private final String zoneId;
    private final boolean success;

    l(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }

    /** The zone id. */
    public String a() {
        return zoneId;
    }

    /** Whether the reward was earned. */
    public boolean b() {
        return success;
    }
}

/*
 * Stand-in for the ad network SDK, which can't be had: a zone.
 */
package com.adcolony.sdk;

public class n {

    private final String zoneId;

    n(String zoneId) {
        this.zoneId = zoneId;
    }

    /** The zone id. */
    public String a() {
        return zoneId;
    }
}

/*
 * Stand-in for the ad network SDK, which can't be had: a zone.
 */
package com.adcolony.sdk;

public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    /** The zone id. */
    public String getZoneID() {
        return zoneId;
    }
}

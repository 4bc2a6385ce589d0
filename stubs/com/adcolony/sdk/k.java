/*
 * Stand-in for the ad network SDK, which can't be had: the listener of an interstitial request.
 */
package com.adcolony.sdk;

public abstract class k {

    public abstract void onRequestFilled(j interstitial);

    public abstract void onRequestNotFilled(n zone);

    public abstract void onExpiring(j interstitial);

    public abstract void onOpened(j interstitial);

    public abstract void onClosed(j interstitial);
}

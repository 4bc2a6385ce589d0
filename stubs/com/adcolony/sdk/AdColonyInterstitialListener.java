/*
 * Stand-in for the ad network SDK, which can't be had: the listener of an interstitial request.
 */
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {

    public abstract void onRequestFilled(AdColonyInterstitial interstitial);

    public abstract void onRequestNotFilled(AdColonyZone zone);

    public abstract void onExpiring(AdColonyInterstitial interstitial);

    public abstract void onOpened(AdColonyInterstitial interstitial);

    public abstract void onClosed(AdColonyInterstitial interstitial);
}

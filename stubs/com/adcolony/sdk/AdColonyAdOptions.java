/*
 * Stand-in for the ad network SDK, which can't be had: the options of one ad request.
 */
package com.adcolony.sdk;

public class AdColonyAdOptions {
}

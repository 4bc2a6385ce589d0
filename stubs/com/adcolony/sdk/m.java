/*
 * Stand-in for the ad network SDK, which can't be had: the reward listener.
 */
package com.adcolony.sdk;

public interface m {
    void onReward(l reward);
}

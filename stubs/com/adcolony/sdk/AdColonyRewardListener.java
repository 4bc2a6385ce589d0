/*
 * Stand-in for the ad network SDK, which can't be had: the reward listener.
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}

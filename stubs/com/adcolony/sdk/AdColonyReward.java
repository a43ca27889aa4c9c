// Stand-in for the reward AdColony reports when a rewarded ad was watched.
package com.adcolony.sdk;

public class AdColonyReward {
}

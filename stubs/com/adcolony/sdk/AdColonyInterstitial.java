// Stand-in for an AdColony rewarded ad: showing it plays the test video to its end, which earns
// the reward, reported on the main looper to the reward listener set last.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    public boolean show() {
        AdColony.main.post(new Runnable() {
            @Override
            public void run() {
                if (AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward());
                }
            }
        });
        return true;
    }
}

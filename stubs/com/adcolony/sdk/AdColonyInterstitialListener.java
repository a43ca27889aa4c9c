// Stand-in for AdColony's ad request listener.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {

    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onExpiring(AdColonyInterstitial ad) {
    }
}

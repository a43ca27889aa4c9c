// Stand-in for AdColony's app options, which only AdColony's ad servers read.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }
}

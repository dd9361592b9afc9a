/*
 * Stand-in for the ad service's listener, which no registry here serves: the stand-in ad never
 * loads, so nothing calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

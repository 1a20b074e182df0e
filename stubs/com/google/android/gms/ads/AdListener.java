// Stand-in for the ad service's listener: told when an interstitial ad is closed.
package com.google.android.gms.ads;

/**
 * The real listener also has load and open callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}

// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad is ever served here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

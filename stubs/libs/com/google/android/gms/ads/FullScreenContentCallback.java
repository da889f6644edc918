// Stand-in for Google Mobile Ads' FullScreenContentCallback, which no registry serves here;
// the events of a full-screen ad. The stand-in never shows one, so none of them fires.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}

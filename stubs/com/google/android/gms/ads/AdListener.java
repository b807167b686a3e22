// Stand-in for the Google Mobile Ads SDK class of this name (not rebuilt): callbacks only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

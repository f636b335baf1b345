/*
 * Holds one native express ad view together with a flag for whether it failed to load and the
 * wrapper ViewGroup it is placed in. The setters are package-private, so only this package can
 * update the flag and wrapper, while anyone can read them.
 */
package com.garderen.frendy2.admobAdapter;

import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

public class NativeExpressAdViewHolder {
    private final NativeExpressAdView mAdView;
    private boolean isFailedToLoad = false;
    private ViewGroup adViewWrapper;

    public NativeExpressAdViewHolder(NativeExpressAdView adView) {
        mAdView = adView;
    }

    public NativeExpressAdView getAdView() {
        return mAdView;
    }


    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}

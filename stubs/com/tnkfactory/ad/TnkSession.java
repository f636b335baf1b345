/* Stand-in for the Tnk ad SDK (com.tnkfactory.ad): no ad is ever had, so every prepare or show given a listener ends
 * in onFailure(FAIL_NO_AD), posted on the main looper; without a listener nothing happens. */
package com.tnkfactory.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TnkSession {
    private TnkSession() {
    }

    public static void prepareInterstitialAd(Activity activity, String logicName) {
    }

    public static void prepareInterstitialAd(Activity activity, String logicName, TnkAdListener listener) {
        fail(listener);
    }

    public static void showInterstitialAd(Activity activity, String logicName) {
    }

    public static void showInterstitialAd(Activity activity, String logicName, TnkAdListener listener) {
        fail(listener);
    }

    private static void fail(final TnkAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(TnkAdListener.FAIL_NO_AD);
            }
        });
    }
}

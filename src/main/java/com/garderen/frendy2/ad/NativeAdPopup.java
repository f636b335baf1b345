/*
 * Caches the single native express ad shown in the exit popup, in static state kept apart from
 * NativeAd so the two caches never share a view. It works like NativeAd: loadAd stores a view only
 * on success, and getAd hands it out and clears the flag so the next loadAd fetches again.
 * reloadAd and destroyAd act only on an ad that is stored and not yet handed out.
 */
package com.garderen.frendy2.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.WindowSizePixelDp;

public class NativeAdPopup {
	private static NativeExpressAdView nativeExpressPopupAdView;
	private static boolean isPopupAdLoaded = false;
	/**
	 * Takes the screen width in dp from WindowSizePixelDp and subtracts 60, a wider margin than
	 * NativeAd's 12; a converted 360.0 gives 300.
	 */
	public static int getPopupAdWidth(Context adcontext){
		return ((int)WindowSizePixelDp.convertPixelsToDp(adcontext.getResources().getDisplayMetrics().widthPixels, adcontext)-60);
	}
	public static void loadAd(final Context context){
		if(isPopupAdLoaded){
			return;
		}
		Logs.Debug("Load NativeAd");
		final NativeExpressAdView admobNative = new NativeExpressAdView(context);
		admobNative.setAdSize(new AdSize(getPopupAdWidth(context), 300));
		// Uses the large unit id, the same one NativeAd loads.
		admobNative.setAdUnitId(context.getResources().getString(R.string.ad_id_native_large));
		AdRequest adRequest = new AdRequest.Builder().build();		
		admobNative.loadAd(adRequest);
		admobNative.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				isPopupAdLoaded = false;
				Logs.Debug("NativeAd Failed");
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Logs.Debug("NativeAd Loaded");
				nativeExpressPopupAdView = admobNative;
				isPopupAdLoaded = true;
			}
		});
	}
	public static boolean isLoaded(){
		return isPopupAdLoaded;
	}
	public static void reloadAd(Context context){
		if(nativeExpressPopupAdView != null && isPopupAdLoaded){
			nativeExpressPopupAdView.destroy();
			nativeExpressPopupAdView = null;
			isPopupAdLoaded = false;
			loadAd(context);
		}
	}
	public static void destroyAd(){
		if(nativeExpressPopupAdView != null && isPopupAdLoaded){
			nativeExpressPopupAdView.destroy();
			nativeExpressPopupAdView = null;
			isPopupAdLoaded = false;			
		}
	}
	public static NativeExpressAdView getAd(Context context){
		// AppFinishPopup relies on this reset, so its preload call after showing the ad starts a
		// new request.
		isPopupAdLoaded = false;
		// Returns null when nothing was stored, since the load started here assigns the field only
		// on success.
		if(nativeExpressPopupAdView==null){
			loadAd(context);
		}
		return nativeExpressPopupAdView;
	}
	// kind: 0 = large, 1 = mid, 2 = small
	public static String getUnitId(Context context, int kind){
		switch (kind) {
		case 0:
			return context.getResources().getString(R.string.ad_id_native_large);
		case 1:
			return context.getResources().getString(R.string.ad_id_native_mid);
		case 2:
			return context.getResources().getString(R.string.ad_id_native_small);
		default:
			return context.getResources().getString(R.string.ad_id_native_small);
		}
	}
	/**
	 * Kinds 0, 1 and 2 give 300, 210 and 90; any other kind falls back to 90, just as getUnitId
	 * falls back to the small id.
	 */
	public static int getAdHeiht(int kind){
		switch (kind) {
		case 0:
			return 300;
		case 1:
			return 210;
		case 2:
			return 90;
		default:
			return 90;
		}
	}
}

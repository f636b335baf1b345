/*
 * Keeps a pool of preloaded smart banners for screens to take. createAdArray must run first: it
 * resets the list and starts a load. Each successful load adds its banner and starts the next,
 * until two are held. getAdView hands out the oldest banner and starts a refill. The list is
 * static, so all instances share one pool.
 */
package com.garderen.frendy2.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class AdPoolBanner extends Activity {
	AdRequest adRequest; 
	final int AD_MAX_NUM = 2;
	/**
	 * Failed loads are retried while reloadCnt is below five; the count belongs to the instance
	 * and spans every load it starts.
	 */
	private final int RELORD_CNT_LIMIT = 5;
	private int reloadCnt=0;
	private String mAdUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	
	public AdPoolBanner(Context context){
		this.context = context;
	}
	public AdPoolBanner(Context context, String adUnitId){
		this.context = context;
		mAdUnitId = adUnitId;
	}
	Context context;
	
	static ArrayList<AdView> mAdviewItems;	
	
	public void createAdArray() {
		mAdviewItems = new ArrayList<AdView>();
		setupAds();
	}
	private void setupAds() {
		
		final AdView banner = new AdView(this.context);
		banner.setAdUnitId(mAdUnitId);
		banner.setAdSize(AdSize.SMART_BANNER);
        adRequest = new AdRequest.Builder()
		.build();
		banner.loadAd(adRequest); 
		banner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (reloadCnt < RELORD_CNT_LIMIT) {
					setupAds();
					reloadCnt++;	
				}
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				addAdview(banner);
			}
		});
	}
	private void addAdview(AdView ad) {
		// A banner that finishes loading after the pool is full, as when a refill overlaps another
		// load, is destroyed rather than kept.
		if (getAdCount() < AD_MAX_NUM) {
			mAdviewItems.add(ad);
			if (getAdCount() < AD_MAX_NUM) {
				setupAds();
			}
		} else {
			ad.destroy();
		}
	}

	/**
	 * Builds a one-off banner on the caller's context outside the pool and returns it while its
	 * load is still in flight.
	 */
	public AdView requesAdView(Context context) {
		final AdView banner = new AdView(context);
		banner.setAdUnitId(mAdUnitId);
		banner.setAdSize(AdSize.SMART_BANNER);
        adRequest = new AdRequest.Builder()
		.build();
		banner.loadAd(adRequest); 
		banner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		return banner;
	}
	public AdView getAdView() {
		AdView adview = null;
		// With [A, B] this returns A, leaves [B] and starts one load; with an empty or
		// never-created list it returns null.
		for (int adIndex = 0; adIndex < getAdCount(); adIndex++) {
			// return adview if it has any adview
			adview = (AdView) getAd(adIndex);
			if (adview != null) {
				this.removeAd(adIndex);
				if (getAdCount() < AD_MAX_NUM) {
					setupAds();
				}
				return adview;
			}
		}
		return adview;
	}
	/**
	 * If createAdArray never ran, size() throws on the null list and the catch leaves count at 0.
	 */
	private int getAdCount() {
		int count = 0;
		try {
			count = mAdviewItems.size();
		} catch (Exception ex) {
		}
		if (count < 0)
			return 0;
		else 
			return count;
	}	
	private void removeAd(int adIndex) {
		try {
			mAdviewItems.remove(adIndex);
		} catch (Exception ex) {
		}
	}	
	/**
	 * A bad index or a missing list yields null here, and removeAd does nothing in those cases.
	 */
	private Object getAd(int adIndex) {
		Object ad = null;
		try {
			ad = mAdviewItems.get(adIndex);
		} catch (Exception ex) {
		}
		return ad;
	}

}

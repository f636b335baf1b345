/*
 * Keeps one preloaded interstitial ready, in the same cycle as the banner pool. createAdArray
 * resets the static list, which every instance shares, and starts a load. A successful load stores
 * the ad, and getAdView takes it and starts a replacement load.
 */
package com.garderen.frendy2.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

public class AdPoolInterstitial extends Activity {
	/*
	 * Interstitial Ad
	 */
	
	AdRequest adRequest; 
	/**
	 * With a capacity of one, a stored ad fills the pool, so addAdview never chains a second load.
	 */
	final int AD_MAX_NUM = 1;
	/**
	 * This allows one retry per instance: reloadCnt goes from 0 to 1 before the retry starts, and
	 * any later failure stops there.
	 */
	private final int RELORD_CNT_LIMIT = 1;
	private int reloadCnt=0;
	private String mAdUnitId = "ca-app-pub-0000000000000000/1111111111";
	private AdSize mAdSize = new AdSize(360, 450);
	
	public AdPoolInterstitial(Context context){
		this.context = context;
	}
	public AdPoolInterstitial(Context context, String adUnitId){
		this.context = context;
		
		mAdUnitId = adUnitId;
	}	
	public AdPoolInterstitial(Context context, String adUnitId, AdSize adSize){
		this.context = context;
		mAdUnitId = adUnitId;
		mAdSize = adSize;
	}
	Context context;
	
	static ArrayList<InterstitialAd> mAdviewItems;	
	
	public void createAdArray() {
		mAdviewItems = new ArrayList<InterstitialAd>();
		setupAds();
	}
	private void setupAds() {
		
		final InterstitialAd interstitial = new InterstitialAd(this.context);
		interstitial.setAdUnitId(mAdUnitId);
        adRequest = new AdRequest.Builder()
		.build();
		interstitial.loadAd(adRequest); 
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				addAdview(interstitial);
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (reloadCnt < RELORD_CNT_LIMIT) {
					reloadCnt++;	
					setupAds();
				}
			}
		});
	}
	private void addAdview(InterstitialAd ad) {
		// When the pool is already full, the extra ad is dropped without being stored.
		if (getAdCount() < AD_MAX_NUM) {
			mAdviewItems.add(ad);
			Logs.Log("Interstitial Added");
			if (getAdCount() < AD_MAX_NUM) {
				setupAds();
			}
		}
	}

	public InterstitialAd getAdView() {
		InterstitialAd adview = null;
		// Removing the only ad always drops the count to 0, so each successful take starts a new
		// load; an empty or never-created list returns null.
		for (int adIndex = 0; adIndex < getAdCount(); adIndex++) {
			// return adview if it has any adview
			adview = (InterstitialAd) getAd(adIndex);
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
	 * A missing list makes size() throw, and the catch leaves count at 0.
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

/*
 * Provides a layout widget that is built in code or inflated from XML. On construction it creates
 * a smart banner with the unit id from the ad_id_banner string resource, starts its load and adds
 * the banner as a child. The host forwards lifecycle events through resume, pause and destroy,
 * which pass them to the banner.
 */
package com.garderen.frendy2.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garderen.frendy2.R;

public class AdmobBanner extends LinearLayout{
	public AdmobBanner(Context context) {
		super(context);
		InitBanner(context);
	}
	public AdView banner;
	public AdmobBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		InitBanner(context);
	}
	/**
	 * Each call creates and adds another banner and points the public field at it, so the
	 * lifecycle methods then reach only the newest banner.
	 */
	public void InitBanner(Context context) {
		banner = new AdView(context);
		String adUnit = context.getResources().getString(R.string.ad_id_banner);
		banner.setAdUnitId(adUnit);
		banner.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();
		this.banner.loadAd(adRequest);
		addView(banner);
		this.banner.setAdListener(new AdListener() {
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
	}
	public void resume() {
		if( banner != null )
		  banner.resume();
	}
	public void pause() {
		if( banner != null )
		  banner.pause();
	}
	public void destroy() {
		if( banner != null )
		  banner.destroy();
	}
	
}

/*
 * Holds shared ad height and count constants.
 */
package com.garderen.frendy2.ad;

public class AdVariables {
	/*
	 * Variable declaration
	 */
	//AD Display size NATIVE EXPRESS
	public final static int AD_HEIGHT_NATIVE_BIG = 400;
	/**
	 * The heights 300, 210 and 90 here and below match kinds 0, 1 and 2 in NativeAd.getAdHeiht.
	 */
	public final static int AD_HEIGHT_NATIVE_MIDMORE = 300;
	public final static int AD_HEIGHT_NATIVE_MID = 210;
	public final static int AD_HEIGHT_NATIVE_SMALL = 90;
	public final static int AD_HEIGHT_NATIVE_SMALL_LISTVIEW = 90;
	public final static int MAX_NUM_AD_NATIVE_BIG = 3;
	public final static int MAX_NUM_AD_NATIVE_MIDMORE = 3;
	public final static int MAX_NUM_AD_NATIVE_MID = 3;
	public final static int MAX_NUM_AD_NATIVE_SMALL = 3;
	public final static int MAX_NUM_AD_NATIVE_SMALL_LISTVIEW_ITEM = 3;
	//AD Normal Max num
	public final static int MAX_NUM_AD_BANNER= 2;
	/**
	 * The banner count of 2 and this 1 equal the capacities of AdPoolBanner and
	 * AdPoolInterstitial.
	 */
	public final static int MAX_NUM_AD_FULLBANNER= 1;
}

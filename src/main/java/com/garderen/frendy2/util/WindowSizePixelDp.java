/*
 * Converts between dp and px with the factor densityDpi divided by the 160 dpi baseline, and
 * reports screen width in both units.
 */
package com.garderen.frendy2.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp <-> px 변환과 화면 폭
 */
public class WindowSizePixelDp {
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public static int getWindowSizeWidthDP(Context context) {
		// Example: 1080 px at 480 dpi gives factor 3, so 360 dp. The int cast truncates any
		// fraction.
		return (int) convertPixelsToDp(getWindowSizeWidthPx(context), context);
	}

	public static int getWindowSizeWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

/*
 * Keeps one static handle, opened from the application context so no activity is held by it.
 */
package com.garderen.frendy2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * "SaveState" 환경설정 파일의 static wrapper. 같은 파일을 직접 여는 화면들과 키를 공유한다.
 * createSharedPref 이후에만 사용할 수 있다.
 */
public class SharedPref {
	/**
	 * Null until createSharedPref runs, so any put or get before that throws NullPointerException.
	 */
	private static SharedPreferences mPref;

	public static void createSharedPref(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences("SaveState", Context.MODE_PRIVATE);
	}

	public static void put(String key, int value) {
		// commit blocks the caller until the write reaches disk. Each put stores one key in its
		// own edit, and the returned success flag is ignored.
		mPref.edit().putInt(key, value).commit();
	}

	public static void put(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public static void put(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	/** 값이 없으면 0 */
	public static int getInt(String key) {
		return mPref.getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	/** 값이 없으면 "" */
	public static String getString(String key) {
		return mPref.getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getBool(String key) {
		return mPref.getBoolean(key, false);
	}
}

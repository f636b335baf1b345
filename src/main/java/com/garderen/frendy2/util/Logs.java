/*
 * Debug-only wrappers over Logcat, each writing under its own tag only when its flag is on. Every
 * flag takes its value from AppProperties.IsDebug when the class loads. Debug and Log behave the
 * same.
 */
package com.garderen.frendy2.util;

import android.util.Log;

import com.garderen.frendy2.model.AppProperties;

public class Logs {

    public static final String TAG = "GARDEREN_DEBUG";
    public static final String TAG_FCM = "GARDEREN_FCM";
    public static final String TAG_PERCHASE = "GARDEREN_PERCHASE";
    public static final String TAG_CHAT = "GARDEREN_CHAT";

    /**
     * All four flags share one source, so release builds silence every channel together.
     */
    public static final boolean LOG_DEBUG = AppProperties.IsDebug;
    public static final boolean LOG_FCM = AppProperties.IsDebug;
    public static final boolean LOG_PERCHASE = AppProperties.IsDebug;
    public static final boolean LOG_CHAT = AppProperties.IsDebug;


    public static void Debug(String str) {
        if(LOG_DEBUG)
            Log.d(TAG, str);
    }

    public static void Log(String str) {
        if(LOG_DEBUG)
            Log.d(TAG, str);
    }

    public static void FcmLog(String str) {
        if(LOG_FCM)
            Log.d(TAG_FCM, str);
    }


    public static void PerchaseLog(String str) {
        if(LOG_PERCHASE)
            Log.d(TAG_PERCHASE, str);
    }

    public static void ChatLog(String str) {
        if(LOG_CHAT)
            Log.d(TAG_CHAT, str);
    }
}

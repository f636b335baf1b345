/*
 * Static Android helpers shared across screens. They cover ending a session, composing a support
 * e-mail, opening store pages or other apps, switching and reading the app locale, building a
 * device identifier, resolving colors and checking e-mail and version strings. The locale readers
 * share one step: take the legacy single locale, then on Android N and later replace it with the
 * first entry of the locale list.
 */
package com.garderen.frendy2.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.garderen.frendy2.Page_Activity.StartActivity;
import com.garderen.frendy2.model.MemberData;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppHelper
{
	public static void logOut(Activity activity)
	{
		//facebook logout (login type 2 = Facebook)
		if(MemberData.getInstance().getLoginInfoPref() == 2) {
			LoginManager.getInstance().logOut();
		}

		MemberData.getInstance().invalidateLoginInfo();
		// finishAffinity closes this activity and those below it in the task before the start
		// screen opens, so the start screen has no previous screens behind it.
		ActivityCompat.finishAffinity(activity);
		activity.startActivity(new Intent(activity, StartActivity.class));
	}
	
	public static void inquiry(Activity activity, String strCategory)
	{
		PhoneAndAppData mPhoneAndApp = new PhoneAndAppData(activity);
		final Intent emailIntent = new Intent(  android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"inquiry@support.example"});
		// The subject holds the category in brackets, a fixed label, and then the phone number and
		// UDID from PhoneAndAppData.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"[" + strCategory +"]"+ "이용문의" + " - " + mPhoneAndApp.getPhoneNumber() + " / " + mPhoneAndApp.getUdId());
		activity.startActivity(Intent.createChooser(emailIntent,"이용문의"));
	}
	
	public static void goToMarket(Activity activity)
	{
		final String appPackageName = activity.getPackageName(); 
		try{
		    // The market URI is tried first. If no activity handles it, the same package page
		    // opens through the web store URL.
		    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName) ));
		}catch (ActivityNotFoundException anfe){
		    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
	
	public static void launchApplication(Activity activity, String packageName)
	{
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// A null intent means no launchable activity exists for the package, and the method
		// returns without feedback.
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		activity.startActivity(intent);
	}
	
    public static void setAppLanguage(Context context, String language_code) {
        if (context == null || language_code == null)
            return;

        final Configuration config = context.getResources().getConfiguration();
        Locale current = AppHelper.getSystemLocaleLegacy(config);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            current = AppHelper.getSystemLocale(config);
        }
        // Returns early when the code is empty or already the current language. For example, "ko"
        // with a current "en" continues. Resource-style codes like "zh-rTW" never equal a plain
        // language such as "zh", so they always continue.
        if (language_code.equals("") || current.getLanguage().equals(language_code)) {
            Logs.Debug("setAppLanguage can not be done===============================");
            return;
        }


        Locale locale= new Locale(language_code);
        // The JVM default locale changes too, not only the resource configuration.
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppHelper.setSystemLocale(config, locale);
        } else {
            Logs.Debug("setSystemLocaleLegacy");
            // Below N, the resource-style Chinese codes are matched case-insensitively to fixed
            // locales, and a bare "zh" is treated as CHINA. Any other code uses the plain Locale
            // built above.
            if(language_code.toUpperCase().equals("ZH-RTW")){
                config.locale = Locale.TAIWAN;
            } else if(language_code.toUpperCase().equals("ZH-RCN")){
                config.locale = Locale.CHINA;
            } else if(language_code.toUpperCase().equals("ZH")){
                config.locale = Locale.CHINA;
            } else {
                AppHelper.setSystemLocaleLegacy(config, locale);
            }
        }

        // The configuration read from the given context is changed in place, then applied to the
        // application context's resources.
        context.getApplicationContext().getResources().updateConfiguration(config,
                context.getApplicationContext().getResources().getDisplayMetrics());
    }
    
    @SuppressWarnings("deprecation")
	public static Locale getSystemLocaleLegacy(Configuration config)
    {
        return config.locale;
    }
    
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config)
    {
        return config.getLocales().get(0);
    }
    
    @SuppressWarnings("deprecation")
	public static void setSystemLocaleLegacy(Configuration config, Locale locale)
    {
        config.locale = locale;
    }
    
    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale)
    {
        config.setLocale(locale);
    }
    
    public static String getAppDisplayLanguage(Context context)
    {
    	final Configuration config = context.getResources().getConfiguration();
        Locale current = AppHelper.getSystemLocaleLegacy(config);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            current = AppHelper.getSystemLocale(config);
        }
        
        return current.getDisplayLanguage();
    }
    
    public static String getAppLanguage(Context context)
    {
    	final Configuration config = context.getResources().getConfiguration();
        Locale current = AppHelper.getSystemLocaleLegacy(config);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            current = AppHelper.getSystemLocale(config);
        }
        
        return current.getLanguage();
    }
    
    public static String getAppUdid(Activity activity)
    {
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null value into the text "null", so hashCode can always be
		// called.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Android ID hash forms the high 64 bits. The device ID hash shifted left by 32,
		// combined with the SIM serial hash, forms the low 64 bits. The same three inputs always
		// give the same UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String app_udid = deviceUuid.toString();
		
		return app_udid;
    }
    
    public static void showNetworErrorToast(Activity activity)
    {
    	Toast.makeText(activity, "Network failed. Please try again", Toast.LENGTH_SHORT).show();
    }
    
    @SuppressWarnings("deprecation")
	public static int getColor(Activity activity, int id)
    {
    	// From M on, ContextCompat resolves the color against the context's theme; older versions
    	// use the deprecated Resources call.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		return ContextCompat.getColor(activity, id);
        } else {
        	return activity.getResources().getColor(id);
        }
    }
    
    @SuppressWarnings("deprecation")
	public static int getColor(Context context, int id)
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		return ContextCompat.getColor(context, id);
        } else {
        	return context.getResources().getColor(id);
        }
    }
    
    public static String getTranslationUrl(String language_code, String text)
    {
    	// The hl parameter is left empty, the source language is "auto", and the text is
    	// URL-encoded through Encoder.
    	String translationUrl = "https://translate.google.co.kr/?hl=#auto/" + language_code + "/" + Encoder.urlEncode(text);
    	
    	return translationUrl;
    }
    
    public static boolean isEmailPattern(String target) {
        if (target == null){
            return false;
        }

        String mEmailPattern = "[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+";

        return Pattern.matches(mEmailPattern, target.trim() );
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Shown at the top of the screen, shifted 280 pixels down.
        toast.setGravity(Gravity.TOP, 0, 280);
        toast.show();
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts numerically, treating missing parts as
     * zero. "1.10" against "1.9" gives 1 because 10 > 9, and "1.0" against "1" gives 0. Neither
     * argument may be null.
     */
    public static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? versionPart(pa[i]) : 0;
            long y = i < pb.length ? versionPart(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long versionPart(String s) {
        // Keeps only the leading digits, so "3b" gives 3 and "beta" gives 0. A digit run too large
        // for a long also gives 0 through the catch.
        String d = s.trim().replaceFirst("^(\\d*).*$", "$1");
        try {
            return d.isEmpty() ? 0 : Long.parseLong(d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

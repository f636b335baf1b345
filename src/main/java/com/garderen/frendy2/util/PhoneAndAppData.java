package com.garderen.frendy2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 단말/앱 정보. 전화 상태 값은 READ_PHONE_STATE 권한이 있을 때 읽는다 (StartActivity 가 먼저 받는다).
 */
public class PhoneAndAppData {
	private Context mContext;
	private TelephonyManager mTm;

	public PhoneAndAppData(Context context) {
		mContext = context;
		mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 전화번호. 없으면 "" */
	public String getPhoneNumber() {
		String number = mTm.getLine1Number();
		return number == null ? "" : number;
	}

	/** AppHelper.getAppUdid 와 같은 계산 (ANDROID_ID, IMEI, SIM serial 로 만든 UUID) */
	public String getUdId() {
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + mTm.getDeviceId();
		tmSerial = "" + mTm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** versionName (숫자 형식, 예 "2.15") */
	public String getAppVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** 국가 ISO 코드 대문자. SIM 이 없으면 단말 Locale 의 국가 */
	public String getIsoCode() {
		String iso = mTm.getSimCountryIso();
		if (iso == null || iso.equals(""))
			iso = Locale.getDefault().getCountry();
		return iso.toUpperCase();
	}

	public String getPhoneModelName() {
		return Build.MODEL;
	}

	/** 앱에 적용된 언어 코드 (예 "ko") */
	public String getLanguage(Context context) {
		return AppHelper.getAppLanguage(context);
	}

	/** 서명 인증서의 SHA 해시 Base64 (Facebook key hash). 실패하면 "" */
	@SuppressWarnings("deprecation")
	public String getHashKey(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null)
				return "";
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeBytes(md.digest());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

/*
 * Registers a new member on a background thread by POSTing a form to one of three endpoints chosen
 * by the login sorting, then returns the server's integer result in arg1 of message 4. The
 * constructor gathers the profile arguments and reads device data: phone number, model, OS and app
 * version, country code, and the default locale's language. run builds the form, posts it and
 * parses the reply. Handler codes follow the other request threads: 0 per attempt, 1 after four
 * empty replies, 2 per parsed object, 3 on any exception.
 */
package com.garderen.frendy2.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garderen.frendy2.util.Base64;
import com.garderen.frendy2.util.HttpConnectUtil;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PhoneAndAppData;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_MbrThread extends Thread {
	 
	Handler mHandler;
	PhoneAndAppData mPhoneAndData;	
	String mEmail;
	String mPass;
	String mNick;
	int mSex;
	String mBirth;
	String mLat;
	String mLng;
	String mAddr;
	String mPhoneNum;
	String mUdid;
	String mModel;
	int mOsVers;
	String mAppVers;
	String mIsoCode;
	String mLanguage;
	/**
	 * Holds the raw reply body, while mResult holds the parsed result code.
	 */
	String mMemberInfo;
	int mResult;
	int mLoginSorting;	

	public Reg_MbrThread(Handler handle, Context context, String gmail,
			String pass, String nick, int sex, String birth, String lat,
			String lng, String addr, int loginSorting) {
		mHandler = handle;
		mPhoneAndData = new PhoneAndAppData(context);
		mEmail = gmail;
		mPass = pass;
		mNick = nick;
		mSex = sex;
		mBirth = birth;
		mLat = lat;
		mLng = lng;
		mAddr = addr;
		mPhoneNum = mPhoneAndData.getPhoneNumber();
		mUdid = mPhoneAndData.getUdId();
		mModel = mPhoneAndData.getPhoneModelName();
		mOsVers = mPhoneAndData.getSdkVersion();
		mAppVers = mPhoneAndData.getAppVersion();
		// The language comes from the device locale, not from a caller argument.
		mLanguage = Locale.getDefault().getLanguage().toUpperCase();
		mIsoCode = mPhoneAndData.getIsoCode();
		mLoginSorting = loginSorting;
		Logs.Log("PhoneNum: " + mPhoneNum);
		Logs.Log("Udid: " + mUdid);
		Logs.Log("Model: " + mModel);
		Logs.Log("mEmail: " + mEmail);
		Logs.Log("Nick: " + mNick);
		Logs.Log("Sex: " + mSex);
		Logs.Log("Birthday: " + mBirth);
		Logs.Log("mLat: " + mLat);
		Logs.Log("mLng: " + mLng);
		Logs.Log("mAddr: " + mAddr);
		Logs.Log("IsoCode: " + mIsoCode);
		Logs.Log("language: " + mLanguage);
		Logs.Log("LoginSorting: " + mLoginSorting);
	}	

	public void run() {
		int cnt = 0;		
		do {			
			try {
				mHandler.sendEmptyMessage(0);
				HashMap<String,String> map = new HashMap<String,String>();
				// The default URL is kept for any login sorting other than 1, 2 or 3, and in that
				// case no password or platform id is sent.
				String url = "http://app.service.example/android50/reg_mbr.jsp";
				map.put("UDID", Base64.encodeBytes(mUdid.getBytes()));
				map.put("PN", Base64.encodeBytes(mPhoneNum.getBytes()));
				map.put("ID", Base64.encodeBytes(mEmail.getBytes()));
				// login sorting: 1 = Google, 2 = Facebook, 3 = own account; mPass holds the platform id for 1 and 2
				switch(mLoginSorting) {
					case 1:
						url = "http://app.service.example/android50/reg_mbr4google.jsp";
						map.put("GID", Base64.encodeBytes(mPass.getBytes()));
						break;
					case 2:
						url = "http://app.service.example/android50/reg_mbr4facebook.jsp";
						map.put("FID", Base64.encodeBytes(mPass.getBytes()));
						break;
					case 3:
						url = "http://app.service.example/android50/reg_mbr.jsp";
						map.put("PW", Base64.encodeBytes(mPass.getBytes()));
						break;
				}
				// Nick and model are URL-encoded as UTF-8 before Base64 encoding, so non-ASCII
				// text travels as percent escapes inside the Base64 value.
				map.put("NK", Base64.encodeBytes(URLEncoder.encode(mNick,"UTF-8").getBytes()));
				// Birth date, OS and app version, country code and language are sent without
				// encoding.
				map.put("BI", mBirth);
				map.put("MD", Base64.encodeBytes(URLEncoder.encode(mModel,"UTF-8").getBytes()));
				map.put("OSVS", String.valueOf(mOsVers));
				map.put("APPVS", mAppVers);
				map.put("ISO", mIsoCode);
				map.put("LAN", mLanguage.toUpperCase());
				// Location is sent only when both coordinates are present; mAddr must then be
				// non-null, because its bytes are read here.
				if(mLat != null && mLng != null) {
					map.put("LOCLAT", Base64.encodeBytes(mLat.getBytes()));
					map.put("LOCLONG", Base64.encodeBytes(mLng.getBytes()));
					map.put("ADDR", Base64.encodeBytes(mAddr.getBytes()));
				}
				map.put("SE", String.valueOf(mSex));
				// The form is built afresh on each attempt, so a retry resends the same fields.
				mMemberInfo = HttpConnectUtil.DownloadHtmlToHttpPost(url, map);
				if(mMemberInfo.length() <= 0) {
					cnt += 1;
				}
				if(cnt > 3) {
					mHandler.sendEmptyMessage(1);
					return;
				}
			} catch (Exception e) {
				Logs.Log("RegMbr Exception " + e.getLocalizedMessage());
				mHandler.sendEmptyMessage(3);
				return;
			}
		} while(mMemberInfo.length() <= 0);

		try {
			// Bracket wrapping lets a single reply object parse as an array; the last object's
			// result is the one reported.
			JSONArray jArray = new JSONArray("["+mMemberInfo+"]");
			for(int i=0; i<jArray.length(); i++) {
				mHandler.sendEmptyMessage(2);
				JSONObject json_obj = jArray.getJSONObject(i);
				
				mResult = json_obj.getInt("result");
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
			return;
		}
		
        Message message = new Message();
        message.what = 4;
        message.arg1 = mResult;
        mHandler.sendMessage(message);
	}

}

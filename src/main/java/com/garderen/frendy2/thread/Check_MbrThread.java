/*
 * Checks on a background thread whether the user is a member, using one of three login requests
 * chosen by the login sorting, and feeds the reply into the shared JsonParsingContainer. checkMbr
 * fills mResult, then run parses it and chooses member or not-member parsing by the returned
 * mbrsid. Progress goes to the Handler as message codes 0 per attempt, 1 on giving up, 2 per
 * parsed object, 3 on encoding or JSON failure, and 4 carrying mbrsid in arg1. The container is
 * written on this thread before message 4 is sent.
 */
package com.garderen.frendy2.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.util.Base64;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.HttpConnectUtil;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PhoneAndAppData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_MbrThread extends Thread {
	
	Handler mHandler;
	PhoneAndAppData mPhoneAndData;	
	String mPhoneNum;	
	String mUdid = "";	
	String mEmail;	
	String mUname;	
	String mPass;	
	/**
	 * Sent unchanged as CHUDID, and only by the own-account request.
	 */
	int mChangeUdid;	
	String mResult;	
	int mMbrSid;
	String mLan;
	int mLoginSorting;
	/**
	 * Google or Facebook account id from the gid argument, Base64-encoded as GID or FID; the
	 * own-account request does not send it.
	 */
	String mPlatformId;
	
	JsonParsingContainer mJsonUtils;
	SharedPreferences mPref;
	DataConversion mDataConversion;

	public Check_MbrThread(Handler handle, Context context, String gmail,
			String gid, String uname, String passwd, int changeUdid, String lan, JsonParsingContainer json_utils, int loginSorting) {
		mHandler = handle;
		mPhoneAndData = new PhoneAndAppData(context);
		mPhoneNum = mPhoneAndData.getPhoneNumber();
		mEmail = gmail;
		mPlatformId = gid;
		mUname = uname;
		mPass = passwd;
		mChangeUdid = changeUdid;
		mJsonUtils = json_utils;
		mPref = context.getSharedPreferences("SaveState", Context.MODE_PRIVATE);
        mDataConversion = new DataConversion();
        mLan = lan;
        // An empty language falls back to "KO"; the value is upper-cased only when it is put into
        // a request.
        if(mLan.equals(""))
        	mLan = "KO";
        mLoginSorting = loginSorting;               
        mUdid = mPhoneAndData.getUdId();
	}
	
	public void run() {
		checkMbr();
		if (mResult.length() <= 0)	// checkMbr gave up (what 1)
			return;

		try {
			// Bracket wrapping turns a reply like {"mbrsid":12,...} into a one-element array, so
			// the loop runs once per top-level object.
			JSONArray jArray = new JSONArray("["+mResult+"]");
			for(int i=0; i<jArray.length(); i++) {
				mHandler.sendEmptyMessage(2);
				JSONObject json_obj = jArray.getJSONObject(i);
				mMbrSid = json_obj.getInt("mbrsid");
				// A positive mbrsid sends the object to the member parser; zero or negative goes
				// to the not-member parser, and arg1 of message 4 carries the same value so the
				// caller can tell the two apart.
				if(mMbrSid > 0) {
					mJsonUtils.mMemberInfo.JsonParsingOfData(json_obj, null);
				} else
				{
					mJsonUtils.mNotMemberInfo.JsonParsingOfData(json_obj, null);
				}
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
			return;
		}

        Message message = new Message();
        message.what = 4;
        message.arg1 = mMbrSid;
        // Message 4 is delayed by 2500 ms; the parsed data is already in the container by the time
        // it arrives.
        mHandler.sendMessageDelayed(message, 2500);
	}
	
	// login sorting: 1 = Google, 2 = Facebook, 3 = own account
	private void checkMbr() {
		// cnt counts empty replies across attempts; the fourth empty reply sends message 1 and
		// returns with mResult still empty, which run then checks.
		int cnt = 0;
		switch(mLoginSorting) {
			case 1:
				do {
					try {
						mHandler.sendEmptyMessage(0);
						// EMAIL and GID are Base64-encoded while UDID is URL-encoded as UTF-8;
						// UnsupportedEncodingException can only come from those encode calls.
						mResult = HttpConnectUtil.DownloadHtml(
								"http://app.service.example/android50/check_mbr4google.jsp?" +
								"EMAIL=" + Base64.encodeBytes(mEmail.getBytes()) + 
								"&GID=" + Base64.encodeBytes(mPlatformId.getBytes()) + 
								"&UDID=" + URLEncoder.encode(mUdid, "UTF-8") + 
								"&OSVS=" + mPhoneAndData.getSdkVersion() + 
								"&APPVS=" + mPhoneAndData.getAppVersion() + 
								"&LAN=" + mLan.toUpperCase());
						
						// Logs the same URL as the request, rebuilt from the same fields.
						Logs.Log("LOGIN_GOOGLE=====>" + "http://app.service.example/android50/check_mbr4google.jsp?" +
								"EMAIL=" + Base64.encodeBytes(mEmail.getBytes()) + 
								"&GID=" + Base64.encodeBytes(mPlatformId.getBytes()) + 
								"&UDID=" + URLEncoder.encode(mUdid, "UTF-8") + 
								"&OSVS=" + mPhoneAndData.getSdkVersion() + 
								"&APPVS=" + mPhoneAndData.getAppVersion() + 
								"&LAN=" + mLan.toUpperCase());
					} catch (UnsupportedEncodingException e) {
						// An encoding failure sends message 3 but does not leave the loop; the
						// empty-reply check below still runs.
						mHandler.sendEmptyMessage(3);
					}
					
					if(mResult.length() <= 0) {
						cnt += 1;
					}
					if(cnt > 3) {
						mHandler.sendEmptyMessage(1);
						return;
					}
				} while(mResult.length() <= 0);					
				break;
				
			case 2:
				do {
					try {
						mHandler.sendEmptyMessage(0);
						// A null email is left out of the query entirely, so the Facebook request
						// can go with FID alone.
						if(mEmail != null) {
							mResult = HttpConnectUtil.DownloadHtml(
									"http://app.service.example/android50/check_mbr4facebook.jsp?" +
									"EMAIL=" + Base64.encodeBytes(mEmail.getBytes()) + 
									"&FID=" + Base64.encodeBytes(mPlatformId.getBytes()) + 
									"&UDID=" + URLEncoder.encode(mUdid, "UTF-8") + 
									"&OSVS=" + mPhoneAndData.getSdkVersion() + 
									"&APPVS=" + mPhoneAndData.getAppVersion() + 
									"&LAN=" + mLan.toUpperCase());
						} else {
							mResult = HttpConnectUtil.DownloadHtml(
									"http://app.service.example/android50/check_mbr4facebook.jsp?" +
									"FID=" + Base64.encodeBytes(mPlatformId.getBytes()) + 
									"&UDID=" + URLEncoder.encode(mUdid, "UTF-8") + 
									"&OSVS=" + mPhoneAndData.getSdkVersion() + 
									"&APPVS=" + mPhoneAndData.getAppVersion() + 
									"&LAN=" + mLan.toUpperCase());
						}
						
						// The logged URL always omits EMAIL, even when the request above included
						// it.
						Logs.Log("LOGIN_FACEBOOK=====>" + "http://app.service.example/android50/check_mbr4facebook.jsp?" +
								"FID=" + Base64.encodeBytes(mPlatformId.getBytes()) + 
								"&UDID=" + URLEncoder.encode(mUdid, "UTF-8") + 
								"&OSVS=" + mPhoneAndData.getSdkVersion() + 
								"&APPVS=" + mPhoneAndData.getAppVersion() + 
								"&LAN=" + mLan.toUpperCase());
					} catch (UnsupportedEncodingException e) {
						mHandler.sendEmptyMessage(3);
					}
					
					if(mResult.length() <= 0) {
						cnt += 1;
					}
					if(cnt > 3) {
						mHandler.sendEmptyMessage(1);
						return;
					}
				} while(mResult.length() <= 0);
				break;
				
			case 3:
				do {
					try {
						mHandler.sendEmptyMessage(0);
						Logs.Log("LOGIN_FRENDY=====>" + "PN= " + mPhoneNum + " EMAIL= " + mEmail);
						// Of the three requests, only this own-account one sends the phone number,
						// the password and CHUDID.
						mResult = HttpConnectUtil.DownloadHtml(
								"http://app.service.example/android50/check_mbr.jsp?" +
								"PN=" + Base64.encodeBytes(mPhoneNum.getBytes()) +
								"&EMAIL=" + Base64.encodeBytes(mEmail.getBytes()) + 
								"&PASS=" + Base64.encodeBytes(mPass.getBytes()) +
								"&CHUDID=" + mChangeUdid + 
								"&UDID=" + URLEncoder.encode(mUdid, "UTF-8") + 
								"&OSVS=" + mPhoneAndData.getSdkVersion() + 
								"&APPVS=" + mPhoneAndData.getAppVersion() +
								"&LAN=" + mLan.toUpperCase());
					} catch (UnsupportedEncodingException e) {
						mHandler.sendEmptyMessage(3);
					}
					
					if(mResult.length() <= 0) {
						cnt += 1;
					}
					if(cnt > 3) {
						mHandler.sendEmptyMessage(1);
						return;
					}
				} while(mResult.length() <= 0);
				break;
		}
	}

}

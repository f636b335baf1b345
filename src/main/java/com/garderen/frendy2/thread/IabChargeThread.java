/*
 * Reports an in-app purchase to the server on a background thread and returns the server's integer
 * result to a Handler. The request carries the member id, email, device id, product code, product
 * id, price and a key derived in the constructor, and it is repeated while the reply is empty.
 * Message codes match the other request threads: 0 per attempt, 1 after four empty replies, 2 per
 * parsed object, 3 on failure, 4 with the result in arg1.
 */
package com.garderen.frendy2.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.util.HttpConnectUtil;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SHA1Password;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IabChargeThread extends Thread {

	Handler mHandler;
	JsonParsingContainer mJsonUtils;
	String mResult;
	int mMbrSid;
	String mUdid;
	String mEmail;
	String mPcode;
	String mPid;
	String mPrice;
	String mSk;
	int mResultId;

	public IabChargeThread(Handler handle, Context context, int mbrsid, String gmail,
			String pcode, String pid, String price, JsonParsingContainer json_utils) {
		mHandler = handle;
		mMbrSid = mbrsid;
		// The device data helper is needed here only to read the device id, so it is not kept as a
		// field.
		PhoneAndAppData mPhoneAndData = new PhoneAndAppData(context);
		mUdid = mPhoneAndData.getUdId();
		mEmail = gmail;
		mPcode = pcode;
		mPid = pid;
		mPrice = price;
		// request signature from device id and product id
    	mSk = SHA1Password.SHA1PasswordEncoding(mUdid + mPid);
    	mJsonUtils = json_utils;
	}

	public void run() {
		int cnt = 0;
		do {
			mHandler.sendEmptyMessage(0);
			try {
				// Only EMAIL and PRICE are URL-encoded; the other values go into the query as they
				// are.
				mResult = HttpConnectUtil.DownloadHtml(
						"http://app.service.example/android50/iab_charge.jsp?" +
						"MBRSID=" + mMbrSid +
						"&EMAIL=" + URLEncoder.encode(mEmail, "UTF-8") + 
						"&UDID=" + mUdid +
						"&PCODE=" + mPcode +
						"&PID=" + mPid +
						"&PRICE=" + URLEncoder.encode(mPrice, "UTF-8") +
						"&SK=" + mSk);
			} catch (UnsupportedEncodingException e) {
				mHandler.sendEmptyMessage(3);
				e.printStackTrace();
			}

			if (mResult.length() <= 0) {
				cnt += 1;
			}

			if (cnt > 3) {
				mHandler.sendEmptyMessage(1);
				return;
			}
		} while (mResult.length() <= 0);

		try {
			// The reply is wrapped in brackets so that one top-level object parses as a
			// one-element array; the last object's result is the one sent.
			JSONArray jArray = new JSONArray("[" + mResult + "]");
			for (int i = 0; i < jArray.length(); i++) {
				mHandler.sendEmptyMessage(2);
				JSONObject json_obj = jArray.getJSONObject(i);
                mResultId = json_obj.getInt("result");
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
			return;
		}

        Message message = new Message();
        message.what = 4;
        message.arg1 = mResultId;
        mHandler.sendMessage(message);
	}

}

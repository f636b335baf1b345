/*
 * Sends the given email and this device's id, each Base64-encoded, to the server on a background
 * thread and reports progress to a Handler by message codes: 0 before each request, 1 after too
 * many empty replies, 2 for each parsed object, 3 on any failure, and 4 with the server's integer
 * "result" in arg1. The caller builds it with its Handler and then calls start().
 */
package com.garderen.frendy2.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garderen.frendy2.util.Base64;
import com.garderen.frendy2.util.HttpConnectUtil;
import com.garderen.frendy2.util.PhoneAndAppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_EmailUdidThread extends Thread {
	
	Handler mHandler;	
	String mResult;	
	int mResultId;	
	PhoneAndAppData mPhoneData;	
	String mEmail;	

	public Check_EmailUdidThread(Handler handle, Context context, String email) {
		mHandler = handle;
		mPhoneData = new PhoneAndAppData(context);
		mEmail = email;
	}	

	public void run() {
		int sum = 0;
		// retry while the response is empty, giving up after four empty replies
		do {
			try {
				mHandler.sendEmptyMessage(0);
				// Any exception from building or sending the request ends the thread with message
				// 3 at once; only an empty reply is retried, and each retry sends message 0 again.
				mResult = HttpConnectUtil.DownloadHtml("http://app.service.example/android50/check_emailudid.jsp?" +
						"EMAIL=" + Base64.encodeBytes(mEmail.getBytes()) + 
						"&UDID=" + Base64.encodeBytes(mPhoneData.getUdId().getBytes()));
				if(mResult.length() <= 0) {
					sum += 1;
				}
				if(sum > 3) {
					mHandler.sendEmptyMessage(1);
					return;
				}
			} catch(Exception e) {
				mHandler.sendEmptyMessage(3);
				return;
			}
		} while(mResult.length() <= 0);
		
		try {
			// Wrapping the reply in brackets lets a single object such as {"result":1} parse as a
			// one-element array, giving arg1 = 1; with several objects, the last one's result
			// wins.
			JSONArray jArray = new JSONArray("["+mResult+"]");
			for(int i=0; i<jArray.length(); i++) {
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

/*
 * Sends a password change for a member id on a background thread and returns the server's integer
 * result in arg1 of message 4. The new password and the check value are each Base64-encoded into
 * the query. Empty replies are retried until the fourth one, which sends message 1; a JSON error
 * sends message 3.
 */
package com.garderen.frendy2.thread;

import android.os.Handler;
import android.os.Message;

import com.garderen.frendy2.util.Base64;
import com.garderen.frendy2.util.HttpConnectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mod_PasswordThread extends Thread {
	
	Handler mHandler;	
	String mResult;	
	int mResultId;	
	int mMbrSid;	
	String mCheck;	
	String mPass;	
	
	public Mod_PasswordThread(Handler handle, int mbrsid, String pass,
			String check) {
		mHandler = handle;
		mMbrSid = mbrsid;
		mPass = pass;
		mCheck = check;
	}	

	public void run() {
		int cnt = 0;
		do {
			mHandler.sendEmptyMessage(0);
			// No exception is caught around this call, so only an empty reply leads to a retry.
			mResult = HttpConnectUtil.DownloadHtml(
					"http://app.service.example/android50/mod_password.jsp?" +
					"MBRSID=" + mMbrSid + 
					"&PASS=" + Base64.encodeBytes(mPass.getBytes()) + 
					"&CHECK=" + Base64.encodeBytes(mCheck.getBytes()));
			
			if(mResult.length() <= 0) {
				cnt += 1;
			}
			if(cnt > 3) {
				mHandler.sendEmptyMessage(1);
				return;
			}
		} while(mResult.length() <= 0);

		try {
			// Wrapping the reply in brackets accepts a single-object reply; if several objects
			// come back, the last result is kept.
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

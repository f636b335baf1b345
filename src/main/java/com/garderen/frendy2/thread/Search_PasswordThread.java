/*
 * Runs a password lookup on a background thread using the device UDID, e-mail and birth value,
 * each Base64-encoded into the query. It retries while the server reply is empty and reports
 * progress to the caller's Handler as codes 0 to 4. Each parsed reply object goes into the shared
 * container's search result with mode 1.
 */
package com.garderen.frendy2.thread;

import android.content.Context;
import android.os.Handler;

import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.util.Base64;
import com.garderen.frendy2.util.HttpConnectUtil;
import com.garderen.frendy2.util.PhoneAndAppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_PasswordThread extends Thread {
	String mBirth;
	String mEmail;
	JsonParsingContainer mJsonUtils;
	PhoneAndAppData mPhoneAndData;
	Handler mHandler;
	Context mContext;
	String mResult;

	public Search_PasswordThread(Handler _mHandler, Context _context,
			String _Email, String _Birth, JsonParsingContainer _JsonUtils) {
		mHandler = _mHandler;
		mPhoneAndData = new PhoneAndAppData(_context);
		mEmail = _Email;
		mBirth = _Birth;
		mJsonUtils = _JsonUtils;
	}

	@Override
	public void run() {
		int mCount = 0;
		while (true) {

			// Code 0 is sent at the start of every attempt, so a caller can receive it up to four
			// times.
			mHandler.sendEmptyMessage(0);
			mResult = HttpConnectUtil
					.DownloadHtml("http://api.example/android50/search_password.jsp?"
							+ "UDID="
							+ Base64.encodeBytes(mPhoneAndData.getUdId()
							.getBytes()) + "&EMAIL=" + Base64.encodeBytes(mEmail.getBytes()) + "&BIRTH=" + Base64.encodeBytes(mBirth.getBytes()));
			// Only empty replies count, so the limit is reached on the fourth empty reply. A reply
			// like {"x":1} ends the loop after one parse with code 4.
			if (mResult.length() <= 0) {
				mCount++;
			}
			if (mCount > 3) {
				// Search_Failed
				mHandler.sendEmptyMessage(1);
				break;
			} else {
				if (mResult.length() > 0) {
					try {
						// The brackets turn one returned object into a one-element array. If any
						// element is not an object, getJSONObject throws, and code 3 is sent after
						// the earlier elements were already passed on.
						JSONArray mJson = new JSONArray("["
								+ mResult + "]");
						for (int i = 0; i < mJson.length(); i++) {
							// Search_ing
							mHandler.sendEmptyMessage(2);
							JSONObject jObject = mJson.getJSONObject(i);
							mJsonUtils.mSearchResult
									.JsonParsingOfUsrSearchList(jObject, null,
											1);

						}
					} catch (JSONException e) {
						// Search_Error
						mHandler.sendEmptyMessage(3);
						break;
					}
					// Search_Done
					mHandler.sendEmptyMessage(4);
					break;
				} else {
					continue;
				}

			}
		}
	}

}

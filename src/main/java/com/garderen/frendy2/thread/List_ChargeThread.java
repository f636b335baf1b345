/*
 * Fetches one page of the member's charge history on a background thread and hands each parsed
 * object to the shared container's charge-list parser. mCurKey and mListCnt go to the server as
 * CKEY and LISTCNT. Message 4 carries no argument; the caller reads the list from the container
 * once it arrives.
 */
package com.garderen.frendy2.thread;

import android.os.Handler;

import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.util.HttpConnectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_ChargeThread extends Thread {
	
	Handler mHandler;
	JsonParsingContainer mJsonUtils;	
	String mResult;
	int mMbrSid;
	int mCurKey;
	int mListCnt;

	public List_ChargeThread(Handler handle, int mbrsid, int curKey,
			int listCnt, JsonParsingContainer json_utils) {
		mHandler = handle;
		mMbrSid = mbrsid;
		mCurKey = curKey;
		mListCnt = listCnt;
		mJsonUtils = json_utils;
	}

	public void run() {
		int cnt = 0;
		do {
			mHandler.sendEmptyMessage(0);
			// No exception handler surrounds the download; only empty replies are counted, and the
			// fourth one sends message 1.
			mResult = HttpConnectUtil.DownloadHtml(
					"http://app.service.example/android50/iab_chargelist.jsp?" +
					"MBRSID=" + mMbrSid + 
					"&CKEY=" + mCurKey + 
					"&LISTCNT=" + mListCnt);

			if(mResult.length() <= 0) {
				cnt += 1;
			}
			if(cnt > 3) {
				mHandler.sendEmptyMessage(1);
				return;
			}
		} while(mResult.length() <= 0);

		try {
			JSONArray jArray = new JSONArray("["+mResult+"]");
			for(int i=0; i<jArray.length(); i++) {
				mHandler.sendEmptyMessage(2);
				JSONObject json_obj = jArray.getJSONObject(i);
				
				mJsonUtils.mChargeList.JsonParsingOfChargeList(json_obj, null);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
			return;
		}
		
		mHandler.sendEmptyMessage(4);
	}

}

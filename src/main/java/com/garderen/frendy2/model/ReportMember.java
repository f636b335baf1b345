/*
 * Sends a report request to a caller-supplied URL on a background task and hands a numeric result
 * code to a QuickCallBack. Callers chain builder, setCallBack and report. The instance is kept in
 * a static field from builder until the task finishes, and is then released.
 */
package com.garderen.frendy2.model;

import android.app.Activity;

import com.garderen.frendy2.interfaces.QuickCallBack;
import com.garderen.frendy2.thread.QuickAsyncTask;
import com.garderen.frendy2.util.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportMember {

	private static ReportMember reportInstance;
	private QuickCallBack callBack = null;

	Activity mParentAct;
	String mConnUrl;

	private ReportMember(Activity activity) {
		mParentAct = activity;
	}

	public static ReportMember builder(Activity activity) {
		reportInstance = new ReportMember(activity);
		return reportInstance;
	}

	public void report(String call_url) {
		mConnUrl = call_url;
		ReportAsynctask reportAsync = new ReportAsynctask();	
		reportAsync.execute();
	}

	/**
	 * Sets the callback on the instance most recently made by builder, which is not necessarily
	 * this one.
	 */
	public ReportMember setCallBack(QuickCallBack cb){
		reportInstance.callBack = cb;
		return reportInstance;
	}

	private class ReportAsynctask extends QuickAsyncTask{

		@Override
		protected Void doInBackground(Void... params) {
			Logs.Log("ReportMember ==> "+ mConnUrl);

			if (!httpGet(mConnUrl)) {
				Logs.Log("Error reg_report.jsp");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String jsonString = getHttpGetResult();

			int resultCode = 0;
			JSONArray jsonArray;
			JSONObject resultObj = null;
			try {
				// Wrapping the reply in brackets lets a single object parse as a one-element
				// array, and the last object found supplies "result"; an empty or unparsable reply
				// yields 100.
				jsonArray = new JSONArray("["+ jsonString +"]");
				for(int i = 0; i<jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					resultObj = json;
				}
				if(resultObj != null) {
					resultCode = resultObj.getInt("result");
				} else {
					resultCode = 100;
				}
			} catch(JSONException e) {
				resultCode = 100;
			}

			if(callBack != null){
				callBack.reportCallBack(resultCode);
			}
			mConnUrl = null;
			reportInstance = null;
		}
	}
}

/*
 * Wraps a single HTTP GET whose body is kept for reading later.
 */
package com.garderen.frendy2.thread;

import android.os.AsyncTask;
import android.util.Log;

import com.garderen.frendy2.util.HttpConnectUtil;

public class QuickAsyncTask extends AsyncTask<Void,Void,Void> {
	
    String TAG = "QuickAsyncTask";

    String mResult = null;

	/**
	 * Does no work, so execute() sends no request; httpGet must be called directly, and it runs on
	 * the calling thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		
		return null;
	}
	
	public boolean httpGet(String url) {
		try {
			mResult = HttpConnectUtil.DownloadHtmlGet(url);
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i(TAG,"Error HttpGet " + e.getLocalizedMessage());
			return false;
		}
	}
	
	/**
	 * Returns null until httpGet has stored a body; a failed httpGet leaves any earlier body in
	 * place.
	 */
	public String getHttpGetResult() {
		if(mResult != null) {
			return mResult;
		}
		else {
			return null;
		}		
	}

}

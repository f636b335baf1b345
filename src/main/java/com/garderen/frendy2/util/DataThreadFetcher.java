/*
 * Runs one HTTP GET on a background thread and hands the response text back on the thread that
 * created the object. The Builder collects the URL, callback and progress options. excute()
 * constructs the fetcher, which builds a progress dialog, shows it if requested and starts the
 * worker thread at once. The worker stores the response in mResult and posts a success or failure
 * message to mHandler. The handler calls the callback, dismisses the progress and drops itself, so
 * each instance delivers one result.
 */
package com.garderen.frendy2.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garderen.frendy2.R;

public class DataThreadFetcher {
	private Context mContext;
	private String TAG = "GARDEREN_DEBUG";
	private String mUrl;
	private String mResult;
	private int mDefaultDelayTime = 0;
	private boolean mIsProgressVisible = false;
	private boolean mProgressCancelable = true;

	private DataThreadCB mCallback;
	private Dialog mProgress;

	public static class Builder {
		private Context mContext;
		private String mUrl;
		private DataThreadCB mCallback;
		private int mDefaultDelayTime = 0;
		private boolean mIsProgressVisible = false;
		private boolean mProgressCancelable = true;

		public Builder(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		public Builder setCallBack(DataThreadCB l) {
			mCallback = l;
			return this;
		}

		
		public Builder setProgressUsage(boolean value){
			mIsProgressVisible = value;
			return this;
		}
		
		public Builder setProgressCancelable(boolean value){
			mProgressCancelable = value;
			return this;
		}

		public Builder setDelayTime(int value) {
			mDefaultDelayTime = value;
			return this;
		}
		
		/**
		 * The request starts inside the constructor, so every option must be set before this call.
		 */
		public DataThreadFetcher excute(){
			return new DataThreadFetcher(this);
		}
		
	}

	public DataThreadFetcher(Builder builder) {
		mContext = builder.mContext;
		mUrl = builder.mUrl;
		mCallback = builder.mCallback;
		mDefaultDelayTime = builder.mDefaultDelayTime;
		mIsProgressVisible = builder.mIsProgressVisible;
		mProgressCancelable = builder.mProgressCancelable;
		
		mProgress = new Dialog(mContext, R.style.theme_progress_dialog);
		mProgress.setCancelable(mProgressCancelable);
		mProgress.addContentView(new ProgressBar(mContext),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
	
		excuteThread();
	}

	public void excuteThread() {
		// The dialog is always built but shown only when progress usage was enabled.
		if (mIsProgressVisible && mProgress != null) {
			mProgress.show();
		}
		DataThread th = new DataThread();
		// As a daemon, this thread does not keep the process alive.
		th.setDaemon(true);
		th.start();
	}

	public class DataThread extends Thread {
		int retryCount = 0;

		public DataThread() {

		}

		@Override
		public void run() {

			
			Message msg = new Message();
			// Each null or empty response, including one caused by an exception, increments
			// retryCount; after four failed attempts it reaches 4 and the loop ends, while success
			// on the third attempt leaves it at 2.
			do {
				try {
					
					mResult = HttpConnectUtil.DownloadHtmlGet(mUrl);
					
				} catch (Exception e) {
					Log.d(TAG, "Exception : " + e.getLocalizedMessage());
					mResult = null;
				}
				if (mResult == null || mResult.length() <= 0) {
					Logs.Debug("retry : " + retryCount);
					this.retryCount++;
				}					
					
			} while (this.retryCount<=3&&(mResult == null || mResult.length() <= 0));
			
			// retryCount above 3 means all four attempts failed; neither message carries data, and
			// the handler reads the text from mResult.
			if (retryCount > 3) {
				msg.what = 0;
				mHandler.sendMessage(msg);
				Logs.Debug("Http Failed RetryCount: " + this.retryCount);
			} else {				
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running this field initializer, so
	 * the object must be created on a thread with a Looper, normally the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Logs.Debug("Http Fail");
				if (mCallback != null)
					mCallback.onHttpResult(null);
				Toast.makeText(mContext, "Failed Http Connection. Please retry.", Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (mCallback != null)
					mCallback.onHttpResult(mResult);
				break;
			}
			if (mIsProgressVisible && mProgress != null) {
				mProgress.dismiss();
			}

			mHandler.removeMessages(0);
			
			// After its one message, the handler reference is dropped and the progress dialog
			// released.
			mHandler = null;
			if (mProgress != null)
				mProgress = null;
			
		}
	};

	public interface DataThreadCB {
		public void onHttpResult(String result);
	}

}

/*
 * Uploads an image to a URL on a background thread and reports the server response on the main
 * thread. The Builder gathers the URL, file path, optional Bitmap, callback and progress options.
 * excute() constructs the worker, which builds a progress dialog, shows it by default and starts
 * the upload at once. The thread writes mResult and posts to mHandler: a failure is delayed by
 * mDefaultDelayTime, while a success is sent at once. The handler calls back, shows a toast on
 * failure and dismisses the progress.
 */
package com.garderen.frendy2.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garderen.frendy2.R;

public class DataThreadImageWorker {
	private Context mContext;
	private String TAG = "IMAGE_UPLOAD";
	private String mUrl;
	private String mFilePath;
	/**
	 * Starts as "" rather than null, so the length checks in the worker loop work before any
	 * response arrives.
	 */
	private String mResult = "";
	private int mType = 0;
	private int mDefaultDelayTime = 1500;
	private boolean mIsProgressVisible = true;
	private boolean mProgressCancelable = true;
	/**
	 * When set, the Bitmap is sent together with mFilePath; otherwise the upload uses the file
	 * path alone.
	 */
	private Bitmap mBitmap = null;

	private DataThreadCB mCallback;
	public Dialog mProgress;

	public static class Builder {
		private Context mContext;
		private String mUrl;
		private String mFilePath;
		private DataThreadCB mCallback;
		private int mType = 0;
		private int mDefaultDelayTime = 1500;
		private boolean mIsProgressVisible = true;
		private boolean mProgressCancelable = true;
		private Bitmap mBitmap = null;

		public Builder(Context context, String url, String filePath) {
			mContext = context;
			mUrl = url;
			mFilePath = filePath;
		}

		public Builder setCallBack(DataThreadCB l) {
			mCallback = l;
			return this;
		}

		public Builder setType(int value) {
			mType = value;
			return this;
		}

		public Builder setProgressUsage(boolean value) {
			mIsProgressVisible = value;
			return this;
		}

		public Builder setProgressCancelable(boolean value) {
			mProgressCancelable = value;
			return this;
		}

		public Builder setDelayTime(int value) {
			mDefaultDelayTime = value;
			return this;
		}

		public Builder setBitmap(Bitmap value) {
			mBitmap = value;
			return this;
		}

		/**
		 * The upload begins in the constructor, so every option must be set first.
		 */
		public DataThreadImageWorker excute() {
			return new DataThreadImageWorker(this);
		}
	}

	public DataThreadImageWorker(Builder builder) {
		mContext = builder.mContext;
		mUrl = builder.mUrl;
		mFilePath = builder.mFilePath;
		mCallback = builder.mCallback;
		mType = builder.mType;
		mDefaultDelayTime = builder.mDefaultDelayTime;
		mIsProgressVisible = builder.mIsProgressVisible;
		mProgressCancelable = builder.mProgressCancelable;
		mBitmap = builder.mBitmap;


		mProgress = new Dialog(builder.mContext, R.style.theme_progress_dialog);
		mProgress.setCancelable(mProgressCancelable);
		mProgress.addContentView(new ProgressBar(builder.mContext),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		excute();
	}

	public void excute() {

		if (mIsProgressVisible && mProgress != null) {
			mProgress.show();
		}
		DataThread th = new DataThread();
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

			// The loop ends after a non-empty response or after the fourth empty attempt.
			do {
				try {
					
					// The same upload form is chosen again on each retry, since mBitmap does not
					// change.
					if(mBitmap != null){
						mResult = HttpConnectUtil.HttpFileUploadImage(mUrl, mBitmap, mFilePath);
					} else {
						mResult = HttpConnectUtil.HttpFileUploadImage(mUrl, mFilePath);							
					}

				} catch (Exception e) {
					// An exception leaves mResult unchanged, so a still-empty value triggers
					// another attempt.
					Log.d(TAG, "Exception : " + e.getLocalizedMessage());
				}
				if (mResult.length() <= 0) {
					Logs.Debug("retry : " + retryCount);
					retryCount++;
				}
				if (retryCount > 3) {
					break;
				}
			} while (mResult.length() <= 0);
			// Failure is judged by the final mResult, not by retryCount, so a response that
			// arrives on the fourth attempt still counts as success.
			if (mResult.length() <= 0) {
				msg.what = 0;
				// With the default 1500 ms, the failure callback and toast arrive one and a half
				// seconds after the last attempt.
				mHandler.sendMessageDelayed(msg, mDefaultDelayTime);
				Logs.Debug("Http Failed RetryCount: " + this.retryCount);
			} else {
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Bound to the main Looper, so callbacks and the toast run on the UI thread whichever thread
	 * created this object.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Logs.Debug("Http Fail");
				if (mCallback != null)
					mCallback.onHttpResult(null);
				Toast.makeText(mContext,
						"Failed Http Connection. Please retry.",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (mCallback != null)
					mCallback.onHttpResult(mResult);
				break;
			default:
				break;
			}
			if (mIsProgressVisible && mProgress != null) {
				mProgress.dismiss();
			}

			// Clears any failure message still queued; unlike DataThreadFetcher, this handler is
			// kept after use.
			mHandler.removeMessages(0);
		}
	};

	public interface DataThreadCB {
		public void onHttpResult(String result);
	}

}

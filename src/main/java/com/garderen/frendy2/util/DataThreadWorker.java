/*
 * Runs one HTTP GET off the main thread and hands the body back on the UI thread. The chained
 * setters store the URL, the callback and the progress options, and excuteThread must be called
 * after them. A daemon DataThread makes up to four download attempts and leaves the body in the
 * shared field mResult. It then posts what=0 (failure) or what=1 (success) to mHandler, which runs
 * on the main looper, calls the callback, dismisses the dialog and then clears both the handler
 * and dialog fields.
 */
package com.garderen.frendy2.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garderen.frendy2.R;

public class DataThreadWorker {

    private String TAG = "GARDEREN_DEBUG";

    //세팅값
    String mUrl;

    //Datathread 세팅값
    private int mDefaultDelayTime = 0;

    //Progress
    private boolean mIsProgressVisible = true;
    private Dialog mProgress;
    private boolean mProgressCancelable = true;

    //Default 값
    Context mContext;

    //Thread Call back
    DataThreadCB mCallback;

    //결과값
    String mResult;


    public interface DataThreadCB {
        void onHttpResult(String result);
    }

    public DataThreadWorker(Context context) {
        this.mContext = context;
        // The dialog is built once per instance. By default it cannot be dismissed by the user
        // until setProgressCancelable changes that.
        mProgress = new Dialog(mContext, R.style.theme_progress_dialog);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(mContext),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public DataThreadWorker setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public DataThreadWorker setCallBack(DataThreadCB callback) {
        this.mCallback = callback;
        return this;
    }

    public DataThreadWorker setProgressUsage(boolean isUse) {
        this.mIsProgressVisible = isUse;
        return this;
    }

    public DataThreadWorker setDelayTime(int delayTime) {
        this.mDefaultDelayTime = delayTime;
        return this;
    }

    public DataThreadWorker setProgressCancelable(boolean isCancelable) {
        // This changes the dialog itself, so it only has an effect while mProgress is non-null,
        // before a result has been handled.
        mProgress.setCancelable(isCancelable);
        return this;
    }

    public void excuteThread() {
        //Thread new Worker
        if (mIsProgressVisible && mProgress != null)
            mProgress.show();
        DataThread mThread = new DataThread();
        // A daemon thread does not keep the process alive if the app is shutting down mid-request.
        mThread.setDaemon(true);
        mThread.start();
    }

    public class DataThread extends Thread {

        int retryCount = 0;

        @Override
        public void run() { // Run Thread
            Message msg = new Message();
            // The loop runs while retryCount ≤ 3, which allows attempts at counts 0, 1, 2 and 3,
            // four in all.
            do {
                try {
                    mResult = HttpConnectUtil.DownloadHtmlGet(mUrl);
                } catch (Exception e) {
                    Log.d(TAG, "Exception : " + e.getLocalizedMessage());
                }

                // A null or empty body counts as a failure. A success on the third attempt breaks
                // out with retryCount = 2, which leads to what = 1.
                if (mResult != null && mResult.length() > 0) {
                    break;
                }

                Logs.Debug("retry : " + retryCount);
                retryCount++;
            } while (retryCount <= 3);
            // Only running out of attempts pushes retryCount to 4, so this test tells failure
            // apart from an early break.
            if (retryCount > 3) {
                msg.what = 0;
                mHandler.sendMessage(msg);
                Logs.Debug("Http Failed RetryCount: " + retryCount);
            } else {
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Binding to the main looper makes the callback and the Toast run on the UI thread. That
     * thread reads mResult after the worker thread has written it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logs.Debug("Http Fail");
                    // On failure the callback still fires, with null, so callers must handle a
                    // null result.
                    if (mCallback != null)
                        mCallback.onHttpResult(null);
                    Toast.makeText(mContext, "Failed Http Connection. Please retry.", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    if (mCallback != null)
                        mCallback.onHttpResult(mResult);
                    break;
            }

            if (mIsProgressVisible && mProgress != null)
                mProgress.dismiss();
            // After the first message is handled, the handler and the dialog are set to null.
            mHandler.removeMessages(0);
            mHandler = null;
            if (mProgress != null) {
                mProgress = null;
            }
        }
    };
}

/*
 * Runs either an image file upload or, when the type is 2, a page download on a background daemon
 * thread, treating an empty response as a failed attempt and retrying it. The outcome goes back to
 * the caller through a Handler and a DataThreadCB, with an optional modal progress dialog shown
 * during the work. Build the worker on a thread with a Looper (normally the UI thread), chain the
 * setters, then call excuteThread. The worker thread writes mResult and the Handler reads it after
 * the message arrives.
 */
package com.garderen.frendy2.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garderen.frendy2.R;

public class ImgUploadThreadWorker
{
    private String TAG="IMAGE_UPLOAD";
    
    Context mContext;
    String mUrl;
    /**
     * Written by the worker thread and read only after it posts a success message, so callers see
     * the final response.
     */
    String mResult ="";
    Bitmap mBitmap;
    String mFilePath;
    DataThreadCB mCallback;
    private int mType = 0;

    /**
     * Used only when empty responses run out of retries: the failure message is delayed by this
     * many milliseconds.
     */
    private int mDefaultDelayTime=1500;
    private boolean mIsProgressVisible=true;
    private boolean mProgressCancelable=true;
    public  Dialog mProgress;


    public ImgUploadThreadWorker(Context ctx)
    {
        mContext = ctx;
        // The dialog holds only a spinner and, by default, cannot be dismissed by the user.
        mProgress = new Dialog(ctx, R.style.theme_progress_dialog);
        mProgress.setCancelable(false);
        ProgressBar pb=new ProgressBar(ctx);
        mProgress.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public interface DataThreadCB
    {
        public void onHttpResult(String result);
    }
    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so
     * callbacks, Toasts and dialog dismissal run there rather than on the worker thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch( msg.what )
            {
            case 0 : // Http network Error.
            {
                Logs.Debug("Http Fail");
                // On failure the callback receives null, never an empty string.
                if (mCallback != null)mCallback.onHttpResult(null);

                Toast.makeText(mContext, "Failed Http Connection. Please retry.", Toast.LENGTH_LONG).show();
                break;
            }
            case 1 : // Http Success.
            {
                if (mCallback != null)mCallback.onHttpResult(mResult);
                break;
            }
            }
            // Runs for both outcomes, so the dialog closes whether the request succeeded or
            // failed.
            if (mIsProgressVisible)mProgress.dismiss();
            mHandler.removeMessages(0);
        }
    };

    public ImgUploadThreadWorker setUrl(String url, String filePath, int type)
    {
        mUrl = url;
        mFilePath = filePath;
        mType = type;
        return this;
    }

    public ImgUploadThreadWorker setUrl(String url, String filePath)
    {
        mUrl = url;
        mFilePath = filePath;
        // The two-argument form always resets the type to upload.
        mType = 0;
        return this;
    }


    public ImgUploadThreadWorker setCallBack(DataThreadCB callBack)
    {
        mCallback = callBack;
        return this;
    }

    public ImgUploadThreadWorker setProgressUsage(boolean isVisible)
    {
        mIsProgressVisible = isVisible;
        return this;
    }

    public ImgUploadThreadWorker setDelayTime(int delayTime)
    {
        mDefaultDelayTime = delayTime;
        return this;
    }

    public ImgUploadThreadWorker setProgressCancelable(boolean cancelable)
    {
        mProgress.setCancelable(cancelable);
        return this;
    }

    public void excuteThread()
    {
        // The dialog is shown before the thread starts, and the Handler dismisses it later.
        if (mIsProgressVisible)mProgress.show();
        DataThread th = new DataThread();
        // A daemon thread does not keep the process alive.
        th.setDaemon(true);
        th.start();
    }

    public class DataThread extends Thread
    {
        int retry = 0;
        public void run()
        {
            // One Message is reused, and each path below sends it at most once before leaving.
            Message msg = new Message();
            while(true)
            {
                try
                {
                    if( mType == 2 )
                        mResult = HttpConnectUtil.DownloadHtml(mUrl);
                    else
                        mResult = HttpConnectUtil.HttpFileUploadImage(mUrl, mFilePath);
                }
                catch(Exception e)
                {
                    // An exception fails at once with no retry, and the failure is sent without
                    // the delay.
                    Log.d(TAG, "Exception : "+e.getLocalizedMessage());
                    mHandler.sendEmptyMessage(0);
                    return;
                }

                // An empty response counts as a failed attempt. The loop ends on a non-empty
                // result, or once the retry count passes 3.
                if( mResult.length() <= 0 )
                {
                    Logs.Debug("retry : " + retry);
                    retry++;
                }

                // Four empty responses in a row raise retry to 4, so with the default delay the
                // failure reaches the callback about 1.5 s after the fourth attempt.
                if( retry > 3 )
                {
                    msg.what = 0;
                    mHandler.sendMessageDelayed(msg, mDefaultDelayTime);
                    return;
                }

                if( mResult.length() > 0 )break;
            }
            if( retry > 3 )
            {
                msg.what = 0;
                mHandler.sendMessage(msg);
                Logs.Debug("Http Failed RetryCount: " + retry);
            }
            else
            {
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    }
}

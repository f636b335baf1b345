/*
 * Shows one photo given by the "photosid" and "photourl" intent extras and can delete it on the
 * server. A delete that returns any JSON result, or whose response fails to parse, closes the
 * activity, with a toast unless the result is positive. A null response leaves the screen open.
 */
package com.garderen.frendy2.Page_MyProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import org.json.JSONObject;

public class MyPhotoViewActivity extends BaseActivity {

    MyPhotoViewActivity mActivity;

    private String mPhotoUrl;
    private ImageView mImgPhoto;
    private int mPhotoSid;

    public MyPhotoViewActivity() {
        mActivity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myphoto);

        Intent i = getIntent();
        // Defaults to 0 when the extra is missing, and that value is what delete would then send.
        mPhotoSid = i.getIntExtra("photosid", 0);
        mPhotoUrl = i.getStringExtra("photourl");

        mImgPhoto = (ImageView) findViewById(R.id.img_photo);
        // A missing URL leaves the image view empty; a URL with the placeholder marker loads the
        // bundled drawable instead.
        if(mPhotoUrl != null) {
            if (mPhotoUrl.contains("img_photo_default")) {
                Glide.with(mActivity)
                        .load(R.drawable.img_photo_default_bg)
                        .fitCenter()
                        .into(mImgPhoto);
            } else {
                Glide.with(mActivity)
                        .load(mPhotoUrl)
                        .fitCenter()
                        .into(mImgPhoto);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_delete:
                onDeletePhoto(mPhotoSid);
                break;
        }
    }

    /**
     * The sid goes into the request as a query parameter; only a result above 0 counts as a
     * successful delete.
     */
    private void onDeletePhoto(int PSID) {

        String url = "http://web.photoapp.example/android50/del_photomst.jsp?PSID=" + PSID;

        Logs.Log("del_photomst.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                if(result != null) {
                    Logs.Debug("del_photomst_result==> " + result);

                    try {
                        JSONObject json = new JSONObject(result);

                        int isRemoved = json.getInt("result");

                        if (isRemoved > 0) {
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }).excute();
    }
}

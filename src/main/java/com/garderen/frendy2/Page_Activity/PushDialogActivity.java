/*
 * Shows a push notification as a dimmed popup with a type-specific picture and the pushed message.
 * The type, ids and text come from intent extras. OK passes the type and both ids to the main
 * activity's onPushAction, when that activity is set, and closes; cancel only closes.
 */
package com.garderen.frendy2.Page_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.R;

public class PushDialogActivity extends BaseActivity {

    TextView   mTxtContent;
    ImageView   mImgPopup;

    int nType;
    int nMstSid;
    int nMbrSid;
    String strMsg;

    PushDialogActivity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams replaces the window attributes, so the background behind the popup
        // is dimmed at 0.7.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.activity_pushpopup);

        initData();
    }

    private void initData() {
        mTxtContent = (TextView)findViewById(R.id.txt_content);
        mImgPopup = (ImageView)findViewById(R.id.img_popup);

        Intent intent = getIntent();
        // Missing int extras read as 0, so an intent without TYPE marks the popup for closing
        // below.
        nType = intent.getIntExtra("TYPE", 0);
        nMstSid = intent.getIntExtra("MSTSID", 0);
        nMbrSid = intent.getIntExtra("MBRSID", 0);
        strMsg    = intent.getStringExtra("MSG");

        // A type of 0 or a missing message means there is nothing to show, so the popup is closed.
        if(nType == 0 || strMsg == null) finish();

        // Each known push type picks its own drawable; any other type leaves the image view as the
        // layout defines it.
        switch(nType){
            case 100:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_message)
                        .fitCenter().into(mImgPopup);
            }break;

            case 102:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_memo)
                        .fitCenter().into(mImgPopup);
            }break;

            case 501:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_present2)
                        .fitCenter().into(mImgPopup);
            }
            break;

            case 504:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_present1)
                        .fitCenter().into(mImgPopup);
            }break;

            case 300:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_visit).fitCenter().into(mImgPopup);
            }
            break;
            case 301:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_yes).fitCenter().into(mImgPopup);
            }
            break;
            case 302:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_receive).fitCenter().into(mImgPopup);
            }
            break;
            case 303:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_uploadphoto).fitCenter().into(mImgPopup);
            }
            break;
            case 304:
            {
                Glide.with(mActivity).load(R.drawable.push_popup_prview).fitCenter().into(mImgPopup);
            }
            break;
        }
        mTxtContent.setText(strMsg);

    }

    /**
     * staticMainActivity is not declared in this class; when it is null, OK just closes the popup
     * without any action.
     */
    private void onMainPushAction() {
        if(staticMainActivity != null)
            staticMainActivity.onPushAction(nType, nMstSid, nMbrSid);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                onMainPushAction();
                // falls through: both buttons close the popup
            case R.id.btn_cancel:
                finish();
        }
    }

}

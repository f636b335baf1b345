/*
 * Shows a notice screen inside NoticeViewActivity. It reads the notice that the host activity
 * holds in mNotice and shows its image and text, with a bundled logo when the image URL is empty.
 * It then wires two buttons: one sends the user to the store through AppHelper.goToMarket, and the
 * other closes the host activity.
 */
package com.garderen.frendy2.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.NoticeViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.AppHelper;

public class Fragment_Notice_Update extends BaseFragment implements View.OnClickListener{
    private View mView;
    NoticeViewActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other host. onCreateView reads the notice
        // through this field, and the lifecycle runs onCreate before it.
        mActivity = (NoticeViewActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notice_update, null);
        // Without a notice, the image and text keep their layout defaults, but both buttons below
        // are still wired.
        if(mActivity.mNotice != null) {
            ImageView imgView = (ImageView)mView.findViewById(R.id.img);
            // An empty URL skips Glide and uses the bundled mini logo as the view background.
            if(!mActivity.mNotice.imgurl.equals("")){
                Glide.with(mActivity).load(mActivity.mNotice.imgurl).fitCenter().into(imgView);
            }else{
                imgView.setBackgroundResource(R.drawable.img_logo_mini);
            }
            TextView txtContent = (TextView)mView.findViewById(R.id.txt_content);
            txtContent.setText(mActivity.mNotice.content);
        }
        RelativeLayout btnUpdate = (RelativeLayout)mView.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        RelativeLayout btnLater = (RelativeLayout)mView.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_update:{
                AppHelper.goToMarket(mActivity);
                break;
            }
            case R.id.btn_later:{
                // Finishing the host activity also tears down this fragment, so nothing further
                // runs here.
                mActivity.finish();
                break;
            }

        }

    }
}

/*
 * Shows a profile photo with a yes, no or skip choice, sending the choice to the server and then
 * showing a result panel or closing. onCreate reads the serializable "data" extra into mData,
 * starts the yes-count request and loads the photo twice. The yes and no buttons call addFrd and
 * doBlock. Those requests, like getYesCount, build a GET URL, hand it to DataThreadFetcher and act
 * on the integer "result" field of the JSON reply. mSelect records which result panel is showing,
 * and the profile button reads it to choose between opening the full profile and closing.
 */
package com.garderen.frendy2.Page_Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.Report;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class ProfPhotoViewActivity extends Activity {
    
    private ImageView mImgMbrPhoto;
    private ImageView mImgProf;
    RelativeLayout mView_Select;
    RelativeLayout mView_Result;
    ImageView mImgSelect;
    TextView mText_SelectMsg;
    Button mBtnProfile;
    ProfPhotoViewActivity mActivity = this;
    private DataObjects.ListItem mData;
    private TextView mTextYesCnt;
    /**
     * Result state read by the profile button: 0 at start and after a successful yes, 1 after a
     * block from the no button, 2 after skip.
     */
    private int mSelect = 0;
    
    private void bindView() {
        mView_Select = (RelativeLayout)findViewById(R.id.layout_select);
        mView_Result = (RelativeLayout)findViewById(R.id.layout_result);
        mImgMbrPhoto = (ImageView)findViewById(R.id.img_mbrphoto);
        mImgSelect = (ImageView)findViewById(R.id.img_select);
        mBtnProfile = (Button)findViewById(R.id.btn_profile);
        mText_SelectMsg = (TextView)findViewById(R.id.text_selectmsg);
        mImgProf = (ImageView)findViewById(R.id.img_prof);
        mTextYesCnt = (TextView)findViewById(R.id.text_yescnt);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profphotoview);
        bindView();
        
        // mData must be set before getYesCount and the image loads below, since all of them read
        // mProfInfo from it.
        mData = (DataObjects.ListItem)getIntent().getSerializableExtra("data");
        getYesCount();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = mImgProf.getLayoutParams();
        // Sets the large photo's height to the screen width less 32dp in pixels, e.g. width 1080
        // at densityDpi 480 gives 1080 - 32*480/160 = 1080 - 96 = 984.
        lp.height = dm.widthPixels - (int)(32 * dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        
        // A profimg containing this marker means no uploaded photo, so the bundled default
        // drawable is loaded instead of the URL.
        if (mData.mProfInfo.profimg.contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().into(mImgProf);
        } else {
            Glide.with(mActivity).load(mData.mProfInfo.profimg).fitCenter().into(mImgProf);
        }
        
        // The same image goes into the small member photo, cropped to a circle.
        if (mData.mProfInfo.profimg.contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        } else {
            Glide.with(mActivity).load(mData.mProfInfo.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        }
    }
    
    /**
     * Requests the member's yes count and writes it into mTextYesCnt as HTML-formatted text; a
     * null reply or a parse error leaves the text unchanged.
     */
    public void getYesCount() {
        String str = "http://web.host.example/android50/get_yescnt.jsp?";
        str += "MBRSID=" + mData.mProfInfo.mbrsid;
        
        Logs.Debug("get_yescnt.jsp==> " + str);
        
        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, str);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {
            
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("get_yescnt_result==> " + result);
                
                if(result != null){
                    try{
                        JSONObject jsonObj = new JSONObject(result);
                        int nResult = jsonObj.getInt("result");
                        Logs.Debug(" YesCnt ===================================> " + nResult);
                        // Zero or negative counts are shown as 1, so the message never shows 0 or
                        // a negative number.
                        if(nResult <= 0) nResult = 1;
                        Spanned from = Html.fromHtml(getString(R.string.yescnt_msg, nResult));
                        mTextYesCnt.setText(from);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // This request runs without the progress indicator, unlike addFrd and doBlock, which keep
        // the builder's default.
        builder.setProgressUsage(false).excute();
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Skip sends nothing to the server; it only switches to the result panel with the
                // skip icon and message, and the profile button becomes a close button.
                mSelect = 2;
                mView_Select.setVisibility(View.GONE);
                mView_Result.setVisibility(View.VISIBLE);
                mView_Result.setBackgroundColor(Color.parseColor("#f6f6f6"));
                
                mBtnProfile.setText(getResources().getString(R.string.close));
                mImgSelect.setImageResource(R.drawable.icon_info_skip);
                mText_SelectMsg.setText(getResources().getString(R.string.skip_select_msg));
                break;

            case R.id.btn_yes:
                // Saying yes to one's own profile is refused with a toast before any request is
                // sent.
                if(MemberData.getInstance().getMbrSid() == mData.mProfInfo.mbrsid){
                    Toast.makeText(mActivity, R.string.cannot_menu, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                addFrd();
                break;

            case R.id.btn_no:
                // false selects the in-place "no" result panel rather than the toast-and-close
                // path used by the block menu.
                doBlock(false);
                break;

            case R.id.btn_profile:
                // mSelect is 0 both before any choice and after a successful yes, so in both cases
                // this button opens the full profile instead of closing.
                if(mSelect == 0){
                    onProfileView();
                }else{
                    mView_Result.setVisibility(View.GONE);
                    finish();
                }
                break;
            case R.id.btn_result:
                mView_Result.setVisibility(View.GONE);
                finish();
                break;

            case R.id.btn_more:
                new AlertDialog.Builder(this)
                .setItems(R.array.profile_report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case 0:
                                new Report(mActivity , mData.mProfInfo.mbrsid , mData.mProfInfo.mbrsid, 1);
                                break;
                            case 1:
                                // Blocking one's own profile is refused with a toast.
                                if(MemberData.getInstance().getMbrSid() == mData.mProfInfo.mbrsid){
                                    Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
                                }else{
                                    new AlertDialog.Builder(mActivity)
                                     .setMessage(R.string.wanna_block_frd)
                                     .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doBlock(true);
                                        }
                                     })
                                     .setNegativeButton(R.string.common_dialog_cancel, null)
                                     .show();
                                }
                                break;
                        }
                    }
                }).show();
                break;

            case R.id.btn_exit:
                finish();
                break;
        }
    }
    
    /**
     * Opens the full profile screen with the same profile info under "data" and closes this
     * screen, so going back skips this one.
     */
    private void onProfileView(){
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", mData.mProfInfo);
        startActivity(intent);
        finish();
    }
    
    /**
     * Sends a friend request from the signed-in member to the shown member, with the nickname
     * URL-encoded. A result of 1 or 2 counts as success and shows the yes panel (mSelect 0). A
     * result of -2 shows a rejection toast. Any other value shows a failure toast. Every
     * non-success result returns RESULT_OK with "curkey" set to the profile's regdt and closes.
     */
    private void addFrd() {
        String str = "http://web.host.example/android50/add_frd.jsp?";
        str += "MBRSID=" + MemberData.getInstance().getMbrSid();
        str += "&FRDSID=" + mData.mProfInfo.mbrsid;
        str += "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        
        Logs.Debug("add_frd.jsp==> " + str);
        
        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, str);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {
            
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("add_frd_result==> " + result);
                
                if(result != null){
                    try{
                        JSONObject jsonObj = new JSONObject(result);
                        int nResult = jsonObj.getInt("result");
                        
                        if (nResult ==-2) {
                            Toast.makeText(mActivity, R.string.add_frd_reject, Toast.LENGTH_SHORT).show();
                        } else if (nResult != 1 && nResult != 2) {
                            Toast.makeText(mActivity, R.string.add_frd_fail, Toast.LENGTH_SHORT).show();
                        }
                        
                        // Failure toasts were already shown above, so this branch only picks
                        // between the success panel and returning to the caller.
                        if(nResult == 1 || nResult ==2){
                            mSelect = 0;
                            mView_Select.setVisibility(View.GONE);
                            mView_Result.setVisibility(View.VISIBLE);
                            mView_Result.setBackgroundResource(R.drawable.gradient_bg);
                            mBtnProfile.setText(getResources().getString(R.string.more_info));
                            mImgSelect.setImageResource(R.drawable.icon_info_yes);
                            mText_SelectMsg.setText(getResources().getString(R.string.yes_select_msg));
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("curkey", mData.mProfInfo.regdt);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, R.string.add_frd_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.excute();
    }
    
    /**
     * Blocks the shown member. bToast true (from the menu) toasts and closes on success; false
     * (from the no button) shows the "no" result panel and sets mSelect to 1. A result of -1 means
     * already blocked: it closes with the same "curkey" result, with a toast only when bToast is
     * true. Any other code or a parse error shows a network-failure toast and stays open.
     */
    private void doBlock( final boolean bToast ){
        String str = "http://web.host.example/android50/reg_rejectfrd.jsp?";
        str += "MBRSID=" + MemberData.getInstance().getMbrSid();
        str += "&FRDSID=" + mData.mProfInfo.mbrsid;
        
        Logs.Debug("reg_rejectfrd.jsp==> " + str);
        
        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, str);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {
            
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("reg_rejectfrd_result==> " + result);
                
                if(result != null){
                    try{
                        JSONObject jsonObj = new JSONObject(result);
                        int nResult = jsonObj.getInt("result");
                        
                        if(nResult == 1){
                            mSelect = 1;
                            if(bToast){
                                Toast.makeText(getApplicationContext(), R.string.success_block, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // "curkey" carries the profile's regdt back to the caller
                                // alongside RESULT_OK.
                                intent.putExtra("curkey", mData.mProfInfo.regdt);
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                mView_Select.setVisibility(View.GONE);
                                mView_Result.setVisibility(View.VISIBLE);
                                mView_Result.setBackgroundColor(Color.parseColor("#f6f6f6"));
                                
                                mBtnProfile.setText(getResources().getString(R.string.close));
                                mImgSelect.setImageResource(R.drawable.icon_info_no);
                                mText_SelectMsg.setText(getResources().getString(R.string.no_select_msg));
                            }
                        }else if(nResult == -1){
                            if(bToast)
                                Toast.makeText(getApplicationContext(), R.string.already_block, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("curkey", mData.mProfInfo.regdt);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.excute();
    }

}

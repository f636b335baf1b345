/*
 * Shows one member's profile, passed in as the "data" extra, and lets the viewer answer yes, no or
 * skip, or report or block the member through a menu. onCreate reads the profile, requests the
 * member's yes count and loads the photo twice: once at full width and once cropped to a circle.
 * Yes and no call a server endpoint through DataThreadFetcher. Each callback then either swaps the
 * select panel for a result panel or finishes with RESULT_OK, carrying the profile's regdt as
 * "curkey". Skip only swaps panels. mSelect records which result panel is up and decides what the
 * profile button does.
 */
package com.garderen.frendy2.Page_Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class ProfPagerViewActivity extends BaseActivity {

    /**
     * Kept so the anonymous callbacks and dialog listeners below can pass this activity as a
     * Context.
     */
    ProfPagerViewActivity                   mActivity = this;

    /**
     * Profile being shown, read from the "data" extra in onCreate. Every request and returned
     * result reads its mbrsid or regdt, so it must be set before any of them.
     */
    DataObjects.ProfileInfo                 mData;
    /**
     * 0 while no result panel is up or after a sent friend request, 1 after a block from the no
     * button, 2 after skip. The profile and result buttons read it to choose between opening the
     * full profile and finishing, and to decide whether RESULT_OK is set.
     */
    private int                             mSelect = 0;

    RelativeLayout mView_Select,mView_Result;
    Button mBtnProfile;
    TextView mText_SelectMsg;
    ImageView mImgSelect;
    private ImageView                       mImgMbrPhoto;
    private TextView                        mTextYesCnt;
    private ImageView                       mImgProf;


    /**
     * Looks up every view field once; must run after setContentView, or the lookups find nothing.
     */
    private void bindView() {

        mView_Select 	    = (RelativeLayout)findViewById(R.id.layout_select);
        mView_Result 		= (RelativeLayout)findViewById(R.id.layout_result);
        mImgMbrPhoto        = (ImageView)findViewById(R.id.img_mbrphoto);
        mImgSelect 			= (ImageView)findViewById(R.id.img_select);
        mBtnProfile 		= (Button)findViewById(R.id.btn_profile);
        mText_SelectMsg 	= (TextView)findViewById(R.id.text_selectmsg);
        mImgProf            = (ImageView)findViewById(R.id.img_prof);
        mTextYesCnt         = (TextView)findViewById(R.id.text_yescnt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profpagerview);
        bindView();

        Intent 		Intent 	= getIntent();
        mData = (DataObjects.ProfileInfo) Intent.getSerializableExtra("data");

        // Called only after mData is set, because the request URL is built from mData.mbrsid.
        getYesCount();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Height is the screen width less 32dp. For example, 1080 px wide at density 3.0 gives
        // 1080 - 96 = 984 px. It is set before the load so fitCenter scales into that box.
        mImgProf.getLayoutParams().height = (metrics.widthPixels) - (int) (32 * metrics.density);
        // A profimg that names the default photo is swapped for a bundled drawable rather than
        // loaded as a path.
        if (mData.profimg.contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default_bg).fitCenter().into(mImgProf);
        } else {
            Glide.with(mActivity).load(mData.profimg).fitCenter().into(mImgProf);

        }



        // Same check for the small photo, which the transformation crops to a circle.
        if (mData.profimg.contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        } else {
            Glide.with(mActivity).load(mData.profimg).fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);

        }
    }

    /**
     * Fetches the member's yes count and shows it through the yescnt_msg string; the text fills in
     * only when the reply arrives.
     */
    public void getYesCount() {
        String strUrl 		= "http://web.sample-app.example/android50/get_yescnt.jsp?MBRSID="+mData.mbrsid;

        Logs.Debug("get_yescnt.jsp==> "+ strUrl);

        new DataThreadFetcher.Builder(mActivity, strUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("get_yescnt_result==> "+ result);
                        // A null reply leaves the yes-count text untouched, and a reply without an
                        // int "result" is only printed.
                        if (result != null) {
                            try {

                                JSONObject object = new JSONObject(result);

                                int yesCnt = object.getInt("result");
                                Logs.Debug(" YesCnt ===================================> "+ yesCnt);
                                // Counts of zero or below are raised to 1, so {"result":0} shows 1
                                // while {"result":5} shows 5.
                                if(yesCnt <= 0){
                                    yesCnt = 1;
                                }

                                // The string resource is formatted with the count and then parsed
                                // as HTML, so it may carry markup.
                                Spanned spanned = Html.fromHtml(getString(R.string.yescnt_msg,yesCnt));
                                mTextYesCnt.setText(spanned);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setProgressUsage(false)
                .excute();

    }

    /**
     * Dispatches by view id; ids not listed here do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_more:
                // Menu items come from R.array.profile_report: index 0 reports, index 1 blocks,
                // and other indexes do nothing.
                new AlertDialog.Builder(this)
                        .setItems(R.array.profile_report
                                , new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch(which){
                                            case 0: // report
                                                // The profile's mbrsid is passed in both id slots.
                                                new Report(mActivity, mData.mbrsid, mData.mbrsid, 1);
                                                break;
                                            case 1: // block
                                                //작성자 본인 블록이면 block 못하게 막는다.
                                                if(MemberData.getInstance().getMbrSid() == mData.mbrsid){
                                                    Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
                                                    break;
                                                }

                                                // Block runs only after the user confirms. The
                                                // confirm passes true, so on success the activity
                                                // finishes with a toast instead of showing the
                                                // result panel.
                                                new AlertDialog.Builder(mActivity)
                                                        .setMessage(R.string.wanna_block_frd)
                                                        .setPositiveButton(R.string.common_dialog_ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        doBlock(true);
                                                                    }
                                                                })
                                                        .setNegativeButton(R.string.common_dialog_cancel, null)
                                                        .show();
                                            default:
                                                break;
                                        }
                                    }
                                })
                        .show();
                break;
            case R.id.btn_skip:
                // Skip sends nothing to the server. With mSelect at 2 the profile button closes,
                // returning RESULT_OK only when exext is 1.
                mSelect = 2;
                mView_Select.setVisibility(View.GONE);
                mView_Result.setVisibility(View.VISIBLE);
                mView_Result.setBackgroundColor(Color.parseColor("#f6f6f6"));
                mBtnProfile.setText(getResources().getString(R.string.close));
                mImgSelect.setImageResource(R.drawable.icon_info_skip);
                mText_SelectMsg.setText(getResources().getString(R.string.skip_select_msg));
                break;
            case R.id.btn_yes:
                //본인에게는 친구 신청 불가.
                if(MemberData.getInstance().getMbrSid() == mData.mbrsid){
                    Toast.makeText(mActivity, R.string.cannot_menu, Toast.LENGTH_SHORT).show();
                    break;
                }

                // With exext 1, yes goes through accept_frd; any other value sends add_frd. exext
                // 1 also makes the later close buttons return RESULT_OK.
                if (mData.exext == 1) {
                    acceptFrd();
                }else {
                    addFrd();
                }
                break;
            case R.id.btn_no:
                // false keeps the activity open on success, so the no result panel is shown.
                doBlock(false);
                break;
            case R.id.btn_profile:
                // At 0 the button opens the full profile; after skip or a block it acts as close.
                if (mSelect == 0) {
                    onProfileView();
                } else {
                    mView_Result.setVisibility(View.GONE);
                    Intent Intent = new Intent();
                    Intent.putExtra("curkey", mData.regdt);
                    // Example: after skip with exext 0 no result is set, so the caller gets
                    // Android's default RESULT_CANCELED. After a block, with mSelect at 1, the
                    // caller gets RESULT_OK with curkey.
                    if (mSelect == 1 || mData.exext == 1) {
                        setResult(RESULT_OK, Intent);
                    }
                    finish();
                }
                break;
            case R.id.btn_result:
                // Same exit as the profile button's close branch, taken without the mSelect 0
                // check.
                mView_Result.setVisibility(View.GONE);
                Intent Intent = new Intent();
                Intent.putExtra("curkey", mData.regdt);
                if (mSelect == 1 || mData.exext == 1) {
                    setResult(RESULT_OK, Intent);
                }
                finish();
                break;
        }
    }

    /**
     * Hands the same profile to PagerProfileActivity and finishes without setting a result, so the
     * caller sees the default result.
     */
    private void onProfileView() {

        Intent Intent = new Intent(mActivity, PagerProfileActivity.class);
        Intent.putExtra("data", mData);
        startActivity(Intent);
        finish();

    }

    /**
     * Sends a friend request from the signed-in member to this profile. The viewer's nickname is
     * URL-encoded so spaces or non-ASCII text survive the query string.
     */
    private void addFrd(){
        String strUrl 		= "http://web.sample-app.example/android50/add_frd.jsp?MBRSID="+MemberData.getInstance().getMbrSid()+"&FRDSID="+mData.mbrsid+"&MBRNICK="+Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        Logs.Debug("add_frd.jsp==> "+ strUrl);

        new DataThreadFetcher.Builder(mActivity, strUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("add_frd_result==> "+ result);
                        if (result != null) {
                            try {
                                JSONObject	object 				= new JSONObject(result);
                                int result_code = object.getInt("result");

                                // Codes 1 and 2 count as sent; -2 gets the reject toast and any
                                // other code the fail toast.
                                if (result_code == 1 || result_code == 2) {

                                }else{
                                    if (result_code == -2) {
                                        Toast.makeText(mActivity, R.string.add_frd_reject, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(mActivity, R.string.add_frd_fail, Toast.LENGTH_SHORT).show();

                                    }


                                }

                                // On success the yes result panel is shown and mSelect is reset to
                                // 0, so the profile button reads more info and opens the full
                                // profile. On any other code the activity finishes with RESULT_OK
                                // and curkey.
                                if (result_code == 1 || result_code == 2) {

                                    mSelect = 0;
                                    mView_Select.setVisibility(View.GONE);
                                    mView_Result.setVisibility(View.VISIBLE);
                                    mView_Result.setBackgroundResource(R.drawable.gradient_bg);
                                    mBtnProfile.setText(getResources().getString(R.string.more_info));
                                    mImgSelect.setImageResource(R.drawable.icon_info_yes);
                                    mText_SelectMsg.setText(getResources().getString(R.string.yes_select_msg_1));
                                }else {
                                    Intent Intent = new Intent();
                                    Intent.putExtra("curkey", mData.regdt);
                                    setResult(RESULT_OK, Intent);
                                    finish();

                                }

                            } catch (Exception e) {
                                // Parse failures show the fail toast but keep the activity open on
                                // the select panel.
                                e.printStackTrace();
                                Toast.makeText(mActivity, R.string.add_frd_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .excute();
    }

    /**
     * Accept counterpart of addFrd, built with the same query parameters.
     */
    private void acceptFrd(){
        String strUrl 		= "http://web.sample-app.example/android50/accept_frd.jsp?MBRSID="+MemberData.getInstance().getMbrSid()+"&FRDSID="+mData.mbrsid+"&MBRNICK="+ Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        Logs.Debug("accept_frd.jsp==> "+ strUrl);

        new DataThreadFetcher.Builder(mActivity, strUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        if (result != null) {
                            Logs.Debug("accept_frd_result==> "+ result);
                            try {
                                JSONObject	object 				= new JSONObject(result);

                                // Result 1 opens FriendsActivity with the profile and returns
                                // RESULT_OK with that same intent, which carries data but no
                                // curkey. Result 2 returns curkey. Any other result shows the
                                // network error toast and stays open.
                                if (object.getInt("result") == 1) {
                                    mSelect = 0;
                                    Intent Intent = new Intent(mActivity, FriendsActivity.class);
                                    Intent.putExtra("data", mData);
                                    startActivity(Intent);
                                    setResult(RESULT_OK, Intent);
                                    finish();

                                } else if (object.getInt("result") == 2) {

                                    Intent Intent = new Intent();
                                    Intent.putExtra("curkey", mData.regdt);
                                    setResult(RESULT_OK, Intent);
                                    finish();

                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                // Parse errors are only printed, leaving the select panel up with
                                // no message.
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .excute();
    }

    /**
     * Registers this profile as rejected by the signed-in member. bToast chooses between finishing
     * with a toast (the menu block) and showing the no result panel (the no button).
     */
    private void doBlock(final boolean bToast){
        String strUrl 		= "http://web.sample-app.example/android50/reg_rejectfrd.jsp?MBRSID="+MemberData.getInstance().getMbrSid()+"&FRDSID="+mData.mbrsid;
        Logs.Debug("reg_rejectfrd.jsp==> "+ strUrl);

        new DataThreadFetcher.Builder(mActivity, strUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("reg_rejectfrd_result==> "+ result);
                        // A null reply does nothing, so the select panel stays up.
                        if (result != null) {
                            try {
                                JSONObject	object 				= new JSONObject(result);

                                if (object.getInt("result") == 1) {
                                    // mSelect 1 makes the close buttons return RESULT_OK even when
                                    // exext is 0.
                                    mSelect = 1;
                                    if(bToast) {
                                        Toast.makeText(getApplicationContext(), R.string.success_block, Toast.LENGTH_SHORT).show();

                                        Intent Intent = new Intent();
                                        Intent.putExtra("curkey", mData.regdt);
                                        setResult(RESULT_OK, Intent);
                                        finish();
                                    }else{

                                        mView_Select.setVisibility(View.GONE);
                                        mView_Result.setVisibility(View.VISIBLE);
                                        mView_Result.setBackgroundColor(Color.parseColor("#f6f6f6"));
                                        mBtnProfile.setText(getResources().getString(R.string.close));
                                        mImgSelect.setImageResource(R.drawable.icon_info_no);
                                        mText_SelectMsg.setText(getResources().getString(R.string.no_select_msg));

                                    }
                                } else if (object.getInt("result") == -1) {
                                    // -1 finishes with curkey on both paths; only the menu path
                                    // shows the already-blocked toast.
                                    if(bToast) {
                                        Toast.makeText(getApplicationContext(), R.string.already_block, Toast.LENGTH_SHORT).show();
                                    }

                                    Intent Intent = new Intent();
                                    Intent.putExtra("curkey", mData.regdt);
                                    setResult(RESULT_OK, Intent);
                                    finish();

                                } else {
                                    // Any other code, like a parse failure, leaves the activity
                                    // open so the user can try again.
                                    Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .excute();
    }

}

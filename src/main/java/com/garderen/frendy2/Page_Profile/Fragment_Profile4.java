/*
 * Final card of the profile pager, where the member answers the viewed profile with No (block on
 * the server), Skip (local only) or Yes (accept an existing request or send a new one). Each
 * server call goes through DataThreadFetcher with a GET URL and reads an integer "result" from the
 * JSON reply. Success swaps the select panel for a result panel and records the choice in mSelect;
 * some replies instead set an activity result carrying the profile's regdt under "curkey" and
 * finish the host. The result panel's button ends the activity, reporting RESULT_OK only for a
 * block or an existing request.
 */
package com.garderen.frendy2.Page_Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.FriendsActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * 카드-선택
 */
public class Fragment_Profile4 extends Fragment {

    PagerProfileActivity mActivity;
    private View mView;

    /**
     * Two panels that swap: the select panel stays until a choice succeeds, then the result panel
     * shows its icon and message.
     */
    RelativeLayout mView_Select;
    RelativeLayout mView_Result;

    ImageView mImgSelect;
    TextView mText_SelectMsg;
    Button mBtnResult;

    ImageView mImgProf;
    ImageView mImgMbrPhoto;
    TextView mTextYesCnt;
    LinearLayout mBtnNo;
    LinearLayout mBtnSkip;
    LinearLayout mBtnYes;

    /**
     * 0 after a successful Yes (and initially), 1 after a successful block, 2 after Skip; read
     * only by the result button's handler.
     */
    private int mSelect = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (PagerProfileActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile4, null);

        mView_Select = (RelativeLayout) mView.findViewById(R.id.layout_select);
        mView_Result = (RelativeLayout) mView.findViewById(R.id.layout_result);
        mImgSelect = (ImageView) mView.findViewById(R.id.img_select);
        mText_SelectMsg = (TextView) mView.findViewById(R.id.text_selectmsg);

        mImgProf = (ImageView) mView.findViewById(R.id.img_prof);
        mImgMbrPhoto = (ImageView) mView.findViewById(R.id.img_mbrphoto);
        mTextYesCnt = (TextView) mView.findViewById(R.id.text_yescnt);
        mBtnNo = (LinearLayout) mView.findViewById(R.id.btn_no);
        mBtnSkip = (LinearLayout) mView.findViewById(R.id.btn_skip);
        mBtnYes = (LinearLayout) mView.findViewById(R.id.btn_yes);
        mBtnResult = (Button) mView.findViewById(R.id.btn_result);

        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBlock();
            }
        });

        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip contacts no server; it only switches panels and marks the choice as 2.
                mSelect = 2;
                mView_Select.setVisibility(View.GONE);
                mView_Result.setVisibility(View.VISIBLE);
                mImgSelect.setImageResource(R.drawable.icon_info_skip);
                mText_SelectMsg.setText(getResources().getString(R.string.skip_select_msg));

            }
        });

        mBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes on one's own profile is refused with a toast, before any request is made.
                if (MemberData.getInstance().getMbrSid() == mActivity.mData.mbrsid) {
                    //자신과는 친구짓기 할수 없습니다.
                    Toast.makeText(mActivity, R.string.cannot_menu, Toast.LENGTH_SHORT).show();
                } else {
                    // exext 1 means a request from this profile already exists, so it is accepted;
                    // any other value sends a new request.
                    if (mActivity.mData.exext == 1) {
                        acceptFrd();
                    } else {
                        addFrd();
                    }
                }
            }
        });


        mBtnResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mView_Result.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("curkey", mActivity.mData.regdt);
                // RESULT_OK with "curkey" is set only after a block or when a request already
                // existed; after Skip or a new Yes the activity finishes with no result set here.
                if (mSelect == 1 || mActivity.mData.exext == 1) {
                    mActivity.setResult(Activity.RESULT_OK, intent);
                }

                mActivity.finish();
            }
        });

        //받은 Yes => 내 카드 프로필 사진의 보낸사람수. ( 최소:1 )
        getYesCount();

        //카드 프로필 이미지 높이를 좌우 길이에 맞춤
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Card width is the screen width minus 32dp, e.g. 1080 px at density 3 gives 1080 - 96 =
        // 984 px, used as the height so the photo is square.
        int imgWidth = dm.widthPixels - Math.round(dm.density * 32);
        // Changed on the existing layout params before the view is laid out, so the first layout
        // already uses the new height.
        mImgProf.getLayoutParams().height = imgWidth;

        //프로필 이미지
        if (mActivity.mData.profimg.contains("img_photo_default")) {
            // The large card uses the _bg variant of the placeholder, while the round photo below
            // uses the plain one.
            Glide.with(mActivity).load(R.drawable.img_photo_default_bg).fitCenter().into(mImgProf);
        } else {
            Glide.with(mActivity).load(mActivity.mData.profimg).fitCenter().into(mImgProf);
        }

        //원형 프로필 이미지
        if (mActivity.mData.profimg.contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        } else {
            Glide.with(mActivity).load(mActivity.mData.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        }

        return mView;
    }

    public void getYesCount() {
        // Counts the Yes answers received by the viewed profile, not by the member.
        String url = "http://web.matchapp.example/android50/get_yescnt.jsp?MBRSID=" + mActivity.mData.mbrsid;
        Logs.Debug("get_yescnt.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("get_yescnt_result==> " + result);
                        if (result == null)
                            return;

                        // A null reply is ignored above; a reply without an integer "result" is
                        // caught here and the count text stays unchanged.
                        try {
                            JSONObject json = new JSONObject(result);
                            int yesCnt = json.getInt("result");
                            Logs.Debug(" YesCnt ===================================> " + yesCnt);
                            // Clamped so at least 1 is shown, e.g. a server count of 0 is
                            // displayed as 1.
                            if (yesCnt < 1) yesCnt = 1;
                            // The yescnt_msg string is formatted with the count and then parsed as
                            // HTML, so it may carry markup.
                            Spanned msg = Html.fromHtml(getString(R.string.yescnt_msg, yesCnt));
                            mTextYesCnt.setText(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setProgressUsage(false)
                .excute();
    }

    /**
     * 함께가기
     */
    private void addFrd() {
        // MBRSID is the member, FRDSID the viewed profile; only the nickname is URL-encoded since
        // the sids are numbers.
        String url = "http://web.matchapp.example/android50/add_frd.jsp?" + "MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mActivity.mData.mbrsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        Logs.Debug("add_frd.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("add_frd_result==> " + result);
                        if (result == null)
                            return;

                        try {
                            JSONObject json = new JSONObject(result);
                            int resultValues = json.getInt("result");

                            // Only 1 and 2 count as success; -2 shows the rejection message, every
                            // other value the generic failure.
                            if (resultValues != 1 && resultValues != 2) {
                                if (resultValues == -2) {
                                    Toast.makeText(mActivity, R.string.add_frd_reject, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, R.string.add_frd_fail, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // On success the result panel appears and mSelect goes back to 0.
                            if (resultValues == 1 || resultValues == 2) {
                                mSelect = 0;
                                mView_Select.setVisibility(View.GONE);
                                mView_Result.setVisibility(View.VISIBLE);
                                mImgSelect.setImageResource(R.drawable.icon_info_yes);
                                mText_SelectMsg.setText(getResources().getString(R.string.yes_select_msg));

                                // The result button is hidden after a successful Yes, so this
                                // panel offers no way to finish the activity.
                                mBtnResult.setVisibility(View.GONE);

                            } else {
                                // Any non-success value, after its toast, also returns the
                                // profile's regdt as "curkey" and finishes the host.
                                Intent intent = new Intent();
                                intent.putExtra("curkey", mActivity.mData.regdt);
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .excute();
    }

    /**
     * 친구짓기
     */
    private void acceptFrd() {
        String url = "http://web.matchapp.example/android50/accept_frd.jsp?" + "MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mActivity.mData.mbrsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        Logs.Debug("accept_frd.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        if (result == null)
                            return;

                        Logs.Debug("accept_frd_result==> " + result);

                        try {
                            JSONObject json = new JSONObject(result);
                            // 1 opens FriendsActivity with the viewed profile's data, then
                            // finishes the host with that same intent as its result, which carries
                            // "data" rather than "curkey".
                            if (json.getInt("result") == 1) {
                                mSelect = 0;
                                Intent i = new Intent(mActivity, FriendsActivity.class);
                                i.putExtra("data", mActivity.mData);
                                startActivity(i);
                                mActivity.setResult(Activity.RESULT_OK, i);
                                mActivity.finish();
                            } else if (json.getInt("result") == 2) {
                                // 2 finishes with "curkey" like the other result paths; any other
                                // value only shows a network-error toast and leaves the card open.
                                Intent intent = new Intent();
                                intent.putExtra("curkey", mActivity.mData.regdt);
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            } else {
                                AppHelper.showNetworErrorToast(mActivity);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .excute();
    }

    /**
     * 차단하기
     */
    private void doBlock() {
        // Registers the viewed profile as rejected by the member; no nickname is sent.
        String url = "http://web.matchapp.example/android50/reg_rejectfrd.jsp?" + "MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mActivity.mData.mbrsid;
        Logs.Debug("reg_rejectfrd.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("reg_rejectfrd_result==> " + result);
                        if (result == null)
                            return;

                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("result");
                            // 1 shows the No result and sets mSelect to 1, so the result button
                            // later returns RESULT_OK.
                            if (ret == 1) {
                                mSelect = 1;
                                mView_Select.setVisibility(View.GONE);
                                mView_Result.setVisibility(View.VISIBLE);
                                mImgSelect.setImageResource(R.drawable.icon_info_no);
                                mText_SelectMsg.setText(getResources().getString(R.string.no_select_msg));
                            } else if (ret == -1) {
                                // -1 finishes straight away with the "curkey" result, without
                                // showing the result panel.
                                Intent intent = new Intent();
                                intent.putExtra("curkey", mActivity.mData.regdt);
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            } else {
                                // Any other value leaves the select panel in place so the member
                                // can try again.
                                Toast.makeText(mActivity, "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .excute();
    }
}

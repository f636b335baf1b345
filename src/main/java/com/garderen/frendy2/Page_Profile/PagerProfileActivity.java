/*
 * Shows another member's profile in three swipeable tabs and lets the viewer send that member a
 * chat message, block them or report them. The typed text is mirrored into mChatMsg by a text
 * watcher. Sending runs checkChat, then goChat, which asks the server whether a chat room already
 * exists and then calls sendFirstMsg to open one or sendMessage to post into it; either one calls
 * setPoint after a successful send to store the server's new point balance. When the cached
 * balance is below 100, a dialog offers the item shop instead, and a RESULT_OK return from that
 * shop calls sendFirstMsg. Each network call goes through DataThreadFetcher and hands a JSON
 * string to a callback that updates the views.
 */
package com.garderen.frendy2.Page_Profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.Report;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.ByteLengthFilter;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import org.json.JSONObject;

/**
 * Needs a DataObjects.ProfileInfo in the "data" extra, because onCreate reads its nick straight
 * away.
 */
public class PagerProfileActivity extends BaseActivity {

    public RelativeLayout mLayoutProfTitle;
    public LinearLayout mLayoutSendMsg;

    private EditText mEdit_ChatMsg;
    private Button mBtn_Send;
    LinearLayout mView_Result;
    private TextView mText_Result;

    private TextView mTextNick;

    ViewPagerCustom mPagerView;
    TabLayout mTabLayout;
    FragmentAdapter mPagerAdapter;
    InputMethodManager mImm;

    /**
     * Used as the Context inside anonymous listeners and callbacks, where a plain this would refer
     * to the listener object rather than the activity.
     */
    PagerProfileActivity mActivity = this;

    //채팅 메시지 내용
    private String mChatMsg = "";

    //채팅 메시지 번호
    private int mMstSid = 0;

    //채팅 시작자 번호
    private int mOwner = 0;

    /**
     * The profile being viewed. Its mbrsid is compared with the logged-in member's id to block
     * self-chat and self-block, and its regdt is returned as "curkey" after a block.
     */
    public DataObjects.ProfileInfo mData;

    //인앱 결제
    final int ACT_INAPP_RESULT_POINT = 10;

    //외부에서 프로파일을 실행시켜주는 페이지 번호와 점수
    public int mFromPr = 0;
    /**
     * Both values come from the "pr" and "score" intent extras and fall back to 0 when the extra
     * is absent.
     */
    public int mScore = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pagerprofile);

        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  // 키보드 관리
        // getSerializableExtra returns null when the extra is missing, and in that case mData.nick
        // below throws a NullPointerException.
        mData = (DataObjects.ProfileInfo) getIntent().getSerializableExtra("data");

        mFromPr = getIntent().getIntExtra("pr", 0);
        mScore = getIntent().getIntExtra("score", 0);

        mLayoutProfTitle = (RelativeLayout) findViewById(R.id.layout_prof_title);

        mLayoutSendMsg = (LinearLayout) findViewById(R.id.layout_sendmsg);

        mEdit_ChatMsg = (EditText) findViewById(R.id.edit_chatmsg);
        mBtn_Send = (Button) findViewById(R.id.btn_sendmsg);

        mView_Result = (LinearLayout) findViewById(R.id.layout_result);
        mText_Result = (TextView) findViewById(R.id.text_result);

        mTextNick = (TextView) findViewById(R.id.txt_nick);
        mTextNick.setText(mData.nick);

        // Plain text with no suggestions, and the send IME action makes the keyboard show a send
        // key that the listener below handles.
        mEdit_ChatMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEdit_ChatMsg.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEdit_ChatMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is consumed (returns true). Any other action returns false,
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    // mChatMsg holds trimmed text, so input made only of spaces counts as empty
                    // and shows the prompt toast instead of sending.
                    if (mChatMsg.equals(""))
                        Toast.makeText(mActivity, R.string.chat_view_edit_message, Toast.LENGTH_SHORT).show();
                    else
                        checkChat();

                    // The keyboard is hidden whether or not a send was started.
                    mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0); // 가상키보드 사라짐

                    return true;
                }
                return false;
            }
        });

        // 메시지 입력창 byte 체크하여 200바이트 미만으로 입력받음, 버튼 색 변경
        // EditText 최대 바이트
        int maxByteSize = 200;
        // Built with the 200-byte limit and the KSC5601 charset name. The same instance is reused
        // in the watcher to measure the current text.
        final ByteLengthFilter byteLengthFilter = new ByteLengthFilter(maxByteSize, "KSC5601");
        // EditText 설정
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = byteLengthFilter;
        // setFilters replaces any filters already set on the field, so this byte filter is the
        // only one applied.
        mEdit_ChatMsg.setFilters(filterArray);
        mEdit_ChatMsg.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Measured on the untrimmed text, so the active send background appears as soon as
                // any character, even a space, is present.
                if (byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString()) > 0)
                    mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg2);
                else
                    mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg3);

                // At 200 bytes or more, a warning toast appears. In either branch mChatMsg
                // receives the trimmed text; for example, "  hi " becomes "hi".
                if (byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString()) >= 200) {
                    Toast.makeText(getApplicationContext(), "200byte 이상 입력하실수 없어요^^", Toast.LENGTH_SHORT).show();
                    mChatMsg = s.toString().trim();
                } else {
                    mChatMsg = s.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Gets the activity as its Context so it can resolve the tab title strings.
        mPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), this);

        mPagerView = (ViewPagerCustom) findViewById(R.id.pager_profile);
        mPagerView.setAdapter(mPagerAdapter);

        // setupWithViewPager builds one tab per page from getPageTitle. The extra page listener
        // keeps the tab indicator following swipes.
        mTabLayout.setupWithViewPager(mPagerView);
        mPagerView.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // Selecting a tab also moves the pager. The message bar stays visible on positions 0 and 1
        // and is hidden on position 2, which getItem fills with Fragment_Profile2 under the memo
        // title.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                mPagerView.setCurrentItem(tab.getPosition());

                switch (tab.getPosition()) {
                    case 0:
                        slideToTop(mLayoutSendMsg);
                        break;
                    case 1:
                        slideToTop(mLayoutSendMsg);
                        break;
                    case 2:
                        slideToBottom(mLayoutSendMsg);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Only changes visibility, with no animation. GONE also frees the bar's layout space.
     */
    public void slideToBottom(View view) {
        view.setVisibility(View.GONE);
    }

    public void slideToTop(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Stops members from chatting with themselves by comparing the profile's mbrsid with the
     * logged-in member id.
     */
    private void checkChat() {
        if ((mData.mbrsid == MemberData.getInstance().getMbrSid()))
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
        else
            goChat();
    }

    /**
     * Reached when the cached balance is under 100. The dialog is created first so the click
     * listener can dismiss it, and the view is attached before show().
     */
    private void onReqPointDialog() {
        View v = mActivity.getLayoutInflater().inflate(R.layout.dialog_request_point, null);
        TextView title = (TextView) v.findViewById(R.id.tv_point_title);
        TextView msg = (TextView) v.findViewById(R.id.tv_point_content);
        final LinearLayout btnShop = (LinearLayout) v.findViewById(R.id.btn_shop);

        title.setText(R.string.about);
        msg.setText(R.string.req_point);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop opens only for a positive member id. The dialog closes either way, and
                // the shop's result arrives in onActivityResult with request code 10.
                if (MemberData.getInstance().getMbrSid() > 0) {
                    Intent i = new Intent(mActivity, ItemShopActivity.class);
                    startActivityForResult(i, ACT_INAPP_RESULT_POINT);
                }
                dialog.dismiss();
            }
        });
        dialog.setView(v);
        dialog.show();
    }

    private void goChat() {
        // Both ids are ints, so they go into the query string without URL encoding.
        String url = "http://web.service.example/android50/chat_check.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mData.mbrsid;

        Logs.Debug("chat_check.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                // 현재 상태를 알아본다.
                Logs.Debug("chat_check_result==> " + result);

                // A null result ends silently, with no toast and no send.
                if (result != null) {
                    try {
                        JSONObject jObject = new JSONObject(result);

                        DataObjects.ChatInfoItem chatInfo = new DataObjects.ChatInfoItem();
                        // getInt throws if a key is missing or not numeric. That exception is
                        // caught below and shows the network error toast.
                        chatInfo.mstsid = jObject.getInt("mstsid");
                        chatInfo.owner = jObject.getInt("owner");

                        // The check uses the locally cached balance, and the toast reporting 100
                        // used points appears before the send request has even run.
                        if (MemberData.getInstance().getPoint() >= 100) {
                            Toast.makeText(mActivity,String.format(getString(R.string.used_point), 100), Toast.LENGTH_SHORT).show();

                            // 채팅 정보가 없다면 새로 만들기
                            if (chatInfo.mstsid == 0)
                                sendFirstMsg();
                            else {
                                // Keeps the room id and owner in fields, because sendMessage
                                // builds its request from them rather than from parameters.
                                mMstSid = chatInfo.mstsid;
                                mOwner = chatInfo.owner;
                                sendMessage();
                            }
                        } else
                            onReqPointDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showNetworErrorToast(mActivity);
                    }
                }
            }
        }).excute();
    }

    private void sendFirstMsg() {
        // The nick and message are URL-encoded because they are free text. The ids are plain
        // numbers.
        String url = "http://web.service.example/android50/chat_sendmsg.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&FRDSID=" + mData.mbrsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&MSG=" + Encoder.urlEncode(mChatMsg);

        Logs.Debug("chat_sendmsg.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                if (result != null) {

                    Logs.Debug("chat_sendmsg_result==> " + result);
                    try {
                        JSONObject jObject = new JSONObject(result);

                        // Overwrites mMstSid with the room id from the server. A value of 0 or
                        // less shows the error toast and returns, which leaves the typed text in
                        // place.
                        mMstSid = jObject.getInt("mstsid");

                        if (mMstSid > 0) {

                            // 메시지 전송후 키보드 안보이게
                            mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0); // 가상키보드 사라짐

                            // After a successful send, setPoint(9) asks the server to update the
                            // balance, and the reply becomes the cached point value.
                            Toast.makeText(getApplicationContext(), R.string.send_chatmsg, Toast.LENGTH_SHORT).show();

                            // 메시지 완료되면 포인트 차감
                            setPoint(9);
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showNetworErrorToast(mActivity);
                        return;
                    }
                }

                // Reached only when the result is non-null and no early return happened. Clearing
                // the field fires the watcher, which resets mChatMsg to "".
                if (result != null) mEdit_ChatMsg.setText("");
            }
        }).excute();
    }

    private void sendMessage() {
        // Posts into the existing room identified by mMstSid and mOwner, which goChat set just
        // before calling this.
        String url = "http://web.service.example/android50/chat_inputmsg.jsp?MSTSID=" + mMstSid + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
                + "&OWNER=" + mOwner + "&FRDSID=" + mData.mbrsid + "&MSG=" + Encoder.urlEncode(mChatMsg);

        Logs.Debug("chat_msg.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                if (result != null) {

                    Logs.Debug("chat_msg_result==> " + result);

                    try {
                        JSONObject jObject = new JSONObject(result);

                        // A result of 0 means failure. -1 falls back to sendFirstMsg to open a new
                        // room with the same text, and any other value counts as sent.
                        int results = jObject.getInt("result");
                        if (results != 0) {

                            // sendFirstMsg builds its URL synchronously from mChatMsg, so the text
                            // is captured before the field is cleared below.
                            if (results == -1)
                                sendFirstMsg();
                            else {
                                // 메시지 전송후 키보드 안보이게
                                mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0); // 가상키보드 사라짐

                                Toast.makeText(getApplicationContext(), R.string.send_chatmsg, Toast.LENGTH_SHORT).show();

                                // 메시지 완료되면 포인트 차감
                                setPoint(9);
                            }
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showNetworErrorToast(mActivity);
                        return;
                    }
                }
                // Clears the box after success and also after the -1 fallback has been started,
                // but not on 0 or on a parse error, because those return early.
                if (result != null) mEdit_ChatMsg.setText("");
            }
        }).excute();
    }

    /**
     * Sends type unchanged as TYPE. A reply "result" of 0 or more becomes the new cached balance,
     * and a negative one shows the error toast. setProgressUsage(false) is set only on this
     * request, and parse errors here are only printed.
     */
    public void setPoint(int type) {
        String url = "http://web.service.example/android50/set_mbrpoint.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&TYPE=" + type;

        Logs.Debug("set_mbrpoint.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                Logs.Debug("set_mbrpoint_result==> " + result);

                if (result != null) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        int data = jObject.getInt("result");
                        if (data > -1) {
                            MemberData.getInstance().setPoint(data);
                            Logs.Debug("포인트 차감 완료 ================== 남은포인트 : " + MemberData.getInstance().getPoint());
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setProgressUsage(false).excute();
    }

    /**
     * Result 1 means newly blocked and -1 means already blocked. Both return RESULT_OK with regdt
     * as "curkey" and close the screen. Other codes show a toast and stay open, and parse errors
     * are only printed.
     */
    private void doBlock() {
        String url = "http://web.service.example/android50/reg_rejectfrd.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mData.mbrsid;

        Logs.Debug("reg_rejectfrd.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                Logs.Debug("reg_rejectfrd_result==> " + result);

                if (result != null) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        int data = jObject.getInt("result");

                        if (data == 1) {
                            Toast.makeText(getApplicationContext(), R.string.success_block, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("curkey", mData.regdt);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (data == -1) {
                            Toast.makeText(getApplicationContext(), R.string.already_block, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("curkey", mData.regdt);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed here are ignored.
     */
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.btn_exit:
                finish();
                break;

            case R.id.btn_more:
                new AlertDialog.Builder(this).setItems(R.array.profile_report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // 신고하기
                                // Passes the viewed member's id as both id arguments to Report,
                                // together with the value 1.
                                new Report(mActivity, mData.mbrsid, mData.mbrsid, 1);
                                break;
                            case 1:
                                // The block option refuses the member's own profile. Otherwise a
                                // confirm dialog runs doBlock only on OK, and Cancel has no
                                // listener, so it just dismisses.
                                if ((mData.mbrsid == MemberData.getInstance().getMbrSid())) {
                                    Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
                                } else {
                                    new AlertDialog.Builder(mActivity).setMessage(R.string.wanna_block_frd).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doBlock();
                                        }
                                    }).setNegativeButton(R.string.common_dialog_cancel, null).show();
                                }
                                break;
                        }
                    }
                }).show();
                break;

            // Same empty check as the keyboard send action, so both entry points behave alike.
            case R.id.btn_sendmsg: // 채팅 신청
                if (mChatMsg.equals(""))
                    Toast.makeText(mActivity, R.string.chat_view_edit_message, Toast.LENGTH_SHORT).show();
                else
                    checkChat();
                break;

            // Hides the result panel before closing the screen.
            case R.id.btn_result:
                mView_Result.setVisibility(View.GONE);
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACT_INAPP_RESULT_POINT && resultCode == RESULT_OK)
            sendFirstMsg();

    }

    /**
     * FragmentStatePagerAdapter may destroy pages and restore them from saved state. The
     * instantiateItem override below therefore records the fragment actually attached, which may
     * be a restored one rather than one from getItem.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {
        int pageCnt = 3;
        private Context mContext;
        /**
         * Titles in tab order. Position 1 (chemistry) is served by Fragment_Profile3 and position
         * 2 (memo) by Fragment_Profile2.
         */
        private int[] mTabTitle = { R.string.info, R.string.chemistry, R.string.memo };

        public FragmentAdapter(FragmentManager fm, Context c) {
            super(fm);
            mContext = c;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions above 2 would overflow the array. The pager only asks for positions below
            // getCount.
            return mContext.getString(mTabTitle[position]);
        }

        @Override
        public int getCount() {
            return pageCnt;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for positions outside 0 to 2, which a count of 3 never requests.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new Fragment_Profile1();
                    break;
                case 1:
                    fragment = new Fragment_Profile3();
                    break;
                case 2:
                    fragment = new Fragment_Profile2();
                    break;
            }
            return fragment;
        }

        /**
         * Hold the latest attached instance for each position, assigned in instantiateItem.
         */
        Fragment_Profile1 profile1Fragment;
        Fragment_Profile2 profile2Fragment;
        Fragment_Profile3 profile3Fragment;

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the restored fragment or a new one from getItem. The casts
            // below must match getItem's position mapping, or a ClassCastException follows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    profile1Fragment = (Fragment_Profile1) fragment;
                    break;
                case 1:
                    profile3Fragment = (Fragment_Profile3) fragment;
                    break;
                case 2:
                    profile2Fragment = (Fragment_Profile2) fragment;
                    break;
            }

            return fragment;
        }
    }
}

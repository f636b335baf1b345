/*
 * A one-to-one chat screen that shows the conversation with one partner and sends new messages to
 * it over HTTP. It reads the chat room and partner profile from the launching Intent, then loads
 * message history from the server a page at a time, newest first, and inserts each page above
 * older rows when the user drags to the top. Sending either creates the room first or posts into
 * the existing one, and in both cases the screen closes after the server accepts. The nested
 * adapter draws each row as a date separator, a partner bubble or an own bubble, and can open the
 * partner profile or a translation page.
 */
package com.garderen.frendy2.Page_Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.ProcessManager;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.ByteLengthFilter;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SoftKeyboardDectectorView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgViewActivity extends BaseActivity {
    /**
     * Self-reference used inside anonymous listeners and callbacks, where a bare this would point
     * at the listener.
     */
    MsgViewActivity mActivity = this;

    /**
     * Paging cursor sent as CURKEY; 0 asks for the newest page, and after each full page it
     * becomes the server's prevkey so the next request reaches further back.
     */
    private int PAGENUM = 0;

    /**
     * Gate for loading older history by scrolling; it is cleared at the start of every request and
     * set again only when a full page came back, so one drag cannot start overlapping requests.
     */
    private boolean mCanUpdateList = false;

    /**
     * Page size sent as LISTCNT, and also the cut-off for whether more history is assumed to
     * exist.
     */
    int mListCnt = 15;

    DataObjects.ChatInfoItem mData; // Item Data

    int mMstSid;         //채팅방의 고유번호
    int mOwner;          //채팅방개설자:1=수신자(로그인한 유저) 2=로그인한 유저
    int mFrdSid;         //채팅방대상의 sid
    int mReadflag;       //메세지의 읽음여부 0=안읽음  1=읽음 2=읽음확인한 시간이 5분이상 경과후 표시
    int mSex;
    int mAge;
    String mMsgUtcdt;     //최근메세지의 보내기시간
    String mLastmsg;      //최근 보내기한 메세지
    String mPhoto;
    String mNick;
    String mCountry;
    String mFlag;

    ProcessManager mActManager;
    InputMethodManager mImm;

    ChatMsgListAdapter mAdapter_ChatMsg;

    RelativeLayout mView_ChatPhoto;
    ImageView mImg_ChatPhoto;
    TextView mTxt_Nick;
    EditText mEdit_ChatMsg;
    Button mBtn_Send;
    ListView mList_ChatMsg;

    /**
     * Trimmed copy of the input text, refreshed on every keystroke, so a message of only spaces
     * counts as empty when Send is pressed.
     */
    private String mChatMsg = "";
    /**
     * Set in onPause so that onResume reloads the history only on a return to the screen, not on
     * the first start.
     */
    private boolean mPausedChat = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgview);

        mActManager = ProcessManager.getInstance();
        // Registers the screen with the shared ProcessManager so other code that works on that
        // list of activities can reach it.
        mActManager.addActivity(this);

        // 채팅 키보드. . 
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 이미지 뷰.. 
        mView_ChatPhoto = (RelativeLayout) View.inflate(this, R.layout.popup_chatphoto, null);
        // The photo popup layout is inflated but never attached here, so only its ImageView
        // reference is kept.
        mImg_ChatPhoto = (ImageView) mView_ChatPhoto.findViewById(R.id.img_chatphoto);

        mTxt_Nick = (TextView) findViewById(R.id.txt_nick);
        mEdit_ChatMsg = (EditText) findViewById(R.id.edit_chatmsg);
        mBtn_Send = (Button) findViewById(R.id.btn_sendmsg);
        mList_ChatMsg = (ListView) findViewById(R.id.list_chatmsg);

        // 입력 추천 단어 표시 끄기
        mEdit_ChatMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Caps input at 200 bytes as measured in the KSC5601 charset rather than at 200
        // characters, so the limit in characters depends on which characters are typed.
        final ByteLengthFilter byteLengthFilter = new ByteLengthFilter(200, "KSC5601");
        InputFilter[] filters = new InputFilter[]{byteLengthFilter};
        mEdit_ChatMsg.setFilters(filters);
        mEdit_ChatMsg.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Switches the Send button background between its enabled look (any bytes typed)
                // and its idle look (empty field).
                if (byteLengthFilter.getByteLength(mEdit_ChatMsg.getText()
                        .toString()) > 0) {
                    mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg2);
                } else {
                    mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg3);
                }
                // The filter has already cut the text at 200 bytes, so reaching exactly the cap is
                // the sign that further typing was refused and the user is told.
                if (byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString()) >= 200) {
                    Toast.makeText(getApplicationContext(), "200byte 이상 입력하실수 없어요^^", Toast.LENGTH_SHORT).show();
                }
                // Also runs when setText("") clears the field after a send, which resets mChatMsg
                // to empty.
                mChatMsg = s.toString().trim();
                Logs.Debug("mChatMsg ==> " + mChatMsg);
            }
        });

        // init List Adapter
        mAdapter_ChatMsg = new ChatMsgListAdapter(this, R.layout.listitem_msgmsg, new ArrayList<ChatMsgListData>());
        mList_ChatMsg.setAdapter(mAdapter_ChatMsg);

        mList_ChatMsg.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older history is requested only on a finger drag that starts while row 0 is
                // visible and a further page is expected; flings and programmatic scrolls do not
                // trigger it.
                if (mCanUpdateList && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
                    if (mList_ChatMsg.getFirstVisiblePosition() == 0) {
                        updatePreChatList();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCoun) {
            }
        });

        // A full-screen overlay that reports the soft keyboard appearing and disappearing; it is
        // added on top of the layout rather than placed in it.
        SoftKeyboardDectectorView softKeyboardDectectorView = new SoftKeyboardDectectorView(mActivity);
        addContentView(softKeyboardDectectorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        softKeyboardDectectorView.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            public void onShowSoftKeyboard() {
                // When the keyboard opens, jumps to the newest message at the bottom so it is not
                // hidden behind the keyboard.
                if (mAdapter_ChatMsg.arItem.size() > 0)
                    mList_ChatMsg.setSelection(mAdapter_ChatMsg.arItem.size() - 1);
            }
        });

        softKeyboardDectectorView
                .setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
                    public void onHiddenSoftKeyboard() {
                    }
                });

        // Must run after the views above are bound, since it sets the title text and may start the
        // first history load that fills the adapter.
        initData();
    }

    private void initData() {
        // The caller must supply a ChatInfoItem under "msginfo" with a non-null profile; every
        // field below is read from it without checks.
        mData = (DataObjects.ChatInfoItem) getIntent().getSerializableExtra("msginfo");

        mMstSid = mData.mstsid;
        mOwner = mData.owner;
        mReadflag = mData.readflag;
        mLastmsg = mData.lastmsg;
        mMsgUtcdt = mData.msgutcdt;

        mFrdSid = mData.mProfInfo.mbrsid;
        mPhoto = mData.mProfInfo.profimg;
        mNick = mData.mProfInfo.nick;
        mSex = mData.mProfInfo.sex;
        mAge = mData.mProfInfo.age;
        mCountry = mData.mProfInfo.country;
        mFlag = mData.mProfInfo.national;

        mTxt_Nick.setText(String.format(getString(R.string.msg_title), mNick));

        // A room number of 0 means no conversation exists yet, so there is no history to fetch and
        // the first send goes through sendFirstMsg.
        if (mMstSid > 0)
            updatePreChatList();
    }

    /**
     * Fetches one page of history before the current cursor and prepends it to the list. The
     * server reply holds a "msg" array, where sid 0 marks a date separator carrying only
     * "dateline" and other entries are full messages, plus "prevkey" for the next cursor. On a
     * null result nothing changes and mCanUpdateList stays false, so scroll-loading stays off
     * until the next full reload.
     */
    private void updatePreChatList() {
        // Closed before the request starts so a second drag at the top during the round trip does
        // not fire a duplicate request.
        mCanUpdateList = false;

        String pUrl = "http://web.chatapp.example/android50/msg_msgdatelist.jsp?MSTSID=" + mMstSid + "&MBRSID="
                + MemberData.getInstance().getMbrSid() + "&OWNER=" + mOwner + "&CURKEY=" + PAGENUM + "&LISTCNT=" + mListCnt + "&OFFSET=" + DateHelper.getTimezoneOffset();
        Logs.Debug("msg_msgdatelist.jsp==> " + pUrl);

        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, pUrl);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {

            @Override
            public void onHttpResult(String result) {
                if (result != null) {
                    Logs.Debug("msg_msgdatelist_result==> " + result);
                    try {
                        JSONObject data = new JSONObject(result);

                        JSONArray msgData = data.getJSONArray("msg");

                        if (msgData.length() > 0) {

                            for (int i = 0; i < msgData.length(); i++) {
                                ChatMsgListData itemData = new ChatMsgListData();

                                JSONObject obj = msgData.getJSONObject(i);
                                itemData.sid = obj.getInt("sid");

                                if (itemData.sid == 0) {
                                    itemData.dateline = obj.getString("dateline");
                                    // Inserting at index i, not appending, keeps the page in
                                    // server order above the rows already shown: with 15 rows
                                    // present and 15 new ones, the new rows take positions 0 to 14
                                    // and the old ones move to 15 to 29.
                                    mAdapter_ChatMsg.insert(itemData, i);
                                } else {
                                    itemData.type = obj.getInt("type");
                                    itemData.msg = obj.getString("msg");
                                    itemData.imgtype = obj.getInt("imgtype");
                                    itemData.image = obj.getString("image");
                                    itemData.regutcdt = obj.getString("regdt");

                                    mAdapter_ChatMsg.insert(itemData, i);
                                }
                            }

                            mAdapter_ChatMsg.notifyDataSetChanged();
                        }

                        // Runs even for an empty page; for a prepended page it moves the selection
                        // to the first row that was already visible, so the screen does not jump
                        // to the new older rows.
                        refreshPreChatListFeature(msgData.length());

                        // A page shorter than mListCnt is taken as the end of history: 15 rows
                        // back with mListCnt 15 enables another load with the cursor set to
                        // prevkey, while 9 rows back disables it.
                        if (msgData.length() >= mListCnt) {
                            PAGENUM = data.getInt("prevkey");
                            mCanUpdateList = true;
                        } else
                            mCanUpdateList = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed reply or missing key lands here after any rows parsed before
                        // the error were already inserted, and mCanUpdateList is left false.
                        AppHelper.showNetworErrorToast(mActivity);
                    }
                }
            }
        });

        builder.excute();
    }

    /**
     * Positions the list by row index; after a prepend, listCount equals the index of the row that
     * had been on top before the load.
     */
    private void refreshPreChatListFeature(int listCount) {
        mList_ChatMsg.setSelection(listCount);
    }

    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting over from the newest page after a pause picks up messages that arrived while
        // away; clearing first prevents the same rows from being inserted twice.
        if (mPausedChat) {
            Logs.Debug("onResumeChat");
            mPausedChat = false;

            PAGENUM = 0;
            mAdapter_ChatMsg.clear();
            updatePreChatList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPausedChat = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches clicks by view id for the back button, the more-options menu and the Send button.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Hides the keyboard before closing so it does not stay on screen over the
                // previous activity.
                mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);
                finish();
                break;

            case R.id.btn_more:

                // Item order in the profile_report array matters: index 0 reports the partner,
                // index 1 asks for confirmation and then blocks, and any other index does nothing.
                new AlertDialog.Builder(this).setItems(R.array.profile_report, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                doReport();
                                break;

                            case 1:
                                new AlertDialog.Builder(mActivity)
                                        .setMessage(R.string.wanna_block_frd)
                                        .setPositiveButton(R.string.common_dialog_ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {
                                                        doBlock();
                                                    }
                                                })
                                        .setNegativeButton(
                                                R.string.common_dialog_cancel,
                                                null).show();

                                break;

                            default:
                                break;
                        }
                    }
                }).show();

                break;

            case R.id.btn_sendmsg:

                // An empty or whitespace-only message (mChatMsg is trimmed) is refused with a hint
                // toast and no request is made.
                if (mChatMsg.equals(""))
                    Toast.makeText(this, R.string.chat_view_edit_message, Toast.LENGTH_SHORT).show();
                else {
                    // With no room yet the first send must create one; afterwards messages go into
                    // the known room.
                    if (mMstSid == 0)
                        sendFirstMsg();
                    else
                        sendMessage();
                }
                break;
        }
    }

    // 신고하기
    private void doReport() {
        // Files a report against the partner tied to this room; the report type and cause are
        // fixed values in the query.
        String pUrl = "http://web.chatapp.example/android50/reg_report.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&FRDSID=" + mFrdSid + "&EXTSID=" + mMstSid + "&RPTYPE=15&CAUSE=0";
        Logs.Debug("reg_report.jsp==> " + pUrl);

        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, pUrl);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {

            @Override
            public void onHttpResult(String result) {
                Logs.Debug("reg_report_result==> " + result);

                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);

                        int rtn = obj.getInt("result");
                        // Result 1 means the report was stored and 2 means this member already
                        // reported the partner; any other value is shown as a network failure. A
                        // null reply shows nothing.
                        if (rtn == 1) {
                            Toast.makeText(getApplicationContext(), R.string.success_report, Toast.LENGTH_SHORT)
                                    .show();
                        } else if (rtn == 2) {
                            Toast.makeText(getApplicationContext(), R.string.already_reported,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Network failed. Please try again!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        builder.excute();
    }

    // 차단하기
    private void doBlock() {
        // Adds the partner to the member's block list on the server.
        String pUrl = "http://web.chatapp.example/android50/reg_rejectfrd.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mFrdSid;
        Logs.Debug("reg_rejectfrd.jsp==> " + pUrl);
        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, pUrl);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {

            @Override
            public void onHttpResult(String result) {
                Logs.Debug("reg_rejectfrd_result==> " + result);

                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);

                        int rtn = obj.getInt("result");
                        // Both a new block (1) and an existing one (-1) close the chat, since the
                        // conversation is no longer usable; any other result keeps the screen open
                        // with an error toast.
                        if (rtn == 1) {
                            Toast.makeText(getApplicationContext(), R.string.success_block, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (rtn == -1) {
                            Toast.makeText(getApplicationContext(), R.string.already_block, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Network failed. Please try again!",
                                    Toast.LENGTH_SHORT).show();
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

    /**
     * Creates the chat room by sending the first message to the partner. The reply carries the new
     * room number and state, which overwrite the fields copied from the Intent; a room number
     * above 0 counts as success and the screen closes.
     */
    private void sendFirstMsg() {
        // The nickname and message are URL-encoded because they are free text; the numeric ids are
        // appended as they are.
        String pUrl = "http://web.chatapp.example/android50/msg_sendmsg.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&FRDSID=" + mFrdSid
                + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
                + "&MSG=" + Encoder.urlEncode(mChatMsg);
        Logs.Debug("msg_sendmsg.jsp==> " + pUrl);
        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, pUrl);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {

            @Override
            public void onHttpResult(String result) {

                if (result != null) {
                    Logs.Debug("msg_sendmsg_result==> " + result);

                    try {
                        JSONObject data = new JSONObject(result);

                        mMstSid = data.getInt("mstsid");         //채팅방의 고유번호
                        mOwner = data.getInt("owner");          //채팅방개설자:1=수신자(로그인한 유저) 2=로그인한 유저
                        mReadflag = data.getInt("readflag");       //메세지의 읽음여부 0=안읽음  1=읽음 2=읽음확인한 시간이 5분이상 경과후 표시
                        mLastmsg = data.getString("lastmsg");      //최근 보내기한 메세지
                        mMsgUtcdt = data.getString("msgutcdt");     //최근메세지의 보내기시간

                        if (mMstSid > 0) {
                            mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);
                            Toast.makeText(mActivity, R.string.send_chatmsg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppHelper.showNetworErrorToast(mActivity);
                        return;
                    }
                }
                // Reached only after a successful send, because every failure path inside the try
                // returns first; a null reply skips the clearing too.
                if (result != null) mEdit_ChatMsg.setText("");
            }
        });

        builder.excute();
    }

    /**
     * Posts a message into the existing room. The reply "result" is 0 for failure, -1 when the
     * room no longer exists on the server, and otherwise the room number on success.
     */
    private void sendMessage() {
        String pUrl = "http://web.chatapp.example/android50/msg_inputmsg.jsp?MSTSID=" + mMstSid + "&MBRSID="
                + MemberData.getInstance().getMbrSid()
                + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
                + "&OWNER=" + mOwner + "&FRDSID=" + mFrdSid + "&MSG=" + Encoder.urlEncode(mChatMsg);
        Logs.Debug("msg_inputmsg.jsp==> " + pUrl);
        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, pUrl);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {

            @Override
            public void onHttpResult(String result) {
                if (result != null) {
                    Logs.Debug("msg_inputmsg_result==> " + result);

                    try {
                        JSONObject data = new JSONObject(result);

                        int code = data.getInt("result");
                        switch (code) {
                            case 0:
                                AppHelper.showNetworErrorToast(mActivity);
                                return;
                            case -1: // 채팅방이 없으면 새로 보내기
                                // The room is gone, so the message is sent again as a first
                                // message to open a new room. The request URL is built inside
                                // sendFirstMsg before this call returns, so the clear of the input
                                // field further down does not lose the text.
                                sendFirstMsg();
                                break;
                            // Any other code, positive or below -1, is handled as success: hide
                            // the keyboard, confirm and close the chat.
                            default:  //성공 채팅방번호
                                mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);
                                Toast.makeText(mActivity, R.string.send_chatmsg, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppHelper.showNetworErrorToast(mActivity);
                        return;
                    }
                }

                if (result != null) mEdit_ChatMsg.setText("");
            }
        });

        builder.excute();
    }

    /**
     * Opens the partner's profile from the avatar in a partner row, passing the profile object
     * received in the Intent.
     */
    private void onProfileView() {
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", mData.mProfInfo);
        startActivity(intent);
    }

    // 번 역
    private void onTranslation(String msg) {
        // In debug builds every message can be translated; otherwise only messages from a partner
        // whose country differs from the member's, so tapping a same-country message does nothing.
        if (AppProperties.IsDebug) {
            Intent intent = new Intent(mActivity, TranslateViewActivity.class);
            intent.putExtra("url", AppHelper.getTranslationUrl(MemberData.getInstance().getMbrLanguage(), msg));
            startActivity(intent);
        } else {
            if (!mData.mProfInfo.country.equals(MemberData.getInstance().getMbrCountry())) {
                Intent intent = new Intent(mActivity, TranslateViewActivity.class);
                intent.putExtra("url", AppHelper.getTranslationUrl(MemberData.getInstance().getMbrLanguage(), msg));
                startActivity(intent);
            }
        }
    }

    /**
     * One history row; when sid is 0 only dateline is set and the remaining fields keep their
     * defaults.
     */
    public class ChatMsgListData {
        public int sid;                  //채팅메세지의 sid, 0일경우는 날자표식으로 간주  (회원)
        public String dateline;        //날자표식
        public int type;           //채팅상대의 채팅메세지일경우는 0, 나의 채팅메세지일경우는 1
        public String msg;
        public int imgtype;            //채팅메세지가 문자일때 0, 그림일때 1
        public String image;          //문자가 아닐때는 그림주소, 문자일때는 string.empty
        public String regutcdt; //채팅메세지보내기시간
    }

    /**
     * Renders history rows with three layouts stacked in one item view, showing exactly one of
     * them per row for the known row kinds.
     */
    class ChatMsgListAdapter extends ArrayAdapter<ChatMsgListData> {
        LayoutInflater inflater;
        int layout;
        /**
         * The same list given to ArrayAdapter, so the insert and clear calls on the adapter are
         * reflected here; other code reads its size to find the last row.
         */
        ArrayList<ChatMsgListData> arItem;
        Context maincon;
        DataConversion conversion;

        public ChatMsgListAdapter(Context context, int textview_row, ArrayList<ChatMsgListData> list) {
            super(context, textview_row, list);
            maincon = context;
            inflater = (LayoutInflater) maincon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = textview_row;
            arItem = list;
            conversion = new DataConversion();
        }

        /**
         * Rows are recycled, so every branch sets visibility and click listeners again instead of
         * trusting the state a reused view was left in. The row kind is chosen as follows: sid
         * below 1 gives a date separator, type 0 a partner message and type 1 the member's own
         * message.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ChatMsgViewHolder holder;

            if (convertView == null) {
                view = inflater.inflate(layout, parent, false);

                holder = new ChatMsgViewHolder();
                holder.view_receiver = (LinearLayout) view.findViewById(R.id.view_receiver);
                holder.img_receiverProf = (ImageView) view.findViewById(R.id.img_receiversetphoto);
                holder.img_receiverImg = (ImageView) view.findViewById(R.id.img_receivermsg);
                holder.text_receiverMsg = (TextView) view.findViewById(R.id.text_receivermsg);
                holder.text_receiverRegDate = (TextView) view.findViewById(R.id.text_receiverregdate);

                holder.view_sender = (RelativeLayout) view.findViewById(R.id.view_sender);
                holder.img_senderImg = (ImageView) view.findViewById(R.id.img_sendermsg);
                holder.text_senderMsg = (TextView) view.findViewById(R.id.text_sendermsg);
                holder.text_senderRegDate = (TextView) view.findViewById(R.id.text_senderregdate);

                holder.view_system = (RelativeLayout) view.findViewById(R.id.view_system);
                holder.txt_sysmessge = (TextView) view.findViewById(R.id.txt_sysmessage);
                holder.img_senderProf = (ImageView) view.findViewById(R.id.img_senderprof);

                // The holder is stored on the view so a recycled convertView skips the
                // findViewById lookups.
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChatMsgViewHolder) view.getTag();
            }

            if (arItem.get(position).sid < 1) {
                holder.view_receiver.setVisibility(View.GONE);
                holder.view_sender.setVisibility(View.GONE);
                holder.view_system.setVisibility(View.VISIBLE);

                holder.txt_sysmessge.setText(arItem.get(position).dateline);
            } else if (arItem.get(position).type == 0) {

                holder.view_receiver.setVisibility(View.VISIBLE);
                holder.view_sender.setVisibility(View.GONE);
                holder.view_system.setVisibility(View.GONE);

                // A profile URL containing img_photo_default means the partner has no photo, so
                // the bundled default drawable is loaded instead of fetching that URL; both are
                // cropped to a circle.
                if (mPhoto.indexOf("img_photo_default") != -1) {
                    Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(holder.img_receiverProf);
                } else {
                    Glide.with(mActivity).load(mPhoto).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(holder.img_receiverProf);
                }

                // The 2-pixel padding insets the circular photo inside its view.
                holder.img_receiverProf.setPadding(2, 2, 2, 2);
                holder.img_receiverProf.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onProfileView();
                    }
                });

                if (arItem.get(position).imgtype == 0) {
                    holder.text_receiverMsg.setVisibility(View.VISIBLE);
                    holder.img_receiverImg.setVisibility(View.GONE);

                    holder.text_receiverMsg.setText(arItem.get(position).msg);
                    // Tapping a text bubble opens translation of that message; empty text is
                    // ignored so no translation page opens with nothing to translate.
                    holder.text_receiverMsg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!arItem.get(position).msg.equals("")) {
                                onTranslation(arItem.get(position).msg);
                            }
                        }
                    });
                } else {
                    holder.text_receiverMsg.setVisibility(View.GONE);
                    holder.img_receiverImg.setVisibility(View.VISIBLE);

                    // For image messages, image holds the picture URL, which Glide loads into the
                    // bubble in place of text.
                    Glide.with(mActivity).load(arItem.get(position).image).fitCenter().into(holder.img_receiverImg);
                }

                // DateHelper may throw on a missing or badly formatted time string; the row then
                // shows no time instead of failing to draw.
                try {
                    holder.text_receiverRegDate.setText(DateHelper.getChatJustTimeLapse(arItem.get(position).regutcdt));
                } catch (Exception e) {
                    holder.text_receiverRegDate.setText("");
                }

            } else if (arItem.get(position).type == 1) {
                holder.view_receiver.setVisibility(View.GONE);
                holder.view_sender.setVisibility(View.VISIBLE);
                holder.view_system.setVisibility(View.GONE);

                // Set before the imgtype check as well, so a recycled text view never keeps the
                // previous row's message even when it is hidden.
                holder.text_senderMsg.setText(arItem.get(position).msg);

                if (arItem.get(position).imgtype == 0) {
                    holder.text_senderMsg.setVisibility(View.VISIBLE);
                    holder.img_senderImg.setVisibility(View.GONE);

                    holder.text_senderMsg.setText(arItem.get(position).msg);
                } else {
                    holder.text_senderMsg.setVisibility(View.GONE);
                    holder.img_senderImg.setVisibility(View.VISIBLE);

                    Glide.with(mActivity).load(arItem.get(position).image).fitCenter().into(holder.img_senderImg);
                }
                try {
                    holder.text_senderRegDate.setText(DateHelper.getChatJustTimeLapse(arItem.get(position).regutcdt));
                } catch (Exception e) {
                    holder.text_senderRegDate.setText("");
                }

                // Same default-photo check as for the partner, but on the logged-in member's own
                // profile image URL.
                if (MemberData.getInstance().getMyProfImgUrl().indexOf("img_photo_default") != -1) {
                    Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(holder.img_senderProf);
                } else {
                    Glide.with(mActivity).load(MemberData.getInstance().getMyProfImgUrl()).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(holder.img_senderProf);
                }
            }

            return view;
        }
    }

    /**
     * Caches the views of one recycled row; img_senderProf belongs to the sender layout even
     * though it is declared after the system-row fields.
     */
    class ChatMsgViewHolder {
        LinearLayout view_receiver;
        ImageView img_receiverProf;
        ImageView img_receiverImg;
        TextView text_receiverMsg;
        TextView text_receiverRegDate;

        RelativeLayout view_sender;
        ImageView img_senderImg;
        TextView text_senderMsg;
        TextView text_senderRegDate;

        RelativeLayout view_system;
        TextView txt_sysmessge;
        ImageView img_senderProf;
    }
}

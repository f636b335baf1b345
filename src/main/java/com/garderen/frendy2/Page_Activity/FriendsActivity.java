/*
 * Shows a friend's profile picture beside the user's own and lets the user send that friend a chat
 * message of up to 200 bytes. A send from the keyboard or the button goes through checkChat, which
 * refuses to send to oneself, and then goChat. goChat asks the server whether a chat room exists
 * and checks the cached point balance. With enough points it calls sendFirstMsg when there is no
 * room, or sendMessage for an existing room, and a successful send ends with setPoint. With too
 * few points a dialog leads to the shop, and a successful shop result reruns goChat. The shared
 * fields mChatMsg, mMstSid and mOwner carry the message and room data between these asynchronous
 * callbacks.
 */
package com.garderen.frendy2.Page_Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.ByteLengthFilter;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity {
    /**
     * Points at this activity so that anonymous listeners and callbacks can pass it as a Context.
     */
    FriendsActivity mActivity = this;
    private ImageView mImgProf;
    private ImageView mImgFrd;
    private Button mBtn_Send;
    InputMethodManager mImm;
    private EditText mEdit_ChatMsg;
    LinearLayout mView_Result;
    TextView mText_Result;
    /**
     * Holds the trimmed text of the field and is updated on every text change; an empty string
     * means there is nothing to send, and both send paths URL-encode it into the request.
     */
    private String mChatMsg = "";
    DataObjects.ProfileInfo mData;
    /**
     * Chat room id taken from chat_check or chat_sendmsg; 0 means no room is known yet. mOwner is
     * copied from chat_check and sent back unchanged as OWNER.
     */
    private int mMstSid = 0;
    private int mOwner = 0;
    /**
     * Request code for the shop screen; onActivityResult matches on it.
     */
    final int ACT_INAPP_RESULT_POINT = 0;  // 포인트 충전
    /**
     * Must run after setContentView, because findViewById searches only the inflated layout.
     */
    private void bindView(){
        mImgFrd = (ImageView)  findViewById(R.id.img_frd);
        mImgProf = (ImageView)  findViewById(R.id.img_prof);
        mEdit_ChatMsg =(EditText) findViewById(R.id.edit_chatmsg);
        mBtn_Send = (Button) findViewById(R.id.btn_sendmsg);
        mView_Result = (LinearLayout) findViewById(R.id.layout_result);
        mText_Result = (TextView) findViewById(R.id.text_result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        bindView();

        Intent intent = getIntent();
        // The "data" extra is dereferenced later without a null check, so the intent that starts
        // this activity has to supply it.
        mData = (DataObjects.ProfileInfo) intent.getSerializableExtra("data");
        mEdit_ChatMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEdit_ChatMsg.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send action runs the same empty check as the send button and returns true
        // to consume the event. The keyboard is hidden even when nothing was sent.
        mEdit_ChatMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    if(mChatMsg.equals("")){
                        Toast.makeText(mActivity,R.string.chat_view_edit_message,Toast.LENGTH_SHORT).show();
                    }else{
                        checkChat();
                    }
                    mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // The same filter object caps input through setFilters and also measures byte length in
        // the watcher below, so the cap and the checks use one measure.
        final ByteLengthFilter byteLengthFilter = new ByteLengthFilter(200, "KSC5601");
        InputFilter[] filters = new InputFilter[]{byteLengthFilter};
        mEdit_ChatMsg.setFilters(filters);
        mEdit_ChatMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { // 입력전
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { // 입력이 후
                // The button shows btn_send_msg2 while the field holds at least one byte and
                // btn_send_msg3 when it is empty.
                if(byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString())>0){ mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg2);
                }else{mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg3);}
                // Uses >= so the warning also appears when the text lands exactly on 200 bytes,
                // not only when it goes past.
                if(byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString())>=200){
                    Toast.makeText(getApplicationContext(),"200byte 이상 입력하실수 없어요^^",Toast.LENGTH_SHORT).show();
                }
                // Trimming means text made only of spaces leaves mChatMsg empty and is rejected as
                // empty, even though its byte length above made the button look active.
                mChatMsg = s.toString().trim();
            }
            @Override
            public void afterTextChanged(Editable editable){ // 입력 끝나는 시점
            }
        });

        // A URL containing img_photo_default is replaced by the bundled drawable instead of being
        // fetched. Both branches crop the image to a circle.
        if (mData.profimg.contains("img_photo_default"))
            Glide.with(mActivity)
                    .load(R.drawable.img_photo_default)
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgFrd);
        else {
            Glide.with(mActivity)
                    .load(mData.profimg)
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgFrd);
        }
        // Applies the same default-image rule to the signed-in member's own picture.
        if (MemberData.getInstance().getMyProfImgUrl().contains("img_photo_default"))
            Glide.with(mActivity)
                    .load(R.drawable.img_photo_default)
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgProf);
        else {
            Glide.with(mActivity)
                    .load(MemberData.getInstance().getMyProfImgUrl())
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgProf);
        }
        // Loads the heart animation from a JSON asset and loops it for as long as the screen is
        // shown.
        LottieAnimationView anim = findViewById(R.id.animation_heart);
        anim.setAnimation("heart_beating.json");
        anim.loop(true);
        anim.playAnimation();

    }

    public void onClick(View view) {
        switch (view.getId()){
            // Both buttons return RESULT_OK with the friend's regdt under "curkey", so the caller
            // gets the same result from either one.
            case R.id.btn_exit:
            case R.id.btn_result:
                Intent intent = new Intent();
                intent.putExtra("curkey", mData.regdt);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_sendmsg:
                if(mChatMsg.equals("")) Toast.makeText(mActivity,R.string.chat_view_edit_message,Toast.LENGTH_SHORT).show();
                else checkChat();
                break;
            // Opens the friend's profile with the same ProfileInfo and then finishes this screen.
            case R.id.img_frd:
                onProfileView();
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACT_INAPP_RESULT_POINT:
                // After a successful top-up, goChat runs again with the message still held in
                // mChatMsg, so the balance is checked again before sending.
                if(resultCode==RESULT_OK){ goChat(); } // 상점에서 하트 충전 후 채팅방 진입

                break;
        }
    }
    private void onProfileView() {
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data",mData);
        startActivity(intent);
        finish();
    }
    private void checkChat(){
        // Chatting with one's own profile is refused with a toast and nothing is sent.
        if(mData.mbrsid == MemberData.getInstance().getMbrSid()){
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        goChat();
    }
    /**
     * The shop opens only when the member sid is above 0, and the dialog is dismissed either way,
     * so with no valid sid the tap just closes it.
     */
    private void onReqPointDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_request_point, null);
        TextView title = view.findViewById(R.id.tv_point_title);
        TextView content = view.findViewById(R.id.tv_point_content);
        LinearLayout btnShop = view.findViewById(R.id.btn_shop);
        title.setText(R.string.about);
        content.setText(R.string.req_point);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        btnShop.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MemberData.getInstance().getMbrSid() > 0)
                    startActivityForResult(new Intent(mActivity, ItemShopActivity.class), ACT_INAPP_RESULT_POINT);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
    /**
     * Example: with a cached balance of 150 and a reply of mstsid 0, a 100-point toast appears and
     * sendFirstMsg runs. With 80 points the top-up dialog appears instead. A null reply is ignored
     * without any message, while a reply that does not parse shows the network error toast.
     */
    private void goChat(){
        String url = "http://web.chatservice.example/android50/chat_check.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()+"&FRDSID="+mData.mbrsid;
        Logs.Debug("chat_check.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("chat_check_result==> " + result);
                if(result != null){
                    JSONObject jMsg;
                    try{
                        jMsg = new JSONObject(result);
                        DataObjects.ChatInfoItem infoItem = new  DataObjects.ChatInfoItem();
                        infoItem.mstsid = jMsg.getInt("mstsid");
                        infoItem.owner = jMsg.getInt("owner");
                        // The 100-point check uses the locally cached balance. The only balance
                        // update is made later by setPoint, after the server confirms the message.
                        if(MemberData.getInstance().getPoint() >= 100 ) {
                            Toast.makeText(mActivity, String.format(getString(R.string.used_point), 100), Toast.LENGTH_SHORT).show(); // 100포인트 차감 알림
                            if(infoItem.mstsid == 0 ){
                                sendFirstMsg();
                            }else{
                                mMstSid = infoItem.mstsid;
                                mOwner = infoItem.owner;
                                sendMessage();
                            }

                        }else{
                            onReqPointDialog();
                        }
                    }catch (Exception e){e.printStackTrace(); AppHelper.showNetworErrorToast(mActivity);}
                }
            }
        }).excute();
    } // 채팅방 입장 결과
    private void sendFirstMsg(){
        // The sids are plain ints, while the nickname and message are URL-encoded because they may
        // contain spaces, Korean text or reserved characters.
        String url = "http://web.chatservice.example/android50/chat_sendmsg.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()+"&"+"FRDSID="+mData.mbrsid+"&MBRNICK="+ Encoder.urlEncode(MemberData.getInstance().getMbrNick())+"&MSG="+ Encoder.urlEncode(mChatMsg);
        Logs.Debug("chat_sendmsg.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                if (result != null) {
                    Logs.Debug("chat_sendmsg_result==> " + result);
                    try {
                        JSONObject jResponse = new JSONObject(result);
                        mMstSid = jResponse.getInt("mstsid");
                        // Any mstsid above 0 counts as success. Clearing the field fires
                        // onTextChanged, which resets mChatMsg to empty and switches the button
                        // background back.
                        if (mMstSid > 0) {
                            mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);
                            Toast.makeText(getApplicationContext(), R.string.send_chatmsg, Toast.LENGTH_SHORT).show();
                            setPoint(9);   // 포인트 차감
                            mEdit_ChatMsg.setText("");

                        } else {
                            AppHelper.showNetworErrorToast(mActivity);      // 에러 팝업창
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }//아무것도 없어서 메세지 첫보내기
    private void sendMessage(){
        // Besides the fields used by sendFirstMsg, this request also carries the room id and owner
        // flag stored by goChat.
        String url = "http://web.chatservice.example/android50/chat_inputmsg.jsp?MSTSID=" +mMstSid+ "&MBRSID=" + MemberData.getInstance().getMbrSid()+"&MBRNICK="+Encoder.urlEncode(MemberData.getInstance().getMbrNick())+"&OWNER="+mOwner+"&FRDSID="+mData.mbrsid+"&MSG="+Encoder.urlEncode(mChatMsg);
        Logs.Debug("chat_msg.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                if(result != null){
                    Logs.Debug("chat_msg_result==> " + result);
                    JSONObject jMsg;
                    try{
                        jMsg = new JSONObject(result);
                        int resultCode = jMsg.getInt("result");
                        // A result of 0 is ignored without feedback. A result of -1 means the room
                        // no longer exists, so the message is resent as a first message. Any other
                        // value is treated as success.
                        if (resultCode != 0) {
                            if (resultCode != -1){      // 성공한 경우
                                mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);

                                Toast.makeText(getApplicationContext(), R.string.send_chatmsg, Toast.LENGTH_SHORT).show();
                                setPoint(9);   // 포인트 차감
                                mEdit_ChatMsg.setText("");
                            }
                            else
                            {   // 채팅방이 없으면 첫 메세지로 다시 보내기
                                sendFirstMsg();
                            }
                        }

                    }catch (Exception e){e.printStackTrace();}
                }
            }
        }).excute();
    } // 채팅방 결과
    /**
     * The server's "result" is stored as the new point balance when it is 0 or more, and a
     * negative value shows the network error toast. Both callers pass type 9. Unlike the other
     * requests, this one passes false to setProgressUsage.
     */
    private void setPoint(int type) {
        String url = "http://web.chatservice.example/android50/set_mbrpoint.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&TYPE=" + type;

        Logs.Debug("set_mbrpoint.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("set_mbrpoint_result==> " + result);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int resultValue = json.getInt("result");

                        if (resultValue > -1) {
                            MemberData.getInstance().setPoint(resultValue);
                            Logs.Debug("포인트 차감 완료 ================== 남은포인트 : " + MemberData.getInstance().getPoint());

                        } else {       // 네트워크 에러 시 팝업 띄워주기
                            AppHelper.showNetworErrorToast(mActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setProgressUsage(false).excute();

    }

}

/*
 * Shows a dimmed popup for an incoming push, then acts on the user's choice. onCreate sets the
 * window up, and initData reads the TYPE, MSTSID, MBRSID and MSG extras into fields. It picks a
 * drawable by type and shows the message text. onClick reads those same fields, so it depends on
 * initData having run first. On the OK button, the type decides which of three fetch methods runs.
 * Each method requests a server page through DataThreadFetcher, parses the JSON reply into a
 * DataObjects item, and starts the matching screen with that item as an extra.
 */
package com.garderen.frendy2.Page_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import org.json.JSONObject;

public class PushPopupActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous DataThreadFetcher callbacks can pass it as a Context to
     * Intent, Toast and the fetcher without qualifying this.
     */
    PushPopupActivity mActivity = this;

    TextView mTxtContent;
    ImageView mImgPopup;

    /**
     * Chooses both the popup image and the OK action. It is 0 when the TYPE extra is absent.
     */
    int nType;
    /**
     * Used as the request key for types 100 and 303.
     */
    int nMstSid;
    /**
     * Used as the request key for types 300, 301, 302 and 304.
     */
    int nMbrSid;
    String strMsg;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;

        // A new LayoutParams replaces the window's attributes. FLAG_DIM_BEHIND with dimAmount 0.7
        // darkens whatever is under the popup, on a scale where 0 is no dimming and 1 is black.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.7f;

        getWindow().setAttributes( layout );

        setContentView( R.layout.activity_pushpopup );

        // Runs after setContentView because it looks up views that exist only once the layout is
        // inflated.
        initData();
    }

    private void initData() {

        mTxtContent = (TextView) findViewById(R.id.txt_content);
        mImgPopup = (ImageView) findViewById(R.id.img_popup);

        // A missing int extra reads as 0 and a missing MSG as null, which the check below relies
        // on.
        Intent intent = getIntent();
        nType = intent.getIntExtra( "TYPE", 0 );
        nMstSid = intent.getIntExtra( "MSTSID", 0 );
        nMbrSid = intent.getIntExtra( "MBRSID", 0 );
        strMsg = intent.getStringExtra( "MSG" );

        Logs.Debug( "nType ===========> " +nType );
        Logs.Debug( "nMstSid ===========> " +nMstSid );
        Logs.Debug( "nMbrSid ===========> " +nMbrSid );
        Logs.Debug( "strMsg ===========> " +strMsg );

        // Treats a zero type or absent message as nothing to show. finish() only schedules the
        // close, so the statements after this still run in this call.
        if( nType == 0 || strMsg == null ) {
            finish();
        }

        // Each of the six known types loads its own fixed drawable, fit-centred into mImgPopup.
        // Any other nonzero type leaves the image as the layout defines it.
        switch( nType ) {
            case 100:       // 메세지 수신

                Glide.with(mActivity)
                        .load(R.drawable.push_popup_message)
                        .fitCenter()
                        .into(mImgPopup);

                break;

            case 300:       // 프로필 방문
                Glide.with(mActivity)
                        .load(R.drawable.push_popup_visit)
                        .fitCenter()
                        .into(mImgPopup);

                break;

            case 301:       // 친구신청 수락

                Glide.with(mActivity)
                        .load(R.drawable.push_popup_yes)
                        .fitCenter()
                        .into(mImgPopup);

                break;

            case 302:       // 친구신청 수신

                Glide.with(mActivity)
                        .load(R.drawable.push_popup_receive)
                        .fitCenter()
                        .into(mImgPopup);

                break;

            case 303:       // 사진 등록

                Glide.with(mActivity)
                        .load(R.drawable.push_popup_uploadphoto)
                        .fitCenter()
                        .into(mImgPopup);

                break;

            case 304:       // 미리보기 신청 수신

                Glide.with(mActivity)
                        .load(R.drawable.push_popup_prview)
                        .fitCenter()
                        .into(mImgPopup);

                break;
        }

        mTxtContent.setText( strMsg );
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * btn_ok dispatches on nType and then closes. btn_cancel only closes. A type outside the six
     * cases does nothing on OK except close.
     */
    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.btn_ok:

                switch( nType ) {
                    case 100:       // 메세지 수신
                        // Chat and photo lookups are keyed by the master sid. The profile lookups
                        // are keyed by the member sid, and they pass the type so the callback can
                        // choose the relation value and the target screen.
                        onPushChatView( nMstSid );

                        break;

                    case 300:       // 프로필 방문
                        onPushProfileView( 300, nMbrSid );

                        break;

                    case 301:       // 친구신청 수락
                        onPushProfileView( 301, nMbrSid );

                        break;

                    case 302:       // 친구신청 수신
                        onPushProfileView( 302, nMbrSid );

                        break;

                    case 303:       // 사진 등록
                        onPushPhotoProfileView( nMstSid );

                        break;

                    case 304:       // 미리보기 신청 수신
                        onPushProfileView( 304, nMbrSid );

                        break;
                }

                // Runs for every type, right after the chosen method has handed its request to
                // DataThreadFetcher.
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Builds the chat_info.jsp request from the logged-in member's sid, taken from the MemberData
     * singleton, plus the given master sid. Unlike the two methods below, it sends the request
     * whatever the sid value.
     */
    private void  onPushChatView( int sid ) {

        String url = "http://app.example/android50/chat_info.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&MSTSID=" + sid;
        Logs.Debug("chat_info.jsp==> "+url);

        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("chat_info_result==> "+result);

                        // A null result opens nothing and shows nothing.
                        if( result != null ) {
                            try {
                                // The JSONObject constructor and every getInt or getString throw
                                // when the text is not JSON or a key is missing or unconvertible.
                                // Any one such field sends control to the catch, and no screen
                                // opens.
                                JSONObject json = new JSONObject( result );

                                DataObjects.ChatInfoItem chatItem = new DataObjects.ChatInfoItem();

                                chatItem.mstsid = json.getInt("mstsid");
                                chatItem.owner = json.getInt("owner");
                                chatItem.readflag = json.getInt("readflag");
                                chatItem.lastmsg = json.getString("lastmsg");
                                chatItem.msgutcdt = json.getString("msgutcdt");
                                // The profile fields fill the nested mProfInfo of the chat item
                                // rather than a separate object.
                                chatItem.mProfInfo.mbrsid = json.getInt("mbrsid");
                                chatItem.mProfInfo.profimg = json.getString("profimg");
                                chatItem.mProfInfo.sex = json.getInt("sex");
                                chatItem.mProfInfo.birth = json.getString("birth");
                                chatItem.mProfInfo.nick = json.getString("nick");
                                chatItem.mProfInfo.age = json.getInt("age");
                                chatItem.mProfInfo.country = json.getString("country");
                                chatItem.mProfInfo.national = json.getString("national");
                                chatItem.mProfInfo.greeting = json.getString("greeting");
                                chatItem.mProfInfo.chatsetting = json.getInt("chatsetting");


                                // A reply with mstsid 0 shows the chat_view_out_message toast
                                // instead of opening the chat. Any nonzero value passes the item
                                // to ChatViewActivity under "chatinfo".
                                if( chatItem.mstsid != 0 ) {
                                    Intent intent = new Intent(mActivity, ChatViewActivity.class);
                                    intent.putExtra("chatinfo", chatItem);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mActivity, R.string.chat_view_out_message, Toast.LENGTH_SHORT).show();

                                }
                            } catch( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .excute();
    }

    /**
     * Any member sid below 1, including the default 0 from a missing extra, returns without a
     * request. The push type is final so the anonymous callback can read it.
     */
    private void onPushProfileView( final int nPushType, int MbrSid ) {

        if( MbrSid < 1 ) {
            return;
        }


        // A second final copy of the type, read only by the screen choice below, while nPushType
        // decides exext.
        final int nJobType = nPushType;
        String url = "http://app.example/android50/get_profinfo.jsp?MBRSID=" + MbrSid;
        Logs.Debug("get_profinfo.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult( String result ) {
                        if( result != null ) {
                            Logs.Debug("get_profinfo_result==> " + result);

                            try {
                                JSONObject json = new JSONObject( result );
                                DataObjects.ProfileInfo profInfo = new DataObjects.ProfileInfo();

                                profInfo.mbrsid = json.getInt("mbrsid");
                                profInfo.profimg = json.getString("profimg");
                                profInfo.country = json.getString("country");
                                profInfo.national = json.getString("national");
                                profInfo.sex = json.getInt("sex");
                                profInfo.birth = json.getString("birth");
                                profInfo.nick = json.getString("nick");
                                profInfo.age = json.getInt("age");
                                profInfo.greeting = json.getString("greeting");
                                profInfo.chatsetting = json.getInt("chatsetting");

                                // exext is 1 only for type 301 and 0 for every other type. For
                                // example, type 302 gives exext 0 and opens FriendsActivity, and
                                // type 301 gives exext 1 and opens PagerProfileActivity.
                                if( nPushType == 301 ) {
                                    profInfo.exext = 1;     // CAREFUL: 친구 관계로 초기셋팅 해주시기 바람
                                } else {
                                    profInfo.exext = 0;     // CAREFUL: 방문자로 초기셋팅 해주시기 바람
                                }

                                // A reply with mbrsid 0 opens nothing.
                                if( profInfo.mbrsid != 0 ) {
                                    if( nJobType == 302 ) {
                                        Intent intent = new Intent( mActivity, FriendsActivity.class );
                                        intent.putExtra( "data", profInfo );
                                        // SINGLE_TOP reuses an instance already at the top of its
                                        // task instead of stacking a copy. NEW_TASK lets the start
                                        // happen in its own task.
                                        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                                        startActivity( intent );
                                    } else {
                                        Intent intent = new Intent( mActivity, PagerProfileActivity.class );
                                        intent.putExtra("data", profInfo);
                                        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                                        startActivity(intent);
                                    }
                                }

                            } catch( Exception e ) {
                                e.printStackTrace();
                            }



                        }
                    }
                })
                .excute();

    }

    /**
     * Any master sid below 1 returns without a request. The reply fills a ListItem with the
     * photo's own fields plus its owner's profile in mProfInfo.
     */
    private void onPushPhotoProfileView( int MstSid ) {
        if( MstSid < 1 ) {
            return;
        }

        String url = "http://app.example/android50/photomst_info.jsp?MSTSID=" + MstSid;
        Logs.Debug("photomst_info.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        if (result != null) {
                            Logs.Debug("photomst_info_result==> " + result);

                            try {
                                JSONObject json = new JSONObject( result );

                                DataObjects.ListItem mItem = new DataObjects.ListItem();

                                mItem.sid = json.getInt("sid");
                                mItem.imgurl = json.getString("imgurl");
                                mItem.title = json.getString("title");
                                mItem.isocode = json.getString("isocode");
                                mItem.pnational = json.getString("pnational");
                                mItem.addr = json.getString("addr");
                                mItem.cmtcnt = json.getInt("cmtcnt");
                                mItem.pincnt = json.getInt("pincnt");
                                mItem.likecnt = json.getInt("likecnt");
                                mItem.regdt = json.getString("regdt");
                                mItem.mProfInfo.mbrsid = json.getInt("mbrsid");
                                mItem.mProfInfo.profimg = json.getString("profimg");
                                mItem.mProfInfo.country = json.getString("country");
                                mItem.mProfInfo.sex = json.getInt("sex");
                                mItem.mProfInfo.birth = json.getString("birth");
                                mItem.mProfInfo.nick = json.getString("nick");
                                mItem.mProfInfo.age = json.getInt("age");
                                mItem.mProfInfo.national = json.getString("national");
                                mItem.mProfInfo.greeting = json.getString("greeting");
                                mItem.mProfInfo.chatsetting = json.getInt("chatsetting");

                                // Only a positive sid opens ProfPhotoViewActivity, with the item
                                // under "data". A zero or negative sid opens nothing.
                                if( mItem.sid > 0 ) {
                                    Intent intent = new Intent(mActivity, ProfPhotoViewActivity.class);
                                    intent.putExtra("data", mItem);
                                    startActivity(intent);
                                }

                            } catch( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .excute();
    }
}

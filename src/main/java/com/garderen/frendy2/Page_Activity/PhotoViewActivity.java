/*
 * Shows one photo post with its author, time, place, like count and caption, and lets the viewer
 * page through, add, reply to and delete comments, send one of four like reactions, attach an
 * image to a comment and open profiles. The post arrives as a serialized intent extra. Comments
 * are fetched in pages of mListCnt, parsed from JSON into mDataSet, and setCmtLayout rebuilds
 * every comment row from that list. Sending a comment or reply, or deleting one, resets the paging
 * key, clears mDataSet and refetches the first page, then scrolls down. mRegMode,
 * mRegReplyPosition, mPrefixReply and mIsMsgContainImg together decide which endpoint the next
 * send uses and which row a reply targets.
 */
package com.garderen.frendy2.Page_Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditModel;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.Report;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DataThreadImageWorker;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.LocationHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.SoftKeyboardDectectorView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoViewActivity extends BaseActivity {
    /**
     * Self reference used as the Context and Activity inside the anonymous listeners and callbacks
     * below, where this would mean the inner object.
     */
    PhotoViewActivity mActivity = this;

    /**
     * The post being shown, read from the "data" extra in onCreate. Its cmtcnt is raised or
     * lowered by one on each successful add or delete, so the shown count follows without
     * refetching the post.
     */
    private DataObjects.ListItem mData;

    // 상단 타이틀과 Hot Post 체크 값
    // default값 = 0, Hot post일 경우 1
    private int mHotFlag;

    private TextView mTxtTitle, mTxtNIck, mTxtCmtCnt, mTxtLikeCnt, mTxtLocation, mTxtContent, mTxtRegDt;
    private ImageView mImgProf, mImgMst, mImgFlag;
    private RelativeLayout mBtnReport, mLayoutLocation;
    private ImageButton mBtnLike;
    private ScrollView mScrollView;
    private LinearLayout mLayoutCmts, mBtnPreview, mLayoutLikeCnt, mLayoutLike;

    private EditText mEditMsg;

    // 이미지 업로드 시
    private ImageView mImgUploadView;
    private RelativeLayout mImgUploadLayout, mLayoutMsgInput;

    private InputMethodManager mImm;

    /**
     * Paging state for getComments. mPrevKey is sent as CURKEY and is replaced by the response's
     * prevkey after each non-empty page; 0 means the first page. mNextKey is read from the
     * response only when a full page arrives.
     */
    private int mNextKey = 0;
    private int mPrevKey = 0;
    /**
     * Page size sent as LISTCNT. A page with at least this many rows shows the load-more button.
     */
    private int mListCnt = 20;
    /**
     * Comments in display order. Each fetched page is inserted at the front, so a later page ends
     * up above the rows already loaded. Row listeners index into this list by position.
     */
    private ArrayList<DataObjects.CmtList> mDataSet = new ArrayList<>();
    /**
     * Cleared when a fetch starts and set only when a full page arrives.
     */
    private boolean mCanListUpdate = false;

    /**
     * Values for mRegMode, which onClick reads to decide whether the send button posts a plain
     * comment or a reply.
     */
    final int REG_COMMENT = 0;
    final int REG_REPLY = 1;

    /**
     * Starts as REG_COMMENT. prepareForRegReply sets it to REG_REPLY, and it is set back in
     * onRegReply and in the keyboard-hide listener.
     */
    private int mRegMode = 0;
    /**
     * Index in mDataSet of the comment being replied to. getComments shifts it when a page is
     * inserted in front of it.
     */
    private int mRegReplyPosition = 0;

    private String mPrefixReply = "";

    /**
     * True from the moment an image is requested until the image is removed, is missing after
     * editing, or the send finishes. It picks the image upload endpoints and keeps reply mode
     * alive when the keyboard hides.
     */
    private boolean mIsMsgContainImg = false;

    /**
     * Set before each refetch that follows an add or delete. setCmtLayout scrolls to the bottom
     * once and then clears it.
     */
    private boolean mNeedScrollDownOnRegistering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        // Views must be bound before the intent data is written into them below.
        bindView();

        // Every later step dereferences mData, so the "data" extra is required.
        mData = (DataObjects.ListItem) getIntent().getSerializableExtra("data");
        mHotFlag = getIntent().getIntExtra("hotflag", 0);

        if (mHotFlag == 1) {
            mTxtTitle.setText("Hot post");
        }

        mTxtNIck.setText(mData.mProfInfo.nick);

        mTxtRegDt.setText(DateHelper.getKorOffsetTimeLapseToStringEn(mData.regdt, MemberData.getInstance().getMbrCountry()));

        // An empty address hides the whole location row. Otherwise the city and country are
        // derived from the address, and the flag is loaded only when a flag URL is present.
        if (mData.addr.equals("")) {
            mLayoutLocation.setVisibility(View.GONE);
        } else {
            mLayoutLocation.setVisibility(View.VISIBLE);
            mTxtLocation.setText(LocationHelper.getCityCountry(mData.addr));

            if (mData.pnational != null && !mData.pnational.isEmpty()) {
                Glide.with(mActivity).load(mData.pnational).fitCenter().into(mImgFlag);
            }
        }

        // The like-count row is shown only for a positive count, which is formatted through the
        // likecnt string.
        if (mData.likecnt > 0) {
            mLayoutLikeCnt.setVisibility(View.VISIBLE);
            mTxtLikeCnt.setText(String.format(getString(R.string.likecnt), mData.likecnt));
        } else {
            mLayoutLikeCnt.setVisibility(View.GONE);
        }

        // Photo Contents 닉네임 굵게 표시
        String nick = mData.mProfInfo.nick;
        // The caption is the nick, a space and the title. The nick gets a bold span, and a 14 dip
        // size span runs from the first match of the spaced title to its end. For nick "Ann" and
        // title "sun" the text is "Ann sun", bold over 0 to 3 and sized over 3 to 7.
        String comment = " " + mData.title;
        String imstContent = nick + comment;

        int startIndex = imstContent.indexOf(comment);
        Spannable spann = new SpannableString(imstContent);
        spann.setSpan(new StyleSpan(Typeface.BOLD), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spann.setSpan(new AbsoluteSizeSpan(14, true), startIndex, startIndex + comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtContent.setText(spann);

        // A profile image value containing img_photo_default is shown from the bundled drawable
        // instead of being loaded as a URL. Both branches crop the image to a circle, and the same
        // rule is used for each comment row.
        if (mData.mProfInfo.profimg.indexOf("img_photo_default") != -1) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
        } else {
            Glide.with(mActivity).load(mData.mProfInfo.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
        }

        Glide.with(mActivity).load(mData.imgurl).fitCenter().into(mImgMst);
        // Loads the first page of comments, because mPrevKey starts at 0.
        getComments();


        // The detector view is added over the content to report keyboard show and hide events;
        // only the hide event is acted on.
        SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(mActivity);
        addContentView(softKeyboardDecector, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {

            }
        });
        softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                // Hiding the keyboard cancels a pending reply: it clears the input and returns to
                // comment mode. This does not happen when an image is attached, so a reply whose
                // image is being picked keeps its target and prefix.
                if (mRegMode == REG_REPLY && !mIsMsgContainImg) {
                    mEditMsg.setText("");
                    mRegMode = REG_COMMENT;
                    mPrefixReply = "";
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image edit listener is a static field that holds a callback into this activity, so
        // it is cleared here to drop that reference.
        ImageEditModel.imageEditListner = null;
    }

    private void bindView() {
        mImm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtNIck = (TextView) findViewById(R.id.txt_nick);
        mTxtCmtCnt = (TextView) findViewById(R.id.txt_cmtcnt);
        mTxtLikeCnt = (TextView) findViewById(R.id.txt_likecnt);
        mTxtLocation = (TextView) findViewById(R.id.txt_location);
        mTxtContent = (TextView) findViewById(R.id.txt_content);
        mTxtRegDt = (TextView) findViewById(R.id.txt_regdt);
        mImgProf = (ImageView) findViewById(R.id.img_prof);
        mImgMst = (ImageView) findViewById(R.id.img_mst);
        mImgFlag = (ImageView) findViewById(R.id.img_flag);
        mBtnReport = (RelativeLayout) findViewById(R.id.btn_report);
        mBtnLike = (ImageButton) findViewById(R.id.btn_favorite);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mLayoutCmts = (LinearLayout) findViewById(R.id.layout_comments);
        mEditMsg = (EditText) findViewById(R.id.edit_msg);
        mBtnPreview = (LinearLayout) findViewById(R.id.btn_preview);

        mImgUploadView = (ImageView) findViewById(R.id.img_uploadview);
        mImgUploadLayout = (RelativeLayout) findViewById(R.id.view_uploadlayout);

        mLayoutLikeCnt = (LinearLayout) findViewById(R.id.layout_likecnt);

        mLayoutLike = (LinearLayout) findViewById(R.id.layout_like);
        mLayoutMsgInput = (RelativeLayout) findViewById(R.id.view_msginput);
        mLayoutLocation = (RelativeLayout) findViewById(R.id.layout_location);
    }

    /**
     * Click handler that dispatches on the id of the clicked view for the buttons of this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview:
                // The load-more button fetches the page at mPrevKey and places it above the
                // comments already loaded.
                getComments();
                break;
            case R.id.btn_comment: // 댓글 작성
                mLayoutMsgInput.setVisibility(View.VISIBLE);
                mEditMsg.requestFocus();
                // The keyboard is requested 300 ms after the input is shown and focused, so the
                // request comes once the view can take it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImm.showSoftInput(mEditMsg, 0);
                    }
                }, 300);
                break;
            case R.id.btn_favorite:
                // Toggles the panel of reaction buttons. Each reaction hides the panel and sends
                // its code: good 0, groovy 1, sexy 2, cute 3. sendPhotoLike maps the code back to
                // the matching thank-you message.
                if (mLayoutLike.getVisibility() == View.VISIBLE) {
                    mLayoutLike.setVisibility(View.GONE);
                } else {
                    mLayoutLike.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.btn_good:
                mLayoutLike.setVisibility(View.GONE);
                sendPhotoLike(0);
                break;
            case R.id.btn_groovy:
                mLayoutLike.setVisibility(View.GONE);
                sendPhotoLike(1);
                break;
            case R.id.btn_sexy:
                mLayoutLike.setVisibility(View.GONE);
                sendPhotoLike(2);
                break;
            case R.id.btn_cute:
                mLayoutLike.setVisibility(View.GONE);
                sendPhotoLike(3);
                break;
            case R.id.btn_uploadphoto:
                onPhotoPermissionDialog();
                break;
            case R.id.btn_report:
                new Report(mActivity, mData.mProfInfo.mbrsid, mData.sid, 2);
                break;
            case R.id.btn_sendmsg: //'전송'버튼 클릭
                // The send button posts a reply only while prepareForRegReply has put the screen
                // in reply mode; otherwise it posts a plain comment.
                if (mRegMode == REG_COMMENT) {
                    onRegComment();
                } else if (mRegMode == REG_REPLY) {
                    onRegReply();
                }
                break;
            case R.id.imgbtn_close: // 메시지 내 이미지 첨부시 X버튼
                // Removing the attached image clears the flag, so the next send uses the text-only
                // endpoint.
                mIsMsgContainImg = false;
                mImgUploadLayout.setVisibility(View.GONE);
                mImgUploadView.setImageBitmap(null);
                break;
            case R.id.btn_exit:
                // The keyboard is hidden before finishing so it does not stay up after the screen
                // closes.
                if (mImm.isAcceptingText()) { // 소프트 키보드 감추기
                    mImm.hideSoftInputFromWindow(mEditMsg.getWindowToken(), 0);
                }

                finish();
                break;

            case R.id.layout_prof:
                onProfileView();
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the page at mPrevKey and merges it into mDataSet. The page's rows are inserted at
     * the front in their received order, and then the layout is rebuilt. Callers that want a fresh
     * list reset mPrevKey to 0 and clear mDataSet first.
     */
    private void getComments() {
        mCanListUpdate = false;

        String url = "http://web.photoservice.example/android50/photocmt_list.jsp?MSTSID=" + mData.sid + "&CURKEY=" + mPrevKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("photocmt_ist.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("photocmt_list_result==> " + result);
                // A null result leaves the list and the buttons unchanged.
                if (result != null) {
                    try {
                        JSONObject jobjResponse = new JSONObject(result);

                        JSONArray jarrayPhotoCmt = jobjResponse.getJSONArray("photocmt");

                        if (jarrayPhotoCmt.length() > 0) {

                            // A missing key throws inside this loop. Rows parsed before it stay
                            // inserted, and the layout is not rebuilt until a later fetch
                            // succeeds.
                            for (int i = 0; i < jarrayPhotoCmt.length(); i++) {
                                JSONObject jobjItem = jarrayPhotoCmt.getJSONObject(i);
                                DataObjects.CmtList item = new DataObjects.CmtList();
                                item.sid = jobjItem.getInt("sid");
                                item.comment = jobjItem.getString("comment");
                                item.reply = jobjItem.getInt("reply");
                                item.cmtnick = jobjItem.getString("cmtnick");

                                item.imgtype = jobjItem.getInt("imgtype");
                                item.image = jobjItem.getString("image");

                                item.regdt = jobjItem.getString("regdt");
                                item.mProfInfo.mbrsid = jobjItem.getInt("mbrsid");
                                item.mProfInfo.profimg = jobjItem.getString("profimg");
                                item.mProfInfo.country = jobjItem.getString("country");
                                item.mProfInfo.sex = jobjItem.getInt("sex");
                                item.mProfInfo.birth = jobjItem.getString("birth");
                                item.mProfInfo.nick = jobjItem.getString("nick");
                                item.mProfInfo.age = jobjItem.getInt("age");
                                item.mProfInfo.national = jobjItem.getString("national");
                                item.mProfInfo.greeting = jobjItem.getString("greeting");
                                item.mProfInfo.chatsetting = jobjItem.getInt("chatsetting");

                                // Inserting at i instead of appending puts the page, in its own
                                // order, ahead of the rows already loaded. With 20 rows loaded and
                                // a new page of 20, the new rows take 0 to 19 and the old ones
                                // move to 20 to 39.
                                mDataSet.add(i, item);
                            }
                            // If a reply is pending and rows were already loaded, its target has
                            // moved down by the page length. Replying to row 3 and then loading 20
                            // more moves the target to 23.
                            if (mRegMode == REG_REPLY && mDataSet.size() > jarrayPhotoCmt.length()) {
                                mRegReplyPosition += jarrayPhotoCmt.length();
                            }
                            // A full page of mListCnt rows shows the load-more button; a shorter
                            // page hides it.
                            if (jarrayPhotoCmt.length() >= mListCnt) {
                                mNextKey = jobjResponse.getInt("nextkey");
                                mCanListUpdate = true;
                                mBtnPreview.setVisibility(View.VISIBLE);
                            } else {
                                mBtnPreview.setVisibility(View.GONE);
                            }

                            // prevkey becomes the CURKEY of the next load-more request.
                            mPrevKey = jobjResponse.getInt("prevkey");

                            setCmtLayout();
                        } else { // 아무 결과가 없을 때
                            // An empty page hides the load-more button. On the first page, with
                            // mPrevKey still 0, it also hides the count and the comment list.
                            mBtnPreview.setVisibility(View.GONE);
                            if (mPrevKey == 0) {
                                mTxtCmtCnt.setVisibility(View.GONE);
                                mLayoutCmts.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Rebuilds one row per entry in mDataSet from scratch, removing the old views first, so it
     * must run after every change to the list. Each row's listeners capture that row's index into
     * mDataSet at build time.
     */
    private void setCmtLayout() {
        // With no rows, the existing layout is left untouched.
        if (mDataSet.size() < 1) {
            return;
        }

        mLayoutCmts.setVisibility(View.VISIBLE);
        mLayoutCmts.removeAllViews();


        for (int i = 0; i < mDataSet.size(); i++) {
            View cmtView = mActivity.getLayoutInflater().inflate(R.layout.listitem_photocmt, null);
            TextView txtNick = (TextView) cmtView.findViewById(R.id.txt_nick);

            setContent(i, txtNick);

            // Only imgtype 1 makes the comment's image view visible and loads its image.
            if (mDataSet.get(i).imgtype == 1) {
                ImageView image = (ImageView) cmtView.findViewById(R.id.image);
                image.setVisibility(View.VISIBLE);
                Glide.with(mActivity).load(mDataSet.get(i).image).fitCenter().into(image);
            }

            TextView txtRegDate = (TextView) cmtView.findViewById(R.id.txt_regdate);
            txtRegDate.setText(DateHelper.getKorOffsetTimeLapseToStringEn(mDataSet.get(i).regdt, MemberData.getInstance().getMbrCountry()));

            ImageView imgProf = (ImageView) cmtView.findViewById(R.id.img);

            if (mDataSet.get(i).mProfInfo.profimg.indexOf("img_photo_default") != -1) {
                Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(imgProf);
            } else {
                Glide.with(mActivity).load(mDataSet.get(i).mProfInfo.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(imgProf);
            }

            // Final copy of the index for the listeners below.
            final int position = i;

            imgProf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileView(position);
                }
            });

            LinearLayout btnReply = (LinearLayout) cmtView.findViewById(R.id.btn_reply);
            btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareForRegReply(position);
                }
            });

            // Long-pressing a row asks to delete that comment. Returning true consumes the press.
            cmtView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onDeleteComment(position);
                    return true;
                }
            });

            mLayoutCmts.addView(cmtView);
        }

        // The count comes from mData.cmtcnt, which add and delete keep up to date locally. It does
        // not come from mDataSet's size, which covers only the pages loaded.
        if (mData.cmtcnt > 0) {
            mTxtCmtCnt.setVisibility(View.VISIBLE);
            mTxtCmtCnt.setText(mData.cmtcnt + " " + mActivity.getResources().getString(R.string.cmt_cnt));
        }

        // After an add or delete, the view scrolls to the bottom 500 ms after the rebuild. The
        // flag is then cleared so later page loads do not scroll.
        if(mNeedScrollDownOnRegistering) {
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    mNeedScrollDownOnRegistering = false;
                    Logs.Debug("Scroll Down");
                }
            }, 500);
        }
    }

    private void setContent(int position, TextView view) {
        String nick = mDataSet.get(position).mProfInfo.nick;
        String reply = "";
        if (mDataSet.get(position).reply == 1) {
            reply = " @" + mDataSet.get(position).cmtnick;
        }
        String comment = " " + mDataSet.get(position).comment;

        String imstContent = nick + reply + comment;
        // indexOf returns the mention's first match. For a non-reply the empty string gives 0, but
        // no span uses that value.
        int startIndex = imstContent.indexOf(reply);
        Spannable spann = new SpannableString(imstContent);
        spann.setSpan(new StyleSpan(Typeface.BOLD), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (mDataSet.get(position).reply == 1) {
            spann.setSpan(new ForegroundColorSpan(AppHelper.getColor(mActivity, R.color.photo_cmtnick)), startIndex, startIndex + reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        view.setText(spann);
    }

    /**
     * Sends reaction code inter, 0 to 3, for the post. A like on one's own post is refused with a
     * toast before any request is made.
     */
    private void sendPhotoLike(final int inter) {
        if (mData.mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "http://web.photoservice.example/android50/";
        url += "like_photo.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        url += "&PMBRSID=" + mData.mProfInfo.mbrsid + "&PSID=" + mData.sid + "&INTER=" + inter;

        Logs.Debug("like_photo.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("like_photo_result==> " + result);
                if (result != null) {
                    try {
                        JSONObject jobjResponse = new JSONObject(result);
                        // A result of 1 or 2 counts as success and shows the thank-you toast. Any
                        // other value shows the network error toast, and a null result does
                        // nothing.
                        if (jobjResponse.getInt("result") == 1 || jobjResponse.getInt("result") == 2) {
                            mBtnLike.setBackgroundResource(R.drawable.icon_menu_favorite_action);
                            String msg = getResources().getString(R.string.thanks_good);
                            // msg starts as the good message, so a code outside 0 to 3 still gets
                            // a text.
                            switch (inter) {
                                case 0:
                                    msg = getResources().getString(R.string.thanks_good);
                                    break;
                                case 1:
                                    msg = getResources().getString(R.string.thanks_groovy);
                                    break;
                                case 2:
                                    msg = getResources().getString(R.string.thanks_sexy);
                                    break;
                                case 3:
                                    msg = getResources().getString(R.string.thanks_cute);
                                    break;
                            }
                            mBtnLike.setBackgroundResource(R.drawable.icon_menu_favorite_action);

                            // Only result 1 raises the shown count, by one over mData.likecnt,
                            // which itself is not changed. With likecnt 4 the row shows 5. The row
                            // is made visible in case the count was 0 and the row was hidden.
                            if (jobjResponse.getInt("result") == 1) {
                                mLayoutLikeCnt.setVisibility(View.VISIBLE);
                                mTxtLikeCnt.setText(String.format(getString(R.string.likecnt), mData.likecnt + 1));
                            }

                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).setProgressUsage(false).excute();
    }

    /**
     * Opens the profile of the author of the comment at row position.
     */
    private void onProfileView(final int position) {
        // 프로필 페이지로
        Intent profIntent = new Intent(mActivity, ProfPagerViewActivity.class);
        profIntent.putExtra("data", mDataSet.get(position).mProfInfo);
        startActivity(profIntent);
    }

    /**
     * Opens the profile of the post's author.
     */
    private void onProfileView() {
        // 프로필 페이지로
        Intent profIntent = new Intent(mActivity, ProfPagerViewActivity.class);
        profIntent.putExtra("data", mData.mProfInfo);
        startActivity(profIntent);
    }

    private void prepareForRegReply(int position) {
        if (mDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cannot_write_reply), Toast.LENGTH_SHORT).show();
            return;
        }

        mLayoutMsgInput.setVisibility(View.VISIBLE);
        mRegMode = REG_REPLY;
        mRegReplyPosition = position;
        mPrefixReply = "@" + mDataSet.get(position).mProfInfo.nick + " ";
        mEditMsg.setText(mPrefixReply);
        mEditMsg.setSelection(mPrefixReply.length());
        mEditMsg.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImm.showSoftInput(mEditMsg, 0);
            }
        }, 300);
    }

    /**
     * Only the current member's own comments can be deleted, after a confirm dialog. On success
     * the paging key is reset, the list is cleared, the post's comment count drops by one, and the
     * first page is refetched with a scroll to the bottom.
     */
    private void onDeleteComment(final int position) {
        if (mDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            new AlertDialog.Builder(mActivity).setMessage(R.string.want_del_ask).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position captured when the dialog opened is read here, at the moment OK
                    // is pressed.
                    String url = "http://web.photoservice.example/android50/photocmt_del.jsp?MSTSID=" + mData.sid + "&MBRSID=" + mDataSet.get(position).mProfInfo.mbrsid + "&CMTSID=" + mDataSet.get(position).sid;
                    Logs.Debug("photocmt_del.jsp==> " + url);

                    new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                        @Override
                        public void onHttpResult(String result) {
                            if (result != null) {
                                Logs.Debug("photocmt_del_result==> " + result);
                                try {
                                    JSONObject jobjResponse = new JSONObject(result);


                                    if (jobjResponse.getInt("result") == 1) {
                                        mPrevKey = 0;
                                        mNeedScrollDownOnRegistering = true;
                                        mDataSet.clear();
                                        // Lowered locally so the count that setCmtLayout shows
                                        // matches without reloading the post.
                                        mData.cmtcnt = mData.cmtcnt - 1;
                                        getComments();
                                    } else {
                                        AppHelper.showNetworErrorToast(mActivity);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).excute();
                }
            }).setNegativeButton(R.string.common_dialog_cancel, null).show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.can_del_mine), Toast.LENGTH_SHORT).show();
        }
    }

    // 사진획득을 위한 퍼미션 요청 다이얼로그
    private void onPhotoPermissionDialog() {
        // On Android M and later, the explanation dialog is shown when the camera is denied, or
        // when both storage permissions are denied. Below M the condition is always false, and the
        // image is requested directly.
        int permissionCheckCamera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int permissionCheckReadExternal = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWriteExternal = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 권한 체크 (전체 허용 되지 않았을경우 다이얼로그 한번 띄우도록)
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheckReadExternal == PackageManager.PERMISSION_DENIED && permissionCheckWriteExternal == PackageManager.PERMISSION_DENIED)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheckCamera == PackageManager.PERMISSION_DENIED)
                ) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View permissionDialogView = inflater.inflate(R.layout.dialog_permission, null);
            LinearLayout btnDone = (LinearLayout) permissionDialogView.findViewById(R.id.btn_done);
            ImageView imgDialog = (ImageView) permissionDialogView.findViewById(R.id.img_permission);
            imgDialog.setImageResource(R.drawable.permission_camera);

            // The dialog's button starts the runtime request and dismisses the dialog. Touching
            // outside the dialog does not close it.
            final AlertDialog photoPermissionDialog = new AlertDialog.Builder(mActivity).create();
            photoPermissionDialog.setCanceledOnTouchOutside(false); // 바깥영역 터치 방지
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 퍼미션 획득하기
                    getPhotoPermission();
                    photoPermissionDialog.dismiss();
                }
            });

            photoPermissionDialog.setView(permissionDialogView);
            photoPermissionDialog.show();
        } else {
            // Marks the message as carrying an image before one exists. setSendImg clears the flag
            // if no cropped bitmap comes back.
            mIsMsgContainImg = true;
            ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_ASKIMAGE;

            Intent intent = new Intent(mActivity, ImageEditActivity.class);
            startActivity(intent);

            // The listener is a static field, set right after the edit screen starts and cleared
            // in onDestroy. It calls setSendImg when the edit work finishes.
            ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished() {
                @Override
                public void onFinished() {
                    setSendImg();
                }
            };
        }
    }

    // 사진획득을 위한 퍼미션 요청 후 사진(이미지) 얻기
    PermissionRequest mPermissionRequest;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests both storage permissions and the camera together. The success flag alone is not
     * taken as enough; all three permissions are checked again. Only then is the image edit screen
     * opened, the same way as in onPhotoPermissionDialog. Otherwise the attachment flag is cleared
     * and a toast is shown.
     */
    private void getPhotoPermission() {
        String[] getAllPermissionArray = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        mPermissionRequest = new PermissionRequest(mActivity);
        mPermissionRequest.getPermission(getAllPermissionArray, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean success) {
                if (success
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mIsMsgContainImg = true;
                    ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_ASKIMAGE;

                    Intent intent = new Intent(mActivity, ImageEditActivity.class);
                    startActivity(intent);

                    ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished() {
                        @Override
                        public void onFinished() {
                            setSendImg();
                        }
                    };
                } else {
                    mIsMsgContainImg = false;
                    Toast.makeText(mActivity, "사용자 인증 정보를 가져오지 못했습니다", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 이미지 자르고 받아와서 이미지뷰에 셋팅하기
    private void setSendImg() {
        // Reads the cropped bitmap left in ImageEditActivity's static field. Without one, the
        // attachment flag is dropped and the preview stays hidden.
        if (ImageEditActivity.BITMAP_CROPPED != null) {
            mImgUploadLayout.setVisibility(View.VISIBLE);
            mImgUploadView.setImageBitmap(ImageEditActivity.BITMAP_CROPPED);
        } else {
            mIsMsgContainImg = false;
        }
    }

    /**
     * Posts the typed text as a comment on the post. Blank or whitespace-only text shows the hint
     * toast instead. With an image attached, the file at ImageEditActivity.FILEPATH_TO_UPLOAD is
     * uploaded with the text through DataThreadImageWorker; otherwise the text goes through
     * DataThreadFetcher.
     */
    private void onRegComment() {
        final String comment = mEditMsg.getText().toString().trim();
        if (comment.equals("")) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.choice2_list_message_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mIsMsgContainImg) {
            String url = "http://web.photoservice.example/android50/photocmt_regimg.jsp?MSTSID=" + mData.sid + "&MSTMBRSID=" + mData.mProfInfo.mbrsid;
            url += "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
            url += "&COMMENT=" + Encoder.urlEncode(comment);

            Logs.Debug("photocmt_regimg.jsp==> " + url);

            new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD).setCallBack(new DataThreadImageWorker.DataThreadCB() {
                @Override
                public void onHttpResult(String result) {
                    Logs.Debug("photocmt_regimg_result==> " + result);
                    if (result != null) {
                        try {
                            JSONObject jobjResponse = new JSONObject(result);

                            // On success the list is rebuilt from the first page: the input is
                            // cleared, the paging key reset, the list emptied, the local count
                            // raised and the list refetched with a scroll down. The shared edit
                            // instance's bitmap is recycled and the reference dropped.
                            if (jobjResponse.getInt("result") == 1) {
                                mEditMsg.setText("");
                                mPrevKey = 0;
                                mDataSet.clear();

                                mNeedScrollDownOnRegistering = true;

                                mData.cmtcnt = mData.cmtcnt + 1;

                                getComments();
                                ImageEditModel.staticImgEditInstance.recycleBitmap();
                                ImageEditModel.staticImgEditInstance = null;
                                mIsMsgContainImg = false;
                            } else {
                                Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // For any non-null result, success or not, the preview and input are
                        // hidden and the attachment is cleared, so after a failure the image has
                        // to be attached again.
                        mImgUploadLayout.setVisibility(View.GONE);
                        mLayoutMsgInput.setVisibility(View.GONE);
                        mImgUploadView.setImageBitmap(null);
                        mIsMsgContainImg = false;
                    }
                }
            }).excute();
        } else {
            String url = "http://web.photoservice.example/android50/photocmt_reg.jsp?MSTSID=" + mData.sid + "&MSTMBRSID=" + mData.mProfInfo.mbrsid;
            url += "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
            url += "&COMMENT=" + Encoder.urlEncode(comment);

            Logs.Debug("photocmt_reg.jsp==> " + url);

            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                @Override
                public void onHttpResult(String result) {
                    if (result != null) {
                        Logs.Debug("photocmt_reg_result==> " + result);
                        try {
                            JSONObject jobjResponse = new JSONObject(result);


                            if (jobjResponse.getInt("result") == 1) {
                                mEditMsg.setText("");

                                mPrevKey = 0;
                                mDataSet.clear();

                                mNeedScrollDownOnRegistering = true;

                                mData.cmtcnt = mData.cmtcnt + 1;

                                getComments();
                            } else {
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The input panel hides for any non-null result. A null result leaves it
                        // open with the text still in it.
                        mLayoutMsgInput.setVisibility(View.GONE);
                    }
                }
            }).excute();
        }
    }

    private void onRegReply() {
        String comment = mEditMsg.getText().toString().replace(mPrefixReply, "").trim();

        if (comment.equals("")) {
            return;
        }

        if (mIsMsgContainImg) {
            String url = "http://web.photoservice.example/android50/photocmt_regreplyimg.jsp?MSTSID=" + mData.sid + "&MBRSID=" + MemberData.getInstance().getMbrSid();
            // The target's member sid and nick are read from mDataSet at mRegReplyPosition.
            // getComments keeps that index on the same comment when pages are inserted in front of
            // it.
            url += "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&CMTMBRSID=" + mDataSet.get(mRegReplyPosition).mProfInfo.mbrsid;
            url += "&CMTMBRNICK=" + Encoder.urlEncode(mDataSet.get(mRegReplyPosition).mProfInfo.nick) + "&COMMENT=" + Encoder.urlEncode(comment);

            Logs.Debug("photocmt_regreplyimg.jsp==> " + url);

            new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD).setCallBack(new DataThreadImageWorker.DataThreadCB() {
                @Override
                public void onHttpResult(String result) {
                    Logs.Debug("photocmt_regreplyimg_result==> " + result);
                    if (result != null) {
                        try {
                            JSONObject jobjResponse = new JSONObject(result);


                            if (jobjResponse.getInt("result") == 1) {
                                mEditMsg.setText("");

                                mPrevKey = 0;
                                mDataSet.clear();

                                mNeedScrollDownOnRegistering = true;

                                mData.cmtcnt = mData.cmtcnt + 1;

                                getComments();

                                ImageEditModel.staticImgEditInstance.recycleBitmap();
                                ImageEditModel.staticImgEditInstance = null;

                                // Reply mode ends only on success here. After a failure, mRegMode
                                // and mPrefixReply still hold the reply, while the image and the
                                // input panel are cleared below.
                                mIsMsgContainImg = false;
                                mRegMode = REG_COMMENT;
                                mPrefixReply = "";
                            } else {
                                Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        mImgUploadLayout.setVisibility(View.GONE);
                        mLayoutMsgInput.setVisibility(View.GONE);
                        mImgUploadView.setImageBitmap(null);
                        mIsMsgContainImg = false;
                    }
                }
            }).excute();
        } else {
            String url = "http://web.photoservice.example/android50/photocmt_regreply.jsp?MSTSID=" + mData.sid + "&MBRSID=" + MemberData.getInstance().getMbrSid();
            url += "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&CMTMBRSID=" + mDataSet.get(mRegReplyPosition).mProfInfo.mbrsid;
            url += "&CMTMBRNICK=" + Encoder.urlEncode(mDataSet.get(mRegReplyPosition).mProfInfo.nick) + "&COMMENT=" + Encoder.urlEncode(comment);

            Logs.Debug("photocmt_regreply.jsp==> " + url);

            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                @Override
                public void onHttpResult(String result) {
                    Logs.Debug("photocmt_regreply_result==> " + result);
                    if (result != null) {
            /*
            result	answer	등록 성공 여부
                                                0 : 등록 실패
                                                1 : 등록 성공
                        */
                        try {
                            final JSONObject jobjResponse = new JSONObject(result);

                            if (jobjResponse.getInt("result") == 1) {
                                mEditMsg.setText("");

                                mPrevKey = 0;
                                mDataSet.clear();

                                mNeedScrollDownOnRegistering = true;

                                mData.cmtcnt = mData.cmtcnt + 1;

                                getComments();
                            } else {
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Unlike the image path, a text reply leaves reply mode for any non-null
                        // result, success or failure.
                        mRegMode = REG_COMMENT;
                        mPrefixReply = "";
                        mLayoutMsgInput.setVisibility(View.GONE);
                    }
                }
            }).excute();
        }
    }
}

/*
 * Shows a photo post with its comment thread, headed by the signed-in member's nickname and
 * profile image, and lets the member comment, reply, attach an image, delete their own comments or
 * delete the photo. onCreate fills the header from the serialized post in the intent. getComments
 * then pages comments from the server, using mPrevKey as a cursor and prepending each batch to
 * mDataSet, and setCmtLayout rebuilds every row from that list. Posting or deleting a comment
 * resets the cursor, clears the list, adjusts the local comment count, refetches from the first
 * page and scrolls to the bottom. Reply mode, the reply target index and the attached-image flag
 * are shared fields that the send button, the keyboard listener and the network callbacks all read
 * and reset.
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
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditModel;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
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

/**
 * Holds the paging cursor, the loaded comments and the compose state as fields shared between the
 * click handlers and the asynchronous network callbacks below.
 */
public class MyPhotoViewActivity extends BaseActivity {
    /**
     * Used as the Context inside anonymous listeners and callbacks, where a bare this would refer
     * to the inner object instead of the activity.
     */
    MyPhotoViewActivity mActivity = this;

    /**
     * The post received through the "data" extra; its cmtcnt is changed locally after each add or
     * delete so the count label updates without reloading the post.
     */
    private DataObjects.PhotoCmtMst mData;
    /**
     * Filled from the response's nextkey only when a full page arrives.
     */
    private int mNextKey = 0;
    /**
     * Paging cursor sent as CURKEY. A value of 0 requests the first page, and each non-empty
     * response replaces it with prevkey so the next load continues from there.
     */
    private int mPrevKey = 0;
    /**
     * Page size; a batch of at least this many comments means more may exist and shows the
     * load-more button.
     */
    private int mListCnt = 20;
    /**
     * Comments in display order; row positions in setCmtLayout and mRegReplyPosition are indexes
     * into this list.
     */
    private ArrayList<DataObjects.CmtList> mDataSet = new ArrayList<>();
    /**
     * Cleared when a fetch starts and set only after a full page has been received.
     */
    private boolean mCanListUpdate = false;
    private InputMethodManager mImm;

    private TextView mTxtNIck;
    private TextView mTxtCmtCnt;
    private TextView mTxtLikeCnt;
    private TextView mTxtLocation;
    private TextView mTxtRegDt;
    private TextView mTxtContent;
    private ImageView mImgProf;
    private ImageView mImgMst;
    private ImageView mImgFlag;
    private ScrollView mScrollView;
    private LinearLayout mLayoutCmts;
    private RelativeLayout mLayoutCmtCnt;
    private RelativeLayout mLayoutLocation;
    private LinearLayout mLayoutLikeCnt;

    private EditText mEditMsg;
    private LinearLayout mBtnPreview;
    private ImageView mImgUploadView;

    private RelativeLayout mImgUploadLayout;
    /**
     * Send modes: mRegMode picks whether btn_sendmsg posts a plain comment or a reply.
     */
    final int REG_COMMENT = 0;
    final int REG_REPLY = 1;
    private int mRegMode = REG_COMMENT;
    /**
     * Index in mDataSet of the comment being replied to; getComments shifts it when older comments
     * are inserted in front of it.
     */
    private int mRegReplyPosition = 0;
    private int mPendingIndex = 0;
    private String mPrefixReply = "";
    /**
     * True from the moment the image editor is launched until the image is sent, closed, or no
     * bitmap comes back. It selects the image-upload paths and keeps a reply draft alive when the
     * keyboard hides.
     */
    private boolean mIsMsgContainImg = false;
    /**
     * Asks setCmtLayout to scroll to the bottom once after its next rebuild; the delayed runnable
     * clears it.
     */
    private boolean mNeedScrollDownOnRegistering = false;

    /**
     * Created in getPhotoPermission; onRequestPermissionsResult forwards the system result to it
     * so its Response callback runs.
     */
    PermissionRequest mPermissionRequest;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout, and before
     * any view field is used.
     */
    private void bindView() {
        mImm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mTxtNIck = (TextView) findViewById(R.id.txt_nick);
        mTxtCmtCnt = (TextView) findViewById(R.id.txt_cmtcnt);
        mTxtLikeCnt = (TextView) findViewById(R.id.txt_likecnt);
        mTxtLocation = (TextView) findViewById(R.id.txt_location);
        mTxtRegDt = (TextView) findViewById(R.id.txt_regdate);
        mTxtContent = (TextView) findViewById(R.id.txt_content);
        mImgProf = (ImageView) findViewById(R.id.img_prof);
        mImgMst = (ImageView) findViewById(R.id.img_mst);
        mImgFlag = (ImageView) findViewById(R.id.img_flag);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mLayoutCmts = (LinearLayout) findViewById(R.id.layout_comments);

        mEditMsg = (EditText) findViewById(R.id.edit_msg);
        mBtnPreview = (LinearLayout) findViewById(R.id.btn_preview);
        mImgUploadView = (ImageView) findViewById(R.id.img_uploadview);
        mImgUploadLayout = (RelativeLayout) findViewById(R.id.view_uploadlayout);

        mLayoutLikeCnt = (LinearLayout) findViewById(R.id.layout_likecnt);
        mLayoutCmtCnt = (RelativeLayout) findViewById(R.id.layout_cmtcnt);
        mLayoutLocation = (RelativeLayout) findViewById(R.id.layout_location);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myphotoview);
        bindView();
        // The extra is cast straight to PhotoCmtMst; every later read of mData relies on it being
        // present.
        mData = (DataObjects.PhotoCmtMst) getIntent().getSerializableExtra("data");
        mTxtNIck.setText(MemberData.getInstance().getMbrNick());
        // The post's registration time is shown as elapsed time, adjusted with the signed-in
        // member's country.
        mTxtRegDt.setText(DateHelper.getUtcOffsetTimeLapseToStringEn(mData.mstregdt, MemberData.getInstance().getMbrCountry()));
        // The like row appears only for a positive count; for zero or less it is removed from the
        // layout.
        if (mData.likecnt > 0) {
            mLayoutLikeCnt.setVisibility(View.VISIBLE);
            mTxtLikeCnt.setText(String.format(getString(R.string.likecnt), mData.likecnt));
        } else {
            mLayoutLikeCnt.setVisibility(View.GONE);
        }
        // An empty address hides the whole location row. The flag image loads only when pnational
        // is neither null nor empty.
        if (mData.addr.equals("")) {
            mLayoutLocation.setVisibility(View.GONE);
        } else {
            mLayoutLocation.setVisibility(View.VISIBLE);
            mTxtLocation.setText(LocationHelper.getCityCountry(mData.addr));
            if (mData.pnational != null) {
                if (!mData.pnational.isEmpty()) {
                    Glide.with(mActivity).load(mData.pnational).fitCenter().into(mImgFlag);
                }
            }
        }
        mTxtContent.setText(mData.title);
        // The header shows the signed-in member's own profile image, cropped into a circle.
        Glide.with(mActivity).load(MemberData.getInstance().getMyProfImgUrl()).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
        Glide.with(mActivity).load(mData.mstimage).fitCenter().into(mImgMst);
        // The first page is requested with mPrevKey still 0.
        getComments();

        // A full-size detector view is laid over the content so its listeners are told when the
        // soft keyboard shows or hides.
        SoftKeyboardDectectorView view = new SoftKeyboardDectectorView(mActivity);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {

            }
        });
        // When the keyboard hides in reply mode with no image attached, the reply draft and its
        // prefix are dropped, so the next send posts a plain comment.
        view.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                //화면 이미지 첨부 시에 삭제 되지 않도록 한다.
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
        // Drops the static editor callback so ImageEditModel no longer holds a listener pointing
        // into this finished activity.
        ImageEditModel.imageEditListner = null;
    }

    /**
     * Dispatches taps by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                // Hides the keyboard first if it is accepting text, so it does not stay up over
                // the previous screen.
                if (mImm.isAcceptingText()) {
                    mImm.hideSoftInputFromWindow(mEditMsg.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.btn_preview:
                // Loads the next older page, using the mPrevKey left by the last response.
                getComments();
                break;
            case R.id.btn_sendmsg:
                // The current mode decides whether the text is sent as a comment or as a reply to
                // mDataSet[mRegReplyPosition].
                if (mRegMode == REG_COMMENT) {
                    onRegComment();
                } else if (mRegMode == REG_REPLY) {
                    onRegReply();
                }
                break;
            case R.id.btn_uploadphoto:
                onPhotoPermissionDialog();
                break;
            case R.id.imgbtn_close:
                // Discarding the attached image clears the flag, so the next send uses the
                // text-only path.
                mIsMsgContainImg = false;
                mImgUploadLayout.setVisibility(View.GONE);
                mImgUploadView.setImageBitmap(null);
                break;
            case R.id.btn_delete:
                deletePhoto();
                break;
        }
    }


    /**
     * Fetches one page of comments for this post and merges it into mDataSet, then updates the
     * cursor, the load-more button and the rows. A null response changes nothing, and a parse
     * error is only printed.
     */
    private void getComments() {
        mCanListUpdate = false;
        // CURKEY carries the cursor and LISTCNT the page size; mData.mstsid identifies the post.
        String url = "http://web.service.example/android50/photocmt_list.jsp?MSTSID=" + mData.mstsid + "&CURKEY=" + mPrevKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("photocmt_ist.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String _result) {
                Logs.Debug("photocmt_list_result==> " + _result);
                if (_result != null) {
                    try {

                        JSONObject json = new JSONObject(_result);
                        JSONArray jsonArray = json.getJSONArray("photocmt");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                DataObjects.CmtList data = new DataObjects.CmtList();
                                data.sid = obj.getInt("sid");
                                data.comment = obj.getString("comment");
                                data.reply = obj.getInt("reply");
                                data.cmtnick = obj.getString("cmtnick");
                                data.imgtype = obj.getInt("imgtype");
                                data.image = obj.getString("image");
                                data.regdt = obj.getString("regdt");

                                data.mProfInfo.mbrsid = obj.getInt("mbrsid");
                                data.mProfInfo.profimg = obj.getString("profimg");
                                data.mProfInfo.country = obj.getString("country");
                                data.mProfInfo.sex = obj.getInt("sex");
                                data.mProfInfo.birth = obj.getString("birth");
                                data.mProfInfo.nick = obj.getString("nick");
                                data.mProfInfo.age = obj.getInt("age");
                                data.mProfInfo.national = obj.getString("national");
                                data.mProfInfo.greeting = obj.getString("greeting");
                                data.mProfInfo.chatsetting = obj.getInt("chatsetting");
                                // add(i, …) puts the batch in front of the comments already loaded
                                // while keeping the batch's own order. For example, [C, D] plus
                                // batch [A, B] becomes [A, B, C, D].
                                mDataSet.add(i, data);
                            }
                            // Prepending moves every existing comment back by the batch size, so
                            // the reply target index moves with it. For example, a target at 3
                            // with a 20-item batch becomes 23. On a fresh list the size equals the
                            // batch length, so no shift occurs.
                            if (mRegMode == REG_REPLY && mDataSet.size() > jsonArray.length()) {
                                mRegReplyPosition += jsonArray.length();
                            }
                            // A full batch (20 or more) suggests more comments exist: the next key
                            // is stored and the load-more button is shown. A shorter batch hides
                            // the button.
                            if (jsonArray.length() >= mListCnt) {
                                mNextKey = json.getInt("nextkey");
                                mCanListUpdate = true;
                                mBtnPreview.setVisibility(View.VISIBLE);
                            } else {
                                mBtnPreview.setVisibility(View.GONE);
                            }
                            // The response's prevkey becomes the cursor for the next load-more
                            // request.
                            mPrevKey = json.getInt("prevkey");
                            setCmtLayout();
                        } else {
                            mBtnPreview.setVisibility(View.GONE);
                            // An empty first page (cursor still 0) hides the count label and the
                            // comment area. An empty later page only hides the button.
                            if (mPrevKey == 0) {
                                mTxtCmtCnt.setVisibility(View.GONE);
                                mLayoutCmts.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Rebuilds every comment row from mDataSet, wires each row's profile, reply and long-press
     * actions to its index, updates the count label and optionally scrolls to the bottom.
     */
    private void setCmtLayout() {
        // An empty list leaves the existing rows and visibility untouched.
        if (mDataSet.size() < 1) return;
        mLayoutCmts.setVisibility(View.VISIBLE);
        // Rows are rebuilt from scratch each time, so indexes captured by the listeners always
        // match the current mDataSet order.
        mLayoutCmts.removeAllViews();
        for (int i = 0; i < mDataSet.size(); i++) {
            // Copied into a final local so each anonymous listener keeps its own row index.
            final int position = i;
            View v = mActivity.getLayoutInflater().inflate(R.layout.listitem_photocmt, null);
            TextView txtNick = (TextView) v.findViewById(R.id.txt_nick);
            setContent(position, txtNick);
            // Only imgtype 1 reveals and loads the attached image in the row.
            if (mDataSet.get(i).imgtype == 1) {
                ImageView imgView = (ImageView) v.findViewById(R.id.image);
                imgView.setVisibility(View.VISIBLE);
                Glide.with(mActivity).load(mDataSet.get(i).image).fitCenter().into(imgView);
            }
            TextView txtReg = (TextView) v.findViewById(R.id.txt_regdate);
            // Comment times are shown as elapsed time, adjusted with the member's country.
            txtReg.setText(DateHelper.getKorOffsetTimeLapseToStringEn(mDataSet.get(i).regdt, MemberData.getInstance().getMbrCountry()));
            ImageView img = (ImageView) v.findViewById(R.id.img);

            String uri = "";

            // A profile image path containing img_photo_default is replaced by the bundled
            // drawable; any other path is loaded as given.
            if (mDataSet.get(i).mProfInfo.profimg.indexOf("img_photo_default") != -1) {
                Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(img);
            } else {
                uri = mDataSet.get(i).mProfInfo.profimg;
                Glide.with(mActivity).load(uri).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(img);
            }

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileView(position);
                }
            });
            LinearLayout btnReply = (LinearLayout) v.findViewById(R.id.btn_reply);
            btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareForRegReply(position);
                }
            });
            // A long press on a row starts deletion, which onDeleteComment allows only for the
            // member's own comments.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onDeleteComment(position);
                    return true;
                }
            });
            mLayoutCmts.addView(v);
        }
        // The count label is shown only for a positive count; it is not hidden here when the count
        // is zero or less.
        if (mData.cmtcnt > 0) {
            mTxtCmtCnt.setVisibility(View.VISIBLE);
            mTxtCmtCnt.setText(mData.cmtcnt + " " + mActivity.getResources().getString(R.string.cmt_cnt));
        }
        if (mNeedScrollDownOnRegistering) {
            // The half-second delay lets the freshly added rows be laid out before fullScroll
            // measures the bottom.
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

    private void setContent(int position, TextView txtNick) {
        String cmtNick = mDataSet.get(position).mProfInfo.nick;
        String replyTxt = "";
        if (mDataSet.get(position).reply == 1) {
            replyTxt = " @" + mDataSet.get(position).cmtnick;
        }
        String comment = " " + mDataSet.get(position).comment;
        String resultNick = cmtNick + replyTxt + comment;
        // indexOf finds where the " @target" part starts; its value is only used when reply is 1.
        int cmtNickIndex = resultNick.indexOf(replyTxt);
        Spannable span = new SpannableString(resultNick);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, cmtNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mDataSet.get(position).reply == 1) {
            span.setSpan(new ForegroundColorSpan(AppHelper.getColor(mActivity, R.color.photo_cmtnick)), cmtNickIndex, cmtNickIndex + replyTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtNick.setText(span);
    }

    /**
     * Asks the server for the friend status between the member and the comment's author, then
     * opens one of two profile screens with that author's profile info.
     */
    private void onProfileView(final int position) {
        String url = "http://web.service.example/android50/get_frdstatus.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mDataSet.get(position).mProfInfo.mbrsid;
        Logs.Debug("get_frdstatus.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String _result) {
                Logs.Debug("get_frdstatus_result==> " + _result);
                if (_result != null) {
                    try {
                        JSONObject json = new JSONObject(_result);
                        int result = json.getInt("result");
                        // A result of 2 opens PagerProfileActivity; any other parsed result opens
                        // ProfPagerViewActivity.
                        if (result == 2) {
                            Intent intent = new Intent(mActivity, PagerProfileActivity.class);
                            intent.putExtra("data", mDataSet.get(position).mProfInfo);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, ProfPagerViewActivity.class);
                            intent.putExtra("data", mDataSet.get(position).mProfInfo);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setProgressUsage(false).excute();
    }

    /**
     * Switches the input into reply mode for the comment at position, unless that comment is the
     * member's own, which only shows a toast.
     */
    private void prepareForRegReply(int position) {
        if (mDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cannot_write_reply), Toast.LENGTH_SHORT).show();
        } else {
            mRegMode = REG_REPLY;
            mRegReplyPosition = position;
            mPrefixReply = "@" + mDataSet.get(position).mProfInfo.nick + " ";
            mEditMsg.setText(mPrefixReply);
            // Places the cursor after the "@nick " prefix so typing continues after it.
            mEditMsg.setSelection(mPrefixReply.length());
            mImm.showSoftInput(mEditMsg, 0);
        }
    }

    /**
     * Confirms, then deletes the comment at position when it belongs to the member; other members'
     * comments only get a toast.
     */
    private void onDeleteComment(final int position) {
        if (mDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            new AlertDialog.Builder(mActivity).setMessage(R.string.want_del_ask)
                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "http://web.service.example/android50/photocmt_del.jsp?MSTSID=" + mData.mstsid + "&MBRSID=" + mDataSet.get(position).mProfInfo.mbrsid + "&CMTSID=" + mDataSet.get(position).sid;
                            Logs.Debug("photocmt_del.jsp==> " + url);
                            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                                @Override
                                public void onHttpResult(String _result) {
                                    if (_result != null) {
                                        Logs.Debug("photocmt_del_result==> " + _result);
                                        try {
                                            JSONObject json = new JSONObject(_result);
                                            int result = json.getInt("result");
                                            if (result == 1) {
                                                // On success the list is rebuilt from the first page
                                                // and the local count drops by one, so the label
                                                // matches without reloading the post.
                                                mPrevKey = 0;
                                                mNeedScrollDownOnRegistering = true;
                                                mDataSet.clear();
                                                mData.cmtcnt = mData.cmtcnt - 1;
                                                getComments();
                                            } else {
                                                AppHelper.showNetworErrorToast(mActivity);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).excute();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel, null)
                    .show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.can_del_mine), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the image editor directly when the permissions allow it; otherwise it first shows an
     * explanation dialog whose button starts the permission request.
     */
    private void onPhotoPermissionDialog() {
        int permissionCamera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int permissionRead = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // On Android M and above the dialog appears when camera is denied, or when read and write
        // storage are both denied. Below M the editor always opens directly.
        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissionRead == PackageManager.PERMISSION_DENIED) && (permissionWrite == PackageManager.PERMISSION_DENIED))
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissionCamera == PackageManager.PERMISSION_DENIED))) {
            View dialogLayout = mActivity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
            LinearLayout btnDone = (LinearLayout) dialogLayout.findViewById(R.id.btn_done);
            ImageView img = (ImageView) dialogLayout.findViewById(R.id.img_permission);
            img.setImageResource(R.drawable.permission_camera);
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            // The dialog cannot be dismissed by tapping outside it, so leaving it goes through the
            // button.
            dialog.setCanceledOnTouchOutside(false);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is started before the dialog closes; the dialog does not wait
                    // for the result.
                    getPhotoPermission();
                    dialog.dismiss();
                }
            });
            dialog.setView(dialogLayout);
            dialog.show();
        } else {
            // Marks the message as carrying an image before the editor opens, so hiding the
            // keyboard does not wipe a reply draft meanwhile.
            mIsMsgContainImg = true;
            ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_ASKIMAGE;
            startActivity(new Intent(mActivity, ImageEditActivity.class));
            // The editor reports completion through this static listener, which shows the cropped
            // bitmap via setSendImg.
            ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished() {
                @Override
                public void onFinished() {
                    setSendImg();
                }
            };
        }
    }

    /**
     * Requests storage and camera permissions and, if all three end up granted, opens the image
     * editor the same way as onPhotoPermissionDialog.
     */
    private void getPhotoPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Kept in a field because onRequestPermissionsResult forwards the system result to this
        // instance.
        mPermissionRequest = new PermissionRequest(mActivity);
        mPermissionRequest.getPermission(permissions, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean isSuccess) {
                // The reported success is double-checked against each of the three permissions
                // individually before the editor opens.
                if (isSuccess
                        && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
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
                    // Any refusal clears the image flag and shows a toast instead of opening the
                    // editor.
                    mIsMsgContainImg = false;
                    Toast.makeText(mActivity, "사용자 인증 정보를 가져오지 못했습니다", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the editor's cropped bitmap as a preview. A null bitmap means nothing was produced, so
     * the image flag is cleared and the text-only path is used.
     */
    private void setSendImg() {
        if (ImageEditActivity.BITMAP_CROPPED != null) {
            mImgUploadLayout.setVisibility(View.VISIBLE);
            mImgUploadView.setImageBitmap(ImageEditActivity.BITMAP_CROPPED);
        } else {
            mIsMsgContainImg = false;
        }
    }

    /**
     * Posts the trimmed input as a new comment, uploading the edited image file alongside when one
     * is attached. On success it reloads the list from the first page.
     */
    private void onRegComment() {
        // Input that is blank after trimming shows the hint toast and sends nothing.
        String msg = mEditMsg.getText().toString().trim();
        if (msg.equals("")) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.choice2_list_message_hint), Toast.LENGTH_SHORT).show();
        } else {
            if (mIsMsgContainImg) {//이미지 섞인 코멘트 등록
                // Both member id parameters take the signed-in member's id; the nickname and
                // comment are URL-encoded.
                String url = "http://web.service.example/android50/photocmt_regimg.jsp?MSTSID=" + mData.mstsid + "&MSTMBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" +
                        Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&COMMENT=" + Encoder.urlEncode(msg);
                Logs.Debug("photocmt_regimg.jsp==> " + url);
                // The image worker uploads the file at ImageEditActivity.FILEPATH_TO_UPLOAD
                // together with the request.
                new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD).setCallBack(new DataThreadImageWorker.DataThreadCB() {
                    @Override
                    public void onHttpResult(String _result) {
                        Logs.Debug("photocmt_regimg_result==> " + _result);
                        if (_result != null) {
                            try {
                                JSONObject json = new JSONObject(_result);
                                int result = json.getInt("result");
                                // On success the input is cleared, the cursor and list are reset,
                                // the local count rises by one, and the reload scrolls to the
                                // bottom.
                                if (result == 1) {
                                    mEditMsg.setText("");
                                    mPrevKey = 0;
                                    mDataSet.clear();
                                    mNeedScrollDownOnRegistering = true;
                                    mData.cmtcnt = mData.cmtcnt + 1;
                                    getComments();
                                    // The editor's shared bitmap is recycled and its static
                                    // instance dropped once the upload has succeeded.
                                    ImageEditModel.staticImgEditInstance.recycleBitmap();
                                    ImageEditModel.staticImgEditInstance = null;
                                    mIsMsgContainImg = false;
                                } else {
                                    Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // For any non-null response, success or not, the preview is removed
                            // and the image flag reset, so a failed image comment must be
                            // reattached.
                            mImgUploadLayout.setVisibility(View.GONE);
                            mImgUploadView.setImageBitmap(null);
                            mIsMsgContainImg = false;
                        }
                    }
                }).excute();
            } else {//이미지 없는 코멘트 등록
                // Text-only comment: the same parameters as the image path, sent without a file.
                String url = "http://web.service.example/android50/photocmt_reg.jsp?MSTSID=" + mData.mstsid + "&MSTMBRSID=" + MemberData.getInstance().getMbrSid() +
                        "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&COMMENT=" + Encoder.urlEncode(msg);
                Logs.Debug("photocmt_reg.jsp==> " + url);
                new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String _result) {
                        if (_result != null) {
                            Logs.Debug("photocmt_reg_result==> " + _result);
                            try {
                                JSONObject json = new JSONObject(_result);
                                int result = json.getInt("result");
                                if (result == 1) {
                                    mEditMsg.setText("");
                                    mPrevKey = 0;
                                    mDataSet.clear();
                                    mNeedScrollDownOnRegistering = true;
                                    mData.cmtcnt = mData.cmtcnt + 1;
                                    getComments();
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();
            }
        }
    }

    /**
     * Sends the input as a reply to mDataSet[mRegReplyPosition], with or without an attached
     * image, then reloads the list and leaves reply mode once a response arrives.
     */
    private void onRegReply() {
        // Every occurrence of the prefix is removed before trimming. For example, "@Bo hello" with
        // prefix "@Bo " yields "hello".
        String msg = mEditMsg.getText().toString().replace(mPrefixReply, "").trim();
        // A reply that is empty after stripping is silently ignored and stays in reply mode.
        if (!msg.equals("")) {
            if (mIsMsgContainImg) {//이미지가 섞인 답글등록
                // The target's member id and nickname come from the comment at mRegReplyPosition,
                // which getComments keeps aligned when it prepends older pages.
                String url = "http://web.service.example/android50/photocmt_regreplyimg.jsp?MSTSID=" + mData.mstsid + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" +
                        Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&CMTMBRSID=" + mDataSet.get(mRegReplyPosition).mProfInfo.mbrsid + "&CMTMBRNICK=" +
                        Encoder.urlEncode(mDataSet.get(mRegReplyPosition).mProfInfo.nick) + "&COMMENT=" + Encoder.urlEncode(msg);
                Logs.Debug("photocmt_regreplyimg.jsp==> " + url);
                new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD).setCallBack(new DataThreadImageWorker.DataThreadCB() {
                    @Override
                    public void onHttpResult(String _result) {
                        Logs.Debug("photocmt_regreplyimg_result==> " + _result);
                        if (_result != null) {
                            try {
                                JSONObject json = new JSONObject(_result);
                                int result = json.getInt("result");
                                if (result == 1) {
                                    mEditMsg.setText("");
                                    mPrevKey = 0;
                                    mDataSet.clear();
                                    mNeedScrollDownOnRegistering = true;
                                    mData.cmtcnt = mData.cmtcnt + 1;
                                    getComments();
                                    // As with comments, the shared editor bitmap is released only
                                    // after a successful upload.
                                    ImageEditModel.staticImgEditInstance.recycleBitmap();
                                    ImageEditModel.staticImgEditInstance = null;
                                    mIsMsgContainImg = false;
                                } else {
                                    Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // For any non-null response the image preview is cleared and the
                            // screen returns to plain-comment mode.
                            mImgUploadLayout.setVisibility(View.GONE);
                            mImgUploadView.setImageBitmap(null);
                            mIsMsgContainImg = false;
                            mRegMode = REG_COMMENT;
                            mPrefixReply = "";
                        }
                    }
                }).excute();
            } else {//이미지가없는 답글등록
                String url = "http://web.service.example/android50/photocmt_regreply.jsp?MSTSID=" + mData.mstsid + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" +
                        Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&CMTMBRSID=" + mDataSet.get(mRegReplyPosition).mProfInfo.mbrsid + "&CMTMBRNICK=" +
                        Encoder.urlEncode(mDataSet.get(mRegReplyPosition).mProfInfo.nick) + "&COMMENT=" + Encoder.urlEncode(msg);
                Logs.Debug("photocmt_regreply.jsp==> " + url);
                new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String _result) {
                        Logs.Debug("photocmt_regreply_result==> " + _result);
                        if (_result != null) {
                            try {
                                JSONObject json = new JSONObject(_result);
                                int result = json.getInt("result");
                                if (result == 1) {
                                    mEditMsg.setText("");
                                    mPrevKey = 0;
                                    mDataSet.clear();
                                    mNeedScrollDownOnRegistering = true;
                                    mData.cmtcnt = mData.cmtcnt + 1;
                                    getComments();
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reply mode is left only once a non-null response arrives; a null
                            // response keeps the draft state.
                            mRegMode = REG_COMMENT;
                            mPrefixReply = "";
                        }
                    }
                }).excute();
            }
        }
    }

    /**
     * Asks for confirmation before deleting the whole photo post.
     */
    private void deletePhoto() {
        new AlertDialog.Builder(mActivity).setMessage(getResources().getString(R.string.want_delete_photo))
                .setPositiveButton(getResources().getString(R.string.common_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeletePhoto();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.common_dialog_cancel), null)
                .show();
    }

    /**
     * Deletes the post by its mstsid and closes the screen. A positive result closes it silently;
     * a non-positive result or a parse error shows a connection toast and closes it too; a null
     * response leaves it open.
     */
    private void onDeletePhoto() {
        String url = "http://web.service.example/android50/del_photomst.jsp?PSID=" + mData.mstsid;
        Logs.Log("del_photomst.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String _result) {
                if (_result != null) {
                    Logs.Debug("del_photomst_result==> " + _result);
                    try {
                        JSONObject json = new JSONObject(_result);
                        int result = json.getInt("result");
                        if (result > 0) {
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }).excute();
    }
}

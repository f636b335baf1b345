/*
 * Shows the comment thread for one photo post, lets the user post comments or replies (optionally
 * with an attached image), and lets them delete their own comments. The post arrives as a
 * serialized intent extra, and getComments pulls pages of comments from the server into mDataSet.
 * Older pages are inserted at the front of that list, and setCmtLayout rebuilds every row view
 * from it. Each successful register or delete clears the list, resets the paging key to 0 and
 * reloads the first page. Image attachment goes through ImageEditActivity, with results handed
 * back through static fields and a static listener on ImageEditModel.
 */
package com.garderen.frendy2.Page_Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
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
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.SoftKeyboardDectectorView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields shared by the click handlers and the network callbacks.
 * mRegMode, mRegReplyPosition and mPrefixReply together describe a pending reply, and they must be
 * reset together when the reply ends.
 */
public class PhotoCmtActivity extends BaseActivity {
    /**
     * Held so that anonymous listeners and callbacks can reach the activity as a Context without
     * writing PhotoCmtActivity.this.
     */
    PhotoCmtActivity mActivity = PhotoCmtActivity.this;

    /**
     * The post whose comments are shown. Its sid identifies the thread in every request, and its
     * cmtcnt is adjusted locally by plus or minus one after each successful register or delete, so
     * the count label updates without reloading the post.
     */
    private DataObjects.ListItem mData;
    private TextView mTxtCmtCnt;
    private ScrollView mScrollView;

    private LinearLayout mLayoutCmts, mLayoutNodata;
    private LinearLayout mBtnPreview;
    private TextView mTxtNodata;
    private RelativeLayout mImgUploadLayout;

    private EditText mEditMsg;
    private InputMethodManager mImm;

    /**
     * Read from the "nextkey" field when a full page arrives; nothing shown here reads it
     * afterwards.
     */
    private int mNextKey = 0;
    /**
     * Paging cursor sent as CURKEY. The value 0 means the first page, and it is reset to 0 before
     * every reload. After each non-empty page it takes the server's "prevkey", so the next
     * getComments call (the preview button) fetches the page before it.
     */
    private int mPrevKey = 0;
    /**
     * Page size sent as LISTCNT. A page with at least this many items is taken to mean that more
     * pages may exist, which shows the preview button.
     */
    private int mListCnt = 30;
    /**
     * Comments in display order, oldest loaded page first. Row listeners and reply/delete/profile
     * actions refer to items by index into this list, so any insertion at the front must shift
     * stored indices.
     */
    private ArrayList<DataObjects.CmtList> mDataSet = new ArrayList<>();
    /**
     * Cleared when a fetch starts and set only when a full page arrived, marking whether another
     * page can be requested.
     */
    private boolean mCanListUpdate = false;

    private ImageView mImgUploadView;

    /**
     * Created in getPhotoPermission and used by onRequestPermissionsResult, which forwards the
     * system result to it.
     */
    PermissionRequest mPermissionRequest;

    /* Commenting register */
    final int REG_COMMENT = 0;
    /**
     * The two values of mRegMode. The send button routes to onRegComment or onRegReply according
     * to which one is set.
     */
    final int REG_REPLY = 1;
    private int mRegMode = REG_COMMENT;

    // when registering reply, Save this for using at reg reply
    private int mRegReplyPosition = 0;

    /**
     * Index passed to onProfileView when a result with request code 101 comes back. In the code
     * shown it stays 0.
     */
    private int mPendingIndex = 0;

    private String mPrefixReply = "";

    /**
     * True while an image is attached or being picked. It selects the image upload requests and
     * keeps reply mode alive when the keyboard hides.
     */
    private boolean mIsMsgContainImg = false;
    /**
     * Set by every successful register or delete, so that setCmtLayout scrolls to the bottom once
     * the reloaded list is drawn. It is cleared inside the delayed scroll itself.
     */
    private boolean mNeedScrollDownOnRegistering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photocmt);

        // The post must be present as the "data" extra. bindView reads mData.isKeyPadUp and every
        // request reads mData.sid, so a missing extra fails right here.
        mData = (DataObjects.ListItem) getIntent().getSerializableExtra("data");
        bindView();
        mTxtCmtCnt.setVisibility(View.GONE);
        getComments();
        // A full-screen detector view is added on top of the layout only to get keyboard show and
        // hide events. The show listener is left empty.
        SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(mActivity);
        addContentView(softKeyboardDecector, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {
            }
        });
        softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                // Hiding the keyboard abandons a reply in progress: the text, mode and prefix go
                // back to plain-comment state. This is skipped while an image is attached, because
                // picking an image leaves the screen, which would otherwise cancel the reply.
                if (mRegMode == REG_REPLY && !mIsMsgContainImg){
                    mEditMsg.setText("");
                    mRegMode = REG_COMMENT;
                    mPrefixReply = "";
                }
            }
        });
    }

    /**
     * Looks up all views and the input method manager. It must run before getComments, whose
     * callback writes to these views.
     */
    private void bindView() {
        mImm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);

        mTxtCmtCnt = (TextView) findViewById(R.id.txt_cmtcnt);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mLayoutCmts = (LinearLayout) findViewById(R.id.layout_comments);

        mEditMsg = (EditText) findViewById(R.id.edit_msg);

        mBtnPreview = (LinearLayout) findViewById(R.id.btn_preview);

        mImgUploadView = (ImageView) findViewById(R.id.img_uploadview);
        mImgUploadLayout = (RelativeLayout) findViewById(R.id.view_uploadlayout);

        mLayoutNodata = (LinearLayout) findViewById(R.id.layout_nodata);
        mTxtNodata = (TextView) findViewById(R.id.txt_nodata);

        // open input keyboard
        if (mData.isKeyPadUp) {
            mEditMsg.requestFocus();
            mEditMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // The keyboard is shown after a 300 ms delay rather than at once, so the edit box has
            // been laid out and focused when the request is made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImm.showSoftInput(mEditMsg, 0);
                }
            }, 300);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static listener holds a reference to this activity through its anonymous class.
        // Clearing it stops ImageEditActivity from calling setSendImg on a destroyed screen.
        ImageEditModel.imageEditListner = null;
    }

    /**
     * Single click dispatcher keyed by view id. Ids without a case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                if (mImm.isAcceptingText())
                    mImm.hideSoftInputFromWindow(mEditMsg.getWindowToken(), 0);
                finish();
                break;

            case R.id.imgbtn_close:
                // Removing the attachment resets the flag as well as the preview, so the next send
                // takes the text-only request.
                mIsMsgContainImg = false;
                mImgUploadLayout.setVisibility(View.GONE);
                mImgUploadView.setImageBitmap(null);
                break;

            case R.id.btn_sendmsg:
                // Any other mode value would make the send button do nothing; only the two REG_
                // constants are ever assigned.
                if (mRegMode == REG_COMMENT)
                    onRegComment();
                else if (mRegMode == REG_REPLY)
                    onRegReply();
                break;

            case R.id.btn_preview:
                // With mPrevKey holding the last "prevkey", this loads the page before the oldest
                // one shown and prepends it.
                getComments();
                break;

            case R.id.btn_uploadphoto:
                // Goes straight to the image editor when permissions are already held; otherwise
                // it first shows an explanation dialog.
                onPhotoPermissionDialog();
                break;
        }
    }

    /**
     * Asks the server about the relationship between the current member and the commenter at this
     * index, then opens one of two profile screens. A null response or a parse failure opens
     * nothing.
     */
    private void onProfileView(final int position) {
        String url = "http://web.app-host.example/android50/get_frdstatus.jsp?" +
                "MBRSID=" + MemberData.getInstance().getMbrSid() +
                "&FRDSID=" + mDataSet.get(position).mProfInfo.mbrsid;
        Logs.Debug("get_frdstatus.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String _jsondata) {
                        Logs.Debug("get_frdstatus_result==> " + _jsondata);
                        if (_jsondata != null) {
                            try {
                                JSONObject object = new JSONObject(_jsondata);
                                int ret = object.getInt("result");

                                // A result of 2 opens PagerProfileActivity. Any other parsed value
                                // opens ProfPagerViewActivity. Both get the commenter's profile
                                // object as the "data" extra.
                                if (ret == 2) {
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

    private void onPhotoPermissionDialog() {
        // All three permission states are checked up front. The dialog is shown on API 23 and
        // above when both storage permissions are denied or the camera is denied; on older
        // versions the editor is opened directly.
        int permissionCheckCamera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int permissionCheckReadExternal = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWriteExternal = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        /* If both storage access permissions are denied, then re-request
        * Same thing is applied for camera access permission
        * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheckReadExternal == PackageManager.PERMISSION_DENIED && permissionCheckWriteExternal == PackageManager.PERMISSION_DENIED
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheckCamera == PackageManager.PERMISSION_DENIED) {
            // A custom dialog that can't be dismissed by touching outside. Its only button starts
            // the runtime permission request, so the request always follows the explanation.
            LayoutInflater factory = mActivity.getLayoutInflater();
            final View dialogView = factory.inflate(R.layout.dialog_permission, null);
            final LinearLayout okButton = (LinearLayout) dialogView.findViewById(R.id.btn_done);
            ImageView imagePermission = (ImageView) dialogView.findViewById(R.id.img_permission);
            imagePermission.setImageResource(R.drawable.permission_camera);
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            dialog.setCanceledOnTouchOutside(false);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPhotoPermission();
                    dialog.dismiss();
                }
            });

            dialog.setView(dialogView);
            dialog.show();
        } else {
            // The flag is set before the editor opens, so hiding the keyboard while the user is
            // away does not end a pending reply.
            mIsMsgContainImg = true;
            ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_ASKIMAGE;
            Intent intent = new Intent(mActivity, ImageEditActivity.class);
            startActivity(intent);
            // The listener is installed after startActivity. This works because the editor only
            // reports back later, through onFinished, which calls setSendImg.
            ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished() {

                @Override
                public void onFinished() {
                    setSendImg();
                }
            };
        }
    }

    /**
     * Requests storage and camera together, then checks each one again. The editor opens only when
     * the response reports granted and all three checks pass.
     */
    private void getPhotoPermission() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        mPermissionRequest = new PermissionRequest(mActivity);
        mPermissionRequest.getPermission(permission, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean granted) {
                // The callback's granted flag alone is not trusted: each permission is checked
                // again, so a partial grant falls into the else branch.
                boolean permissionStatus = false;
                if (granted && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED))
                    permissionStatus = true;
                if (permissionStatus) {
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
                    // A refusal clears the flag, so a pending reply can be cancelled again by
                    // hiding the keyboard.
                    mIsMsgContainImg = false;
                    Toast.makeText(mActivity, "사용자 인증 정보를 가져오지 못했습니다", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Called when the editor finishes. A null cropped bitmap is treated as "no image chosen",
     * which turns the flag back off and leaves the preview hidden.
     */
    private void setSendImg() {
        if (ImageEditActivity.BITMAP_CROPPED != null) {
            mImgUploadLayout.setVisibility(View.VISIBLE);
            mImgUploadView.setImageBitmap(ImageEditActivity.BITMAP_CROPPED);
        } else {
            mIsMsgContainImg = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Relies on getPhotoPermission having created mPermissionRequest before the system
        // delivers this result.
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Deletion is offered only for the current member's own comments. Others get a toast instead
     * of the confirm dialog.
     */
    private void onDeleteComment(final int position) {
        // if my comment, "want delete?" w/ dialog
        if (mDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.want_del_ask)
                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the post id, the comment author's id (equal to the current
                            // member's id here) and the comment id. The request is built when OK
                            // is pressed, so the position must still match the same comment.
                            String url = "http://web.app-host.example/android50/photocmt_del.jsp?" +
                                    "MSTSID=" + mData.sid +
                                    "&MBRSID=" + mDataSet.get(position).mProfInfo.mbrsid +
                                    "&CMTSID=" + mDataSet.get(position).sid;
                            Logs.Debug("photocmt_del.jsp==> " + url);

                            new DataThreadFetcher.Builder(mActivity, url)
                                    .setCallBack(new DataThreadFetcher.DataThreadCB() {
                                        @Override
                                        public void onHttpResult(String _jsondata) {
                                            if (_jsondata != null) {
                                                Logs.Debug("photocmt_del_result==> " + _jsondata);
                                                try {
                                                    JSONObject object = new JSONObject(_jsondata);
                                                    int ret = object.getInt("result");
                                                    // On success the whole list is reloaded from the
                                                    // first page rather than the row being removed
                                                    // locally, so indices and server state stay in step.
                                                    // The local count is lowered by one.
                                                    if (ret == 1) {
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

    private void onRegComment() {
        // The text is trimmed, so whitespace-only input counts as empty. Text is required even
        // when an image is attached.
        String strData = mEditMsg.getText().toString().trim();
        if (strData.equals(""))
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.choice2_list_message_hint), Toast.LENGTH_SHORT).show();
        else {
            // With an image attached, the multipart worker uploads the file at
            // ImageEditActivity.FILEPATH_TO_UPLOAD along with the same query fields the text-only
            // request uses.
            if (mIsMsgContainImg) {
                String url = "http://web.app-host.example/android50/photocmt_regimg.jsp?" +
                        "MSTSID=" + mData.sid +
                        "&MSTMBRSID=" + mData.mProfInfo.mbrsid +
                        "&MBRSID=" + MemberData.getInstance().getMbrSid() +
                        "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
                        "&COMMENT=" + Encoder.urlEncode(strData);
                Logs.Debug("photocmt_regimg.jsp==> " + url);
                new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD)
                        .setCallBack(new DataThreadImageWorker.DataThreadCB() {
                            @Override
                            public void onHttpResult(String jsonstr) {
                                // refresh comments
                                Logs.Debug("photocmt_regimg_result==> " + jsonstr);
                                if (jsonstr != null) {
                                    try {
                                        JSONObject object = new JSONObject(jsonstr);
                                        int ret = object.getInt("result");

                                        // A result of 1 means success: clear the box, reset paging
                                        // to the first page, bump the local count, reload, and
                                        // release the edited image held in the static
                                        // ImageEditModel instance.
                                        if (ret == 1) {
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
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Runs for any non-null response, whether it succeeded, failed
                                    // or did not parse, so a failed upload still removes the
                                    // attachment and the user must pick it again.
                                    mImgUploadLayout.setVisibility(View.GONE);
                                    mImgUploadView.setImageBitmap(null);
                                    mIsMsgContainImg = false;
                                }
                            }
                        })
                        .excute();
            } else {
                // Text-only comment. On a result of 1 it does the same reset and reload as the
                // image branch. Any other result shows the network error toast; a null response
                // changes nothing.
                String url = "http://web.app-host.example/android50/photocmt_reg.jsp?" +
                        "MSTSID=" + mData.sid +
                        "&MSTMBRSID=" + mData.mProfInfo.mbrsid +
                        "&MBRSID=" + MemberData.getInstance().getMbrSid() +
                        "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
                        "&COMMENT=" + Encoder.urlEncode(strData);
                Logs.Debug("photocmt_reg.jsp==> " + url);
                new DataThreadFetcher.Builder(mActivity, url)
                        .setCallBack(new DataThreadFetcher.DataThreadCB() {
                            @Override
                            public void onHttpResult(String _jsondata) {
                                // refresh comments

                                if (_jsondata != null) {
                                    Logs.Debug("photocmt_reg_result==> " + _jsondata);
                                    try {
                                        JSONObject object = new JSONObject(_jsondata);
                                        int ret = object.getInt("result");
                                        if (ret == 1) {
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
                        })
                        .excute();
            }
            // The keyboard is hidden as soon as the request is sent, without waiting for the
            // response.
            mImm.hideSoftInputFromWindow(mEditMsg.getWindowToken(), 0);
        }
    }

    /**
     * Mirrors onRegComment but addresses the comment at mRegReplyPosition, sending its author's id
     * and nick as the reply target. Reply mode is left only after a non-null response arrives.
     */
    private void onRegReply() {
        // replace removes every occurrence of the prefix, not just the leading one. For example,
        // with prefix "@Bo " and text "@Bo thanks" the sent comment is "thanks".
        String strData = mEditMsg.getText().toString().replace(mPrefixReply, "").trim();
        // If only the prefix (or blanks) was typed, the method silently does nothing and reply
        // mode stays on.
        if (!strData.equals("")) {
            if (mIsMsgContainImg) {
                // mRegReplyPosition must still point to the target comment. getComments shifts it
                // when older pages are prepended.
                String url = "http://web.app-host.example/android50/photocmt_regreplyimg.jsp?" +
                        "MSTSID=" + mData.sid +
                        "&MBRSID=" + MemberData.getInstance().getMbrSid() +
                        "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
                        "&CMTMBRSID=" + mDataSet.get(mRegReplyPosition).mProfInfo.mbrsid +
                        "&CMTMBRNICK=" + Encoder.urlEncode(mDataSet.get(mRegReplyPosition).mProfInfo.nick) +
                        "&COMMENT=" + Encoder.urlEncode(strData);
                Logs.Debug("photocmt_regreplyimg.jsp==> " + url);
                new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD)
                        .setCallBack(new DataThreadImageWorker.DataThreadCB() {
                            @Override
                            public void onHttpResult(String jsonstr) {
                                Logs.Debug("photocmt_regreplyimg_result==> " + jsonstr);
                                if (jsonstr != null) {
                                    try {
                                        JSONObject object = new JSONObject(jsonstr);
                                        int ret = object.getInt("result");
                                        if (ret == 1) {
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
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mImgUploadLayout.setVisibility(View.GONE);
                                    mImgUploadView.setImageBitmap(null);
                                    mIsMsgContainImg = false;

                                    // Reply mode and prefix are reset inside the response handler,
                                    // whether it succeeded or not, so the next send is a plain
                                    // comment.
                                    mRegMode = REG_COMMENT;
                                    mPrefixReply = "";
                                }
                            }
                        })
                        .excute();
            } else {
                String url = "http://web.app-host.example/android50/photocmt_regreply.jsp?" +
                        "MSTSID=" + mData.sid +
                        "&MBRSID=" + MemberData.getInstance().getMbrSid() +
                        "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
                        "&CMTMBRSID=" + mDataSet.get(mRegReplyPosition).mProfInfo.mbrsid +
                        "&CMTMBRNICK=" + Encoder.urlEncode(mDataSet.get(mRegReplyPosition).mProfInfo.nick) +
                        "&COMMENT=" + Encoder.urlEncode(strData);
                Logs.Debug("photocmt_regreply.jsp==> " + url);
                new DataThreadFetcher.Builder(mActivity, url)
                        .setCallBack(new DataThreadFetcher.DataThreadCB() {
                            @Override
                            public void onHttpResult(String _jsondata) {
                                Logs.Debug("photocmt_regreply_result==> " + _jsondata);
                                if (_jsondata != null) {
                                    try {
                                        JSONObject object = new JSONObject(_jsondata);
                                        int ret = object.getInt("result");

                                        if (ret == 1) {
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

                                    // Also reached on a non-1 result or a parse failure. A null
                                    // response leaves reply mode set.
                                    mRegMode = REG_COMMENT;
                                    mPrefixReply = "";
                                }
                            }
                        })
                        .excute();
            }
            // Hidden before the response arrives. The keyboard-hidden listener does not cancel
            // reply mode here, because the reply text is cleared only on success.
            mImm.hideSoftInputFromWindow(mEditMsg.getWindowToken(), 0);
        }
    }

    private void prepareForRegReply(final int position) {
        if (mDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid())
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cannot_write_reply), Toast.LENGTH_SHORT).show();
        else {
            mRegMode = REG_REPLY;

            mRegReplyPosition = position;
            // For example, nick "Bo" gives the prefix "@Bo ", and the cursor is set at index 4,
            // just after the space.
            mPrefixReply = "@" + mDataSet.get(position).mProfInfo.nick + " ";
            mEditMsg.setText(mPrefixReply);
            mEditMsg.setSelection(mPrefixReply.length());
            mImm.showSoftInput(mEditMsg, 0);
        }
    }

    /**
     * Fetches one page starting at mPrevKey and prepends it to mDataSet. The caller decides
     * beforehand whether this is a fresh load (mPrevKey 0 and list cleared) or loads an older
     * page.
     */
    private void getComments() {
        // Cleared at the start so that a failed or short fetch leaves no stale "more available"
        // state.
        mCanListUpdate = false;

        // CURKEY is the paging cursor and LISTCNT the page size, 30 by default.
        String url = "http://web.app-host.example/android50/photocmt_list.jsp?" +
                "MSTSID=" + mData.sid +
                "&CURKEY=" + mPrevKey +
                "&LISTCNT=" + mListCnt;
        Logs.Debug("photocmt_ist.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String _jsonstr) {
                        Logs.Debug("photocmt_list_result==> " + _jsonstr);
                        if (_jsonstr != null) {
                            try {
                                JSONObject object = new JSONObject(_jsonstr);
                                JSONArray array = object.getJSONArray("photocmt");

                                // A non-empty page is parsed field by field. Any missing key
                                // throws, and the catch below drops the whole page, so no partial
                                // page is shown.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        DataObjects.CmtList commentItem = new DataObjects.CmtList();
                                        commentItem.sid = jsonObject.getInt("sid");
                                        commentItem.comment = jsonObject.getString("comment");
                                        commentItem.reply = jsonObject.getInt("reply");
                                        commentItem.cmtnick = jsonObject.getString("cmtnick");
                                        commentItem.imgtype = jsonObject.getInt("imgtype");
                                        commentItem.image = jsonObject.getString("image");
                                        commentItem.regdt = jsonObject.getString("regdt");

                                        commentItem.mProfInfo.mbrsid = jsonObject.getInt("mbrsid");
                                        commentItem.mProfInfo.profimg = jsonObject.getString("profimg");
                                        commentItem.mProfInfo.country = jsonObject.getString("country");
                                        commentItem.mProfInfo.sex = jsonObject.getInt("sex");
                                        commentItem.mProfInfo.birth = jsonObject.getString("birth");
                                        commentItem.mProfInfo.nick = jsonObject.getString("nick");
                                        commentItem.mProfInfo.age = jsonObject.getInt("age");
                                        commentItem.mProfInfo.national = jsonObject.getString("national");
                                        commentItem.mProfInfo.greeting = jsonObject.getString("greeting");
                                        commentItem.mProfInfo.chatsetting = jsonObject.getInt("chatsetting");

                                        // add(i, ...) puts item i at index i, so the page keeps
                                        // the server's order and lands in front of what was loaded
                                        // before. For example, with 30 items shown and 30 more
                                        // fetched, the new ones take indices 0 to 29 and the old
                                        // ones move to 30 to 59.
                                        mDataSet.add(i, commentItem);
                                    }
                                    // Shifts the stored reply target by the number of prepended
                                    // items, but only when older items were already present. For
                                    // example, a target at 5 becomes 35 after 30 items are
                                    // prepended.
                                    if (mRegMode == REG_REPLY && mDataSet.size() > array.length()) {
                                        mRegReplyPosition += array.length();
                                    }
                                    // Exactly mListCnt items counts as a full page. For example,
                                    // 30 of 30 shows the preview button, while 12 of 30 hides it.
                                    if (array.length() >= mListCnt){
                                        mNextKey = object.getInt("nextkey");
                                        mCanListUpdate = true;
                                        mBtnPreview.setVisibility(View.VISIBLE);
                                    } else
                                        mBtnPreview.setVisibility(View.GONE);
                                    // Updated on every non-empty page, so repeated preview presses
                                    // walk further back.
                                    mPrevKey = object.getInt("prevkey");

                                    setCmtLayout();

                                    mLayoutNodata.setVisibility(View.GONE);
                                } else {
                                    // An empty page after earlier pages only hides the button and
                                    // leaves the shown list as it is. An empty first page
                                    // (mPrevKey still 0) switches to the no-data view.
                                    mBtnPreview.setVisibility(View.GONE);

                                    // if it is empty in 1st page(prevkey is 0), then show "nodata"
                                    if (mPrevKey == 0) {
                                        mTxtCmtCnt.setVisibility(View.GONE);
                                        mLayoutCmts.setVisibility(View.GONE);
                                        mLayoutNodata.setVisibility(View.VISIBLE);
                                        mTxtNodata.setText(mActivity.getResources().getString(R.string.text_nodata_cmtlist));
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
     * Rebuilds every row from mDataSet: it removes all views and inflates one row per item,
     * because prepending changes every index that the listeners capture.
     */
    private void setCmtLayout() {
        if (mDataSet.size() < 1)
            return;
        mLayoutCmts.setVisibility(View.VISIBLE);
        // Clearing first keeps rows from earlier pages from being duplicated, since each call adds
        // a row for every item in the list.
        mLayoutCmts.removeAllViews();

        for (int i = 0; i < mDataSet.size(); i++) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.listitem_photocmt, null);

            TextView txtnick = (TextView) view.findViewById(R.id.txt_nick);
            setContent(i, txtnick);

            // Only imgtype 1 shows the attached comment image. Other values leave the image view
            // as the layout defines it.
            if (mDataSet.get(i).imgtype == 1) {
                ImageView imagecmt = (ImageView) view.findViewById(R.id.image);
                imagecmt.setVisibility(View.VISIBLE);
                Glide.with(mActivity).load(mDataSet.get(i).image)
                        .fitCenter()
                        .into(imagecmt);
            }

            TextView txtregdate = (TextView) view.findViewById(R.id.txt_regdate);
            // The registration time string is shown as elapsed time, converted using the current
            // member's country.
            txtregdate.setText(DateHelper.getKorOffsetTimeLapseToStringEn(mDataSet.get(i).regdt, MemberData.getInstance().getMbrCountry()));

            // A profile URL containing "img_photo_default" is replaced by the bundled drawable
            // instead of being loaded over the network. Both paths are cropped to a circle.
            ImageView imgprof = (ImageView) view.findViewById(R.id.img);


            //====for default image resource
            if (mDataSet.get(i).mProfInfo.profimg.indexOf("img_photo_default") != -1) {
                Glide
                        .with(mActivity)
                        .load(R.drawable.img_photo_default)
                        .fitCenter()
                        .bitmapTransform(new CropCircleTransformation(mActivity))
                        .into(imgprof);
            } else {
                Glide
                        .with(mActivity)
                        .load(mDataSet.get(i).mProfInfo.profimg)
                        .fitCenter()
                        .bitmapTransform(new CropCircleTransformation(mActivity))
                        .into(imgprof);
            }

            // The loop index is copied into a final local so each anonymous listener keeps its own
            // row index.
            final int position = i;
            imgprof.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileView(position);
                }
            });

            LinearLayout btnreply = (LinearLayout) view.findViewById(R.id.btn_reply);
            btnreply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareForRegReply(position);
                }
            });

            // A long press on any row asks to delete it. Returning true consumes the event, so no
            // click follows.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onDeleteComment(position);
                    return true;
                }
            });

            mLayoutCmts.addView(view);
        }
        // The count comes from the local mData.cmtcnt, not from how many rows were loaded, and the
        // label stays hidden when the count is zero or less.
        if (mData.cmtcnt > 0) {
            mTxtCmtCnt.setVisibility(View.VISIBLE);

            String cntText = mData.cmtcnt + " " + mActivity.getResources().getString(R.string.cmt_cnt);
            mTxtCmtCnt.setText(cntText);
        }
        // The scroll is delayed by 500 ms so that the rows just added have been measured;
        // scrolling at once could stop short of the new bottom.
        if (mNeedScrollDownOnRegistering) {
            mScrollView.postDelayed(new Runnable() {
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    mNeedScrollDownOnRegistering = false;
                    Logs.Debug("Scroll Down");
                }
            }, 500);
        }
    }

    private void setContent(final int position, final TextView tv) {
        String str1 = mDataSet.get(position).mProfInfo.nick;

        String str2 = "";
        if (mDataSet.get(position).reply == 1)
            str2 = " @" + mDataSet.get(position).cmtnick;

        String str3 = " " + mDataSet.get(position).comment;

        String str = str1 + str2 + str3;

        // For example, "Ann" replying to "Bo" with "hi" gives "Ann @Bo hi". str2 " @Bo" starts at
        // 3, so the color span covers 3 to 7 and the bold span covers 0 to 3.
        int start = str.indexOf(str2);

        Spannable span = new SpannableString(str);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // if it is a reply, color the mentioned nick
        if (mDataSet.get(position).reply == 1)
            span.setSpan(new ForegroundColorSpan(AppHelper.getColor(mActivity, R.color.photo_cmtnick)), start, start + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 101 with RESULT_OK triggers this, reopening the profile flow for
        // mPendingIndex.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onProfileView(mPendingIndex);
        }
    }
}

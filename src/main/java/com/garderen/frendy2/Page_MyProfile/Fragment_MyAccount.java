/*
 * Lets the signed-in member edit their profile. On view creation it fills a screen-wide profile
 * image, the nickname field and the intro field from MemberData. It also registers a done callback
 * with the host MyProfileSettingActivity, which validates the two fields and submits them to the
 * server. The photo button checks camera and storage permissions, explains them in a dialog and
 * requests them if needed, then opens ImageEditActivity for a 1:1 crop. The fragment must live in
 * MyProfileSettingActivity: onCreate casts its activity to that type, and permission results reach
 * it only because that activity forwards them.
 */
package com.garderen.frendy2.Page_MyProfile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Fragments.BaseFragment;
import com.garderen.frendy2.Page_MyProfile.SettingView.SettingViewActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditModel;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.SharedPref;

import org.json.JSONObject;

public class Fragment_MyAccount extends BaseFragment implements View.OnClickListener{

    View view;
    PermissionRequest mPermissionRequest;

    /**
     * Host activity, cast in onCreate and used as the Context for Glide, toasts, intents and the
     * permission helper; any other host makes the cast throw.
     */
    MyProfileSettingActivity mActivity;

    ImageButton mBtnPhotoChange;
    ImageView mImgProf;

    EditText mEditNick;
    EditText mEditBio;

    private JsonParsingContainer.MemberData mMyData;
    private final int ACTIVITY_RESULT_MY_PHOTOVIEW = 15;
    private final int ACTIVITY_RESULT_UPLOAD_PROFILE = 25;

    DisplayMetrics display;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MyProfileSettingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_account, container, false);

        display = getResources().getDisplayMetrics();

        mImgProf = (ImageView) view.findViewById(R.id.prof_img);

        mBtnPhotoChange = (ImageButton) view.findViewById(R.id.btn_photo_change);
        mBtnPhotoChange.setOnClickListener(this);

        mEditNick = (EditText) view.findViewById(R.id.edit_nick);
        mEditBio = (EditText) view.findViewById(R.id.edit_bio);

        // Sets the image height to the display width in pixels, e.g. 1080 on a 1080-pixel-wide
        // screen, so a full-width image gets a square area that matches the aspect ratio of 1
        // passed to the crop screen.
        mImgProf.getLayoutParams().height = display.widthPixels;

        // With no member instance, the default picture and empty fields are shown instead of
        // reading profile data.
        if(MemberData.getInstance() != null) {
            // A URL containing img_photo_default marks the server's placeholder, so the bundled
            // drawable is loaded rather than fetching that URL.
            if (MemberData.getInstance().getMyProfImgUrl().contains("img_photo_default")) {
                Glide.with(mActivity)
                        .load(R.drawable.img_photo_default_bg)
                        .fitCenter()
                        .into(mImgProf);
            } else {
                Glide.with(mActivity)
                        .load(MemberData.getInstance().getMyProfImgUrl())
                        .fitCenter()
                        .into(mImgProf);
            }

            mEditNick.setText(MemberData.getInstance().getMbrNick());
            mEditBio.setText(MemberData.getInstance().getMbrIntro());
        } else {
            Glide.with(mActivity)
                    .load(R.drawable.img_photo_default_bg)
                    .fitCenter()
                    .into(mImgProf);
            mEditNick.setText("");
            mEditBio.setText("");
        }

        // Clears focus after the text is filled in, so neither field starts out focused.
        mEditNick.clearFocus();
        mEditBio.clearFocus();

        RelativeLayout btnMy = (RelativeLayout) view.findViewById(R.id.btn_myaccount);
        btnMy.setOnClickListener(this);

        // The activity keeps a single listener, so this replaces any earlier one; pressing the
        // activity's Done button is what triggers the save.
        mActivity.setDoneListner(new MyProfileSettingActivity.profSettingOnDoneListner() {
            @Override
            public void onDone() {
                setProfileInfo();
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACTIVITY_RESULT_UPLOAD_PROFILE && resultCode == Activity.RESULT_OK) {
            String profUrl = data.getStringExtra("url");
        }
    }

    /**
     * Checks run in order and stop at the first failure: an empty nickname, then an empty intro,
     * then a missing member instance, each with its own toast. Trimming means a nickname of three
     * spaces counts as empty. Only when all three checks pass is the request sent.
     */
    private void setProfileInfo() {
        final String nick = mEditNick.getText().toString().trim();
        final String intro = mEditBio.getText().toString().trim();

        if(nick.equals("")) {
            Toast.makeText(mActivity, R.string.please_set_nickname, Toast.LENGTH_SHORT).show();
        } else if(intro.equals("")) {
            Toast.makeText(mActivity, R.string.input_bio, Toast.LENGTH_SHORT).show();
        } else if(MemberData.getInstance() == null) {
            Toast.makeText(mActivity, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
        } else {
            // The nickname and intro are URL-encoded so that characters such as spaces or & cannot
            // break the query string; the member sid identifies whose profile changes.
            String url = "http://web.photoapp.example/android50/mod_profile.jsp?MBRSID="
                    + MemberData.getInstance().getMbrSid()
                    + "&NICK=" + Encoder.urlEncode(nick)
                    + "&INTRO=" + Encoder.urlEncode(intro);

            Logs.Debug("mod_profile.jsp==> " + url);

            // A null result is ignored with no message. Only a JSON "result" of exactly 1 counts
            // as success; any other value, or JSON that fails to parse, shows the
            // connection-failed toast and leaves the screen open.
            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                @Override
                public void onHttpResult(String result) {
                    if (result != null) {
                        Logs.Debug("mod_profile_result==> " + result);

                        try {
                            JSONObject json = new JSONObject(result);
                            int getResult = json.getInt("result");

                            if(getResult == 1) {

                                // The cached member data is updated only after the server
                                // confirms, so it always matches what was accepted. The final
                                // trimmed values captured above are the ones stored.
                                MemberData.getInstance().setMbrNick(nick);
                                MemberData.getInstance().setMbrIntro(intro);

                                Toast.makeText(mActivity, R.string.updated_mbr_info, Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells whoever started the host activity that the
                                // profile changed before the host closes.
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            } else {
                                Toast.makeText(mActivity, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }).excute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_photo_change:
                onPhotoPermissionDialog();
                break;
            case R.id.btn_myaccount:
                Intent intent = new Intent(mActivity, SettingViewActivity.class);
                // Opens SettingViewActivity with a "type" extra of 1.
                intent.putExtra("type",1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sets the static action type before starting the editor, so ImageEditActivity can read it
     * when it starts up. The listener is a static field set after startActivity returns; that call
     * only queues the launch, so the listener is in place before the editor can finish. A later
     * assignment from anywhere replaces it.
     */
    private void onUploadProf() {
        ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_PROFILE;
        Intent i = new Intent(mActivity, ImageEditActivity.class);
        i.putExtra("aspectratio", 1);
        startActivity(i);

        ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished() {
            @Override
            public void onFinished() {
                Logs.Debug("Prof Uploaded");
                // The new image URL is read back from the "profimg" preference rather than being
                // passed in, and RESULT_OK is set so the caller learns of the new photo even if
                // Done is never pressed.
                Glide.with(mActivity).load(SharedPref.getString("profimg")).fitCenter().into(mImgProf);
                mActivity.setResult(Activity.RESULT_OK);
            }
        };
    }

    /**
     * On API 23 and above, the explanation dialog appears when the camera is denied, or when read
     * and write storage are both denied. Example: read granted, write denied, camera granted gives
     * no dialog and goes straight to the upload. Below API 23 the upload always starts directly.
     */
    private void onPhotoPermissionDialog() {

        int permissionCamera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int permissionRead = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionRead == PackageManager.PERMISSION_DENIED && permissionWrite == PackageManager.PERMISSION_DENIED)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCamera == PackageManager.PERMISSION_DENIED)) {

            View permissionView = mActivity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
            final LinearLayout btnDone = (LinearLayout) permissionView.findViewById(R.id.btn_done);
            ImageView imgPermisssion = (ImageView) permissionView.findViewById(R.id.img_permission);

            imgPermisssion.setImageResource(R.drawable.permission_camera);
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            // Touching outside cannot close the dialog, so the Done button, which starts the
            // permission request, is the intended way out.
            dialog.setCanceledOnTouchOutside(false);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPhotoPermission();
                    dialog.dismiss();
                }
            });
            dialog.setView(permissionView);
            dialog.show();
        } else {
            onUploadProf();
        }
    }

    /**
     * Requests storage and camera together. The callback checks each of the three permissions
     * again even when isSuccess is true, so the upload opens only if every one is granted;
     * otherwise a toast reports the failure.
     */
    public void getPhotoPermission() {

        String[] permission = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        // A new helper is created on each request and kept in this field, because
        // onRequestPermissionsResult must forward the system's answer to the same instance that
        // asked.
        mPermissionRequest = new PermissionRequest(mActivity);
        mPermissionRequest.getPermission(permission, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean isSuccess) {
                if (isSuccess && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    onUploadProf();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.cannot_get_auth), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result that the host activity passes down to the helper, which then runs
        // the callback set in getPhotoPermission.
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

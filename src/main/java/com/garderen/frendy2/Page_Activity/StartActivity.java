/*
 * Runs the launch screen. It records whether the build is debuggable and sets up the preference
 * and member singletons, then plays an intro animation. It checks for a network and, on Android M
 * and later, the phone-state permission before signing in. The stored login type picks one of
 * three sign-in paths, and each starts a daemon Check_MbrThread that reports back to one of two
 * main-looper handlers. Those handlers show a retry or cancel dialog, open SignUpActivity, or save
 * the member id and open MainActivity with the push extras from the launching intent. The
 * credentials set in startSignInProcess are reused later by the handlers' account-switch dialogs.
 */
package com.garderen.frendy2.Page_Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.garderen.frendy2.Page_Login.SignUpActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.authproviderintergration.GoogleSignIn;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.thread.Check_MbrThread;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;

public class StartActivity extends FragmentActivity {

    /**
     * Created in getPhoneStatePermission and kept, so that onRequestPermissionsResult can hand the
     * system's answer to the same object that made the request.
     */
    PermissionRequest mPermissionRequest;

    /**
     * Built in onCreate after initInstances. startSignInProcess reads the device language from it.
     */
    PhoneAndAppData mPhoneAndAppData;

    /**
     * This activity itself, used where an inner class or helper needs the activity as its context.
     */
    StartActivity mActivity = this;

    /**
     * Set when a Google check thread starts. The retry buttons of mLoginHandlerForOtherPlatform
     * clear it so the next attempt is not ignored.
     */
    private boolean mIsGoogleChecked = false;

    /**
     * Read from the launching intent's TYPE, MSTSID and MBRSID extras in initData, each 0 when
     * absent, and passed unchanged to MainActivity by onStepToMain.
     */
    int mPushType = 0;
    int mPushMstSid = 0;
    int mPushMbrSid = 0;
    /**
     * Reset to 0 in initData and passed in the same position to every Check_MbrThread this
     * activity starts.
     */
    int mChangeUdid = 0;

    /**
     * The private SaveState preferences. Only their language entry is read here, with mLanguage as
     * the fallback.
     */
    SharedPreferences mPref;
    SharedPreferences.Editor mEdit;
    /**
     * Taken from the stored login when autologin is on, empty otherwise. The account-conflict
     * dialogs reuse mId, mEmail and mName when they switch the login type.
     */
    String mEmail, mId, mName, mLanguage;
    /**
     * Member id from the last positive check result. onStepToMain writes it to the member
     * preference.
     */
    private int nMbrsid = 0;
    FirebaseAuth mFirebaseAuth;
    FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Parsing container obtained from the MemberData singleton in initInstances. The same object
     * is handed to every Check_MbrThread started here.
     */
    JsonParsingContainer mMbrDataContainer;

    /**
     * Handles the quick-chat check (type 3) on the main thread, because the dialogs and activity
     * switches must run on the UI thread. msg.what 1 shows the connection-failed dialog and 3
     * shows the network-failed dialog. 4 carries the check outcome in arg1.
     */
    final Handler mLoginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isFinishing();
                    break;

                case 1:
                    // No dialog is built once the activity is already finishing, for example after
                    // the user cancelled an earlier dialog.
                    if (isFinishing()) {
                        return;
                    }

                    Logs.Log("LoginResult: 연결실패");
                    AlertDialog.Builder alertDialog =
                            new AlertDialog.Builder(StartActivity.this);
                    alertDialog
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_connection_failed)
                            .setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry repeats the quick-chat check with the stored
                                    // credentials. Cancel closes the activity.
                                    quickChatSignIn();
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;

                case 3:
                    if (isFinishing()) {
                        return;
                    }

                    Logs.Log("LoginResult: 네트워크오류");
                    AlertDialog.Builder alert =
                            new AlertDialog.Builder(StartActivity.this);
                    alert
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_network_failed)
                            .setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    quickChatSignIn();
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;
                case 4:

                    if (isFinishing()) {
                        return;
                    }

                    int nResult = msg.arg1;
                    // Outcome codes: -3 and -2 offer switching to login type 2 or 1, -1 sends the
                    // user to sign-up, and 0 marks a non-member. Any other value, positive or
                    // below -3, is treated as a member id.
                    switch (nResult) {
                        case -3:
                            Logs.Log("Start_LoginResult: 페이스북있음" + nResult);

                            AlertDialog.Builder alertDialog1 =
                                    new AlertDialog.Builder(StartActivity.this);
                            alertDialog1
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.already_have_facebook_account)
                                    .setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Saves login type 2 first so later launches take the
                                            // Facebook branch of startSignInProcess, then checks
                                            // again with the same credentials. That result arrives
                                            // on mLoginHandlerForOtherPlatform, not on this
                                            // handler.
                                            MemberData.getInstance().setLoginInfoPref(
                                                    2, mId, mEmail, mName);
                                            connectLoginFacebook( mEmail, mId, mName);
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();

                            break;
                        case -2:

                            Logs.Log("Start_LoginResult: 구글계정있음"+nResult);

                            AlertDialog.Builder alertDialog2 =
                                    new AlertDialog.Builder(StartActivity.this);
                            alertDialog2
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.already_have_google_account)
                                    .setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stores login type 1. connectLoginGoogle starts a
                                            // check only once per activity instance unless a check
                                            // failed, so a second call here starts nothing.
                                            MemberData.getInstance().setLoginInfoPref(1, mId, mEmail, mName);
                                            connectLoginGoogle(mEmail, mId, mName);
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                        case -1:
                            Logs.Log("Start_LoginResult: 비밀번호틀림" + nResult);

                            AlertDialog.Builder alertDialog3 =
                                    new AlertDialog.Builder(StartActivity.this);
                            alertDialog3
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.start_password_dialog_message)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // This dialog has only an OK button. It leads to
                                            // SignUpActivity and closes this screen.
                                            Intent intent = new Intent(StartActivity.this, SignUpActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                        case 0:
                            Logs.Log("Start_LoginResult: 비회원" + nResult);

                            // The 0 result is stored as the member value before the sign-up screen
                            // opens without a transition animation.
                            MemberData.getInstance().setMbrSharedPreference(nResult);
                            Intent intent = new Intent(StartActivity.this, SignUpActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                            break;
                        default:
                            Logs.Log("Start_LoginResult: 회원" + nResult);

                            MemberData.getInstance().setMbrSharedPreference(nResult);

                            // For example, arg1 1234 is saved here, kept in nMbrsid, and saved
                            // again by onStepToMain before MainActivity opens.
                            nMbrsid = nResult;

                            onStepToMain();

                            break;
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Handles Google (type 1) and Facebook (type 2) checks with the same what codes as
     * mLoginHandler. Its retries go through startSignInProcess, which reads the stored login type
     * again instead of repeating the last call.
     */
    final Handler mLoginHandlerForOtherPlatform = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isFinishing();
                    break;

                case 1:
                    if (isFinishing()) {
                        return;
                    }

                    Logs.Log("Start_LoginHandlerForOtherPlatform: 연결실패");
                    AlertDialog.Builder alertDialog =
                            new AlertDialog.Builder(StartActivity.this);
                    alertDialog
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_connection_failed)
                            .setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cleared before retrying because connectLoginGoogle ignores
                                    // calls while this flag is set.
                                    mIsGoogleChecked = false;
                                    startSignInProcess();
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;

                case 3:

                    if (isFinishing()) {
                        return;
                    }

                    Logs.Log("Start_LoginHandlerForOtherPlatform: 네트워크오류");
                    AlertDialog.Builder alert =
                            new AlertDialog.Builder(StartActivity.this);
                    alert
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_network_failed)
                            .setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mIsGoogleChecked = false;
                                    startSignInProcess();
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;
                case 4:

                    if (isFinishing()) {
                        return;
                    }

                    // Here -1 means the existing account was updated. After OK it opens
                    // MainActivity directly, without the push extras and without the preference
                    // writes done in onStepToMain.
                    final int nResult = msg.arg1;
                    switch (nResult) {
                        case -1:
                            Logs.Log("Start_LoginHandlerForOtherPlatform: 계정있음 업데이트"+nResult);

                            AlertDialog.Builder alertDialog3 =
                                    new AlertDialog.Builder(StartActivity.this);
                            alertDialog3
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.member_info_updated)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();

                            break;
                        case 0:
                            Logs.Log("Start_LoginHandlerForOtherPlatform: 비회원" + nResult);

                            MemberData.getInstance().setMbrSharedPreference(nResult);

                            // Unlike the 0 case in mLoginHandler, no no-animation flag is added to
                            // this intent.
                            Intent intent = new Intent(StartActivity.this, SignUpActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            Logs.Log("Start_LoginHandlerForOtherPlatform: 회원" + nResult);

                            // Any other code is treated as a member id and follows the same path
                            // as in mLoginHandler.
                            MemberData.getInstance().setMbrSharedPreference(nResult);

                            nMbrsid = nResult;

                            onStepToMain();
                            break;
                    }
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the two static settings come first, and initInstances must run before
        // initData because the sign-in flow reached from initData needs the preferences and
        // singletons it creates.
        super.onCreate(savedInstanceState);

        isDebuggable(this);

        setLimitedMinYear();

        initInstances();

        setContentView(R.layout.activity_start);

        // The intro animation is loaded from the app's assets and loops until this activity is
        // finished.
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setAnimation("intro_like.json");
        animationView.loop(true);
        animationView.playAnimation();

        // Must exist before initData runs, since startSignInProcess calls getLanguage on it.
        mPhoneAndAppData = new PhoneAndAppData(this);

        // Logs the app's hash key at info level on every launch.
        Log.i("FRENDY","frendy2 hash =========================> "+mPhoneAndAppData.getHashKey(mActivity));

        initData();
    }

    /**
     * Fills the static MemberData.MIN_AGE_YEAR from DateHelper so it is set early in each launch.
     */
    private void setLimitedMinYear()
    {
        MemberData.MIN_AGE_YEAR = DateHelper.getLimitedMinYear();
    }

    /**
     * Sets AppProperties.IsDebug from the FLAG_DEBUGGABLE bit of this app's own ApplicationInfo.
     * If the package lookup throws, the flag keeps whatever value it had.
     */
    private void isDebuggable(Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();

        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);

            AppProperties.IsDebug = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    private void initInstances()
    {
        // Opens the SaveState preferences, which are read later for the language entry.
        mPref = getSharedPreferences("SaveState", MODE_PRIVATE);
        mEdit = mPref.edit();
        mEdit.commit();

        SharedPref.createSharedPref(this);

        new AppProperties();

        // Both singletons are created with this activity before getInstance is used below and
        // throughout the sign-in flow.
        GoogleSignIn.createInstance(mActivity);

        MemberData.createInstance(mActivity);

        mMbrDataContainer = MemberData.getInstance().getJsonParsingContainer();
    }

    /**
     * Copies the push extras, then continues only when an active network exists. With none, a
     * dialog that cannot be cancelled appears, and its OK button closes the activity.
     */
    private void initData()
    {
        Intent intent = getIntent();
        mPushType = intent.getIntExtra("TYPE", 0);
        mPushMstSid = intent.getIntExtra("MSTSID", 0);
        mPushMbrSid = intent.getIntExtra("MBRSID", 0);
        mChangeUdid = 0;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {

            // Any active connection type, Wi-Fi, mobile or other, continues to the permission
            // step.
            wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            onPermissionDialog();

        } else {
            //Alert
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);//바깥 클릭 방지
            alertDialog
                    .setTitle(R.string.start_network_dialog_notice_title)
                    .setMessage(R.string.common_server_network_failed)
                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Static, so these values stay with the class across StartActivity instances.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    /**
     * The permission is checked on every version, but only Android M or later with
     * READ_PHONE_STATE denied shows the explanation dialog. Every other case goes straight to
     * startSignInProcess.
     */
    private void onPermissionDialog()
    {
        int permissionCheck= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(permissionCheck == PackageManager.PERMISSION_DENIED) {
                View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
                LinearLayout btnDone = (LinearLayout) dialogView.findViewById(R.id.btn_done);
                ImageView img = (ImageView)dialogView.findViewById(R.id.img_permission);
                img.setImageResource(R.drawable.permission_phone);

                // Touching outside does not close this dialog. Its button starts the real
                // permission request, and Back closes the whole activity rather than only the
                // dialog.
                final AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
                dialog.setCanceledOnTouchOutside(false);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPhoneStatePermission();
                        dialog.dismiss();
                    }
                });

                dialog.setView(dialogView);
                dialog.show();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if(keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            finish();
                            dialogInterface.dismiss();
                            // Returning true consumes the Back key, so the dialog's default cancel
                            // does not also run.
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                startSignInProcess();
            }
        } else {
            startSignInProcess();
        }
    }

    /**
     * Requests READ_PHONE_STATE through PermissionRequest. A grant continues to sign-in and a
     * refusal finishes the activity, so the flow never goes past this screen without the
     * permission.
     */
    private void getPhoneStatePermission() {
        String[] permission = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };

        mPermissionRequest = new PermissionRequest(this);
        mPermissionRequest.getPermission(permission, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean onoff) {
                if(onoff) {
                    startSignInProcess();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The system delivers the permission result to the activity, and it is forwarded to the
     * PermissionRequest created in getPhoneStatePermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startSignInProcess() {
        // Without autologin the credentials are empty strings. mLanguage serves as the default for
        // the "language" preference.
        mLanguage = mPhoneAndAppData.getLanguage(this);
        if (SharedPref.getBool("autologin")) {
            mEmail = MemberData.getInstance().getLoginEmail();
            mId = MemberData.getInstance().getLoginId();
            mName = MemberData.getInstance().getLoginUserName();
        } else {
            mEmail = "";
            mId = "";
            mName = "";
        }

        Logs.Log("startSignInProcess email: " +mEmail+" Id: "+mId+" name: "+mName+"mLanguage: "+mLanguage);

        // Stored login type: 1 uses Google, 2 uses Facebook and 3 uses quick chat. Any other
        // stored value also falls back to quick chat.
        switch (MemberData.getInstance().getLoginInfoPref()) {
            case 1:
                Logs.Log("startSignInProcess_LOGIN_GOOGLE");
                connectLoginGoogle(mEmail, mId, mName);
                break;
            case 2:
                Logs.Log("startSignInProcess_LOGIN_FACEBOOK");
                connectLoginFacebook( mEmail, mId, mName);
                break;
            case 3:
                Logs.Log("startSignInProcess_LOGIN_QUICKCHAT");
                quickChatSignIn();
                break;
            default:
                Logs.Log("startSignInProcess_default");
                quickChatSignIn();
                break;
        }
    }

    /**
     * Callers pass mId in the usernickname position, and the thread receives it in that slot.
     */
    private void connectLoginGoogle(String useremail, String usernickname, String username)
    {
        Logs.Log("connectLoginGoogle");

        // Guards against starting more than one Google check per activity instance; a failed check
        // clears it on retry.
        if(!mIsGoogleChecked) {

            mIsGoogleChecked = true;

            // Reports to mLoginHandlerForOtherPlatform with type 1 and the literal "password". The
            // language is the saved preference, or the device language when none is saved.
            Check_MbrThread insertmbr = new Check_MbrThread(mLoginHandlerForOtherPlatform, this,
                    useremail, usernickname, username, "password",
                    mChangeUdid, mPref.getString("language", mLanguage), mMbrDataContainer, 1);
            // A daemon thread, so a pending check does not keep the process alive when everything
            // else has ended.
            insertmbr.setDaemon(true);
            insertmbr.start();
        }
    }

    /**
     * Works like the Google check but with type 2 and no guard flag, so every call, including the
     * conflict dialog's change button, starts a new thread.
     */
    private void connectLoginFacebook(String useremail, String usernickname, String username)
    {
        Logs.Log("connectLoginFacebook");

        Check_MbrThread insertmbr = new Check_MbrThread(mLoginHandlerForOtherPlatform, this,
                useremail, usernickname, username, "password",
                mChangeUdid, mPref.getString("language", mLanguage), mMbrDataContainer, 2);
        insertmbr.setDaemon(true);
        insertmbr.start();
    }

    /**
     * Also the retry target of mLoginHandler's failure dialogs. Without autologin it sends empty
     * email and password, type 3.
     */
    private void quickChatSignIn() {

        Logs.Log("Frendy2 SignIn");

        String email = SharedPref.getBool("autologin")? MemberData.getInstance().getLoginEmail() : "";
        String password = SharedPref.getBool("autologin")? MemberData.getInstance().getLogingPassword() : "";

        Logs.Log("Frendy2 SignIn_Email: "+email);

        // Nickname and name are empty on this path. The thread reports to mLoginHandler with type
        // 3.
        Check_MbrThread insertmbr = new Check_MbrThread(mLoginHandler, this,
                email, "", "", password,
                mChangeUdid, mPref.getString("language", mLanguage), mMbrDataContainer, 3);
        insertmbr.setDaemon(true);
        insertmbr.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logs.Log("MainResult: " + resultCode + "  request: " + requestCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mFirebaseAuth.removeAuthStateListener(mAuthListener);
        }
    }
    /**
     * Saves the member id, resets the joinevent flag and opens MainActivity without animation,
     * carrying the push extras. For example, all three are 0 when the launching intent had none.
     * Calling finish keeps StartActivity off the back stack.
     */
    private void onStepToMain() {
        MemberData.getInstance().setMbrSharedPreference(nMbrsid);

        SharedPref.put("joinevent", false);

        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("TYPE", mPushType);
        intent.putExtra("MSTSID", mPushMstSid);
        intent.putExtra("MBRSID", mPushMbrSid);

        startActivity(intent);
        finish();
    }
}

/*
 * Drives sign-up and sign-in for three routes: an email login screen, Facebook, and Google through
 * Firebase. A button handler stores the chosen route code in SharedPref and starts that route;
 * Google results and the forwarded Facebook result come back through onActivityResult, and the
 * Facebook profile then arrives through an asynchronous Graph request. Both platform routes put
 * id, name and email into fields and set the shared
 * AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT and mLoginStatus to 1 for Google or 2 for
 * Facebook. They then run Check_MbrThread on a daemon thread, which replies to one of three
 * main-looper Handlers keyed on message.what and arg1. Those handlers open the registration form,
 * save login data and go to MainActivity, restart this screen, or show error dialogs, all around
 * one spinner Dialog built in onCreate.
 */
package com.garderen.frendy2.Page_Login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.garderen.frendy2.R;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.authproviderintergration.GoogleSignIn;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.ProcessManager;
import com.garderen.frendy2.thread.Check_MbrThread;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Screen-level controller for the sign-up page. Its fields hold the profile being checked (email,
 * platform id, nickname, password) between a platform callback and the member check, so whichever
 * callback ran last decides what Check_MbrThread and the result handlers see.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SignUpActivity extends BaseActivity {

    /**
     * Self reference so anonymous callbacks can use the activity as a Context without writing
     * SignUpActivity.this.
     */
    SignUpActivity mActivity = this;
    /**
     * Value stored under the "autologin" preference when an email login succeeds in mLoginHandler.
     */
    boolean mIsAutoLogin;
    int mEmailResult;
    /**
     * True during the 2000 ms after a first back press; a second press inside that window finishes
     * the activity.
     */
    boolean mExitAble;
    /**
     * Passed unchanged to every Check_MbrThread; initData sets it to 0.
     */
    int mChangeUdid;
    DataConversion mDataConversion;
    InputMethodManager mImm;

    String mBirth;
    String mYear;
    String mMonth;
    String mDay;
    String mNick;
    String mEmail;
    String mPlatformId;
    String mPass;
    String mStrIsoCode;
    String mAddr;
    String mLat;
    String mLng;
    /**
     * Spinner dialog shared by every step. setProgressBar creates it in onCreate, so every show or
     * dismiss call depends on onCreate having run first; cancelling it finishes the activity.
     */
    Dialog mProgress;
    /**
     * Sent as the "gender" extra to the registration form; starts at 0.
     */
    int mGender = 0;


    /**
     * Singleton activity registry; onCreate adds this activity to it.
     */
    ProcessManager mActManager;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the email login screen (0),
     * the platform registration form (1) and the Google sign-in screen (GOOGLE_SIGN_IN, 9002)
     * apart by them, so the three must stay distinct.
     */
    final int ACT_LOGIN_RESULT = 0;
    final int ACT_PLATFORM_LOGIN_RESULT = 1;



    private static final String TAG = "GoogleActivity";
    private static final int GOOGLE_SIGN_IN = 9002;

    //FACEBOOK START

    CallbackManager mFacebookCallbackManager;
    /**
     * Facebook trackers started after a successful login. Only one of each is kept: a new one
     * stops the previous one, and onDestroy stops the last.
     */
    AccessTokenTracker mAccessTokenTracker;
    ProfileTracker mProfileTracker;

    //FACEBOOK END

    //GOOGLE START

    GoogleApiClient mGoogleApiClient = null;

    //GOOGLE END

    private FirebaseAuth mAuth = null;

    /**
     * Login route code, matching the "loginfosorting" values: 1 Google, 2 Facebook, and a start
     * value of 3, the code the email route uses. onActivityResult forwards results to the Facebook
     * SDK only while it is 2, and the handlers pass it to MemberData.setLoginInfoPref.
     */
    private int mLoginStatus = 3;

    /**
     * setProgressBar runs before anything else here because later steps, including onBackPressed,
     * call mProgress.show or dismiss without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platformsignup);
        setProgressBar();

        mActManager = ProcessManager.getInstance();
        mActManager.addActivity(this);


        mDataConversion = new DataConversion();

        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 소프트키 개어 및 종료를 위한 선언



        // initData clears the profile fields and resets the shared platform sort to 0, so
        // connectLogin takes the email path until a platform callback sets the sort again.
        initData();
    }

    /**
     * Resets each profile field to null and the counters to their start values.
     * AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT is a static field, so this reset is seen by
     * any code that reads it.
     */
    private void initData() {
        mBirth = null;
        mYear = null;
        mMonth = null;
        mDay = null;
        mNick = null;
        mEmail = null;
        mPlatformId = null;
        mPass = null;
        mStrIsoCode = null;
        mAddr = null;
        mEmailResult = 1;
        mChangeUdid = 0;
        AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 0;

        TextView txt_about = findViewById(R.id.txt_main_about);

    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Dismisses the spinner so the dialog does not outlive the activity window, and stops
     * whichever Facebook trackers signInFacebook left running; they stay null until a Facebook
     * login succeeds, hence the checks.
     */
    @Override
    protected void onDestroy() {
        if (mProgress != null)
            mProgress.dismiss();
        if (mAccessTokenTracker != null)
            mAccessTokenTracker.stopTracking();
        if (mProfileTracker != null)
            mProfileTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view id. Each login button first stores its route code under
     * "loginfosorting" (3 email, 2 Facebook, 1 Google) and then starts that route; the guide
     * button only opens SignupAboutActivity. Ids not listed are ignored.
     */
    public void mOnClick(View v) {

        switch (v.getId()) {
            case R.id.btn_guide:
                startActivity(new Intent(mActivity, SignupAboutActivity.class));
                break;
            case R.id.btn_login:
                SharedPref.put("loginfosorting", 3);
                startActivityForResult(new Intent(this, LoginActivity.class), ACT_LOGIN_RESULT);
                break;
            case R.id.btn_login_facebook:
                SharedPref.put("loginfosorting", 2);
                signInFacebook();
                break;
            case R.id.btn_login_google:
                SharedPref.put("loginfosorting", 1);
                signInGoogle();
                break;
        }
    }

    /**
     * Handles results from the screens this activity starts, keyed on requestCode. The Facebook
     * SDK result is forwarded first, before and independent of the requestCode branches, but only
     * while mLoginStatus is 2, which signInFacebook sets before starting the login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.Log("SignUp_onActivityResult");

        if( mLoginStatus == 2 ) {
            Logs.Log("FACEBOOK_SIGN_IN_RESULT");
            // Pass the activity result back to the Facebook SDK
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Email login finished. An OK result is passed up to whoever started this activity before
        // MainActivity opens; other result codes leave this screen open.
        if (requestCode == ACT_LOGIN_RESULT) {    //LoginActivity
            if (resultCode == Activity.RESULT_OK) {
                Logs.Log("SignUp_onActivity_OK");
                setResult(resultCode);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (requestCode == ACT_PLATFORM_LOGIN_RESULT) {   //SignupRegistPlatformActivity
            Logs.Log("PlatformSignUpActivity_Result");
            // Registration form returned: OK opens MainActivity, 15 asks for a new platform login,
            // and anything else clears saved login info.
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (resultCode == 15) {
                // The extra defaults to 0, so a missing value lands in the toast branch. For
                // example, loginsorting 1 re-runs Google sign-in and 2 re-runs Facebook, while
                // values above 2 do nothing.
                int loginsorting = data.getIntExtra("loginsorting",0);
                if (loginsorting < 1){
                    Toast.makeText(this, getResources().getString(R.string.common_server_connection_failed), Toast.LENGTH_SHORT).show();
                }else if(loginsorting == 1){
                    signInGoogle();
                }
                else if(loginsorting == 2){
                    signInFacebook();
                }
            }
            else {
                // Any other result, including a cancelled form (RESULT_CANCELED is neither OK nor
                // 15), clears saved login info through MemberData.
                MemberData.getInstance().invalidateLoginInfo();
            }
        }
        else if (requestCode == GOOGLE_SIGN_IN) {  // GoogleSignIn
            // A null result and an unsuccessful one both dismiss the spinner that signInGoogle
            // showed and show a toast; only the null case also clears saved login info. On success
            // the spinner stays up through Firebase sign-in and the member check.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result != null){
                if (result.isSuccess()) {
                    Logs.Log("Google_Result_SUCCESS" );
                    firebaseAuthWithGoogle(result.getSignInAccount());

                } else {
                    Logs.Log("Google_Result_FAIL" );
                    // Google Sign In failed, update UI appropriately
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(), "Failed connecting to Google sign in.", Toast.LENGTH_SHORT).show();
                }
            }else{
                mProgress.dismiss();
                MemberData.getInstance().invalidateLoginInfo();
                Toast.makeText(getApplicationContext(), "Failed connecting to Google sign in.", Toast.LENGTH_SHORT).show();
                Logs.Log("Google_Result_NULL" );

            }
        }
    }

    /**
     * Fetches id, name and email for the logged-in Facebook user asynchronously. The callback
     * stores them in the shared profile fields, marks the route as Facebook (sort 2) and starts
     * the provisional member check.
     */
    private void facebookGraphRequest(LoginResult loginResult){
        //Use facebook graph api to get id, name and email
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Logs.Debug( "Facebook GraphRequest onComplete JSON: " + object);
                        if (response.getError() != null) {
                            Toast.makeText(getApplicationContext(), "Failed connecting to facebook.", Toast.LENGTH_SHORT).show();
                            Logs.Debug("Facebook Login Failed");
                        } else {
                            mEmail = null;
                            // The three reads share one try, so a missing "id" also skips name and
                            // email. mPlatformId and mNick then keep whatever they held before;
                            // only mEmail was cleared above.
                            try {
                                mPlatformId = object.getString("id");
                                mNick = object.getString("name");
                                mEmail = object.getString("email");
                            } catch (Exception e) {
                                Logs.Log("Facebook Parsing Error: " + e.getLocalizedMessage());
                            }

                            // If the Graph response has no "email" field, getString throws and
                            // mEmail stays null. A null is turned into "" so the
                            // member check always gets a string.
                            if (mEmail == null) {
                                mEmail = "";
                            }
                            Logs.Debug("FacebookSignedUp_userId: " + mPlatformId);
                            Logs.Debug("FacebookSignedUp_Email: " + mEmail);
                            Logs.Debug("FacebookSignedUp_Name: " + mNick);
                            // The static sort and mLoginStatus are both set before the check
                            // starts, because the result handler reads them later to choose the
                            // registration sort and the login route to save.
                            AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 2;
                            mLoginStatus = 2;
                            provisionalCheckMember(AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                        }
                    }
                });
        // The fields parameter limits the Graph /me response to these three keys, which the parser
        // above reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email"); // Parameters that is needed to be fetched by graph request
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in. The listener is registered with this
     * activity, so the Tasks API drops it when the activity stops. On success the profile comes
     * from the Firebase user, so mPlatformId holds the Firebase uid, not the Google account id
     * logged above. The route is then marked Google (sort 1) and the member check runs.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Logs.Log("firebaseAuthWithGoogle:" + acct.getId());

        // GoogleAuthProvider.getCredential takes an ID token and an access token; only the ID
        // token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure the spinner is dismissed here, because no member check
                        // follows to dismiss it.
                        if (!task.isSuccessful()) {
                            Logs.Log("signInWithCredential" + task.getException());
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), "Google authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            FirebaseUser user = task.getResult().getUser();
                            mNick = user.getDisplayName();
                            mEmail = user.getEmail();
                            mPlatformId = user.getUid();

                            Logs.Log("GoogleSignedUp_Uid:" + mPlatformId);
                            Logs.Log("GoogleSignedUp_UEmail:" + mEmail);
                            Logs.Log("GoogleSignedUp_DisplayName:" + mNick);

                            AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 1;
                            mLoginStatus = 1;
                            // Same hand-off as the Facebook path, but with sort 1, so a new user's
                            // registration form is told the account came from Google.
                            provisionalCheckMember(AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                        }
                    }
                });
    }

    /**
     * Opens SignupRegistPlatformActivity with the checked profile, mBirth and mGender as they
     * currently stand, and the route sort (1 Google, 2 Facebook). Its result comes back under
     * ACT_PLATFORM_LOGIN_RESULT, where result code 15 with a "loginsorting" extra triggers a new
     * platform sign-in.
     */
    private void goToLoginInfoActivity(String userId, String userEmail, String Name, int sorting) {
        mProgress.dismiss();
        Intent intent = new Intent(this, SignupRegistPlatformActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("email", userEmail);
        intent.putExtra("name", Name);
        intent.putExtra("birth", mBirth);
        intent.putExtra("gender", mGender);
        intent.putExtra("sorting", sorting);
        startActivityForResult(intent, ACT_PLATFORM_LOGIN_RESULT);
    }

    // Connecct to server
    private void provisionalCheckMember( int current_sorting )
    {
        // Shows the spinner and sends the current profile fields to the server on a background
        // Check_MbrThread. The reply is posted to mLoginHandlerProvisionalCheck on the main
        // looper, which dismisses the spinner for failure and result messages. As a daemon, the
        // thread does not keep the process alive, and the language falls back to "en" when no
        // preference is stored.
        mProgress.show();
        Thread thread =new Check_MbrThread(mLoginHandlerProvisionalCheck, this, mEmail, mPlatformId, mNick, mPass, mChangeUdid,mPref.getString("language", "en"), mJsonUtils, current_sorting);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Receives the platform member check started by provisionalCheckMember. A message.what of 1 or
     * 3 is a connection or network failure, shown in a dialog whose retry button only closes it
     * and whose cancel button finishes the activity; 4 carries the server answer in arg1. Each
     * branch checks isFinishing first, so no dialog or activity start is attempted on a closing
     * screen.
     */
    @SuppressLint("HandlerLeak")
    Handler mLoginHandlerProvisionalCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (isFinishing() == true)
                        break;



                    break;

                case 3:
                    // return and break behave the same here, since nothing follows the switch.
                    if (isFinishing() == true)
                        return;

                    Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 네트워크오류");
                    mProgress.dismiss();
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_network_failed)
                            .setPositiveButton(R.string.common_dialog_retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setNegativeButton(R.string.common_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            SignUpActivity.this.finish();
                                        }
                                    }).show();
                    break;

                case 1://server connect fail
                    if (isFinishing() == true)
                        break;

                    Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 연결실패");
                    mProgress.dismiss();
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_connection_failed)
                            .setPositiveButton(R.string.common_dialog_retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setNegativeButton(R.string.common_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            SignUpActivity.this.finish();
                                        }
                                    }).show();
                    break;
                case 4:
                    if (isFinishing() == true)
                        return;
                    mProgress.dismiss();
                    int userinfo = message.arg1;

                    // arg1 picks the next step. For example, 0 sends the user to the registration
                    // form with the fetched profile, -1 means an existing account was updated, and
                    // any other value is treated as a member value and stored through
                    // setMbrSharedPreference before MainActivity opens.
                    switch (userinfo) {
                        case 0:
                            goToLoginInfoActivity(mPlatformId, mEmail, mNick, AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                            break;
                        case -1:
                            Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 계정있음 업데이트" + userinfo);
                            Toast.makeText(mActivity,
                                    getResources().getString(R.string.member_info_updated),
                                    Toast.LENGTH_SHORT).show();
                            // Saves the route code and platform profile; mLoginStatus is 1 or 2
                            // here because the platform callbacks set it before starting the
                            // check.
                            MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);

                            Intent intent1 = new Intent(SignUpActivity.this, MainActivity.class);

                            startActivity(intent1);
                            finish();
                            break;
                        // 회원
                        default:
                            Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 회원" + userinfo);
                            Toast.makeText(mActivity,
                                    getResources().getString(R.string.signup_system_dialog_result),
                                    Toast.LENGTH_SHORT).show();
                            // Unlike the -1 case, the member value from arg1 is stored as well as
                            // the platform login.
                            MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);
                            MemberData.getInstance().setMbrSharedPreference(userinfo);

                            startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                            finish();
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Two-step exit. The first press shows a toast and opens a 2000 ms window by setting
     * mExitAble, and a posted Runnable closes it again; a second press inside the window finishes
     * the activity. The spinner is dismissed first, and since dismiss does not fire its cancel
     * listener, that alone does not finish the activity.
     */
    @Override
    public void onBackPressed() {

        mProgress.dismiss();

        if (mExitAble == false) {
            Toast.makeText(this, R.string.common_toast_exit,
                    Toast.LENGTH_SHORT).show();
            mExitAble = true;
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // reset runs on the same thread that reads mExitAble.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExitAble = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    //    *****************      Check User Information in Server For User Alread Joined Or Not         *****************
    @SuppressLint("HandlerLeak")
    Handler mLoginHandler = new Handler(Looper.getMainLooper()) {
        // Receives the email login check that connectLogin starts when no platform sort is set.
        // Failures (what 1 and 3) offer a retry that calls connectLogin again, while cancel only
        // closes the dialog and leaves this screen open. For what 4, arg1 picks the outcome: -1
        // wrong password, -2 or -3 an account tied to Google or Facebook with a button to switch
        // to that sign-in, 0 not a member, anything else a member value.
        @SuppressLint("InlinedApi")
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (isFinishing() == true)
                        break;
                    break;

                case 3:
                    if (isFinishing() == true)
                        return;

                    mProgress.dismiss();
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_network_failed)
                            .setPositiveButton(R.string.common_dialog_retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            connectLogin();

                                        }
                                    })
                            .setNegativeButton(R.string.common_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                    break;

                case 1://server connect fail
                    if (isFinishing() == true)
                        break;

                    mProgress.dismiss();
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_connection_failed)
                            .setPositiveButton(R.string.common_dialog_retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            connectLogin();

                                        }
                                    })
                            .setNegativeButton(R.string.common_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                    break;
                case 4:
                    if (isFinishing() == true)
                        return;

                    mProgress.dismiss();
                    switch (message.arg1) {
                        case -1:
                            Logs.Log("SignUp_mLoginHandler: 비밀번호 틀림");
                            new AlertDialog.Builder(SignUpActivity.this)
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.start_password_dialog_message)
                                    .setPositiveButton(R.string.common_dialog_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                            break;

                        case -2:
                            Logs.Log("SignUp_mLoginHandler: 구글계정있음");
                            new AlertDialog.Builder(SignUpActivity.this)
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.already_have_google_account)
                                    .setPositiveButton(R.string.common_dialog_change,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    signInGoogle();

                                                }
                                            })
                                    .setNegativeButton(R.string.common_dialog_cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                            break;

                        case -3:
                            Logs.Log("SignUp_mLoginHandler: 페이스북계정있음");
                            new AlertDialog.Builder(SignUpActivity.this)
                                    .setTitle(R.string.start_network_dialog_login_title)
                                    .setMessage(R.string.already_have_facebook_account)
                                    .setPositiveButton(R.string.common_dialog_change,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    signInFacebook();

                                                }
                                            })
                                    .setNegativeButton(R.string.common_dialog_cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                            break;
                        // 비회원
                        case 0:

                            Logs.Log("SignUp_mLoginHandler: 비회원");
                            // setCancelable(false) means this dialog closes only through its OK
                            // button.
                            new AlertDialog.Builder(SignUpActivity.this).setCancelable(false)
                                    .setTitle(R.string.login_title)
                                    .setMessage(R.string.start_nonmember_dialog_message)
                                    .setPositiveButton(R.string.common_dialog_ok,new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                        }
                                    }).show();
                            break;
                        default:
                            Logs.Log("SignUp_mLoginHandler: 회원");
                            Toast.makeText(mActivity,
                                    getResources().getString(R.string.signup_system_dialog_result),
                                    Toast.LENGTH_SHORT).show();
                            // Stores the member value from arg1, then the email and password with
                            // route code 3, then the auto-login flag, before MainActivity opens.
                            MemberData.getInstance().setMbrSharedPreference(message.arg1);
                            MemberData.getInstance().setLoginInfoPrefNoPlatform(3, mEmail, mPass);
                            mEdit.putBoolean("autologin", mIsAutoLogin);
                            mEdit.commit();

                            startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                            finish();
                            break;
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Starts a member check for whichever route the shared sort points to. A sort above 0 (1
     * Google, 2 Facebook) sends the platform id and nickname and reports to
     * mLoginHandlerForOtherPlatform. A sort of 0 or below sends only email and password, with
     * empty id and nickname and a fixed sort 3, and reports to mLoginHandler.
     */
    private void connectLogin() {
        mProgress.show();
        Thread thread;
        if (AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT > 0) {
            // Google or Facebook
            thread = new Check_MbrThread(mLoginHandlerForOtherPlatform, this, mEmail, mPlatformId, mNick, mPass, mChangeUdid, mPref.getString("language", "en"), mJsonUtils, AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
        } else {
            thread = new Check_MbrThread(mLoginHandler, this, mEmail, "", "", mPass, mChangeUdid, mPref.getString("language", "en"), mJsonUtils, 3);
        }

        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Receives platform checks started by connectLogin. Unlike mLoginHandlerProvisionalCheck, an
     * answer of 0 stores that value as member data and restarts SignUpActivity instead of opening
     * the registration form. The -1 and other answers save the platform login and open
     * MainActivity, as in the provisional handler.
     */
    @SuppressWarnings("unused")
    @SuppressLint("HandlerLeak")
    Handler mLoginHandlerForOtherPlatform = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (isFinishing() == true)
                        break;

                    break;

                case 3:
                    if (isFinishing() == true)
                        return;

                    Logs.Log("Start_LoginHandlerForOtherPlatform: 네트워크오류");
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_network_failed)
                            .setPositiveButton(R.string.common_dialog_retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setNegativeButton(R.string.common_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            SignUpActivity.this.finish();
                                        }
                                    }).show();
                    break;

                case 1://server connect fail
                    if (isFinishing() == true)
                        break;

                    Logs.Log("Start_LoginHandlerForOtherPlatform: 연결실패");
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(R.string.start_network_dialog_login_title)
                            .setMessage(R.string.common_server_connection_failed)
                            .setPositiveButton(R.string.common_dialog_retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setNegativeButton(R.string.common_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            SignUpActivity.this.finish();
                                        }
                                    }).show();
                    break;
                case 4:
                    if (isFinishing() == true)
                        return;

                    switch (message.arg1) {
                        case -1:

                            Logs.Log("Start_LoginHandlerForOtherPlatform: 계정있음 업데이트" + message.arg1);
                            Toast.makeText(mActivity,
                                    getResources().getString(R.string.member_info_updated),
                                    Toast.LENGTH_SHORT).show();
                            MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);

                            Intent intent = new Intent(SignUpActivity.this, MainActivity.class);

                            startActivity(intent);
                            finish();

                            break;

                        case 0:
                            Logs.Log("Start_LoginHandlerForOtherPlatform: 비회원" + message.arg1);

                            MemberData.getInstance().setMbrSharedPreference(message.arg1);
                            // The new SignUpActivity runs onCreate and initData again, so its
                            // profile fields and the shared sort start from their reset values.
                            Intent i = new Intent(SignUpActivity.this, SignUpActivity.class);
                            startActivity(i);
                            finish();

                            break;
                        // 회원
                        default:

                            Logs.Log("Start_LoginHandlerForOtherPlatform: 회원" + message.arg1);
                            MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);
                            MemberData.getInstance().setMbrSharedPreference(message.arg1);

                            startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                            finish();
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Starts Google sign-in. The client and FirebaseAuth come from the GoogleSignIn singleton; a
     * failure to get the client is only logged and leaves it null. Firebase is signed out first,
     * so each attempt starts without a previous Firebase user. The chooser result returns under
     * GOOGLE_SIGN_IN; if building or starting the intent throws, the spinner is dismissed and a
     * toast is shown.
     */
    private void signInGoogle(){

        mProgress.show();
        mGoogleApiClient = null;

        try{
            mGoogleApiClient = GoogleSignIn.mGoogleSignIn.getGoogleApiClient();
        }catch (Exception e){
            Log.e("mGoogleApiClient", "Error with Google Sign In");
            e.printStackTrace();
        }

        mAuth = GoogleSignIn.mGoogleSignIn.getFirebaseAuth();


        if (mAuth != null){
            mAuth.signOut();
            Logs.Debug("Google Sign Out");
        }

        if (mAuth == null){
            Logs.Log("mAuth_NULL" );
        }
        if (mGoogleApiClient == null){
            Logs.Log("GoogleApiClient_NULL" );
        }
        try{
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        }catch (Exception e){
            mProgress.dismiss();
            Toast.makeText(getApplicationContext(), "Failed connecting google api. Please try again.", Toast.LENGTH_SHORT).show();
            Log.e("GOOGLE_SIGN_IN","Error with Google Sign In");
            e.printStackTrace();
        }

    }

    /**
     * Starts Facebook login with public_profile and email permissions. mLoginStatus is set to 2
     * first so that onActivityResult forwards the SDK result. The login screen's result arrives
     * later through onActivityResult, after this method has returned, so the callback registered
     * below is already in place.
     */
    private void signInFacebook(){

        mLoginStatus = 2;

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email"
        ));

        // A new CallbackManager is created on each call, and onActivityResult forwards to the one
        // the field holds, which is the one from the latest call.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logs.Debug("Facebook Signup onSuccess");
                        // The Facebook Login was successful.  Get the Access Token from the LoginResult
                        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
                            @Override
                            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                                Logs.Debug("FaceBook Current Token : "+currentAccessToken);
                            }
                        };
                        accessTokenTracker.startTracking(); // Begin listening for token changes
                        if (mAccessTokenTracker != null)
                            mAccessTokenTracker.stopTracking();
                        mAccessTokenTracker = accessTokenTracker;

                        ProfileTracker profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                            }
                        };
                        profileTracker.startTracking(); // Begin listening for profile changes
                        if (mProfileTracker != null)
                            mProfileTracker.stopTracking();
                        mProfileTracker = profileTracker;

                        facebookGraphRequest(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Logs.Log("Cancel Facebook Login");
                        MemberData.getInstance().invalidateLoginInfo();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logs.Log("Failed Facebook Login : " + error);
                        // An authorization error while a token is still cached is retried after
                        // logging out, so the next attempt starts without that token. With no
                        // cached token a toast is shown instead, and any other error type is only
                        // logged.
                        if (error instanceof FacebookAuthorizationException) {

                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                signInFacebook();
                            }else{
                                Toast.makeText(getApplicationContext(), "Failed connecting to facebook.", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

    }

    /**
     * Returns the about text with the terms-of-use and privacy-policy titles colored with
     * colorPrimary. Each title is found with indexOf, so both must appear in the about string:
     * indexOf returns -1 for a missing title, and setSpan rejects a negative start. For example,
     * with about text "Read Terms and Privacy" and title "Terms", indexOf gives 5 and the span
     * covers characters 5 to 10; only the first occurrence is colored.
     */
    private Spannable getAboutText() {

        String terms = mActivity.getResources().getString(R.string.signup_poptermsofuse_title);
        String privacy = mActivity.getResources().getString(R.string.signup_popprivacypolicy_title);
        String str = mActivity.getResources().getString(R.string.main_about);
        int indexterms = str.indexOf(terms);
        int indexprivacy = str.indexOf(privacy);

        Spannable span = new SpannableString(str);

        span.setSpan(new ForegroundColorSpan(AppHelper.getColor(mActivity,R.color.colorPrimary)),indexprivacy, indexprivacy + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(AppHelper.getColor(mActivity,R.color.colorPrimary)),indexterms, indexterms + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Signs out of Firebase, then out of the Google client, ignoring the result. mAuth and
     * mGoogleApiClient are assigned in signInGoogle, so that must have run with a working client
     * before this is called.
     */
    private void signOut() {


        mAuth.signOut();

        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
    }

    /**
     * Same order as signOut, but revokes the app's Google access instead of only signing out; the
     * same precondition on mAuth and mGoogleApiClient holds.
     */
    private void revokeAccess() {
        // Firebase sign out
        mAuth.signOut();

        // Google revoke access
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
    }

    //    *****************       PROGRESSBAR INITIALIZATION     *****************
    private void setProgressBar(){
        // Builds the shared spinner: a bare ProgressBar sized for screen density inside a Dialog
        // styled by R.style.NewDialog. Cancelling the dialog finishes the whole activity, so
        // backing out of a pending login also leaves this screen.
        float dpi = getResources().getDisplayMetrics().densityDpi;
        // Converts 20 dp to pixels for the spinner size, for example 480 dpi / 160 (DENSITY_DEFAULT) * 20 = 60 px.
        float pixel = dpi / DisplayMetrics.DENSITY_DEFAULT * 20;
        mProgress = new Dialog(this, R.style.NewDialog);
        ProgressBar pro = new ProgressBar(this);
        mProgress.addContentView(pro, new LinearLayout.LayoutParams((int) pixel, (int) pixel));
        mProgress.setCancelable(true);
        // This runs when the user cancels the dialog, for example with the back key while the
        // spinner shows, and not on the dismiss calls made elsewhere.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SignUpActivity.this.finish();
            }
        });
    }


}

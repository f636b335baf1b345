/*
 * Signs a user in by email and password, or through Google (with Firebase) or Facebook, and
 * finishes with RESULT_OK once a member record has been stored through MemberData. Email login
 * checks the fields and starts a Check_MbrThread. Its replies reach handlers on the main looper,
 * which dismiss the shared progress dialog and branch on msg.what and msg.arg1. Platform sign-ins
 * first copy the provider's id, email and name into fields, then run a provisional member check
 * that either stores login info or opens a registration screen. The branch taken depends on
 * mLoginStatus and on the static AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT, which is set to
 * 1 for Google and 2 for Facebook.
 */
package com.garderen.frendy2.Page_Login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.garderen.frendy2.authproviderintergration.GoogleSignIn;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.ProcessManager;
import com.garderen.frendy2.thread.Check_MbrThread;
import com.garderen.frendy2.thread.Mod_PasswordThread;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;

import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Login state lives in fields shared by click handlers, network handlers and activity results.
 * Each step reads what an earlier step wrote: mEmail, mPlatformId and mNick are filled by a
 * provider callback and later read by the member check and the handlers.
 */
public class LoginActivity extends BaseActivity {
    /**
     * ProcessManager singleton; onCreate registers this activity with it.
     */
    ProcessManager mActManager;
    /**
     * Lets anonymous callbacks pass the activity as a context without writing LoginActivity.this.
     */
    LoginActivity mActivity = this;
    InputMethodManager mImm;
    /**
     * Re-runs the login-button check after each edit of the email field, although
     * checkLoginPossibliity reads only the password field, so email edits alone never change the
     * result.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            checkLoginPossibliity();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Edits to the password field are the ones that can change the button's visibility, because
     * the check compares only the password length with POSSIBLE_LOGIN_TEXT_COUNT.
     */
    TextWatcher pwWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            checkLoginPossibliity();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Loading dialog built by setProgressBar at the start of onCreate, before anything else can
     * show it. It is shown before network work and dismissed on each handler outcome; cancelling
     * it finishes the activity.
     */
    Dialog mProgress;
    Button mBtn_Login;
    EditText mEdit_Email, mEdit_Pass;
    TextView mText_PopTitle, mText_PopTermOfUseTitle, mText_PopPrivacyPolicyTitle, mText_PopTermOfUseContent, mText_PopPrivacyPolicyContent;
    LinearLayout mLinear_Service;
    PopupWindow mPopup_Service;
    DataConversion mDataConversion;
    boolean mExitAble;

    /**
     * Values passed between steps. mEmail, mPass, mPlatformId and mNick are the arguments each
     * Check_MbrThread receives, and mBirth is forwarded to the platform registration screen.
     */
    String mBirth, mYear, mMonth, mDay, mNick, mEmail, mPlatformId, mPass, mAddr, mStrIsoCode, mLat, mLng;
    /**
     * mChangeUdid goes unchanged into every Check_MbrThread. mResultMbrSid holds the member id
     * found by a password search and is read by showNewPasswordDialog.
     */
    int mGender, mEmailResult, mChangeUdid, mResultMbrSid = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * ACT_PLATFORM_LOGIN_RESULT is shared by both the email sign-up screen and the platform
     * registration screen.
     */
    final int ACT_LOGIN_RESULT = 0, ACT_PLATFORM_LOGIN_RESULT = 1, ACT_SEARCH_PASSWORD = 2;

    //구글연동
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * mAuth and mGoogleApiClient are assigned only in signInGoogle, from the GoogleSignIn
     * singleton, so any code that uses them before that sees null.
     */
    private FirebaseAuth mAuth = null;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private static final String TAG = "GoogleActivity";
    /**
     * Request code for the Google sign-in intent. It differs from the ACT_ codes 0 to 2, so
     * onActivityResult can tell the Google result apart from the others.
     */
    private static final int GOOGLE_SIGN_IN = 9002;

    //페이스북연동
    CallbackManager mFacebookCallbackManager;
    /**
     * Facebook trackers started after a successful Facebook login. Only the newest pair is kept
     * and running, and onDestroy stops them.
     */
    AccessTokenTracker mAccessTokenTracker;
    ProfileTracker mProfileTracker;
    /**
     * Login route: 1 Google, 2 Facebook, 3 email, following the assignments in signInGoogle,
     * signInFacebook and the login click. It is also the sort passed to setLoginInfoPref. While it
     * equals 2, onActivityResult forwards every result to the Facebook CallbackManager.
     */
    private int mLoginStatus = 3;

    /**
     * The login button appears once the password length is greater than this value, that is from 3
     * characters. This matches the "< 3" check in mOnClick.
     */
    final int POSSIBLE_LOGIN_TEXT_COUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //네트워크를 통해 서버로부터 데이터를 받아올 때까지 보여줄 ProgressBar
        setProgressBar();

        // Adds this activity to the ProcessManager singleton alongside the other activities it
        // tracks.
        mActManager = ProcessManager.getInstance();
        mActManager.addActivity(this);

        mDataConversion = new DataConversion();

        mImm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // The consents popup is inflated once here; onResume fills its title and content views, so
        // their text is set again each time the screen returns.
        mLinear_Service = (LinearLayout) View.inflate(this, R.layout.popup_signupconsents, null);
        mText_PopTitle = (TextView) mLinear_Service.findViewById(R.id.pop_title);
        mText_PopTermOfUseTitle = (TextView) mLinear_Service.findViewById(R.id.text_termsofuse_title);
        mText_PopPrivacyPolicyTitle = (TextView) mLinear_Service.findViewById(R.id.text_privacypolicy_title);
        mText_PopTermOfUseContent = (TextView) mLinear_Service.findViewById(R.id.text_termsofuse_content);
        mText_PopPrivacyPolicyContent = (TextView) mLinear_Service.findViewById(R.id.text_privacypolicy_content);

        // The popup takes the full screen and focus, is outside-touchable and has a background
        // drawable. The btn_consentsexit click dismisses it.
        mPopup_Service = new PopupWindow(mLinear_Service, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        mPopup_Service.setBackgroundDrawable(new BitmapDrawable());
        mPopup_Service.setAnimationStyle(R.style.AnimationPopup);
        mPopup_Service.setOutsideTouchable(true);

        mBtn_Login = (Button) findViewById(R.id.btn_login);
        mEdit_Email = (EditText) findViewById(R.id.edit_email);
        // The password field is looked up by the view id edit_nickname, and the same id is used
        // for the new-password field in showNewPasswordDialog.
        mEdit_Pass = (EditText) findViewById(R.id.edit_nickname);

        mEdit_Pass.addTextChangedListener(pwWatcher);
        mEdit_Email.addTextChangedListener(emailWatcher);

        // Losing focus on the email field also re-runs the visibility check.
        mEdit_Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkLoginPossibliity();
                }
            }
        });

        // initData clears the fields before searchEmail, whose asynchronous reply may then set
        // mEmail and fill the email field.
        initData();
        searchEmail();

        // Installs a process-wide default handler for uncaught exceptions. It logs the throwable,
        // then hands it to the handler that was installed before, and kills the process itself
        // only when there was none. Since the current default is captured each time, every
        // onCreate of this activity wraps one more layer around the chain. A SecurityException
        // from installing it is only logged.
        try {
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                    paramThrowable.printStackTrace();
                    Logs.Log("UncaughtException: " + paramThrowable.getLocalizedMessage());
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(paramThread, paramThrowable);
                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        } catch (SecurityException ex) {
            ex.printStackTrace();
            Logs.Log("SecurityException: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Only the password length decides. For example, "ab" gives 2 > 2, which is false, so the
     * button is GONE; "abc" gives 3 > 2, so it is VISIBLE. The email text is never checked here.
     */
    private void checkLoginPossibliity() {
        if(mEdit_Pass.getText().toString().length() > POSSIBLE_LOGIN_TEXT_COUNT){
            mBtn_Login.setVisibility(View.VISIBLE);
        } else {
            mBtn_Login.setVisibility(View.GONE);
        }
    }

    /**
     * Resets collected profile values. mEmailResult starts at 1 and mChangeUdid at 0; mChangeUdid
     * is the value later handed to Check_MbrThread.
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
        mGender = 0;
        mEmailResult = 1;
        mChangeUdid = 0;
    }

    /**
     * Asks the server for an email linked to this device. The app UDID is base64-encoded into the
     * query string, and the email field is pre-filled when the reply's "result" is non-empty.
     */
    private void searchEmail() {
        String strUrl = "https://web.service.example/android50/search_email.jsp?UDID=" + Encoder.base64Encode(AppHelper.getAppUdid(mActivity));

        Logs.Debug("search_email.jsp==> " + strUrl);

        DataThreadFetcher.DataThreadCB callback = new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                try {
                    if (result != null) {
                        Logs.Debug("search_email_result==> " + result);
                        JSONObject jsonObj = new JSONObject(result);
                        // A missing "result" key or malformed JSON throws here and is caught
                        // below, so the field is left untouched; a null response is skipped before
                        // parsing.
                        mEmail = jsonObj.getString("result");

                        // An empty string means no email is stored for this device. The view check
                        // guards the asynchronous callback.
                        if (!mEmail.equals("") && mEdit_Email != null) {
                            mEdit_Email.setText(mEmail);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // The request runs asynchronously, so the email field may be filled after the user has
        // already started typing in it.
        new DataThreadFetcher.Builder(mActivity, strUrl).setCallBack(callback).excute();
    }

    /**
     * Hints, popup titles and consent texts are set on every resume, so string resources for the
     * current language apply whenever the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 언어별 텍스트 세팅
        mEdit_Email.setHint(R.string.singup_content_edit_email_hint);
        mEdit_Pass.setHint(R.string.singup_content_edit_password_hint);

        mText_PopTitle.setText(R.string.signup_content_title);
        mText_PopTermOfUseTitle.setText(R.string.signup_poptermsofuse_title);
        mText_PopPrivacyPolicyTitle.setText(R.string.signup_popprivacypolicy_title);

        InputStream termsOfUse, privacyPolicy;

        // The language preference comes from mPref, inherited from BaseActivity, with "EN" as the
        // default; only the exact value "KO" selects the first branch.
        if(mPref.getString("language", "EN").equals("KO")) {
            termsOfUse = getResources().openRawResource(R.raw.termsofservice_ko);
            privacyPolicy = getResources().openRawResource(R.raw.privacypolicy_ko);
        } else {
            termsOfUse = getResources().openRawResource(R.raw.termsofservice_ko);
            privacyPolicy = getResources().openRawResource(R.raw.privacypolicy_ko);
        }

        // DataConversion reads each raw resource stream into one string for the popup's content
        // views.
        String termsOfuseString = mDataConversion.getTxtFileReader(termsOfUse);
        String privacyPolicyString = mDataConversion.getTxtFileReader(privacyPolicy);

        mText_PopTermOfUseContent.setText(termsOfuseString);
        mText_PopPrivacyPolicyContent.setText(privacyPolicyString);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Removes the Firebase auth listener and disconnects the Google client. Both are null-checked
     * because nothing here assigns mAuthListener, and only signInGoogle assigns the client.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Dismissing the progress dialog keeps its window from outliving the activity. Stopping the
     * trackers ends Facebook token and profile updates to this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mProgress != null) {
            mProgress.dismiss();
        }
        if (mAccessTokenTracker != null)
            mAccessTokenTracker.stopTracking();
        if (mProfileTracker != null)
            mProfileTracker.stopTracking();
    }

    /**
     * Handles the layout buttons by view id. Only the login branch checks input; the other
     * branches open a screen or close the consents popup.
     */
    public void mOnClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_login:    //로그인
                // The login button marks an email login (status 3) and clears mPlatformId, so the
                // member check carries no platform identity.
                mLoginStatus = 3;
                mPlatformId = "";

                // Checks run in order: empty email, empty password, then a password shorter than
                // 3; only the first one that fails shows a toast. Length is measured before
                // trimming, so surrounding spaces count toward the minimum while mPass is stored
                // trimmed.
                if (mEdit_Email.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.login_input_email_error1, Toast.LENGTH_SHORT).show();
                } else if (mEdit_Pass.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.login_input_pass_error1, Toast.LENGTH_SHORT).show();
                } else if (mEdit_Pass.getText().length() < 3) {
                    Toast.makeText(this, R.string.login_input_pass_error2, Toast.LENGTH_SHORT).show();
                } else {
                    mEmail = mEdit_Email.getText().toString().trim();
                    mPass = mEdit_Pass.getText().toString().trim();

                    connectLogin();
                }
                break;
            case R.id.btn_signup:   //일반 회원가입 화면 실행
                // Email sign-up opens with sorting 3 and returns under ACT_PLATFORM_LOGIN_RESULT.
                // Its result therefore takes the same branch as platform registration, including
                // result code 15.
                intent = new Intent(mActivity, SignupRegistNonPlatformActivity.class);
                intent.putExtra("sorting", 3);
                startActivityForResult(intent, ACT_PLATFORM_LOGIN_RESULT);
                break;
            case R.id.btn_searchpass:   //비밀번호 찾기
                // Passes the current mEmail, which is null unless searchEmail or a login attempt
                // has set it. On RESULT_OK, onActivityResult reads the stored credentials and logs
                // in.
                intent = new Intent(mActivity, PasswordActivity.class);
                intent.putExtra("email", mEmail);
                startActivityForResult(intent, ACT_SEARCH_PASSWORD);
                break;
            case R.id.btn_consentsexit:
                mPopup_Service.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.Log("SignUp_onActivityResult");
        // While a Facebook login is active (status 2), every result is first dismissed from the
        // progress dialog and handed to the Facebook CallbackManager, which acts on its own
        // request code. The same result is then still matched against this class's codes below.
        if (mLoginStatus == 2) {
            Logs.Log("FACEBOOK_SIGN_IN_RESULT");
            mProgress.dismiss();
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // ACT_LOGIN_RESULT is 0; on RESULT_OK this screen passes the success back to its caller
        // and closes.
        if (requestCode == ACT_LOGIN_RESULT) {
            mProgress.dismiss();
            if (resultCode == RESULT_OK) {
                Logs.Log("SignUp_onActivity_OK");
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == ACT_PLATFORM_LOGIN_RESULT) {
            Logs.Log("ACT_PLATFORM_LOGIN_RESULT");
            if (resultCode == RESULT_OK) {
                mProgress.dismiss();
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 15) {
                int loginSorting = data.getIntExtra("loginsorting", 0);

                if (loginSorting < 1) { //구글이나페북연동하지 않았으면 취소된것
                    Toast.makeText(this, getResources().getString(R.string.common_server_connection_failed), Toast.LENGTH_SHORT).show();
                } else if (loginSorting == 1) { //구글연동
                    signInGoogle();
                } else if (loginSorting == 2) { //페북연동
                    signInFacebook();
                }
            } else {
                mProgress.dismiss();
                MemberData.getInstance().invalidateLoginInfo();
            }
        } else if (requestCode == GOOGLE_SIGN_IN) {
            // A successful Google result passes the account on to Firebase. A failed result only
            // dismisses the progress dialog and shows a toast; a null result also clears stored
            // login info.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    Logs.Log("Google_Result_SUCCESS");
                    firebaseAuthWithGoogle(result.getSignInAccount());
                } else {
                    Logs.Log("Google_Result_FAIL");
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(), "Failed connecting to Google sign in.", Toast.LENGTH_SHORT).show();
                }
            } else {
                mProgress.dismiss();
                MemberData.getInstance().invalidateLoginInfo();
                Toast.makeText(getApplicationContext(), "Failed connecting to Google sign in.", Toast.LENGTH_SHORT).show();
                Logs.Log("Google_Result_NULL");
            }
        } else if (requestCode == ACT_SEARCH_PASSWORD) {
            // After a successful password change, credentials are read back from the SharedPref
            // keys "loginemail" and "pass" and used for an immediate email login through
            // connectLogin.
            if (resultCode == RESULT_OK) {
                mEmail = SharedPref.getString("loginemail");
                mPass = SharedPref.getString("pass");
                connectLogin();
            }
        }
    }

    /**
     * 페북로그인을 위한 메서드
     */
    private void facebookGraphRequest(LoginResult loginResult) {
        // Requests the Graph "me" object with the new access token. On success the profile fields
        // feed a provisional member check of type 2; on error only a toast and a log entry result.
        GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                Logs.Debug("Facebook GraphRequest onComplete");
                if (response.getError() != null) {
                    // Error Handling
                    Toast.makeText(getApplicationContext(), "Failed connecting to facebook.", Toast.LENGTH_SHORT).show();
                    Logs.Debug("Facebook Login Failed");
                } else {
                    // mEmail is cleared first so that a failed lookup cannot keep an earlier
                    // email. Keys are read in the order id, email, name, and a missing key throws
                    // and skips the rest. Example: a reply with id and name but no email sets
                    // mPlatformId, leaves mEmail null (then "") and keeps the earlier mNick.
                    mEmail = null;
                    try {
                        mPlatformId = jsonObject.getString("id");
                        mEmail = jsonObject.getString("email");
                        mNick = jsonObject.getString("name");
                    } catch (Exception e) {
                        Log.e("FACEBOOK_GRAPH_REQUEST", "ERROR");
                        e.printStackTrace();
                    }
                    if (mEmail == null) {
                        mEmail = "";
                    }
                    Logs.Log("FacebookSignedUp_userId: " + mPlatformId);
                    Logs.Log("FacebookSignedUp_Email: " + mEmail);
                    Logs.Log("FacebookSignedUp_Name: " + mNick);
                    // The static sort 2 and mLoginStatus decide later which Check_MbrThread
                    // arguments connectLogin uses and which sort setLoginInfoPref stores.
                    AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 2;
                    mLoginStatus = AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT;

                    provisionalCheckMember(AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                }
            }
        });

        Bundle parameters = new Bundle();
        // Requests exactly the three fields whose keys are read in the callback above.
        parameters.putString("fields", "id,name,email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; the access-token argument is null.
     * The completion listener is tied to this activity.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount signInAccount) {
        Logs.Log("firebaseAuthWithGoogle:" + signInAccount.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(signInAccount.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(!task.isSuccessful()) {
                    mProgress.dismiss();
                    Logs.Log("signInWithCredential" + task.getException());
                    Toast.makeText(getApplicationContext(), "Google authentication failed.", Toast.LENGTH_SHORT).show();
                } else {
                    // On success the Firebase uid, not the Google account id logged above, becomes
                    // mPlatformId; the Firebase display name and email fill mNick and mEmail, and
                    // the static sort and mLoginStatus become 1.
                    FirebaseUser firebaseUser = task.getResult().getUser();

                    mNick = firebaseUser.getDisplayName();
                    mEmail = firebaseUser.getEmail();
                    mPlatformId = firebaseUser.getUid();

                    Logs.Log("GoogleSignedUp_Uid:" + mPlatformId);
                    Logs.Log("GoogleSignedUp_UEmail:" + mEmail);
                    Logs.Log("GoogleSignedUp_DisplayName:" + mNick);

                    AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 1;
                    mLoginStatus = AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT;

                    provisionalCheckMember(AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                }
            }
        });
    }

    /**
     * Opens the platform registration screen with the collected identity. mBirth and mGender are
     * also sent, and in this class only initData assigns them (null and 0). The type becomes the
     * "sorting" extra, and the outcome returns under ACT_PLATFORM_LOGIN_RESULT.
     */
    private void goToLoginInfoActivity(String id, String email, String nickName, int type) {
        Intent intent = new Intent(this, SignupRegistPlatformActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("email", email);
        intent.putExtra("name", nickName);
        intent.putExtra("birth", mBirth);
        intent.putExtra("gender", mGender);
        intent.putExtra("sorting", type);
        startActivityForResult(intent, ACT_PLATFORM_LOGIN_RESULT);
    }

    /**
     * Shows the progress dialog and starts a member check. If the static sort is above 0, the
     * platform values and that sort go to mLoginHandlerForOtherPlatform. Otherwise email and
     * password go with an empty id and nick, type 3, to mLoginHandler. Neither this method nor the
     * login click resets the static, so a value left by an earlier platform step in the process
     * decides the branch.
     */
    private void connectLogin() {
        Thread networkThread;
        mProgress.show();

        if (AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT > 0) { //1이면 구글, 2이면 페이스북
            networkThread = new Check_MbrThread(mLoginHandlerForOtherPlatform, this, mEmail, mPlatformId, mNick, mPass, mChangeUdid, mPref.getString("language", "en"), mJsonUtils, AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
        } else {
            networkThread = new Check_MbrThread(mLoginHandler, this, mEmail, "", "", mPass, mChangeUdid, mPref.getString("language", "en"), mJsonUtils, 3);
        }
        // The thread is marked daemon before it starts; setDaemon must be called before start.
        networkThread.setDaemon(true);
        networkThread.start();

    }

    /**
     * Runs the same thread class, but its replies go to mLoginHandlerProvisionalCheck. Callers
     * pass 1 or 2. It does not show mProgress itself; the retry buttons in that handler show it
     * before calling again.
     */
    private void provisionalCheckMember(int type) {
        Thread networkThread;

        networkThread = new Check_MbrThread(mLoginHandlerProvisionalCheck, this, mEmail, mPlatformId, mNick, mPass, mChangeUdid, mPref.getString("language", "en"), mJsonUtils, type);

        networkThread.setDaemon(true);
        networkThread.start();
    }

    /**
     * Always closes the screen with RESULT_CANCELED, whatever step is in progress.
     */
    @Override
    public void onBackPressed() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Handles replies for email login on the main looper. msg.what 0 is ignored, 1 is a connection
     * failure, 3 a network error, and 4 carries the result in arg1. Each branch checks isFinishing
     * so that no dialog opens on a closing activity.
     */
    Handler mLoginHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("InlinedApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 시작
                    if (!isFinishing()) {
                    }
                    break;
                case 1: // 연결 실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.start_network_dialog_login_title);
                        builder.setMessage(R.string.common_server_connection_failed);
                        // Retry calls connectLogin again with the same fields. Cancel only closes
                        // the dialog and leaves the user on this screen.
                        builder.setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectLogin();
                            }
                        });
                        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    break;
                case 3: // 네트워크 오류
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.start_network_dialog_login_title);
                        builder.setMessage(R.string.common_server_network_failed);
                        builder.setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectLogin();
                            }
                        });
                        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    break;
                case 4: // 수신 완료
                    if (!isFinishing()) {
                        // arg1 codes: 0 no such email, -1 wrong password, -2 or -3 the email
                        // belongs to a Google or Facebook account. Any other value is taken as the
                        // member id: it is saved, email login info is stored with sort 3, and the
                        // screen finishes with RESULT_OK.
                        switch (msg.arg1) {
                            //아래의 값들은 비밀번호 체크 및 이메일 존재 체크 후 결과값
                            case 0:
                                //이메일이 존재하지 않음
                                Logs.Log("SignUp_mLoginHandler: 비회원");
                                mProgress.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                // Not cancelable, so the user must press OK to leave the
                                // non-member notice.
                                builder.setCancelable(false);
                                builder.setTitle(R.string.login_title);
                                builder.setMessage(R.string.start_nonmember_dialog_message);
                                builder.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                                break;
                            case -1:
                                Logs.Log("SignUp_mLoginHandler: 비밀번호 틀림");
                                mProgress.dismiss();
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(LoginActivity.this);
                                builder2.setTitle(R.string.start_network_dialog_login_title);
                                builder2.setMessage(R.string.start_password_dialog_message);
                                builder2.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder2.show();
                                break;
                            case -2:
                                //구글계정이 있다.
                                Logs.Log("SignUp_mLoginHandler: 구글계정있음");
                                // For -2 and -3 the user is offered a switch to the matching
                                // provider through built_SingupFailed.
                                built_SingupFailed(msg.arg1);
                                break;
                            case -3:
                                Logs.Log("SignUp_mLoginHandler: 페이스북계정있음");
                                built_SingupFailed(msg.arg1);
                                break;
                            default:
                                //아이디존재
                                Logs.Log("SignUp_mLoginHandler: 회원");

                                mProgress.dismiss();
                                // arg1 is saved as the member id, then setLoginInfoPrefNoPlatform
                                // stores sort 3 with the email and the trimmed password used for
                                // this attempt.
                                MemberData.getInstance().setMbrSharedPreference(msg.arg1);
                                MemberData.getInstance().setLoginInfoPrefNoPlatform(3, mEmail, mPass);
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // -2 selects the Google message and any other value the Facebook one. "Change" re-runs
        // that provider's sign-in, whose result continues through GOOGLE_SIGN_IN or the Facebook
        // callback; cancel does nothing.
        public void built_SingupFailed(final int msgArg1) {
            int MsgID = 0;
            //-2이면 구글, -3이면 페이스북
            if (msgArg1 == -2) {
                MsgID = R.string.already_have_google_account;
            } else {
                MsgID = R.string.already_have_facebook_account;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle(R.string.start_network_dialog_login_title);
            builder.setMessage(MsgID);
            builder.setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (msgArg1 == -2) {
                        //back to google
                        signInGoogle();
                    } else {
                        //back to facebook
                        signInFacebook();
                    }
                }
            });
            builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    };

    /**
     * 플랫폼 로그인과 관련된 핸들러
     */
    Handler mLoginHandlerForOtherPlatform = new Handler(Looper.getMainLooper()) {
        // Handles replies to the platform branch of connectLogin. Unlike the email handler, cancel
        // on a failure dialog finishes the activity. Retry goes back through connectLogin, where
        // the unchanged static sort again selects this handler. msg.what 0 and unknown codes are
        // ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 연결 실패
                    if (!isFinishing()) {
                        Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 연결실패");

                        mProgress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.start_network_dialog_login_title);
                        builder.setMessage(R.string.common_server_connection_failed);
                        builder.setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectLogin();
                            }
                        });
                        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                    break;
                case 3: // 네트워크 오류
                    if (!isFinishing()) {
                        Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 네트워크오류");

                        mProgress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.start_network_dialog_login_title);
                        builder.setMessage(R.string.common_server_network_failed);
                        builder.setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectLogin();
                            }
                        });
                        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                    break;
                case 4: // 수신 완료
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        // arg1 0 (non-member) saves 0 as the member id, opens SignUpActivity and
                        // finishes without setResult. -1 updates the stored platform login info
                        // only. Any other value stores the login info and also saves arg1 as the
                        // member id before returning RESULT_OK.
                        switch (msg.arg1) {
                            case 0:
                                Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 비회원" + msg.arg1);

                                MemberData.getInstance().setMbrSharedPreference(msg.arg1);
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                startActivity(intent);

                                finish();

                                break;
                            case -1:
                                Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 계정있음 업데이트" + msg.arg1);
                                MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 회원" + msg.arg1);

                                MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);
                                MemberData.getInstance().setMbrSharedPreference(msg.arg1);
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Handles replies to provisionalCheckMember after a Google or Facebook profile fetch. Failure
     * dialogs offer a retry, which shows the progress dialog and repeats the check with the static
     * sort; cancel finishes the activity.
     */
    Handler mLoginHandlerProvisionalCheck = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 연결 실패
                    if (!isFinishing()) {
                        Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 연결실패");

                        mProgress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.start_network_dialog_login_title);
                        builder.setMessage(R.string.common_server_connection_failed);
                        builder.setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgress.show();
                                provisionalCheckMember(AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                            }
                        });
                        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                    break;
                case 3: // 네트워크 오류
                    if (!isFinishing()) {
                        Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 네트워크오류");

                        mProgress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.start_network_dialog_login_title);
                        builder.setMessage(R.string.common_server_network_failed);
                        builder.setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgress.show();
                                provisionalCheckMember(AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                            }
                        });
                        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                    break;
                case 4: // 수신 완료
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        // arg1 0 opens the registration screen with the collected identity and the
                        // static sort, and its outcome returns as ACT_PLATFORM_LOGIN_RESULT. -1
                        // and the other values act as in mLoginHandlerForOtherPlatform.
                        switch (msg.arg1) {
                            case 0:
                                goToLoginInfoActivity(mPlatformId, mEmail, mNick, AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT);
                                break;
                            case -1:
                                Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 계정있음 업데이트" + msg.arg1);
                                MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                Logs.Log("LogInclude_LoginHandlerForOtherPlatform: 회원" + msg.arg1);

                                MemberData.getInstance().setLoginInfoPref(mLoginStatus, mPlatformId, mEmail, mNick);
                                MemberData.getInstance().setMbrSharedPreference(msg.arg1);
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     *  아이디(이메일) 찾기 핸들러
     */
    Handler mSearchIdHandler = new Handler(Looper.getMainLooper()) {
        // Handles the email-search reply. The found email is read from the shared
        // mJsonUtils.mSearchResult rather than from the message, so the sending thread must fill
        // that object before posting what 4.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 시작
                    if (!isFinishing()) {
                    }
                    break;
                case 1: // 연결 실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3: // 네트워크 오류
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4: // 수신 완료
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        // An empty result means no email was found, and the user is offered a
                        // support mail. Its subject joins a fixed tag, the contact-us label and
                        // the device UDID from PhoneAndAppData. Otherwise the email field is
                        // filled, focus moves to the password field and the address is shown.
                        if (mJsonUtils.mSearchResult.strResult.equals("")) {
                            //이메일 미존재
                            new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.login_search_mail_message_non).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 고객센터 이메일로 문의
                                    String mailText = getResources().getString(R.string.guide_menu_contactus);
                                    PhoneAndAppData phoneAndAppData = new PhoneAndAppData(LoginActivity.this);
                                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                                    // The message/rfc822 type makes the chooser offer apps that
                                    // handle email.
                                    mailIntent.setType("message/rfc822");
                                    mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "[YesorNo]" + mailText + " - " + phoneAndAppData.getUdId());
                                    startActivity(Intent.createChooser(mailIntent, mailText));
                                }
                            }).setNegativeButton(R.string.common_dialog_cancel, null).show();
                        } else {
                            mEdit_Email.setText(mJsonUtils.mSearchResult.strResult);
                            mEdit_Pass.requestFocus();
                            String strEmailRe = getResources().getString(R.string.login_search_mail_message_ok);
                            new AlertDialog.Builder(LoginActivity.this).setMessage(strEmailRe + mJsonUtils.mSearchResult.strResult).setPositiveButton(R.string.common_dialog_ok, null).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     *  비밀번호 찾기 핸들러
     */
    Handler mSearchPasswordHandler = new Handler(Looper.getMainLooper()) {
        // Handles the password-search reply. nResult above 0 is the member id: it is kept in
        // mResultMbrSid and the new-password dialog opens. Zero or below counts as "not found" and
        // offers a support mail whose address is built from the lower-cased app name.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 시작
                    if (!isFinishing()) {
                    }
                    break;
                case 1: // 연결 실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3: // 네트워크 오류
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4: // 수신 완료
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        if (mJsonUtils.mSearchResult.nResult > 0) {
                            mResultMbrSid = mJsonUtils.mSearchResult.nResult;
                            showNewPasswordDialog();
                        } else {
                            // 이메일 미존재
                            new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.login_search_password_message_non).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 고객센터 이메일로 문의
                                    final String mailText = getResources().getString(R.string.guide_menu_contactus);
                                    final String appName = getResources().getString(R.string.app_name);
                                    final String mailInfo = appName.toLowerCase() + "@company.example";

                                    PhoneAndAppData phoneAndAppData = new PhoneAndAppData(LoginActivity.this);
                                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                                    mailIntent.setType("message/rfc822");
                                    mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailInfo});
                                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + appName + "]" + mailText + " - " + phoneAndAppData.getUdId());

                                    startActivity(Intent.createChooser(mailIntent, mailText));
                                }
                            }).setNegativeButton(R.string.common_dialog_cancel, null).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 새 비밀번호 설정
     */
    Handler mNewPasswordHandler = new Handler(Looper.getMainLooper()) {

        // Handles the reply to the password change. arg1 above 0 shows the success toast and any
        // other value the failure toast; in both cases the user stays on this screen and logs in
        // by hand.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 시작
                    if (!isFinishing()) {
                    }
                    break;
                case 1: // 연결 실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3: // 네트워크 오류
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4: // 수신 완료
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        if (msg.arg1 > 0) {
                            Toast.makeText(LoginActivity.this, R.string.login_newpassword_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.common_server_result_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     *  구글 로그인
     */
    private void signInGoogle() {
        // Status 1 and the progress dialog are set first. The dialog is dismissed later in
        // onActivityResult or after the Firebase outcome. A null client or auth is only logged
        // here.
        mLoginStatus = 1;
        mProgress.show();

        mGoogleApiClient = GoogleSignIn.mGoogleSignIn.getGoogleApiClient();
        mAuth = GoogleSignIn.mGoogleSignIn.getFirebaseAuth();

        if (mAuth == null) {
            Logs.Log("mAuth_NULL");
        }

        if (mGoogleApiClient == null) {
            Logs.Log("GoogleApiClient_NULL");
        }

        // Any exception while building or launching the sign-in intent is caught; the progress
        // dialog is dismissed and a toast is shown.
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN);

        } catch (Exception ex) {
            mProgress.dismiss();
            Toast.makeText(getApplicationContext(), "Failed connecting facebook. Please try again.", Toast.LENGTH_SHORT).show();
            Log.e("GOOGLE_SIGN_IN", "Error with Google Sign In");
            ex.printStackTrace();
        }
    }

    // 페이스북로그인
    private void signInFacebook() {
        // Status 2 is set first so onActivityResult forwards results to the callback manager. The
        // login starts before the manager is created and the callback registered; its result
        // arrives through onActivityResult after this method returns, so registration is in place
        // by then. Each call creates a fresh manager and registers a new callback.
        mLoginStatus = 2;
        //페이스북 매니저를 생성하고, 승인할 권한 요청.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        //페이스북콜백매니저 객체 생성
        mFacebookCallbackManager = CallbackManager.Factory.create();
        //페이스북 로그인 매니저의 인스턴스를 얻어낸 후 페이스북 콜백 등록
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logs.Debug("Facebook Signup onSuccess");
                // New trackers are started, then any previous ones are stopped and replaced, so at
                // most one of each stays active. The profile callback does nothing.
                AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        Logs.Debug("FaceBook Current Token : " + currentAccessToken);
                    }
                };
                ProfileTracker profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    }
                };
                accessTokenTracker.startTracking();
                if (mAccessTokenTracker != null)
                    mAccessTokenTracker.stopTracking();
                mAccessTokenTracker = accessTokenTracker;
                profileTracker.startTracking();
                if (mProfileTracker != null)
                    mProfileTracker.stopTracking();
                mProfileTracker = profileTracker;
                //get basic user information
                facebookGraphRequest(loginResult);
            }

            @Override
            public void onError(FacebookException e) {
                //1.Facebook Application 과 연결작업이 잘못됐다거나
                //2.네트워크 작업이 진행 중이지 않다거나
                //3.퍼미션 에러 등..
                Logs.Log("Failed Facebook Login : " + e);
                // Only FacebookAuthorizationException is acted on. With a current token, the user
                // is logged out and the whole sign-in is called again; without one, a toast is
                // shown. Other FacebookException types are only logged.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        signInFacebook();
                    } else {
                        Toast.makeText(getApplicationContext(), "Failed connecting to facebook.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Cancelling is only logged; mLoginStatus stays 2, so later activity results are still
            // forwarded to the Facebook callback manager.
            @Override
            public void onCancel() {
                //사용자가 페이스북 로그인 과정에서 취소했을 때 작업.
                Logs.Log("Cancel Facebook Login");
            }
        });
    }

    /**
     * 구글로그아웃 - 현재 사용하지 않음
     */
    private void signOut() {
        // Needs mAuth and mGoogleApiClient, which only signInGoogle assigns. It signs out of
        // Firebase and then of Google; the Google result callback is empty.
        mAuth.signOut();

        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }

    /*
        구글 계정 연결 해제
     */
    private void revokeAccess() {
        // Has the same preconditions as signOut, but revokes the app's access to the Google
        // account instead of only signing out.
        mAuth.signOut();
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }

    /**
     * 데이터 접근 시 보여질 로딩화면 생성자
     */
    private void setProgressBar() {
        // density = densityDpi / 160. For example, 480 dpi gives 3.0, so the spinner is 60 px
        // square, and 160 dpi gives 20 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // progressbar 를 감싸주는 layout 을 만들어주고,
        mProgress = new Dialog(this, R.style.NewDialog);
        // progress 창이 canceble 하도록 한다.
        ProgressBar pro = new ProgressBar(this);
        int size = (int) (density * 20);
        mProgress.addContentView(pro, new LinearLayout.LayoutParams(size, size));
        // Cancelable: cancelling, for example with the back key, closes the dialog and finishes
        // the activity, leaving any request in flight without a screen to report to.
        mProgress.setCancelable(true);
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 취소시 화면 종료
                finish();
            }
        });
    }

    /**
     * 새 비밀번호 입력
     */
    private void showNewPasswordDialog() {
        // Builds the new-password dialog from a layout inflated through the application context;
        // the two entry fields are captured final for the OK listener.
        LayoutInflater factory = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.dialog_newpassword, null);
        final EditText edit_pass = (EditText)textEntryView.findViewById(R.id.edit_nickname);
        final EditText edit_passok = (EditText)textEntryView.findViewById(R.id.edit_passok);
        final TextView newPassText = (TextView) textEntryView.findViewById(R.id.text_newpass);
        final TextView newPassCheckText = (TextView) textEntryView.findViewById(R.id.text_newpasscheck);

        newPassText.setText(R.string.login_newpassword_dialog_enter);
        newPassCheckText.setText(R.string.login_newpassword_dialog_entercheck);

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.login_dialog_pass_change);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Checks run in order: either field empty, either shorter than 3 characters, or
                // the two differ; the first failure shows a toast. The dialog closes on OK anyway,
                // so the user has to search again to retry.
                if (edit_pass.getText().toString().equals("") == true || edit_passok.getText().toString().equals("") == true) {
                    Toast.makeText(LoginActivity.this, R.string.login_input_pass_error1, Toast.LENGTH_SHORT).show();
                } else if (edit_pass.getText().length() < 3 || edit_passok.getText().length() < 3) {
                    Toast.makeText(LoginActivity.this, R.string.login_input_pass_error2, Toast.LENGTH_SHORT).show();
                } else if(edit_pass.getText().toString().equals(edit_passok.getText().toString()) == false) {
                    Toast.makeText(LoginActivity.this, R.string.login_input_pass_error3, Toast.LENGTH_SHORT).show();
                } else {
                    String strPass = edit_pass.getText().toString();
                    // The second argument joins mResultMbrSid with a fixed suffix and goes to
                    // Mod_PasswordThread with the id and the plain new password. Replies go to
                    // mNewPasswordHandler.
                    String strSha1Enc = mResultMbrSid + "#SECRET_PLACEHOLDER#";
                    mProgress.show();
                    Thread thread = new Mod_PasswordThread(mNewPasswordHandler, mResultMbrSid, strPass, strSha1Enc);
                    thread.setDaemon(true);
                    thread.start();
                }

            }
        });
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        builder.create().show();
    }
}

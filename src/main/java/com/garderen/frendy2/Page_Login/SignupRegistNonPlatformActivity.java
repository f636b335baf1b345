/*
 * Collects an email, nickname, password, gender and birth date for an email-based sign-up,
 * registers the member on a background thread and then logs in with the same data. onCreate wires
 * the views and a date picker whose latest date depends on the phone's country code, and initData
 * prefills fields from the launching intent. Text watchers and dialog callbacks write shared
 * fields (mEmail, mNick, mStrNewPass1/2, mStrBirthday, mGender) that checkFulfillment, mOnClick,
 * regMember and connectLogin read later. Each worker thread is given a main-looper Handler that
 * treats message what 1 and 3 as connection and network failures and 4 as a result carried in
 * arg1. A positive registration result chains into connectLogin, whose handler stores the member
 * data and finishes with the login sorting as the activity result.
 */
package com.garderen.frendy2.Page_Login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.ProcessManager;
import com.garderen.frendy2.model.ViewUnbindHelper;
import com.garderen.frendy2.thread.Check_MbrThread;
import com.garderen.frendy2.thread.Mod_PasswordThread;
import com.garderen.frendy2.thread.Reg_MbrThread;
import com.garderen.frendy2.thread.Search_PasswordThread;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;

import java.util.Calendar;

public class SignupRegistNonPlatformActivity extends BaseActivity {

    /**
     * Gender icons; the click handlers and initData always give one of the pair the selected
     * background and the other the plain one, following mGender.
     */
    private ImageView mImgGenderMale;
    private ImageView mImgGenderFemale;
    TextView mText_Title;
    Button mBtn_Login;
    EditText mEdit_Email;
    EditText mEdit_Nickname;

    /**
     * Current email text, kept equal to mEdit_Email by its TextWatcher; initData turns a missing
     * extra into an empty string so the equals calls in checkFulfillment and mOnClick have a value
     * to work on.
     */
    String mEmail;
    String  mNick, mBirth, mPlatformId = "";
    /**
     * 0 means male and 1 female as set by the gender clicks; initData shows any non-zero extra as
     * female.
     */
    int mGender = 0;

    InputMethodManager mImm;

    /**
     * mPass receives mStrNewPass2 once both password dialogs match; it is what
     * setLoginInfoPrefNoPlatform stores and, for sorting 3, what becomes mPlatformId.
     */
    String mPass = "", mLat = "", mLng = "", mAddr = "";
    /**
     * mLoginSorting is sent to Check_MbrThread and returned to the caller; this initializer is
     * replaced in initData, whose default is 1, and the Google and Facebook conflict branches
     * switch it to 1 or 2. mResultMbrSid holds the member sid found by a password search and is
     * later sent with the new password.
     */
    int mLoginSorting = 3,mResultMbrSid;
    boolean mDidAgree;
    /**
     * Zeroed in initData and passed unchanged to Check_MbrThread in connectLogin.
     */
    int mChangeUdid;
    SignupRegistNonPlatformActivity mActivity = this;
    ProcessManager mActManager;
    /**
     * mStrBirthday is the birthday that gets sent; dpCallback writes it as eight digits, year then
     * zero-padded month and day, and while it is empty the login button stays gray and mOnClick
     * refuses to register.
     */
    String mIsoCode = "", mStrBirthday = "";
    TextView mDateofBirth;
    DatePickerDialog mDpDilog;
    /**
     * First and second password dialog entries. Every empty or mismatched entry resets both to
     * null, so mStrNewPass2 only keeps a value that equalled mStrNewPass1 when it was set, and
     * checkFulfillment does nothing while it is null.
     */
    private String mStrNewPass1 = null;
    private String mStrNewPass2 = null;
    PhoneAndAppData mPhoneAndData;
    final int ACT_LOGIN_RESULT = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_non_platform);

        mPhoneAndData = new PhoneAndAppData(this);
        // Used to hide the keyboard for the form fields and the password dialogs, and to force it
        // open when a dialog field takes focus.
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mActManager =  ProcessManager.getInstance();
        mActManager.addActivity(this);

        mDateofBirth = (TextView) findViewById(R.id.text_dob);
        mImgGenderMale = (ImageView) findViewById(R.id.img_gender_male);
        mImgGenderFemale = (ImageView) findViewById(R.id.img_gender_female);

        int currentapiVersion = Build.VERSION.SDK_INT;
        ContextThemeWrapper ctx = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

        // Latest selectable birth date: 18 years ago in Korea, 17 elsewhere
        Calendar cal = Calendar.getInstance();
        // Only an ISO code equal to exactly "KR" takes the 18-year branch; any other value,
        // including an empty one, allows birth dates up to 17 years back.
        if (mPhoneAndData.getIsoCode().equals("KR")) {
            cal.add(Calendar.YEAR, -18);
        }
        else{
            cal.add(Calendar.YEAR, -17);
        }
        // The picker opens on the same date that becomes its maximum, so the latest allowed birth
        // date is the initial selection. Calendar months are zero-based, which is why dpCallback
        // adds one.
        mDpDilog = new DatePickerDialog(SignupRegistNonPlatformActivity.this, dpCallback,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE));

        mDpDilog.getDatePicker().setMaxDate(cal.getTimeInMillis());

        // DatePickerDialog is itself the OnClickListener for its buttons, so passing mDpDilog
        // relabels them with app strings while keeping the dialog's own handling, in which the
        // positive button delivers the date to dpCallback.
        mDpDilog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.common_dialog_ok), mDpDilog);
        mDpDilog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.common_dialog_cancel), mDpDilog);

        mText_Title = (TextView) findViewById(R.id.text_title);
        mBtn_Login = (Button) findViewById(R.id.btn_login);
        mEdit_Email = (EditText) findViewById(R.id.edit_email);
        // Losing focus recolors the login button; typing only updates mEmail, so the color catches
        // up when the user moves to another field or control.
        mEdit_Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    checkFulfillment();
                }
            }
        });

        // Only afterTextChanged does work, copying the whole current text, which includes text set
        // programmatically by initData or mSearchIdHandler.
        mEdit_Email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEmail = s.toString();
            }
        });
        mEdit_Nickname = (EditText) findViewById(R.id.edit_nickname);
        // Same pattern as the email field: leaving the nickname field re-runs checkFulfillment and
        // the watcher keeps mNick equal to the text.
        mEdit_Nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    checkFulfillment();
                }
            }
        });
        mEdit_Nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mNick = s.toString();

            }
        });

        // Must run after the views and watchers are set up: initData calls setText on the views
        // found above, and those calls also pass through the watchers.
        initData();

    }

    /**
     * Colors the login button primary when every required value looks complete and gray otherwise;
     * it changes only the color, and mOnClick repeats its own checks before registering. Complete
     * means a non-empty email that passes AppHelper.isEmailPattern, a non-empty nickname, a
     * password of at least 3 characters and a non-empty birthday, so a confirmed password "ab"
     * keeps the button gray. Gender is an int with a value at all times, so it is not part of the
     * test.
     */
    private void checkFulfillment() {
        if(mEdit_Email != null && mEdit_Nickname != null && mStrNewPass2 != null && mStrBirthday != null) {
            Logs.Debug("Email :" + mEdit_Email.getText().toString());
            Logs.Debug("Nick :" + mEdit_Nickname.getText().toString());
            Logs.Debug("Birth :" + mStrBirthday + ":");
            if ((mEmail.equals("") || !AppHelper.isEmailPattern(mEmail)) || mNick.equals("") || mStrNewPass2.equals("") || mStrNewPass2.length() < 3 || mStrBirthday.equals("") )
            {
                mBtn_Login.setBackgroundColor(AppHelper.getColor(mActivity, R.color.gray));

            } else {
                mBtn_Login.setBackgroundColor(AppHelper.getColor(mActivity, R.color.colorPrimary));

            }
        }
    }

    /**
     * Resets the per-attempt state, then loads the extras email, name, id, birth, gender (default
     * 0) and sorting (default 1). Missing email, name and birth become empty strings so later
     * equals and trim calls have a value to work on, while present values are shown in their
     * views. Latitude, longitude and address come from SharedPref and are only forwarded to
     * Reg_MbrThread.
     */
    private void initData() {

        Intent intent = getIntent();
        mChangeUdid = 0;
        mResultMbrSid = 0;
        mEmail = null;
        mNick = null;
        mPass = null;
        mBirth = null;

        mEmail = intent.getStringExtra("email");
        mNick = intent.getStringExtra("name");
        mPlatformId = intent.getStringExtra("id");
        mBirth = intent.getStringExtra("birth");
        mGender = intent.getIntExtra("gender", 0);
        mLoginSorting = intent.getIntExtra("sorting", 1);

        mDidAgree = true;
        mLat = SharedPref.getString("lat");
        mLng = SharedPref.getString("lng");
        mAddr = SharedPref.getString("address");

        if (mEmail == null) {
            mEmail = "";
        } else {
            mEdit_Email.setText(mEmail);
        }

        if (mNick == null) {
            mNick = "";
        } else {
            mEdit_Nickname.setText(mNick);
        }


        // 0 highlights the male icon; any other value, not only 1, highlights the female one while
        // mGender keeps that value.
        if (mGender == 0) {
            mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
            mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender);
        } else {
            mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
            mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender);
        }

        // A birth extra is copied into mStrBirthday exactly as given, without the eight-digit
        // formatting dpCallback applies, and is shown in the label as the same text.
        if (mBirth == null) {
            mBirth = "";
        } else {
            mDateofBirth.setText(mBirth);
            mStrBirthday = mBirth;
        }

        TextView mTxtTerm = (TextView) findViewById(R.id.txt_termandpolocy);
        String mTermContent = getResources().getString(R.string.termandpolocy);
        mTxtTerm.setText(mTermContent);

    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller sees RESULT_CANCELED and no loginsorting
        // extra.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        mText_Title.setText(R.string.signup_intro_title);
    }

    @Override
    protected void onDestroy() {

        // Dismissing mProgress keeps the progress dialog from outliving the activity if it is
        // destroyed while a request is running; unbindReferences then releases the view tree under
        // R.id.view_login.
        super.onDestroy();
        if (mProgress != null) {
            mProgress.dismiss();
        }
        ViewUnbindHelper.unbindReferences(this, R.id.view_login);
    }

    /**
     * Dispatches clicks by view id for the login button, the two gender options, the birthday row
     * and the password row. Every branch other than login first calls clearEditFocus, and a field
     * losing focus that way runs checkFulfillment through its listener before the explicit call
     * does.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {

            // Checks run in order and stop at the first failure, each with its own toast: empty
            // email, email pattern, missing or empty confirmed password, password shorter than 3,
            // empty birthday. A confirmed password "ab", for example, passes the null and empty
            // checks and stops at the length toast.
            case R.id.btn_login:
                if(mEmail.equals("")){
                    Toast.makeText(this, R.string.login_input_email_error1, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!AppHelper.isEmailPattern(mEmail)){
                    Toast.makeText(this, R.string.login_input_email_error2, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mStrNewPass2 == null || mStrNewPass2.equals("")) {
                    Toast.makeText(this, R.string.login_input_pass_error1, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mStrNewPass2.length() < 3) {
                    Toast.makeText(this, R.string.login_input_pass_error2, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mStrBirthday.equals("")) {
                    Toast.makeText(this, R.string.login_input_pass_error4, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Trimming happens after validation and right before regMember, which sends these
                // exact values; mStrNewPass2 was already trimmed when read from the confirm
                // dialog.
                mEmail = mEmail.trim();
                mNick = mNick.trim();
                mStrBirthday = mStrBirthday.trim();
                mStrNewPass2 = mStrNewPass2.trim();
                regMember();
                break;
            // Both gender branches store 0 or 1 in mGender and swap the two icon backgrounds so
            // the tapped one is shown selected.
            case R.id.gender_male:
                clearEditFocus();
                mGender = 0;
                mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
                mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender);
                checkFulfillment();
                break;
            case R.id.gender_female:
                clearEditFocus();
                mGender = 1;
                mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
                mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender);
                checkFulfillment();
                break;

            case R.id.layout_birthday:
                clearEditFocus();
                checkFulfillment();
                // The dialog was built once in onCreate, so reopening it starts from the last date
                // picked in it rather than the maximum.
                mDpDilog.show();
                break;
            // First of two password dialogs; the field and its container are built in code on each
            // tap, with a password input type so the entry is masked.
            case R.id.layout_pass:
                clearEditFocus();
                checkFulfillment();
                final LinearLayout line_pass = new LinearLayout(mActivity);
                LinearLayout.LayoutParams passlayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                line_pass.setPadding(40, 0, 40, 0);

                final EditText editText = new EditText(mActivity);
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setBackgroundResource(R.drawable.chat_inputbox);
                editText.setPadding(40, 0, 0, 0);
                editText.setLayoutParams(passlayout);

                line_pass.addView(editText);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.input_new_password)
                        .setView(line_pass)
                        .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The trimmed entry goes to mStrNewPass1. An empty entry clears
                                // the field and both password values and shows an error, leaving
                                // the form unconfirmed; a non-empty one hides the keyboard and
                                // opens the confirm dialog in getResetPass.
                                mStrNewPass1 = editText.getText().toString().trim();
                                if (mStrNewPass1 == null || mStrNewPass1.equals("")) {
                                    editText.setText(null);
                                    mStrNewPass1 = null;
                                    mStrNewPass2 = null;
                                    Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                                } else {

                                    mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    getResetPass();
                                }
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            }
                        })
                        .show();
                // Focus and the forced keyboard are applied 200 ms later, after show() has put the
                // dialog on screen. SHOW_FORCED leaves the keyboard up until it is hidden
                // explicitly, which is why both dialog buttons hide it.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        editText.requestFocus();
                        mImm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                }, 200);
                break;
        }
    }

    /**
     * Hides the keyboard for both form fields and drops their focus; a field that was focused then
     * reports focus loss and runs checkFulfillment.
     */
    private void clearEditFocus() {
        if(mEdit_Email != null && mEdit_Nickname != null){
            mImm.hideSoftInputFromWindow(mEdit_Email.getWindowToken(), 0);
            mImm.hideSoftInputFromWindow(mEdit_Nickname.getWindowToken(), 0);
            mEdit_Email.clearFocus();
            mEdit_Nickname.clearFocus();
        }

    }

    // Asks for the password a second time and accepts it only if both entries match
    private void getResetPass() {
        final LinearLayout line_pass = new LinearLayout(mActivity);
        LinearLayout.LayoutParams passlayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        line_pass.setPadding(40, 0, 40, 0);

        final EditText editText = new EditText(mActivity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setBackgroundResource(R.drawable.chat_inputbox);
        editText.setPadding(40, 0, 0, 0);
        editText.setLayoutParams(passlayout);

        line_pass.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.input_confirm_password)
                .setView(line_pass)
                .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On a match the password is shown masked in text_pass, copied to mPass,
                        // and checkFulfillment recolors the button. A mismatch or an empty entry
                        // clears both stored entries and this dialog's text, so the user starts
                        // again from the first dialog by tapping the password row.
                        mStrNewPass2 = editText.getText().toString().trim();
                        if (mStrNewPass2 != null && !mStrNewPass2.equals("")) {
                            if (mStrNewPass1.equals(mStrNewPass2)) {
                                final TextView textPass = (TextView) findViewById(R.id.text_pass);
                                textPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                textPass.setText(mStrNewPass2);
                                mPass = mStrNewPass2;
                                checkFulfillment();
                            } else {
                                editText.setText(null);
                                mStrNewPass1 = null;
                                mStrNewPass2 = null;
                                Toast.makeText(mActivity, R.string.not_same_pass, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            editText.setText(null);
                            mStrNewPass1 = null;
                            mStrNewPass2 = null;
                            Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every outcome of the OK button, after the match checks.
                        mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                })
                .setCancelable(false)
                .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                })
                .show();
        Handler h = new Handler();
        // Same delayed focus as the first dialog, so the confirm field is ready for typing as soon
        // as it appears.
        h.postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                mImm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 200);
    }


    /**
     * Turns the picked date into mStrBirthday as the year followed by two-digit month and day, and
     * shows it unpadded with dots. Month index 2 and day 5 in year Y become mm 3, then "03" and
     * "05", so mStrBirthday is Y followed by "0305" while the label reads Y.3.5.
     */
    DatePickerDialog.OnDateSetListener dpCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {

            // DatePicker months run 0 to 11, so one is added before formatting and display.
            mm = mm + 1;
            String syy = Integer.toString(yy);
            String smm = Integer.toString(mm);
            if (mm < 10) {
                smm = mm < 10 ? "0" + Integer.toString(mm) : smm;
            }
            String sdd = Integer.toString(dd);
            if (dd < 10) {
                sdd = dd < 10 ? "0" + Integer.toString(dd) : sdd;
            }

            mStrBirthday = syy + smm + sdd;
            mDateofBirth.setText(yy + "." + mm + "." + dd);
            Logs.Log("BirthDat: " + mStrBirthday);
            // Picking a date can complete the form, so the button color is re-evaluated right
            // away.
            checkFulfillment();
        }
    };


    /**
     * Receives the Check_MbrThread outcome on the main thread. Each branch is skipped while the
     * activity is finishing, so no dialog is attached to a closing window and mProgress is left to
     * onDestroy.
     */
    Handler mLoginHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Connection and network failures both offer a retry that calls connectLogin again
                // with the same fields, or cancel, which finishes with no result set.
                case 1: //연결실패
                    if (!isFinishing()) {
                        Logs.Log("Platform_mLoginHandler: 연결실패");
                        mProgress.dismiss();
                        new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                .setTitle(R.string.login_title)
                                .setMessage(R.string.common_server_connection_failed)
                                .setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        connectLogin();
                                    }
                                })
                                .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                    break;
                case 3://네트워크실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Logs.Log("Platform_mLoginHandler: 네트워크실패");
                        new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                .setTitle(R.string.login_title)
                                .setMessage(R.string.common_server_network_failed)
                                .setPositiveButton(R.string.common_dialog_retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        connectLogin();
                                    }
                                })
                                .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        // arg1 carries the login result: 0, -1, -2 and -3 get the dialogs below,
                        // and any other value, including other negatives, goes to the default
                        // branch as a logged-in member.
                        int result = msg.arg1;

                        switch (result) {
                            // The non-member and wrong-password dialogs only inform; the activity
                            // stays open with its fields intact.
                            case 0: //비회원
                                Logs.Log("Platform_mLoginHandler: 비회원" + result);
                                new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                        .setCancelable(false)
                                        .setTitle(R.string.login_title)
                                        .setMessage(R.string.start_nonmember_dialog_message)
                                        .setPositiveButton(R.string.common_dialog_ok, null)
                                        .show();
                                break;
                            case -1: //비밀번호틀림
                                Logs.Log("Platform_mLoginHandler: 비밀번호틀림: " + result);
                                new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                        .setTitle(R.string.login_title)
                                        .setMessage(R.string.start_password_dialog_message)
                                        .setPositiveButton(R.string.common_dialog_ok, null)
                                        .show();
                                break;
                            // Choosing change returns result code 15 with loginsorting 1 so the
                            // caller can switch login kind; cancel only closes the dialog and
                            // leaves this screen open. The Facebook case below does the same with
                            // loginsorting 2.
                            case -2: //구글회원계정있음
                                Logs.Log("Platform_mLoginHandler: 구글회원계정있음" + result);
                                new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                        .setTitle(R.string.start_network_dialog_login_title)
                                        .setMessage(R.string.already_have_google_account)
                                        .setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(15, new Intent().putExtra("loginsorting", 1));
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                                break;
                            case -3: //페이스북계정있음
                                Logs.Log("Platform_mLoginHandler: 페이스북계정있음" + result);
                                new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                        .setTitle(R.string.start_network_dialog_login_title)
                                        .setMessage(R.string.already_have_facebook_account)
                                        .setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(15, new Intent().putExtra("loginsorting", 2));
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                                break;
                            // Passes the result to setMbrSharedPreference, stores the email and
                            // password with the current sorting, and returns RESULT_OK with that
                            // sorting. After the Google branch of mRegMemberHandler has set
                            // mLoginSorting to 1, for example, the caller receives loginsorting 1.
                            default://회원
                                Logs.Log("Platform_mLoginHandler: 회원" + result);
                                MemberData.getInstance().setMbrSharedPreference(result);
                                MemberData.getInstance().setLoginInfoPrefNoPlatform(mLoginSorting, mEmail, mPass);
                                setResult(RESULT_OK, new Intent().putExtra("loginsorting", mLoginSorting));
                                finish();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Password search dialog: the email must be non-blank and the birth text exactly 8 characters,
     * the length of the value dpCallback builds, before Search_PasswordThread starts with
     * mSearchPasswordHandler. A failed check shows a toast and returns without starting the
     * thread.
     */
    private void showPasswordDialog() {
        LayoutInflater inflate = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflate.inflate(R.layout.dialog_searchpass, null);
        final EditText edit_email = (EditText) layout.findViewById(R.id.edit_email);
        final EditText edit_birth = (EditText) layout.findViewById(R.id.edit_birth);
        final TextView tet_emailintro = (TextView) layout.findViewById(R.id.tet_emailintro);
        final TextView tet_birthintro = (TextView) layout.findViewById(R.id.tet_birthintro);
        tet_emailintro.setText(R.string.login_newpassword_dialog_email);
        tet_birthintro.setText(R.string.login_newpassword_dialog_birth);

        AlertDialog.Builder builder = new AlertDialog.Builder(SignupRegistNonPlatformActivity.this);
        builder.setTitle(R.string.login_dialog_pass_search);
        builder.setView(layout);
        builder.setPositiveButton(R.string.common_dialog_search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (edit_email.getText().toString().trim().equals("")) {
                    Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.login_input_email_error1, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_birth.getText().toString().length() != 8 ) {
                    Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.login_input_birth_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                String email = edit_email.getText().toString().trim();
                String birth = edit_birth.getText().toString().trim();
                // mProgress is shown before the thread starts; the handler dismisses it in each of
                // its three branches when the activity is not finishing.
                mProgress.show();

                Search_PasswordThread thread = new Search_PasswordThread(mSearchPasswordHandler, SignupRegistNonPlatformActivity.this, email, birth,mJsonUtils);
                thread.setDaemon(true);
                thread.start();

            }
        });
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        builder.create().show();

    }

    //비밀번호찾기
    Handler mSearchPasswordHandler = new Handler(Looper.getMainLooper()) {

        // Result of the password search. A positive nResult in the shared mJsonUtils.mSearchResult
        // is the member sid, saved in mResultMbrSid so the new password dialog can send it; zero
        // or below offers to compose a support mail.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: //연결실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://네트워크실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        if (mJsonUtils.mSearchResult.nResult > 0) {
                            mResultMbrSid =  mJsonUtils.mSearchResult.nResult;
                            showNewPasswordDialog();
                        } else {
                            new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                    .setMessage(R.string.login_search_password_message_non)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog2, int which2) {
                                            // The support mail goes through a chooser for
                                            // ACTION_SEND with the message/rfc822 type, which
                                            // targets email apps; the subject carries the device
                                            // udid from PhoneAndAppData.
                                            String title = getResources().getString(R.string.guide_menu_contactus);
                                            PhoneAndAppData pa = new PhoneAndAppData(SignupRegistNonPlatformActivity.this);
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("message/rfc822");
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "[YesorNo]" + title + " - " + pa.getUdId());
                                            startActivity(Intent.createChooser(intent, title));
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, null)
                                    .show();
                        }
                    }
                    break;
            }
        }
    };


    //아이디찾기
    Handler mSearchIdHandler = new Handler(Looper.getMainLooper()) {

        // Result of an email search. An empty strResult offers the support mail; a found address
        // is put into mEdit_Email, which also updates mEmail through its watcher, focus moves to
        // the nickname, and the address is shown after the success message.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: //연결실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://네트워크실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        if (mJsonUtils.mSearchResult.strResult.equals("")) {
                            new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                    .setMessage(R.string.login_search_mail_message_non)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog2, int which2) {
                                            String title = getResources().getString(R.string.guide_menu_contactus);
                                            PhoneAndAppData pa = new PhoneAndAppData(SignupRegistNonPlatformActivity.this);
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("message/rfc822");
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "[YesorNo]" + title + " - " + pa.getUdId());
                                            startActivity(Intent.createChooser(intent, title));
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, null)
                                    .show();
                        } else {
                            mEdit_Email.setText(mJsonUtils.mSearchResult.strResult);
                            mEdit_Nickname.requestFocus();
                            String email = getResources().getString(R.string.login_search_mail_message_ok);
                            new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                    .setMessage(email + mJsonUtils.mSearchResult.strResult)
                                    .setPositiveButton(R.string.common_dialog_ok, null)
                                    .show();

                        }
                    }
                    break;
            }
        }
    };

    //새로운 비밀번호 설정
    private void showNewPasswordDialog() {
        LayoutInflater inflate = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflate.inflate(R.layout.dialog_newpassword, null);
        final EditText edit_pass = (EditText) layout.findViewById(R.id.edit_nickname);
        final EditText edit_passok = (EditText) layout.findViewById(R.id.edit_passok);
        final TextView text_newpass_dialog = (TextView) layout.findViewById(R.id.text_newpass);
        final TextView text_newpasscheck_dialog = (TextView) layout.findViewById(R.id.text_newpasscheck);
        text_newpass_dialog.setText(R.string.login_newpassword_dialog_enter);
        text_newpasscheck_dialog.setText(R.string.login_newpassword_dialog_entercheck);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_dialog_pass_change);
        builder.setView(layout);
        // Both fields must be non-empty, each at least 3 characters long and equal, the same
        // length rule the sign-up form uses; any failed check shows its toast and skips the
        // request.
        builder.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (edit_pass.getText().toString().equals("") ||edit_passok.getText().toString().equals("")) {
                    Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.login_input_pass_error1, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_pass.getText().length() < 3 || edit_passok.getText().length() < 3) {
                    Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.login_input_pass_error2, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!edit_pass.getText().toString().equals(edit_passok.getText().toString())) {
                    Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.login_input_pass_error3, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new password goes to Mod_PasswordThread with mResultMbrSid, set earlier by
                // mSearchPasswordHandler, and a value built from that same sid.
                String password = edit_pass.getText().toString();
                String secu = mResultMbrSid + "<SECU_WORD_PLACEHOLDER>";
                mProgress.show();
                Mod_PasswordThread thread = new Mod_PasswordThread(mNewPasswordHandler, mResultMbrSid, password,secu);
                thread.setDaemon(true);
                thread.start();

            }
        });
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        builder.create().show();

    }


    //새로운 비밀번호 설정
    Handler mNewPasswordHandler = new Handler(Looper.getMainLooper()) {

        // A positive arg1 means the password was changed; zero or below shows the generic server
        // failure toast.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: //연결실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://네트워크실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        int result = msg.arg1;
                        if (result > 0) {
                            Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.login_newpassword_message, Toast.LENGTH_SHORT).show();
                        } else {//New Pass change fail
                            Toast.makeText(SignupRegistNonPlatformActivity.this, R.string.common_server_result_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Starts registration with the trimmed fields, the confirmed password mStrNewPass2 and the
     * stored location; the last argument is fixed at 3 whatever mLoginSorting holds. For sorting 3
     * mPlatformId is set to the password here as in connectLogin, and mRegMemberHandler receives
     * the outcome.
     */
    private void regMember() {

        Logs.Log("Email: " + mEmail);

        if(mLoginSorting == 3 )
        {
            mPlatformId = mPass;
        }

        mProgress.show();
        Reg_MbrThread thread = new Reg_MbrThread(mRegMemberHandler, this, mEmail, mStrNewPass2, mNick, mGender, mStrBirthday, mLat, mLng, mAddr,3);
        thread.setDaemon(true);
        thread.start();
    }


    Handler mRegMemberHandler = new Handler(Looper.getMainLooper()) {

        // Registration outcome on the main thread, skipped while finishing. A positive arg1 stores
        // the login info and chains into connectLogin; -1, -2 and -3 record in
        // AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT which kind of account already exists (3,
        // 1 or 2) and offer to log in with it; -4, -5 and any other value only show a toast and
        // leave the form as it is.
        @Override
        @SuppressLint("InlinedApi")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: //연결실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Logs.Log("RegMemResult: 실패");
                        Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://네트워크실패
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        Logs.Log("RegMemResult: 네트워크실패");
                        Toast.makeText(getApplicationContext(), R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        int result = msg.arg1;
                        if (result > 0) {
                            Logs.Log("RegMemResult: 성공: " + result);
                            MemberData.getInstance().setLoginInfoPrefNoPlatform(mLoginSorting, mEmail, mPass);
                            connectLogin();
                        } else if (result == -1) {
                            Logs.Log("RegMemResult: 이미가입된 일반계정 있음");
                            AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 3;
                            new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                    .setTitle(R.string.signup_content_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.signup_system_dialog_result_alredy)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            connectLogin();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                        // Declining the existing regular account closes the
                                        // screen, while the Google and Facebook cases below only
                                        // close the dialog.
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        } else if (result == -2) {
                            Logs.Log("RegMemResult: 이미가입된 구글 계정");
                            AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 1;
                            new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                    .setTitle(R.string.signup_content_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.signup_system_dialog_result_alredy)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Switching mLoginSorting to 1 before connectLogin
                                            // makes both the login check and the returned result
                                            // use that sorting; mPlatformId keeps its last value
                                            // because it is only replaced for sorting 3.
                                            mLoginSorting = 1;
                                            connectLogin();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else if (result == -3) {
                            Logs.Log("RegMemResult: 이미가입된 페이스북 계정");
                            AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 2;
                            new AlertDialog.Builder(SignupRegistNonPlatformActivity.this)
                                    .setTitle(R.string.signup_content_title)
                                    .setCancelable(false)
                                    .setMessage(R.string.signup_system_dialog_result_alredy)
                                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Same as the Google case, with sorting 2.
                                            mLoginSorting = 2;
                                            connectLogin();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }else if (result == -4) {
                            Logs.Log("RegMemResult: 이용제한 불량이용자");
                            // The restricted-user and rejoin cases end here with a toast; no login
                            // is attempted and the form keeps its values.
                            Toast.makeText(getApplicationContext(), R.string.reg_baduser, Toast.LENGTH_SHORT).show();
                        } else if (result == -5) {
                            Logs.Log("RegMemResult: 탈퇴후 3시간 이전가입자");
                            Toast.makeText(getApplicationContext(), R.string.secede_reregmbr, Toast.LENGTH_SHORT).show();
                        } else {
                            Logs.Log("RegMemResult: 실패");
                            Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Runs the login check with the current fields on Check_MbrThread, whose result arrives in
     * mLoginHandler. It is reached after a positive registration, after accepting an existing
     * account, or from a retry button, so it reads mLoginSorting as it stands at call time.
     */
    private void connectLogin() {
        mProgress.show();
        Logs.Log("PlatformConnectLogin");

        Logs.Log("Email: " + mEmail);

        // For sorting 3 the password doubles as the platform id; the log line below prints an
        // empty id in that case instead of the password.
        if(mLoginSorting == 3 )
        {
            mPlatformId = mPass;
        }

        Logs.Log("mPlatformId: " + (mLoginSorting == 3 ? "" : mPlatformId));
        Logs.Log("Nick: " + mNick);
        Logs.Log("Sex: " + mGender);
        Logs.Log("Birthday: " + mStrBirthday);
        Logs.Log("mLat: " + mLat);
        Logs.Log("mLng: " + mLng);
        Logs.Log("mAddr: " + mAddr);
        Logs.Log("mIsoCode: " + mIsoCode);
        // The language preference falls back to "en" when none is stored, and the same lookup is
        // passed to the thread.
        Logs.Log("language: " + mPref.getString("language", "en"));
        Logs.Log("LoginSorting: " + mLoginSorting);

        // mChangeUdid is still the 0 set in initData; the thread is a daemon so it does not keep
        // the process alive on its own.
        Check_MbrThread thread = new Check_MbrThread(mLoginHandler, this, mEmail, mPlatformId, mNick, mPass, mChangeUdid, mPref.getString("language", "en"), mJsonUtils, mLoginSorting);
        thread.setDaemon(true);
        thread.start();
    }


}

/*
 * Recovers a forgotten password in two server steps. The user enters an email and picks a birth
 * date, and onSearch sends both, Base64-encoded along with the device id. A positive result starts
 * a chain of dialogs: newPassDialog takes the new password, and getResetPass asks for it again.
 * When the two entries match, modPass sends the password to the server; a mismatch leads to
 * shouldResetProcessDialog, which can restart the chain or cancel. The activity result starts as
 * canceled, becomes OK once the account is found, and is set again by the final server reply or a
 * cancel.
 */
package com.garderen.frendy2.Page_Login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.util.Calendar;

import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {

    PasswordActivity mActivity = this;
    InputMethodManager mImm;

    private EditText mEditEmail;
    private TextView mTxtBirth;
    DatePickerDialog mDpDilog;
    /**
     * Birth date as yyyyMMdd, filled only by the date picker. It stays empty until a date is
     * chosen, which the search button detects by checking for a length of 8.
     */
    private String mStrBirthday = "";
    /**
     * Trimmed email captured when search is pressed; modPass reuses it later to save the login
     * info.
     */
    private String mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Defaults to canceled, so leaving before an account is found reports failure to the
        // caller.
        setResult(RESULT_CANCELED);

        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mTxtBirth = (TextView) findViewById(R.id.txt_birth);
        Calendar cal = Calendar.getInstance();
        // The picker opens on the date 17 years before today and cannot go later, so only birth
        // dates at least 17 years back can be picked.
        cal.add(Calendar.YEAR, -17);
        mDpDilog = new DatePickerDialog(this, dpCallback, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        mDpDilog.getDatePicker().setMaxDate(cal.getTimeInMillis());
        // The dialog itself is passed as the button listener, so OK goes through
        // DatePickerDialog's own click handling, which delivers the chosen date to dpCallback.
        mDpDilog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.common_dialog_ok),mDpDilog);
        mDpDilog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(R.string.common_dialog_cancel),mDpDilog);

        // A non-empty email extra prefills the field; otherwise the empty field takes focus for
        // typing.
        String email = getIntent().getStringExtra("email");
        if (email != null && !email.equals(""))
            mEditEmail.setText(email);
        else
            mEditEmail.requestFocus();
    }

    DatePickerDialog.OnDateSetListener dpCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so it is raised by one before formatting.
            monthOfYear++;
            String y = Integer.toString(year);
            String m = Integer.toString(monthOfYear);
            // Adding the int 0 to the string pads single digits. For example, year 1999, month
            // index 2 and day 7 become "1999" + "03" + "07" = "19990307", while the label shows
            // "1999.3.7".
            if (monthOfYear < 10) m = 0 + Integer.toString(monthOfYear);
            String d = Integer.toString(dayOfMonth);
            if (dayOfMonth < 10) d = 0 + Integer.toString(dayOfMonth);
            mStrBirthday = y + m + d;
            mTxtBirth.setText(year + "." + monthOfYear + "." + dayOfMonth);
            Logs.Log("BirthDat: " + mStrBirthday);
        }
    };

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_birth:
                // Hides the keyboard raised by the email field before the picker opens.
                mImm.hideSoftInputFromWindow(mEditEmail.getWindowToken(), 0);
                mDpDilog.show();
                break;
            case R.id.btn_search:
                mImm.hideSoftInputFromWindow(mEditEmail.getWindowToken(), 0);
                mEmail = mEditEmail.getText().toString().trim();
                // Validation runs in order: an empty email is reported first, then a missing birth
                // date. The server is queried only when both checks pass.
                if (mEmail.equals(""))
                    Toast.makeText(mActivity, R.string.login_input_email_error1, Toast.LENGTH_SHORT).show();
                else if (mStrBirthday.length() != 8)
                    Toast.makeText(mActivity, R.string.login_input_birth_error, Toast.LENGTH_SHORT).show();
                else
                    onSearch();
                break;
        }
    }

    private void onSearch(){

        // The device id, email and birthday are each Base64-encoded before being placed in the
        // query string.
        String mbrUdid = Encoder.base64Encode(AppHelper.getAppUdid(mActivity));
        String email = Encoder.base64Encode(mEmail);
        String birthday = Encoder.base64Encode(mStrBirthday);

        String url = "http://web.app.example/android50/"
                + "search_password.jsp?"
                + "UDID=" + mbrUdid
                + "&EMAIL=" + email
                + "&BIRTH=" + birthday;

        Logs.Debug("search_pass.jsp==> " + url);
        // The callback receives the raw response. A null response is ignored without any message,
        // leaving the screen as it was.
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB(){
            @Override
            public void onHttpResult(String strData) {
                Logs.Debug("search_password_result==> " + strData);
                try {
                    if(strData != null) {
                        JSONObject jsonObject = new JSONObject(strData);
                        // The "result" value is read as the member id. A value above zero means an
                        // account matched; it is saved under "mbrsid" before the new password is
                        // requested.
                        int mbrSid = jsonObject.getInt("result");
                        if (mbrSid > 0){
                            // The result is reported as OK from here on, even if the user later
                            // cancels the password dialogs, unless shouldResetProcessDialog or
                            // modPass sets it again.
                            setResult(RESULT_OK);
                            SharedPref.put("mbrsid", mbrSid);
                            newPassDialog();
                        } else {
                            // No match, that is a result of zero or below. The dialog offers to
                            // compose a support email whose subject carries the app name and
                            // device id.
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(R.string.login_search_password_message_non)
                                    .setPositiveButton(R.string.common_dialog_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String strSubject = getResources().getString(R.string.guide_menu_contactus);
                                                    String strApp = getResources().getString(R.string.app_name);
                                                    String mailTo = strApp.toLowerCase() + "@company.example";
                                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                    emailIntent.setType("message/rfc822");
                                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
                                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + strApp + "]" + strSubject
                                                            + " - " + AppHelper.getAppUdid(mActivity));
                                                    startActivity(Intent.createChooser(emailIntent, strSubject));
                                                } }).setNegativeButton(R.string.common_dialog_cancel, null)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "result" field lands here and shows a generic
                    // error toast.
                    e.printStackTrace();
                    Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }).excute();
    }

    /**
     * Hold the first and second password entries between the two dialogs. Both are reset to null
     * whenever either entry is rejected.
     */
    private String mStrNewPass1 = null, mStrNewPass2 = null;
    /**
     * Shows a non-cancelable dialog with one password field. A non-empty trimmed entry is kept in
     * mStrNewPass1 and moves on to the confirmation dialog. An empty one clears the field and
     * shows an error toast, and no further dialog follows.
     */
    private void newPassDialog() {
        LinearLayout linear = new LinearLayout(mActivity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linear.setPadding(40, 0, 40, 0);

        final EditText editText = new EditText(mActivity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setBackgroundResource(R.drawable.chat_inputbox);
        editText.setPadding(40, 0, 0, 0);
        editText.setLayoutParams(params);
        linear.addView(editText);

        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.input_new_password)
                .setView(linear)
                .setPositiveButton(R.string.common_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mStrNewPass1 = editText.getText().toString().trim();
                                if (mStrNewPass1 != null && !mStrNewPass1.equals("")){
                                    mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    getResetPass();
                                } else {
                                    editText.setText(null);
                                    mStrNewPass1 = null;
                                    mStrNewPass2 = null;
                                    Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                                }
                            } }).setCancelable(false)
                .setNegativeButton(R.string.common_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            } }).show();

        // Focus and the forced keyboard are requested 200 ms later, after show() has returned, so
        // the field inside the newly shown dialog receives them.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                mImm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 200);
    }

    /**
     * Confirmation step that compares the second entry with mStrNewPass1. On a match, the password
     * is stored under "pass" and sent by modPass. On a mismatch, both entries are cleared and
     * shouldResetProcessDialog offers to start over. An empty entry clears both and shows an
     * error.
     */
    private void getResetPass() {
        LinearLayout linear = new LinearLayout(mActivity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linear.setPadding(40, 0, 40, 0);

        final EditText editText = new EditText(mActivity);
        editText.setInputType(
                InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setBackgroundResource(R.drawable.chat_inputbox);
        editText.setPadding(40, 0, 0, 0);
        editText.setLayoutParams(params);
        linear.addView(editText);

        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.input_confirm_password)
                .setView(linear)
                .setPositiveButton(R.string.common_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mStrNewPass2 = editText.getText().toString().trim();
                                if (mStrNewPass2 != null && !mStrNewPass2.equals("")){
                                    // mStrNewPass1 is non-null here because this dialog is opened
                                    // only after newPassDialog accepted a non-empty entry.
                                    if (mStrNewPass1.equals(mStrNewPass2)){
                                        SharedPref.put("pass", mStrNewPass2);
                                        modPass();
                                    }else {
                                        editText.setText(null);
                                        mStrNewPass1 = null;
                                        mStrNewPass2 = null;
                                        shouldResetProcessDialog();
                                    }
                                } else {
                                    editText.setText(null);
                                    mStrNewPass1 = null;
                                    mStrNewPass2 = null;
                                    Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                                }
                                // Runs on every OK path, so the keyboard forced open earlier is
                                // closed.
                                mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            } }).setCancelable(false)
                .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    } }).show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                mImm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
            }
        }, 200);
    }

    /**
     * Sends the confirmed password together with the member id and a check value. Success finishes
     * with OK after saving the login info; any other result code finishes with canceled.
     */
    private void modPass(){
        String encodedPass = Encoder.base64Encode(mStrNewPass2);
        // The check value is the member id with a fixed suffix appended, Base64-encoded like the
        // other parameters.
        String uniqueCode = Encoder.base64Encode(
                MemberData.getInstance().getMbrSid() + "AUTH_KEY_PLACEHOLDER");

        String url = "http://web.app.example/android50/"
                + "mod_password.jsp?"
                + "MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&PASS=" + encodedPass
                + "&CHECK=" + uniqueCode;

        // Only the member id is logged here, whereas onSearch logs its whole request.
        Logs.Debug("mod_password.jsp==> MBRSID=" + MemberData.getInstance().getMbrSid());
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB(){
            @Override
            public void onHttpResult(String strData) {
                Logs.Debug("mod_password_result==> " + strData);
                try {
                    JSONObject jsonObject = new JSONObject(strData);
                    int resultCd = jsonObject.getInt("result");
                    // Only a result code of exactly 1 counts as success; 0, negative or other
                    // values take the canceled branch.
                    if (resultCd == 1){
                        Toast.makeText(mActivity, R.string.changed_success, Toast.LENGTH_SHORT).show();
                        // Stores the email from the search step and the confirmed password as the
                        // saved login info.
                        MemberData.getInstance().setLoginInfoPrefNoPlatform(3, mEmail, mStrNewPass2);
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }).excute();
    }

    /**
     * Shown after a mismatch and cannot be dismissed without choosing. OK restarts the chain at
     * newPassDialog; cancel finishes with canceled.
     */
    private void shouldResetProcessDialog() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.not_same_pass_reset)
                .setPositiveButton(R.string.common_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newPassDialog();
                            }
                        })
                .setNegativeButton(R.string.common_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            } }).setCancelable(false).show();
    }
}

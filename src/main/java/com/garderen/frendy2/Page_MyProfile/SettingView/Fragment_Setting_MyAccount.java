/*
 * Shows the signed-in member's account details from MemberData and handles password changes and
 * account withdrawal. Changing a password takes two dialogs. The first stores the trimmed entry in
 * mStrNewPass1, and getResetPass then asks for it again in mStrNewPass2. Only when both match does
 * modPassword send it to the server. Withdrawal asks for confirmation and then calls secede, which
 * logs the member out when the server reports success.
 */
package com.garderen.frendy2.Page_MyProfile.SettingView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderen.frendy2.Fragments.BaseFragment;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import org.json.JSONObject;

public class Fragment_Setting_MyAccount extends BaseFragment implements View.OnClickListener{
	/**
	 * Taken from getActivity in onCreate and used as the context for dialogs, toasts, the fetcher
	 * and logout.
	 */
	SettingViewActivity mActivity;

	private View mView;

	private TextView mTxtPass;
	private TextView mTxtDob;
	private TextView mTxtEmail;
	private TextView mTxtGender;

	private String mStrNewNick = null;
	/**
	 * Holds the first password entry between the two dialogs; it is set back to null after an
	 * empty entry, a mismatch or a successful change.
	 */
	private String mStrNewPass1 = null;
	/**
	 * Holds the confirming entry, which is the value finally sent and stored.
	 */
	private String mStrNewPass2 = null;
	/**
	 * Set in onCreateView from whether a login password exists; the reset dialog opens only when
	 * it is true.
	 */
	private boolean mPassExist = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = (SettingViewActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_setting_myaccount, null);

		RelativeLayout btnResetPass = (RelativeLayout)mView.findViewById(R.id.btn_reset_pass);
		btnResetPass.setOnClickListener(this);

		mTxtPass = (TextView)mView.findViewById(R.id.text_pass);
		TextView text_gender =  (TextView)mView.findViewById(R.id.text_gender);
		// Gender 0 shows the male label, and every other value shows the female label.
		if(MemberData.getInstance().getMbrGender() == 0){
			text_gender.setText(R.string.choice3_list_male_btn);
		}else{
			text_gender.setText(R.string.choice3_list_female_btn);
		}

		mTxtDob =  (TextView)mView.findViewById(R.id.text_dob);
		mTxtEmail =  (TextView)mView.findViewById(R.id.text_email);

		mTxtDob.setText(MemberData.getInstance().getMbrBirth());
		mTxtEmail.setText(MemberData.getInstance().getLoginEmail());

		String loginPass = MemberData.getInstance().getLogingPassword();
		// A null or blank password shows a "Password None" label and hides the reset button, so
		// the change flow cannot start.
		if(loginPass == null || loginPass.trim().equals("")){
			mTxtPass.setInputType(InputType.TYPE_CLASS_TEXT);
			mTxtPass.setText("Password None");
			mPassExist = false;
			btnResetPass.setVisibility(View.GONE);
		} else {
			mTxtPass.setText(loginPass);
			mPassExist = true;
		}

		((RelativeLayout)mView.findViewById(R.id.btn_secede)).setOnClickListener(this);

		return mView;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_reset_pass:
				// Both dialogs are built in code: an EditText with password input inside a padded
				// LinearLayout.
				if(mPassExist) {
					LinearLayout layout1 = new LinearLayout(mActivity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layout1.setPadding(40, 0, 40, 0);
					final EditText editText = new EditText(mActivity);
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					editText.setBackgroundResource(R.drawable.chat_inputbox);
					editText.setPadding(40, 0, 0, 0);
					editText.setLayoutParams(params);
					layout1.addView(editText);

					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

					new AlertDialog.Builder(mActivity)
							.setMessage(R.string.input_new_password)
							.setView(layout1)
							.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// The value is trimmed, so spaces alone count as empty; an
									// empty entry clears both fields and shows a toast, and the
									// user must tap reset again.
									mStrNewPass1 = editText.getText().toString().trim();
									if (mStrNewPass1 == null || mStrNewPass1.equals("")) {
										editText.setText(null);
										mStrNewPass1 = null;
										mStrNewPass2 = null;
										Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
									} else {
										// Opens the confirmation dialog only after a non-empty
										// first entry, so mStrNewPass1 is non-null when it is
										// compared there.
										getResetPass();
									}
								}
							})
							.setNegativeButton(R.string.common_dialog_cancel, null).show();
				}
				break;
			case R.id.btn_secede:
				// secede runs only after the member confirms with OK; Cancel only closes the
				// dialog.
				new AlertDialog.Builder(mActivity)
						.setMessage(R.string.notice_myaccount_dialog_withdrawalusersmessage)
						.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								secede();
							}
						})
						.setNegativeButton(R.string.common_dialog_cancel, null).show();
				break;
		}
	}


	/**
	 * Second dialog of the password change; it compares its entry with mStrNewPass1 and calls
	 * modPassword only when they are equal.
	 */
	private void getResetPass() {

		LinearLayout layout1 = new LinearLayout(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout1.setPadding(40, 0, 40, 0);
		final EditText editText = new EditText(mActivity);
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		editText.setBackgroundResource(R.drawable.chat_inputbox);
		editText.setPadding(40, 0, 0, 0);
		editText.setLayoutParams(params);
		layout1.addView(editText);

		new AlertDialog.Builder(mActivity)
				.setMessage(R.string.input_confirm_password)
				.setView(layout1)
				.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStrNewPass2 = editText.getText().toString().trim();
						if(mStrNewPass2 == null || mStrNewPass2.equals("")){
							editText.setText(null);
							mStrNewPass1 = null;
							mStrNewPass2 = null;
							Toast.makeText(mActivity, R.string.text_wrong, Toast.LENGTH_SHORT).show();
						}else{
							// Example: "abc" then "abc" sends the change; "abc" then "abd" clears
							// both fields and shows the not-same toast.
							if (mStrNewPass1.equals(mStrNewPass2)) {
								modPassword();
							} else {
								editText.setText(null);
								mStrNewPass1 = null;
								mStrNewPass2 = null;
								Toast.makeText(mActivity, R.string.not_same_pass, Toast.LENGTH_SHORT).show();
							}
						}
					}
				})
				.setNegativeButton(R.string.common_dialog_cancel, null).show();
	}

	/**
	 * Sends the confirmed password Base64-encoded as PASS, with CHECK set to the Base64 of the
	 * member SID followed by a fixed suffix.
	 */
	private void modPassword() {
		//mod_password.jsp?MBRSID=[회원SID]&PASS=[패스워드]&CHECK=[Base64(회원SID + 확인값)]
		String url = "http://web.chatservice.example/android50/mod_password.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
				+ "&PASS=" + Encoder.base64Encode(mStrNewPass2)
				+ "&CHECK=" + Encoder.base64Encode(MemberData.getInstance().getMbrSid() + "CHECK_SALT_PLACEHOLDER");
		// Only the member SID is logged here, so the encoded password does not appear in the log.
		Logs.Debug("mod_password.jsp==> MBRSID=" + MemberData.getInstance().getMbrSid());
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
			@Override
			public void onHttpResult(String result) {
				Logs.Debug("mod_password_result==> " + result);
				if (result != null) {
					try {
						JSONObject jObject = new JSONObject(result);
						int resultVal = jObject.getInt("result");
						// Result 1 shows the new password on screen, stores it in SharedPref under
						// "pass" and clears both fields; any other value shows the failure toast.
						if (resultVal == 1) {
							Toast.makeText(mActivity, R.string.changed_success, Toast.LENGTH_SHORT).show();
							mTxtPass.setText(mStrNewPass2);
							SharedPref.put("pass", mStrNewPass2);
							mStrNewPass1 = null;
							mStrNewPass2 = null;
						}else{
							Toast.makeText(mActivity, R.string.changed_failed, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Unlike the other handlers, a parse failure here also shows the failure
						// toast, so the user is told the change did not happen.
						e.printStackTrace();
						Toast.makeText(mActivity, R.string.changed_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).excute();
	}

	/**
	 * Asks the server to withdraw the member; result 1 shows the success toast and calls
	 * AppHelper.logOut, and any other result shows the failure toast.
	 */
	private void secede(){
		//secede_mbr.jsp?MBRSID=[회원SID]
		String url = "http://web.chatservice.example/android50/secede_mbr.jsp?MBRSID=" + MemberData.getInstance().getMbrSid();
		Logs.Debug("seced_mbr.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
			@Override
			public void onHttpResult(String result) {
				Logs.Debug("secede_mbr_result==> " + result);
				// A null response shows no toast, so a failed request leaves the screen with no
				// message.
				if (result != null) {
					try {
						JSONObject jobject = new JSONObject(result);
						int resultCode = jobject.getInt("result");
						 if(resultCode == 1){
							Toast.makeText(mActivity, R.string.notice_myaccount_server_withdrawaleuser_success, Toast.LENGTH_SHORT).show();
							 AppHelper.logOut(mActivity);
						}else{
							Toast.makeText(mActivity, R.string.notice_myaccount_server_withdrawaleuser_failure, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).setProgressUsage(false).excute();
	}
}

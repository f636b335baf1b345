/*
 * Collects sign-up details (email, nickname, gender, birth date), prefilled from the launching
 * Intent, then registers the member through Reg_MbrThread and logs in through Check_MbrThread.
 * Each network call runs on a daemon thread and reports back through a main-looper Handler. The
 * registration handlers decide whether to log in, ask the user, or show an error, and
 * mLoginHandler ends the activity with a result that carries the login sorting. mLoginSorting
 * picks the path: 3 uses the email plus a randomly generated password, and any other value uses
 * the platform id from the Intent. The login button appears only while checkFulfillment finds
 * every required field filled.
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;

import java.util.Calendar;
import java.util.UUID;

/**
 * Relies on mProgress, mPref and mJsonUtils inherited from BaseActivity; each network request
 * shows mProgress, and only the matching handler dismisses it.
 */
public class SignupRegistPlatformActivity extends BaseActivity{
	
	/**
	 * Outer-activity reference used as the dialog context inside the anonymous Handler and
	 * listener classes, where this would refer to the inner object.
	 */
	SignupRegistPlatformActivity mActivity = SignupRegistPlatformActivity.this;
	
	/**
	 * initData refills these from the Intent and SharedPref, and the text watchers keep mEmail and
	 * mNick in step with the edit fields. For sorting 3, mPass holds the generated password, which
	 * connectLogin also copies into mPlatformId.
	 */
	String mPlatformId = "", mEmail, mPass = "", mNick, mLat = "", mLng= "", mAddr = "";
	/**
	 * 0 means male and 1 female, matching the gender_male and gender_female click cases and the
	 * icon choice in initData.
	 */
	int mGender = 0;
	
	ProcessManager mActManager;
	/**
	 * Both are reset to 0 in initData; mChangeUdid is passed to Check_MbrThread and mResultMbrSid
	 * to the new-password request.
	 */
	int mChangeUdid, mResultMbrSid;
	
	Button mBtn_Login;
	EditText mEdit_Email;
	EditText mEdit_Nickname;
	TextView mText_Email, mText_Pass, mText_genderSelect, mDateofBirth;
	private ImageView mImgGenderMale, mImgGenderFemale;
	TextView mText_Title;
	
	PhoneAndAppData mPhoneAndData;
	InputMethodManager mImm;
	
	DatePickerDialog mDpDilog;

	/**
	 * mStrBirthday holds yyyyMMdd from the picker, or the Intent's birth value as given; an empty
	 * string means no date yet and keeps the login button hidden.
	 */
	String mBirth, mStrIsoCode="", mStrBirthday= "";
	
	/**
	 * 3 selects the email path and any other value a platform sign-up. initData overwrites this
	 * default from the Intent's sorting extra and falls back to 1 when the extra is missing.
	 */
	int mLoginSorting = 3;
	/**
	 * Receives the email-path (sorting 3) registration outcome on the main looper, so it can touch
	 * views and show dialogs directly. what 1 and 3 are failures shown as toasts, and what 4
	 * carries the server result.
	 */
	Handler mRegMemberHandler = new Handler(Looper.getMainLooper()) {
		
		
		@SuppressLint("InlinedApi") @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				if (isFinishing()) 
				{
				} 
				else 
				{
				}
				break;
			}
			case 1:
			{
				// The isFinishing check guards every UI step, so no progress change, toast or
				// dialog is attempted while the activity is closing.
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					Logs.Log("RegMemResult: 실패");
					Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 3:
			{
				if (!isFinishing()) {
					mProgress.dismiss();
					Logs.Log("RegMemResult: 네트워크실패");
					Toast.makeText(getApplicationContext(), R.string.common_server_network_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 4:
			{
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					
					// A positive arg1 means registered; each negative value picks one of the
					// branches below.
					int result = msg.arg1;
					if (result > 0) 
					{
						Logs.Log("RegMemResult: 성공: " + result);
						// Saves the email and generated password as the stored login before
						// logging in with the same values.
						MemberData.getInstance().setLoginInfoPrefNoPlatform(mLoginSorting, mEmail, mPass);
						
						connectLogin();
					}
					else if (result == -1 || result == -4) 
					{
						if(result == -1)
						{
							Logs.Log("RegMemResult: 이미가입된 일반계정 있음");
							// Records the kind of existing account. mLoginSorting stays 3 here, so
							// connectLogin still copies mPass into mPlatformId.
							AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 3;
							
							new AlertDialog.Builder(mActivity)
							.setTitle(R.string.signup_content_title)
							.setCancelable(false)
							.setMessage(R.string.signup_system_dialog_result_alredy)
							.setPositiveButton(R.string.common_dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											connectLogin();
										}
									}).setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() 
									{
		
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											finish();
										}
											
									}).show();
						}
						else
						{
							Logs.Log("RegMemResult: 실패(가입제한)");
							Toast.makeText(getApplicationContext(), R.string.reg_baduser,
									Toast.LENGTH_SHORT).show();
						}
						
					}				
					else if (result == -2 || result == -3) 
					{
						if(result == -2)
						{
							Logs.Log("RegMemResult: 이미가입된 구글 계정");
							AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 1;
							
							new AlertDialog.Builder(mActivity)
							.setTitle(R.string.signup_content_title)
							.setCancelable(false)
							.setMessage(R.string.signup_system_dialog_result_alredy)
							.setPositiveButton(R.string.common_dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											// After this change connectLogin no longer copies
											// mPass into mPlatformId, so the login sends the
											// platform id read from the Intent. A later button
											// press would also take the non-email validation path.
											mLoginSorting = 1;
											connectLogin();
										}
									}).setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener()
		
									{
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
		
										}
											
									}).show();
						}
						else
						{
							Logs.Log("RegMemResult: 이미가입된 페이스북 계정");
							AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 2;
							
							new AlertDialog.Builder(mActivity)
							.setTitle(R.string.signup_content_title)
							.setCancelable(false)
							.setMessage(R.string.signup_system_dialog_result_alredy)
							.setPositiveButton(R.string.common_dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											mLoginSorting = 2;
											connectLogin();
										}
									}).setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() 
									{
		
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
		
										}
											
									}).show();
							
						}
						
					} 
					else if (result == -5) 
					{						
						Logs.Log("RegMemResult: 실패(탈퇴후 3시간");
						Toast.makeText(getApplicationContext(), R.string.secede_reregmbr,
								Toast.LENGTH_SHORT).show();
					}
					else 
					{
						Logs.Log("RegMemResult: 실패");
						Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Uses the same message protocol as mRegMemberHandler and is chosen when mLoginSorting is not
	 * 3. Here -1 covers an existing account of any kind and keeps the current sorting.
	 */
	Handler mRegMemberHandlerForOtherPlatform = new Handler(Looper.getMainLooper()) {
		
		@SuppressLint("InlinedApi") @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				if (isFinishing()) 
				{
				} 
				else 
				{
				}
				break;
			}
			case 1:
			{
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					Logs.Log("RegMemResult: 실패");
					Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 3:
			{
				if (!isFinishing()) {
					mProgress.dismiss();
					Logs.Log("RegMemOtherResult: 네트워크실패");
					Toast.makeText(getApplicationContext(), R.string.common_server_network_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 4:
			{
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					
					int result = msg.arg1;
					if (result > 0) 
					{
						Logs.Log("RegMemOtherResult: 성공: " + result);
						// Saves the platform id, email and nickname as the login info, the same
						// call mLoginHandler makes for a confirmed member.
						MemberData.getInstance().setLoginInfoPref(mLoginSorting, mPlatformId, mEmail, mNick);
						
						connectLogin();
					}
					else if (result == -1 ) 
					{
						Logs.Log("RegMemOtherResult: 이미가입된 계정 있음");
						// Unlike the email handler, which uses fixed values, this takes the
						// existing-account kind from the current sorting.
						AppProperties.MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = mLoginSorting;
						
						new AlertDialog.Builder(mActivity)
						.setTitle(R.string.signup_content_title)
						.setCancelable(false)
						.setMessage(R.string.signup_system_dialog_result_alredy)
						.setPositiveButton(R.string.common_dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										connectLogin();
									}
								}).setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() 
								{

									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										finish();
									}
										
								}).show();
						
					}
					else if (result == -4 ) 
					{
						Logs.Log("RegMemOtherResult: 이용제한 불량이용자");
						Toast.makeText(getApplicationContext(), R.string.reg_baduser,
								Toast.LENGTH_SHORT).show();
					}
					else if (result == -5) 
					{						
						Logs.Log("RegMemOtherResult: 탈퇴후 3시간 이전가입자");
						Toast.makeText(getApplicationContext(), R.string.secede_reregmbr,
								Toast.LENGTH_SHORT).show();
					}
					else 
					{
						Logs.Log("RegMemOtherResult: 실패");
						Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	

	/**
	 * Handles the Check_MbrThread reply. Connection and network failures offer Retry, which calls
	 * connectLogin again, or Cancel, which finishes the activity; what 4 maps arg1 to a member
	 * outcome.
	 */
	Handler mLoginHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0: 
			{
				if (isFinishing()) {

				} else {

				}
				break;
			}
			case 1: 
			{
				if (!isFinishing()) 
				{
					Logs.Log("Platform_mLoginHandler: 연결실패");
					mProgress.dismiss();
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.login_title)
							.setMessage(R.string.common_server_connection_failed)
							.setPositiveButton(R.string.common_dialog_retry,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											connectLogin();
										}
									})
							.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									
								}
							})
							.show();
				}
				break;
			}
			case 3: 
			{
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					Logs.Log("Platform_mLoginHandler: 네트워크실패");
					
					new AlertDialog.Builder(mActivity)
					.setTitle(R.string.login_title)
					.setMessage(R.string.common_server_network_failed)
					.setPositiveButton(R.string.common_dialog_retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									connectLogin();
								}
							})
					.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							
						}
					})
					.show();
				}
				
				break;
			}
			case 4: 
			{
				if (!isFinishing()) {
					mProgress.dismiss();
					
					int result = msg.arg1;
					// Only 0, -1, -2 and -3 have their own case. Every other value, positive or
					// negative, reaches default and is stored as the member id.
					switch (result) {
					case 0:		//비회원
						Logs.Log("Platform_mLoginHandler: 비회원"+result);
						// The non-member dialog can't be dismissed by back, and OK only closes it,
						// so the user stays on the form.
						new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.login_title).setMessage(R.string.start_nonmember_dialog_message)
						   .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() 
						   {
				
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
						
								}
								
							}).show();
						break;
					case -1:		//비밀번호틀림
						Logs.Log("Platform_mLoginHandler: 비밀번호틀림: " + result);
						new AlertDialog.Builder(mActivity).setTitle(R.string.login_title).setMessage(R.string.start_password_dialog_message)
						   .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() 
						   {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
								}
						   }).show();
						
						break;
					case -2:		//구글계정
						Logs.Log("Platform_mLoginHandler: 구글회원계정있음" + result);
						// Cancel keeps the user on this form; Change hands the choice of the other
						// sign-in path back to the launching activity.
						new AlertDialog.Builder(mActivity)
						.setTitle(R.string.start_network_dialog_login_title)
						.setMessage(R.string.already_have_google_account)
						   .setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() 
									{
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											// Finishes with result code 15 and loginsorting 1
											// instead of RESULT_OK; the -3 case does the same with
											// 2.
											setResult(15, new Intent().putExtra("loginsorting", 1));
											finish();
										}                                                                       
									} )
							.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() 
							   {
								   @Override
								   public void onClick(DialogInterface dialog, int which) {}                          
							   })
						.show();
						break;
					case -3:		//페이스북계정
						Logs.Log("Platform_mLoginHandler: 페이스북계정있음" + result);
						new AlertDialog.Builder(mActivity)
						.setTitle(R.string.start_network_dialog_login_title)
						.setMessage(R.string.already_have_facebook_account)
						   .setPositiveButton(R.string.common_dialog_change, new DialogInterface.OnClickListener() 
									{
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											setResult(15, new Intent().putExtra("loginsorting", 2));
											finish();
										}                                                                       
									} )
							.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() 
							   {
								   @Override
								   public void onClick(DialogInterface dialog, int which) 
									{
								   }                       
							   })
						.show();
						
						break;
					default:		//회원
						Logs.Log("Platform_mLoginHandler: 회원"+result);
						// Saves the member id first and then the login info. It returns RESULT_OK
						// with the sorting actually used, which can differ from the Intent's value
						// after a -2 or -3 registration reply.
						MemberData.getInstance().setMbrSharedPreference(result);
						MemberData.getInstance().setLoginInfoPref(mLoginSorting,  mPlatformId, mEmail, mNick);
						
						setResult(RESULT_OK, new Intent().putExtra("loginsorting", mLoginSorting));
						finish();
					}
				}
				break;

			}

			default:
				break;
			}
		}
	};
	
	/**
	 * Reports the Mod_PasswordThread outcome with toasts only: a positive arg1 confirms the new
	 * password, and any other value counts as a failure.
	 */
	Handler mNewPasswordHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0: 
			{
				if (isFinishing()) {

				} else {

				}
				break;
			}
			case 1: 
			{
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					Toast.makeText(SignupRegistPlatformActivity.this, R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 3: 
			{
				if (!isFinishing()) 
				{
					mProgress.dismiss();
					Toast.makeText(SignupRegistPlatformActivity.this, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 4: 
			{
				if (!isFinishing()) {
					mProgress.dismiss();
					
					int result = msg.arg1;
					if (result > 0) 
					{
						Toast.makeText(SignupRegistPlatformActivity.this, R.string.login_newpassword_message, Toast.LENGTH_SHORT).show();
					}
					else 
					{
						Toast.makeText(SignupRegistPlatformActivity.this, R.string.common_server_result_failed, Toast.LENGTH_SHORT).show();
					}
					
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Binds the views and builds the age-limited birth-date picker and the field listeners. It
	 * calls initData last, so the prefilled text passes through listeners that are already
	 * attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_platform);
		mPhoneAndData = new PhoneAndAppData(this); 
		
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mActManager = ProcessManager.getInstance();
		mActManager.addActivity(this);
		
		mDateofBirth = (TextView)findViewById(R.id.text_dob);
		mImgGenderMale = (ImageView)findViewById(R.id.img_gender_male);
		mImgGenderFemale = (ImageView)findViewById(R.id.img_gender_female);
		
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				// DatePicker months are zero-based, so 1 is added. For example, year 2001,
				// monthOfYear 2, day 5 gives mStrBirthday 20010305 and the label "3. 5. 2001".
				int month = monthOfYear + 1;
				
				String strCurrYear = Integer.toString(year);
				String strCurrMonth= Integer.toString(month);
				if(month < 10)	strCurrMonth = "0" + Integer.toString(month);
				String strCurrDay = Integer.toString(dayOfMonth);
				if(dayOfMonth < 10)	strCurrDay = "0" + Integer.toString(dayOfMonth);

				// Zero-padding keeps the stored value at eight digits, while the label shows
				// unpadded numbers.
				mStrBirthday = strCurrYear + strCurrMonth + strCurrDay;

				mDateofBirth.setText(month + ". " + dayOfMonth + ". " + year);
				Logs.Log("BirthDat: " + mStrBirthday);
				
				checkFulfillment();
			}
		}; 
		
		ContextThemeWrapper newContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

		int sdk_int = Build.VERSION.SDK_INT;

		// Latest selectable birth date, depending on the minimum age for the country
		Calendar c = Calendar.getInstance();
		// The picker opens on this date and setMaxDate forbids anything later: 18 years before
		// today for ISO code KR and 17 years before today otherwise.
		if (mPhoneAndData.getIsoCode().equals("KR"))
		{
			c.add(Calendar.YEAR, -18);
		}
		else
		{
			c.add(Calendar.YEAR, -17);
		}
		mDpDilog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), 
					c.get(Calendar.DAY_OF_MONTH));
		mDpDilog.getDatePicker().setMaxDate(c.getTimeInMillis());
		// The dialog is its own click listener, so relabeling the buttons keeps the built-in
		// behavior where the positive button delivers the chosen date to mDateSetListener.
		mDpDilog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.common_dialog_ok), mDpDilog);
		mDpDilog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.common_dialog_cancel), mDpDilog);

		mText_Title		= (TextView)findViewById(R.id.text_title);
			
        mBtn_Login 		= (Button) findViewById(R.id.btn_login);
        
        
        mEdit_Email	= (EditText) findViewById(R.id.edit_email);
        mEdit_Email.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Rechecks the button only when focus leaves the field, because the text watcher
				// below only stores the text.
				if(!hasFocus)
				{
					checkFulfillment();
				}
			}
		});
        mEdit_Email.addTextChangedListener(new TextWatcher() 
        {
			@Override
			public void afterTextChanged(Editable s) 
			{
				mEmail = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
        
        mEdit_Nickname= (EditText) findViewById(R.id.edit_nickname);
        mEdit_Nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(!hasFocus)
				{
					checkFulfillment();
				}
			}
		});
        mEdit_Nickname.addTextChangedListener(new TextWatcher() 
        {
			@Override
			public void afterTextChanged(Editable s) 
			{
				mNick = s.toString();
				// On the email path the password is never typed. The first nickname change
				// generates a random UUID, and later changes keep it because mPass is then
				// non-empty.
				if(mLoginSorting == 3 && (mPass == null || mPass.equals("")))
				{
					mPass = UUID.randomUUID().toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
        
		
        // Runs after the listeners are attached, so setText on the prefilled email and nickname
        // goes through the watchers and, for sorting 3, creates the password.
        initData();
        
        

	}
	
	/**
	 * Shows the age-limit message; OK only closes it.
	 */
	private void showDateLimitDialog()
	{
		new AlertDialog.Builder(mActivity).setMessage(R.string.age_limit_dialot).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() 
		   {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
		   }).show();
				
	}
	
	/**
	 * Reloads state from the launching Intent and the saved location prefs, resets both ids, fills
	 * the views, and ends with checkFulfillment so the button matches the prefilled data.
	 */
	private void initData()
	{
		Intent intent = getIntent();
        
        mChangeUdid = 0;
        mResultMbrSid = 0;
        
		// Fields are nulled before reading, so no earlier value survives a missing extra; a
		// missing email, nickname or birth then becomes an empty string below.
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
        
        mLat = SharedPref.getString("lat");
        mLng = SharedPref.getString("lng");
        mAddr = SharedPref.getString("address");
        
        // setText runs only for non-null values. It fires the watcher, which stores the same text
        // back into mEmail (and, for the nickname, mNick).
        if (mEmail == null) mEmail = "";
        else mEdit_Email.setText(mEmail);

        if (mNick == null) mNick = "";
        else mEdit_Nickname.setText(mNick);
        // Any gender value other than 0 selects the female icon.
        if (mGender == 0) 
        {
        	mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
        	mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender);
        }
        else
        {
        	mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
        	mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender);
        }
        

        
        if (mBirth == null) mBirth ="";
        else { mDateofBirth.setText(mBirth); mStrBirthday = mBirth; }
        
        TextView mTextTerm = (TextView) findViewById(R.id.txt_termandpolocy);
        mTextTerm.setText(getResources().getString(R.string.termandpolocy));
        
        checkFulfillment();
	}
	

	@Override
	public void onBackPressed() 
	{
		// Finishes without setResult, so the caller receives the default canceled result.
		finish();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		mText_Title.setText(R.string.signup_intro_title);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mProgress != null)	mProgress.dismiss();
		// Dismisses the inherited progress dialog before the window goes away, then releases view
		// references under view_login.
		ViewUnbindHelper.unbindReferences(this, R.id.view_login);
	}
	
	/**
	 * Click handler for the login button, both gender options and the birthday row. Gender and
	 * birthday clicks first drop the keyboard and edit focus.
	 */
	public void mOnClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_login: // 로그인 버튼 클릭.
			// The email path checks the generated password instead of the nickname. Checks run in
			// order, and the first one that fails shows its toast and returns without registering.
			if (mLoginSorting == 3) 
			{
				if (mEmail.equals("")) 
				{
					Toast.makeText(this, R.string.login_input_email_error1, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!AppHelper.isEmailPattern(mEmail)) 
				{
					Toast.makeText(this, R.string.login_input_email_error2,Toast.LENGTH_SHORT).show();
					return;
				}
				if (mPass.equals("")) 
				{
					Toast.makeText(this, R.string.login_input_pass_error1,Toast.LENGTH_SHORT).show();
					return;
				}
				if (mPass.length() < 3) 
				{
					Toast.makeText(this, R.string.login_input_pass_error2,Toast.LENGTH_SHORT).show();
					return;
				}
		        if(mStrBirthday.equals(""))
				{
		        	Toast.makeText(this, R.string.login_input_pass_error4,Toast.LENGTH_SHORT).show();
					return;
				}
		        
				// Values are trimmed only after validation, right before they go to Reg_MbrThread.
				mEmail = mEmail.trim();
				mNick = mNick.trim();
				mStrBirthday = mStrBirthday.trim();
				mPass = mPass.trim();
				
				regMember();
			}
			else 
			{
				if (mEmail.equals("")) 
				{
					Toast.makeText(this, R.string.login_input_email_error1,Toast.LENGTH_SHORT).show();
					return;
				}
				if (!AppHelper.isEmailPattern(mEmail)) 
				{
					Toast.makeText(this, R.string.login_input_email_error2,Toast.LENGTH_SHORT).show();
					return;
				}
				if (mNick.equals("")) 
				{
					Toast.makeText(this, R.string.please_set_nickname,Toast.LENGTH_SHORT).show();
					return;
				}
				// Length is checked before trimming, so leading or trailing spaces count toward
				// the three-character minimum.
				if (mNick.length() < 3) 
				{
					Toast.makeText(this, R.string.nickname_mustbe_morethat3,Toast.LENGTH_SHORT).show();
					return;
				}
		        if(mStrBirthday.equals(""))
				{
		        	Toast.makeText(this, R.string.login_input_pass_error4,Toast.LENGTH_SHORT).show();
					return;
				}
		        
				mEmail = mEmail.trim();
				mNick = mNick.trim();
				mStrBirthday = mStrBirthday.trim();
				
				regMember();
			}
			break;
		case R.id.gender_female:				
			clearEditFocus();

			mGender = 1;
			mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
			mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender);

			checkFulfillment();
			break;
			
		case R.id.gender_male:
			clearEditFocus();
			
			mGender = 0;
			mImgGenderMale.setBackgroundResource(R.drawable.icon_signup_gender_selected);
			mImgGenderFemale.setBackgroundResource(R.drawable.icon_signup_gender);

			checkFulfillment();
			break;
			
			
		case R.id.layout_birthday:
			clearEditFocus();
			
			// Checked before the picker opens; the picker's callback checks again once a date is
			// set.
			checkFulfillment();	  
			mDpDilog.show();
			break;
		}
	}

	/**
	 * Hides the keyboard for both fields and clears their focus, which fires their focus listeners
	 * and so checkFulfillment.
	 */
	private void clearEditFocus()
	{
		if (mEdit_Email != null && mEdit_Nickname != null) 
		{				
			mImm.hideSoftInputFromWindow(mEdit_Email.getWindowToken(), 0);
			mImm.hideSoftInputFromWindow(mEdit_Nickname.getWindowToken(), 0);
			mEdit_Email.clearFocus();
			mEdit_Nickname.clearFocus();
		}
	}
	
	/**
	 * Shows the login button in the primary color only when the email is non-empty and matches the
	 * email pattern, the nickname is non-empty and a birthday is set; otherwise it grays and hides
	 * the button. It reads mEmail and mNick, not the views, so it depends on the watchers having
	 * stored the current text.
	 */
	private void checkFulfillment()
	{
		if(mEdit_Email != null && mEdit_Nickname != null && mStrBirthday != null)
		{
			Logs.Debug("Email :" + mEdit_Email.getText().toString());
			Logs.Debug("Nick :" + mEdit_Nickname.getText().toString());
			Logs.Debug("Birth :" + mStrBirthday +":");

			if (!mEmail.equals("")
					&& AppHelper.isEmailPattern(mEmail)
					&& !mNick.equals("")
					&& !mStrBirthday.equals(""))

			{
				mBtn_Login.setBackgroundColor(AppHelper.getColor(mActivity, R.color.colorPrimary));
				mBtn_Login.setVisibility(View.VISIBLE);
			}
			else
			{
				mBtn_Login.setBackgroundColor(AppHelper.getColor(mActivity, R.color.gray));
				mBtn_Login.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Builds a two-field password dialog. OK needs both fields non-empty, each at least three
	 * characters and equal; it then sends the password through Mod_PasswordThread, which replies
	 * to mNewPasswordHandler.
	 */
	private void showNewPasswordDialog() 
	{
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  dialogView  = inflater.inflate(R.layout.dialog_newpassword, null);
		
		
		final EditText edit_pass = (EditText)dialogView.findViewById(R.id.edit_nickname);
		final EditText edit_passok = (EditText)dialogView.findViewById(R.id.edit_passok);
		TextView textNewPass = (TextView)dialogView.findViewById(R.id.text_newpass);
		TextView textNewPassCheck = (TextView)dialogView.findViewById(R.id.text_newpasscheck);
		
		textNewPass.setText(R.string.login_newpassword_dialog_enter);
		textNewPassCheck.setText(R.string.login_newpassword_dialog_entercheck);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_dialog_pass_change);
		
		builder.setView(dialogView);
		
		builder.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() 
		{
			 @Override
			 public void onClick(DialogInterface dialog, int which) 
			 {
				 if (edit_pass.getText().toString().equals("") || edit_passok.getText().toString().equals(""))
				 {
					 Toast.makeText(SignupRegistPlatformActivity.this, 	R.string.login_input_pass_error1, Toast.LENGTH_SHORT).show();
					 return;
				 }
				 if (edit_pass.getText().length() < 3 || edit_passok.getText().length() < 3)
				 {
					 Toast.makeText(SignupRegistPlatformActivity.this, 	R.string.login_input_pass_error2, Toast.LENGTH_SHORT).show();
					 return;
				 }
				 if (!edit_pass.getText().toString().equals(edit_passok.getText().toString()))
				 {
					 Toast.makeText(SignupRegistPlatformActivity.this, R.string.login_input_pass_error3,Toast.LENGTH_SHORT).show();
					 return;
				 }


				 String pass = edit_pass.getText().toString();

				 String header = mResultMbrSid + "#frendy#1234";

				 mProgress.show();

				 Mod_PasswordThread setthread = new Mod_PasswordThread(mNewPasswordHandler, mResultMbrSid, pass, header);
				 setthread.setDaemon(true);
				 setthread.start();
			 }
		});
		
		builder.setNegativeButton(R.string.common_dialog_cancel, null);
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Shows the progress dialog, which stays up until a registration handler dismisses it. It
	 * picks handler and credential by sorting: mPass for 3, mPlatformId otherwise.
	 */
	private void regMember() 
	{
		mProgress.show();

		Reg_MbrThread regMemberThread = null;
		
		if(mLoginSorting == 3)
		{
			regMemberThread = new Reg_MbrThread(mRegMemberHandler, this, mEmail, mPass, mNick, mGender, mStrBirthday, mLat, mLng, mAddr, mLoginSorting);
		}
		else
		{
			regMemberThread = new Reg_MbrThread(mRegMemberHandlerForOtherPlatform, this, mEmail, mPlatformId, mNick, mGender, mStrBirthday, mLat, mLng, mAddr, mLoginSorting);
		}

		// A daemon thread does not keep the process alive if the app exits mid-request.
		regMemberThread.setDaemon(true);
		regMemberThread.start();
	}
	
	/**
	 * Starts the member check with the current fields; mLoginHandler dismisses the progress dialog
	 * and decides the outcome.
	 */
	private void connectLogin()
	{
		mProgress.show();
		Logs.Log("PlatformConnectLogin");
		Logs.Log("Email: " + mEmail);
		
		if(mLoginSorting == 3)
		{
			// On the email path the generated password doubles as the platform id, which is why
			// the log below prints an empty id for sorting 3.
			mPlatformId = mPass;
		}
		
		Logs.Log("mPlatformId: " + (mLoginSorting == 3 ? "" : mPlatformId));
		Logs.Log("Nick: " + mNick);
		Logs.Log("Sex: " + mGender);
		Logs.Log("Birthday: " + mStrBirthday);
		
		Logs.Log("mLat: " + mLat);
		Logs.Log("mLng: " + mLng);
		Logs.Log("mAddr: " + mAddr);

		Logs.Log("mStrIsoCode: " + mStrIsoCode);
		Logs.Log("language: " + mPref.getString("language", "en"));
		Logs.Log("LoginSorting: " + mLoginSorting);
		
		// Language falls back to "en" when none is stored in the inherited preferences.
		Check_MbrThread loginThread = new Check_MbrThread(mLoginHandler, this, mEmail, mPlatformId, mNick, mPass, 
				mChangeUdid, mPref.getString("language", "en"), mJsonUtils, mLoginSorting);
		loginThread.setDaemon(true);
		loginThread.start();
	}
	
}

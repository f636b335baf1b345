/*
 * Shows a customer-center screen that swaps between a menu of policy buttons and a scrolling text
 * view. All three policy texts are read from raw resources in onCreate, in Korean or English
 * according to the "language" preference. Opening a text hides the menu and sets the title bar,
 * and closeText reverses both. onBackPressed uses mIsTextOpened to close an open text first and to
 * finish the activity only from the menu. A separate menu item opens an email chooser with an
 * account-identifying subject.
 */
package com.garderen.frendy2.Page_Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.PhoneAndAppData;

import java.io.InputStream;

public class CustomerInfoActivity extends BaseActivity {
	/**
	 * Passed as the Context for PhoneAndAppData when building the contact email.
	 */
	CustomerInfoActivity mActivity = this;
	
	LinearLayout mLayoutMenus;
	ScrollView mLayoutText;
	TextView mTextUserPolicy;
	TextView mTxtTitlebar;
	
	DataConversion mDataConversion;
	/**
	 * True while a policy text is on screen. It is set by each open case in mOnClick and cleared
	 * only by closeText.
	 */
	private boolean mIsTextOpened = false;
	private String mStrLigalNotice;
	private String mStrTermOfUse;
	private String mStrPrivacy;
	
	/**
	 * Local codes used only to pick a title in setTitlebarText. Any other value leaves the title
	 * unchanged.
	 */
	final int BTN_LEGAL_NOTICE = 1;
	final int BTN_PRIVACY_POLICY = 2;
	final int BTN_TERMS_OF_USES = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerinfo);
		
		mProgress = new Dialog(this, R.style.NewDialog);
		mProgress.addContentView(new ProgressBar(this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mProgress.setCancelable(true);

		mPref = getSharedPreferences("SaveState", MODE_PRIVATE);
		mEdit = mPref.edit();
		mEdit.commit();
		
		mDataConversion = new DataConversion();
		
		mLayoutMenus = (LinearLayout)findViewById(R.id.layout_policies);
		mLayoutText = (ScrollView)findViewById(R.id.scroll_text);
		mTextUserPolicy = (TextView)findViewById(R.id.text_user_policy);
		
		mTxtTitlebar = (TextView)findViewById(R.id.text_actionbar);
		
		InputStream rawfile_ligal = null;
		InputStream rawfile_terms = null;
		InputStream rawfile_privacy = null;
		
		// Only the exact value "ko" selects the Korean files. Any other value, or a missing
		// preference (which defaults to "en"), selects English.
		String lang = mPref.getString("language", "en");
		if (lang.equals("ko")) {
			rawfile_ligal = getResources().openRawResource (R.raw.acceptableusepolicy_ko);
			rawfile_terms = getResources().openRawResource (R.raw.termsofservice_ko);
			rawfile_privacy = getResources().openRawResource (R.raw.privacypolicy_ko);	
		} else {
			rawfile_ligal = getResources().openRawResource (R.raw.acceptableusepolicy_en);
			rawfile_terms = getResources().openRawResource (R.raw.termsofservice_en);
			rawfile_privacy = getResources().openRawResource (R.raw.privacypolicy_en);
		}
		// The three texts are read up front, so switching between documents later only calls
		// setText.
		mStrLigalNotice= mDataConversion.getTxtFileReader(rawfile_ligal);
		mStrTermOfUse= mDataConversion.getTxtFileReader(rawfile_terms);
		mStrPrivacy = mDataConversion.getTxtFileReader(rawfile_privacy);
	}
	
	/**
	 * Dispatches on the clicked view's id. Each of the three document cases performs the same swap
	 * and differs only in the text and title it uses.
	 */
	public void mOnClick(View v) {
		switch(v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
			
		case R.id.btn_termsofuse:
			// Must be set so that Back closes the text instead of leaving the screen.
			mIsTextOpened = true;
			mLayoutMenus.setVisibility(View.INVISIBLE);
			mLayoutText.setVisibility(View.VISIBLE);
			mLayoutText.fullScroll(ScrollView.FOCUS_UP);	// 스크롤뷰 초기화
			mTextUserPolicy.setText(mStrTermOfUse);
			setTitlebarText(BTN_TERMS_OF_USES);
			
			break;
			
		case R.id.btn_privacy_statement:
			mIsTextOpened = true;
			mLayoutMenus.setVisibility(View.INVISIBLE);
			mLayoutText.setVisibility(View.VISIBLE);
			mLayoutText.fullScroll(ScrollView.FOCUS_UP);	// 스크롤뷰 초기화
			mTextUserPolicy.setText(mStrPrivacy);
			setTitlebarText(BTN_PRIVACY_POLICY);
			
			break;
			
		case R.id.btn_legal_notice:
			mIsTextOpened = true;
			mLayoutMenus.setVisibility(View.INVISIBLE);
			mLayoutText.setVisibility(View.VISIBLE);
			mLayoutText.fullScroll(ScrollView.FOCUS_UP);	// 스크롤뷰 초기화
			mTextUserPolicy.setText(mStrLigalNotice);
			setTitlebarText(BTN_LEGAL_NOTICE);
			
			break;
			
		case R.id.btn_close_text:
			closeText();
			break;
			
		case R.id.item_quickchat:
			
			// The contact label is used twice: as part of the email subject and as the chooser
			// title.
			String appname = getResources().getString(R.string.app_name);
			String contactEmail = getResources().getString(R.string.guide_menu_contactus);
			
			PhoneAndAppData app = new PhoneAndAppData(mActivity);

			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("message/rfc822");
			// EXTRA_EMAIL takes a String array of recipient addresses.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { "quickchat@mail.example" });
			// The subject has the form "[" + app name + "]" + contact label + " - " + login email
			// + " / " + device id, so each message can be matched to an account and a device.
			email.putExtra(Intent.EXTRA_SUBJECT, "[" + appname + "]" + contactEmail + " - " + MemberData.getInstance().getLoginEmail() + " / " + app.getUdId());
			startActivity(Intent.createChooser(email, contactEmail));
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Reverses the open steps in mOnClick: it clears the flag, hides the text, shows the menu
	 * again, and restores the default title.
	 */
	private void closeText() {
		mIsTextOpened = false;
		mLayoutText.setVisibility(View.INVISIBLE);
		mLayoutMenus.setVisibility(View.VISIBLE);
		
		mTxtTitlebar.setText(R.string.customer_center);
	}
	
	@Override
	public void onBackPressed() {
		// With a text open, Back returns to the menu. Only from the menu does it close the
		// activity.
		if (mIsTextOpened == true) {
			closeText();
		} else {
			finish();
		}
	}
	
	private void setTitlebarText(int type) {
		switch (type) {
		case BTN_LEGAL_NOTICE:
			mTxtTitlebar.setText(R.string.legal_notice);
			break;
		case BTN_PRIVACY_POLICY:
			mTxtTitlebar.setText(R.string.parivacy_statement);
			break;
		case BTN_TERMS_OF_USES:
			mTxtTitlebar.setText(R.string.terms_of_use);
			break;
		}
	}
}

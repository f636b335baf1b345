/*
 * Runs the main settings screen: rows that open SettingViewActivity with a type for each sub-page,
 * a help-center email, a version check, logout, a language picker and three push switches. Push
 * state lives in mChatPush, mFriendPush and mNoticePush, each either its letter (C, F, N) or
 * empty, decoded from the stored "push" string. A switch tap flips one field and calls setPush.
 * setPush saves the joined letters and redraws the switches only after the server returns result
 * 1; otherwise restorePush reloads the fields from the preference. A chosen language is sent to
 * the server, then stored and applied, and the app restarts under a non-cancelable progress
 * dialog.
 */
package com.garderen.frendy2.Page_MyProfile.SettingView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.BaseFragment;
import com.garderen.frendy2.Page_Activity.StartActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileSettingActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.MarketVersionChecker;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;

import org.json.JSONObject;

public class Fragment_Settings extends BaseFragment implements View.OnClickListener{
	/**
	 * The host must be a MyProfileSettingActivity or this cast throws ClassCastException.
	 */
	MyProfileSettingActivity mActivity;
	
	PhoneAndAppData phoneAndData;
	View view;
	private Dialog mProgress;

	private TextView mTxtLang;

	private ImageView mImgSwitchChat;
	private ImageView mImgSwitchFriend;
	private ImageView mImgSwitchNotice;

	/**
	 * Raw stored push string, read once in onCreateView.
	 */
	private String mSetPush;
	/**
	 * Each of these three is either its single letter or empty, and setPush joins them in C, F, N
	 * order.
	 */
	private String mChatPush;
	private String mFriendPush;
	private String mNoticePush;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MyProfileSettingActivity) getActivity();
		phoneAndData = new PhoneAndAppData(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings, container, false);
		// Non-cancelable spinner used only by the language change; every failure path and the
		// delayed restart dismiss it, otherwise the screen would stay blocked.
		mProgress = new Dialog(mActivity, R.style.theme_progress_dialog);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(mActivity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		bindView();

		//푸시 상태 설정
		mSetPush = SharedPref.getString("push");
		//ChatPush상태
		if (mSetPush.indexOf('C') == -1) {
			mChatPush = "";
		} else {
			mChatPush = "C";
		}
		//FriendPush상태
		if (mSetPush.indexOf('F') == -1) {
			mFriendPush = "";
		} else {
			mFriendPush = "F";
		}
		//NoticePush상태
		if (mSetPush.indexOf('N') == -1) {
			mNoticePush = "";
		} else {
			mNoticePush = "N";
		}

		// Letters are found anywhere in the stored string, so "NC" sets chat and notice and leaves
		// friend empty; setPush later writes them back in C, F, N order.
		setBtnStatusImg();
		return view;
	}

	/**
	 * Wires every row and switch to onClick, shows the current language name, and shows logout
	 * only when getPhoneNumber returns an empty string.
	 */
	private void bindView() {
		RelativeLayout btnBlockedList = (RelativeLayout) view.findViewById(R.id.btn_blockedlist);
		btnBlockedList.setOnClickListener(this);
		RelativeLayout btnHelpcenter = (RelativeLayout) view.findViewById(R.id.btn_helpcenter);
		btnHelpcenter.setOnClickListener(this);
		RelativeLayout btnNotice = (RelativeLayout) view.findViewById(R.id.btn_notice);
		btnNotice.setOnClickListener(this);
		RelativeLayout btnPrivacyPolicy = (RelativeLayout) view.findViewById(R.id.btn_privacypolicy);
		btnPrivacyPolicy.setOnClickListener(this);
		RelativeLayout btnTermsofuse = (RelativeLayout) view.findViewById(R.id.btn_termsofuse);
		btnTermsofuse.setOnClickListener(this);
		RelativeLayout btnLogout = (RelativeLayout) view.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);
		RelativeLayout btnMyaccount = (RelativeLayout) view.findViewById(R.id.btn_myaccount);
		btnMyaccount.setOnClickListener(this);

		mImgSwitchChat = (ImageView) view.findViewById(R.id.img_switch_chat);
		mImgSwitchChat.setOnClickListener(this);
		mImgSwitchFriend = (ImageView) view.findViewById(R.id.img_switch_friend);
		mImgSwitchFriend.setOnClickListener(this);
		mImgSwitchNotice = (ImageView) view.findViewById(R.id.img_switch_notice);
		mImgSwitchNotice.setOnClickListener(this);

		RelativeLayout btnLang = (RelativeLayout) view.findViewById(R.id.btn_lang);
		btnLang.setOnClickListener(this);
		RelativeLayout btnVersion = (RelativeLayout) view.findViewById(R.id.btn_version);
		btnVersion.setOnClickListener(this);

		mTxtLang = (TextView) view.findViewById(R.id.txt_lang);
		mTxtLang.setText(AppProperties.getSupportedLanguageDisplayName(mActivity));

		if (phoneAndData.getPhoneNumber().equals("")) {
			btnLogout.setVisibility(View.VISIBLE);
		} else {
			btnLogout.setVisibility(View.GONE);
		}
	}

	/**
	 * A letter that is present selects the off drawable and an absent letter selects the on
	 * drawable, so a letter in the push string shows that switch as off.
	 */
	private void setBtnStatusImg() {
		//ChatPush상태
		if (mChatPush.equals("C")) {
			mImgSwitchChat.setBackgroundResource(R.drawable.btn_chat_switch_off);
		} else {
			mImgSwitchChat.setBackgroundResource(R.drawable.btn_chat_switch_on);
		}
		//FriendPush상태
		if (mFriendPush.equals("F")) {
			mImgSwitchFriend.setBackgroundResource(R.drawable.btn_chat_switch_off);
		} else {
			mImgSwitchFriend.setBackgroundResource(R.drawable.btn_chat_switch_on);
		}
		//NoticePush상태
		if (mNoticePush.equals("N")) {
			mImgSwitchNotice.setBackgroundResource(R.drawable.btn_chat_switch_off);
		} else {
			mImgSwitchNotice.setBackgroundResource(R.drawable.btn_chat_switch_on);
		}
	}

	private void setPush() {
		// PUSH is the three fields joined; for example, chat set and the rest empty gives PUSH=C,
		// and all empty sends an empty PUSH.
		final String httpurl = "http://api.chatapp.example/android50/set_push.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
				+ "&PUSH=" + mChatPush + mFriendPush + mNoticePush;
		Logs.Debug("set_push.jsp==> " + httpurl);
		new DataThreadFetcher.Builder(mActivity, httpurl).setCallBack(new DataThreadFetcher.DataThreadCB() {
			@Override
			public void onHttpResult(String httpResult) {
				Logs.Debug("set_push_result==> " + httpResult);
				if (httpResult != null) {
					try {
						JSONObject dataObj = new JSONObject(httpResult);
						int result = dataObj.getInt("result");
						// Only result 1 commits: the images are redrawn and the preference saved,
						// then return skips the rollback.
						if (result == 1) {
							//푸시가 변경 되었다면 버튼이미지 변경 및 푸시 상태 저장
							setBtnStatusImg();
							SharedPref.put("push", mChatPush + mFriendPush + mNoticePush);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached on a null reply, any other result, or a parse error; the images were not
				// changed before the request, so restoring the fields keeps them matching the
				// switches.
				restorePush();
			}
		}).excute();
	}

	/**
	 * Decodes the stored push string the same way onCreateView does, undoing a toggle the server
	 * did not accept.
	 */
	private void restorePush() {
		String push = SharedPref.getString("push");
		mChatPush = push.indexOf('C') == -1 ? "" : "C";
		mFriendPush = push.indexOf('F') == -1 ? "" : "F";
		mNoticePush = push.indexOf('N') == -1 ? "" : "N";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each sub-page row opens SettingViewActivity with the matching SETTINGVIEW constant
			// in the "type" extra.
			case R.id.btn_myaccount: {
				Intent intent = new Intent(mActivity, SettingViewActivity.class);
				intent.putExtra("type", SettingViewActivity.SETTINGVIEW_MYACCOUNT);
				startActivity(intent);
				break;
			}
			case R.id.btn_blockedlist: {
				Intent intent = new Intent(mActivity, SettingViewActivity.class);
				intent.putExtra("type", SettingViewActivity.SETTINGVIEW_BLOCKEDLIST);
				startActivity(intent);
				break;
			}
			case R.id.btn_privacypolicy: {
				Intent intent = new Intent(mActivity, SettingViewActivity.class);
				intent.putExtra("type", SettingViewActivity.SETTINGVIEW_PRIVACY);
				startActivity(intent);
				break;
			}
			case R.id.btn_termsofuse: {
				Intent intent = new Intent(mActivity, SettingViewActivity.class);
				intent.putExtra("type", SettingViewActivity.SETTINGVIEW_TERMSOFUSE);
				startActivity(intent);
				break;
			}
			case R.id.btn_notice: {
				Intent intent = new Intent(mActivity, SettingViewActivity.class);
				intent.putExtra("type", SettingViewActivity.SETTINGVIEW_NOTICE);
				startActivity(intent);
				break;
			}
			case R.id.btn_helpcenter: {
				String subject = getResources().getString(R.string.app_name);
				String helpCenter = getResources().getString(R.string.guide_menu_contactus);
				//문의 메일 제목에 전화번호와 기기 ID 포함
				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle that MIME type.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
				// The subject is "[" + app name + "]" + contact label + " - " + phone number + " /
				// " + device id.
				email.putExtra(Intent.EXTRA_SUBJECT, "[" + subject + "]" + helpCenter + " - " + phoneAndData.getPhoneNumber() + " / " + phoneAndData.getUdId());
				startActivity(Intent.createChooser(email, helpCenter));
				break;
			}
			case R.id.btn_version: {
				checkVersion();
				break;
			}
			case R.id.btn_logout: {
				new AlertDialog.Builder(mActivity)
						.setMessage(R.string.notice_myaccount_dialog_logoutmessage)
						.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Logout runs only after OK; cancel just closes the dialog.
								AppHelper.logOut(mActivity);
							}
						})
						.setNegativeButton(R.string.common_dialog_cancel, null).show();
				break;
			}
			case R.id.btn_lang: {
				new AlertDialog.Builder(mActivity)
						.setTitle(R.string.notice_myaccount_dialog_language)
						.setItems(R.array.language, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// whichButton is the index into R.array.language, which
								// setLanguage also uses for the code and the saved display name,
								// so the array and AppProperties' codes must share the same order.
								setLanguage(whichButton);
							}
						})
						.show();
				break;
			}
			case R.id.img_switch_chat : {
				// Flips the field only; the switch image changes later, in setPush's success path.
				if (mChatPush.equals("C")) {
					mChatPush = "";
				} else {
					mChatPush = "C";
				}
				setPush();
				break;
			}
			case R.id.img_switch_friend : {
				if (mFriendPush.equals("F")) {
					mFriendPush = "";
				} else {
					mFriendPush = "F";
				}
				setPush();
				break;
			}
			case R.id.img_switch_notice : {
				if (mNoticePush.equals("N")) {
					mNoticePush = "";
				} else {
					mNoticePush = "N";
				}
				setPush();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Reads the store version from MemberData right after calling getMarketVersionFast, reads the
	 * installed versionName, and shows either the update dialog or the no-update message.
	 */
	private void checkVersion() {
		MarketVersionChecker.getMarketVersionFast(mActivity.getPackageName());
		String store_Version = MemberData.getInstance().getMbrCurverVersion();
		String device_Version = "";

		try {
			PackageInfo i = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			// If the package lookup fails, device_Version stays empty and the message reads just
			// "Ver. " plus the text.
			device_Version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String noNeedUpdate = mActivity.getResources().getString(R.string.no_need_update);
		Logs.Debug("store_Version: " + store_Version);
		Logs.Debug("device_Version: " + device_Version);

		// A null store version falls back to the no-update message rather than offering an update.
		if (store_Version == null) {
			//업데이트 정보를 가져올 수 없습니다
			showVershonInfo("Ver. " + device_Version + noNeedUpdate);

		} else {
			// A positive compareVersionNames(store, device) result offers the update; zero or
			// negative shows the no-update message.
			String needUpdate = mActivity.getResources().getString(R.string.need_update);
			//업데이트가 가능합니다.
			if (AppHelper.compareVersionNames(store_Version, device_Version) > 0) {
				needUpdateDialog("Ver. " + device_Version + needUpdate);
			} else {
				//최신 버전
				showVershonInfo("Ver. " + device_Version + noNeedUpdate);
			}
		}
	}

	/**
	 * OK opens the store page through AppHelper.goToMarket; cancel does nothing.
	 */
	private void needUpdateDialog(final String message) {
		new AlertDialog.Builder(mActivity)
				.setMessage(message)
				.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AppHelper.goToMarket(mActivity);
					}
				})
				.setNegativeButton(R.string.common_dialog_cancel, null).show();
	}

	/**
	 * Info-only dialog whose OK button just closes it.
	 */
	private void showVershonInfo(final String message) {
		new AlertDialog.Builder(mActivity)
				.setMessage(message)
				.setPositiveButton(R.string.common_dialog_ok, null).show();
	}

	//언어 설정하기
	private void setLanguage(final int position) {
		// Shown before the request; the fetcher's own progress is turned off with
		// setProgressUsage(false), and each outcome below dismisses this dialog.
		mProgress.show();
		// The picked list position selects the language code.
		final String lang = AppProperties.getSupportedLanguageCode(position);
		Logs.Debug("setLang: " + lang);
		final String httpurl = "http://api.chatapp.example/android50/set_language.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
				+ "&LAN=" + lang;
		Logs.Debug("set_language.jsp==> " + httpurl);
		new DataThreadFetcher.Builder(mActivity, httpurl).setCallBack(new DataThreadFetcher.DataThreadCB() {
			@Override
			public void onHttpResult(String httpResult) {
				Logs.Debug("set_language_result==> " + httpResult);
				if (httpResult != null) {
					try {
						JSONObject dataObj = new JSONObject(httpResult);
						int result = dataObj.getInt("result");
						if (result == 1) {
							// "language" is the key the privacy policy and terms screens read to
							// choose their text file.
							SharedPref.put("language", lang);

							String[] langStrings = mActivity.getResources().getStringArray(R.array.language);
							// Stores the picked display name; position indexes the same array the
							// picker showed.
							SharedPref.put("languagestring", langStrings[position]);
							Logs.Debug("langStrings[index] =======================> " + langStrings[position]);
							AppHelper.setAppLanguage(mActivity, lang);
							Logs.Debug("setLanguage : " + AppHelper.getAppDisplayLanguage(mActivity));

							//restart
							restartAppCompat();
						} else {
							mProgress.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mProgress.dismiss();
					}
				} else {
					mProgress.dismiss();
				}
			}
		}).setProgressUsage(false).excute();
	}

	/**
	 * 설정 변경 후 재시작
	 */
	private void restartAppCompat() {
		// After 1000 ms the dialog closes, finishAffinity ends the activities in this task, and
		// StartActivity is started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgress.dismiss();
				ActivityCompat.finishAffinity(mActivity);
				startActivity(new Intent(mActivity, StartActivity.class));
			}
		}, 1000);

	}
}

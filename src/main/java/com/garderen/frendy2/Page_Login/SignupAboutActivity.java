/*
 * Runs the about screen. Its button handler opens the privacy policy, terms of use and notice
 * pages, composes a support email, checks the app version and changes the display language.
 * Picking a language stores its code and label and applies it; after a one-second pause, the
 * task's activities are cleared and SignUpActivity starts again. The version check compares the
 * store version held in MemberData with the installed version name, then either offers the market
 * page or reports that no update is needed.
 */
package com.garderen.frendy2.Page_Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_MyProfile.SettingView.SettingViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.MarketVersionChecker;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;

public class SignupAboutActivity extends BaseActivity{

    SignupAboutActivity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView txtLang = (TextView) findViewById(R.id.txt_lang);
        txtLang.setText(AppProperties.getSupportedLanguageDisplayName(mActivity));
    }

    @Override public void onResume() { super.onResume(); }
    @Override protected void onStart()  { super.onStart(); }
    @Override protected void onStop()   { super.onStop(); }
    @Override protected void onDestroy(){ super.onDestroy(); }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_version:
                checkVersion();
                break;
            case R.id.btn_lang:
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.notice_myaccount_dialog_language)
                        .setItems(R.array.language, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row of the language array. setLanguage uses
                                // the same index for the language code and for the stored label,
                                // so the two lists must stay in the same order.
                                setLanguage(which);
                            } }).show();
                break;

            case R.id.btn_privacypolicy:
                Intent privacyIntent = new Intent(mActivity, SettingViewActivity.class);
                // SettingViewActivity is told which page to show through the "type" extra: 3 for
                // the privacy-policy button, 4 for terms of use and 5 for notices.
                privacyIntent.putExtra("type", 3);
                startActivity(privacyIntent);
                break;

            case R.id.btn_termsofuse:
                Intent termsofuseIntent = new Intent(mActivity, SettingViewActivity.class);
                termsofuseIntent.putExtra("type", 4);
                startActivity(termsofuseIntent);
                break;

            case R.id.btn_notice:
                Intent noticeIntent = new Intent(mActivity, SettingViewActivity.class);
                noticeIntent.putExtra("type", 5);
                startActivity(noticeIntent);
                break;
            case R.id.btn_helpcenter:
                String strApp = getResources().getString(R.string.app_name);
                // The support address is built from the lower-cased app name. The subject appends
                // the phone number and device id after the contact-us title.
                String mailTo = strApp.toLowerCase() +"@company.example";
                String strSubject = getResources().getString(R.string.guide_menu_contactus);
                PhoneAndAppData phoneAndAppData = new PhoneAndAppData(mActivity);
                String strNumber = phoneAndAppData.getPhoneNumber();
                String strUDID = phoneAndAppData.getUdId();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "[" + strApp + "]" + strSubject + " - " + strNumber + " / " + strUDID);
                startActivity(Intent.createChooser(emailIntent, strSubject));
                break;
            default: break;
        }
    }

    private void setLanguage(int index) {
        // The inherited progress indicator stays up until restartAppCompat dismisses it.
        mProgress.show();
        String language = AppProperties.getSupportedLanguageCode(index);
        Logs.Debug("setLang: " + language);
        // Both the language code and its display label are saved before the locale is applied.
        SharedPref.put("language", language);
        String languageString = mActivity.getResources().getStringArray(R.array.language)[index];
        SharedPref.put("languagestring", languageString);

        AppHelper.setAppLanguage(mActivity, language);
        Logs.Debug("setLanguage : " + AppHelper.getAppDisplayLanguage(mActivity));
        restartAppCompat();
    }

    private void restartAppCompat(){
        // After 1000 ms the progress is dismissed, and finishAffinity closes this activity and
        // those below it in the task. SignUpActivity then starts fresh under the new language.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mProgress.dismiss();
                ActivityCompat.finishAffinity(mActivity);
                startActivity(new Intent(mActivity, SignUpActivity.class));
            } }, 1000L);
    }

    private void checkVersion() {
        MarketVersionChecker.getMarketVersionFast(mActivity.getPackageName());
        // The store version is read from MemberData right after the market lookup. A null value is
        // treated as no update needed.
        String storeVersion = MemberData.getInstance().getMbrCurverVersion();
        String je_sVersionCode = "";
        try {
            PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            // If the package lookup fails, the installed version stays empty and the message
            // begins with just "Ver. ".
            je_sVersionCode = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String noNeedUpdate = mActivity.getResources().getString(R.string.no_need_update);
        Logs.Debug("store_Version: " + storeVersion);
        Logs.Debug("device_Version: " + je_sVersionCode);

        if(storeVersion == null) {
            showVershonInfo("Ver. " + je_sVersionCode + noNeedUpdate);
        } else {
            String needUpdate = mActivity.getResources().getString(R.string.need_update);

            // Only a comparison result above zero opens the update dialog. Zero or negative falls
            // through to the no-update message.
            if (AppHelper.compareVersionNames(storeVersion, je_sVersionCode) > 0) {
                needUpdateDialog("Ver. " + je_sVersionCode + needUpdate);
            } else {
                showVershonInfo("Ver. " + je_sVersionCode + noNeedUpdate);
            }
        }
    }

    /**
     * OK sends the user to the market page through AppHelper; cancel just closes the dialog.
     */
    private void needUpdateDialog(String message){
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.common_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.goToMarket(mActivity);
                            } })
                .setNegativeButton(R.string.common_dialog_cancel, null).show();
    }

    private void showVershonInfo(String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.common_dialog_ok, null)
                .show();
    }
}

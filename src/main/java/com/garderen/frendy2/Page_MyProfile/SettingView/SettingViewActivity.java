/*
 * Shows one settings page picked by the integer "type" extra of the launching Intent. onCreate
 * maps that value to one of five fragments and a matching title string, and places the fragment
 * into layout_content through switchFragment. onClick closes the screen when btn_exit is pressed.
 */
package com.garderen.frendy2.Page_MyProfile.SettingView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garderen.frendy2.R;

public class SettingViewActivity extends FragmentActivity {

    /**
     * These are the values accepted in the "type" extra, and each case in onCreate pairs one of
     * them with a fragment and a title.
     */
    public static final int SETTINGVIEW_MYACCOUNT = 1;            //내계정
    public static final int SETTINGVIEW_BLOCKEDLIST = 2;          //차단된 사용자
    public static final int SETTINGVIEW_PRIVACY = 3;              //privacy
    public static final int SETTINGVIEW_TERMSOFUSE = 4;           //termsofuse
    public static final int SETTINGVIEW_NOTICE = 5;               //Notice

    private TextView mTxtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingview);

        mTxtTitle = (TextView)findViewById(R.id.txt_title);

        // A missing extra reads as SETTINGVIEW_MYACCOUNT, so a launch without a type opens the
        // account page.
        int settingview_type = getIntent().getIntExtra("type", SETTINGVIEW_MYACCOUNT);
        switch (settingview_type) {
            case SETTINGVIEW_MYACCOUNT :
                switchFragment(new Fragment_Setting_MyAccount());
                mTxtTitle.setText(getResources().getString(R.string.myaccount));
                break;
            case SETTINGVIEW_BLOCKEDLIST :
                switchFragment(new Fragment_Setting_BlockedList());
                mTxtTitle.setText(getResources().getString(R.string.blockedlist));
                break;
            case SETTINGVIEW_PRIVACY :
                switchFragment(new Fragment_Setting_Privacypolicy());
                mTxtTitle.setText(getResources().getString(R.string.signup_popprivacypolicy_title));
                break;
            case SETTINGVIEW_TERMSOFUSE :
                switchFragment(new Fragment_Setting_Termsofuse());
                mTxtTitle.setText(getResources().getString(R.string.signup_poptermsofuse_title));
                break;
            case SETTINGVIEW_NOTICE :
                switchFragment(new Fragment_Setting_Notice());
                mTxtTitle.setText(getResources().getString(R.string.guide_menu_notice));
                break;
            // Any other value, such as 0 or 6, also falls back to the account page.
            default :
                switchFragment(new Fragment_Setting_MyAccount());
                mTxtTitle.setText(getResources().getString(R.string.myaccount));
                break;
        }
    }

    /**
     * replace removes whatever fragment is in layout_content before adding the new one, and commit
     * schedules the transaction rather than running it at once.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_content, fragment);
        ft.commit();
    }

    /**
     * Only btn_exit is handled, so clicks from any other view id do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_exit:
                finish();
                break;
        }
    }

}

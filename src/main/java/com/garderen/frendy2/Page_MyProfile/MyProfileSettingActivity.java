/*
 * Hosts one profile screen, chosen by the "type" intent extra: Fragment_MyAccount for 0 or a
 * missing extra, Fragment_Settings for any other value. The title and the Done button's visibility
 * change to match. Done does nothing itself; it only calls the listener a fragment registered
 * through setDoneListner. Permission results are passed to whatever fragment fills the content
 * container.
 */
package com.garderen.frendy2.Page_MyProfile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderen.frendy2.Page_MyProfile.SettingView.Fragment_Settings;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.TranslateParsingCodeUtil;

public class MyProfileSettingActivity extends FragmentActivity {

    public TranslateParsingCodeUtil mTransUtils;

    private int mPageType = 0;

    private TextView mTxtTitle;

    RelativeLayout mBtnDone;

    public SharedPreferences mPref;
    public SharedPreferences.Editor mEdit;

    /**
     * Holds at most one listener; null until a fragment registers, and each new registration
     * replaces the last.
     */
    public profSettingOnDoneListner mDoneListner = null;

    public interface profSettingOnDoneListner {
        void onDone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofilesetting);

        // Opens the "SaveState" preferences in mode 0, which is MODE_PRIVATE; the editor is kept
        // public for the hosted fragments to use.
        mPref = getSharedPreferences("SaveState", 0);
        mEdit = mPref.edit();
        mEdit.commit();

        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mBtnDone = (RelativeLayout) findViewById(R.id.btn_done);

        mTransUtils = new TranslateParsingCodeUtil();

        Intent i = getIntent();
        mPageType = i.getIntExtra("type", 0);

        // Example: type 0 shows profile editing with Done visible; type 1 shows settings with Done
        // hidden.
        if (mPageType == 0) {
            switchFragment(new Fragment_MyAccount());
            mTxtTitle.setText(getResources().getString(R.string.edit_profile));
            mBtnDone.setVisibility(View.VISIBLE);
        } else {
            switchFragment(new Fragment_Settings());
            mTxtTitle.setText(getResources().getString(R.string.setting));
            mBtnDone.setVisibility(View.GONE);
        }
    }

    private void switchFragment(Fragment fragment) {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment already fills layout_content before adding the new
        // one.
        tx.replace(R.id.layout_content, fragment);
        tx.commit();
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_done:
                // When no fragment has registered a listener, Done is ignored.
                if(mDoneListner != null) {
                    mDoneListner.onDone();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Fragment_MyAccount 이 이 Activity 로 요청한 권한의 결과를 넘긴다
        getSupportFragmentManager().findFragmentById(R.id.layout_content).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called by Fragment_MyAccount from its onCreateView.
     */
    public void setDoneListner(profSettingOnDoneListner l) {
        mDoneListner = l;
    }
}

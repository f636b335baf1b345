/*
 * Shows the terms of service as plain text read from a raw resource chosen by the stored
 * "language" preference. The Korean file is used when the value lowercases to "ko" and the English
 * file for any other value. The stream goes to StringHelper.getTxtFileReader and the result is set
 * on txt_terms.
 */
package com.garderen.frendy2.Page_MyProfile.SettingView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.BaseFragment;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.SharedPref;
import com.garderen.frendy2.util.StringHelper;

import java.io.InputStream;

public class Fragment_Setting_Termsofuse extends BaseFragment implements View.OnClickListener{
	SettingViewActivity mActivity;
	
	private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SettingViewActivity) getActivity();
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_setting_termsofuse, null);
		InputStream in;
		// The comparison ignores case, so "KO" also selects Korean; a null preference value would
		// throw NullPointerException here.
		if (SharedPref.getString("language").toLowerCase().equals("ko")) {
			in = getResources().openRawResource(R.raw.termsofservice_ko);
		} else {
			in = getResources().openRawResource(R.raw.termsofservice_en);
		}
		TextView txtTerms = (TextView) mView.findViewById(R.id.txt_terms);
		txtTerms.setText(StringHelper.getTxtFileReader(in));
		return mView;
	}

	@Override
	public void onClick(View v) {
		// No view registers this listener, so every click falls to the empty default.
		switch (v.getId()) {
		default:
			break;
		}
	}
}

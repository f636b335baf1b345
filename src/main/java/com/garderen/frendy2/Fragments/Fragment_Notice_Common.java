/*
 * Shows the body text of the notice that the hosting NoticeViewActivity keeps in mNotice, which
 * the notice list sets before it switches to this fragment. When mNotice is null, the content view
 * keeps the text from its layout.
 */
package com.garderen.frendy2.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.NoticeViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.Logs;

public class Fragment_Notice_Common extends BaseFragment implements View.OnClickListener{

    NoticeViewActivity mActivity;
    private View mView;

    public Fragment_Notice_Common() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NoticeViewActivity. onCreateView reads its mNotice, so onCreate has
        // to run first.
        mActivity = (NoticeViewActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notice_common, null);

        Logs.Debug("Notice_Common");

        if(mActivity.mNotice != null){
            ((TextView)mView.findViewById(R.id.txt_content)).setText(mActivity.mNotice.content);
        }

        return  mView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}

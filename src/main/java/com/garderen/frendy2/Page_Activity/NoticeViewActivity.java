/*
 * Shows notices inside one activity whose content area holds one fragment at a time. With a
 * "noticetop" extra the activity opens straight on that notice, choosing the common or update
 * fragment by its type; otherwise it opens the list, and picking an entry sets mNotice and calls
 * switchFragment again. The title bar follows the fragment: switchFragment writes the notice
 * title, and a back stack listener puts the saved list title back once the stack is empty.
 */
package com.garderen.frendy2.Page_Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.Fragment_Notice_Common;
import com.garderen.frendy2.Fragments.Fragment_Notice_List;
import com.garderen.frendy2.Fragments.Fragment_Notice_Update;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;

/******************************************************************************
 *
 * Title : NoticeViewActivity
 *
 * Description : 공지사항 페이지. "noticetop" 으로 공지가 오면 그 공지를, 아니면 목록을 보여준다.
 *
 ******************************************************************************/
public class NoticeViewActivity extends BaseActivity {

    /** 보여줄 공지 (목록에서 선택하면 Fragment_Notice_List 가 설정) */
    public DataObjects.NoticeList mNotice;

    private TextView mTxtTitle;
    private CharSequence mListTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeview);

        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        // Saved before any notice title replaces it, so the listener can restore the layout's own
        // list title.
        mListTitle = mTxtTitle.getText();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mTxtTitle.setText(mListTitle);  // 목록으로 돌아옴
                }
            }
        });

        mNotice = (DataObjects.NoticeList) getIntent().getSerializableExtra("noticetop");
        if (mNotice == null) {
            switchFragment(new Fragment_Notice_List());
        } else if (mNotice.type == 0) {//공지
            switchFragment(new Fragment_Notice_Common());
        } else {//업데이트
            switchFragment(new Fragment_Notice_Update());
        }
    }

    public void switchFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().replace(R.id.layout_notice_content, fragment);
        // 목록에서 연 공지는 뒤로가기로 목록에 돌아간다
        if (fm.findFragmentById(R.id.layout_notice_content) != null) {
            // The first fragment goes in without a back stack entry, so Back from it closes the
            // activity, while a notice opened over the list pops back to the list.
            ft.addToBackStack(null);
        }
        ft.commit();

        // The list keeps the list title; any other fragment shows the title of mNotice, which must
        // be set before this call.
        if (!(fragment instanceof Fragment_Notice_List) && mNotice != null) {
            mTxtTitle.setText(mNotice.title);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }
}

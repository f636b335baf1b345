/*
 * Hosts the PR center, a custom ViewPager with two tab pages linked to a TabLayout. Position 0 is
 * the registration page (Fragment_RegPr) and position 1 is the report list (Fragment_RptPr). The
 * public mPrReg flag is shared state: Fragment_RptPr reloads its list when it becomes visible with
 * the flag at 1, then resets it to 0.
 */
package com.garderen.frendy2.Page_Pr;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;

/******************************************************************************
 *
 * Title : PrCenterActivity
 *
 * Description : 광고(PR센터) 페이지
 *
 ******************************************************************************/
public class PrCenterActivity extends BaseActivity {

    TabLayout mTabLayout;
    ViewPagerCustom mPagerView;
    FragmentAdapter mPagerAdapter;
    /**
     * Reload request flag read and cleared by Fragment_RptPr; 1 asks for a report list refresh.
     */
    public int mPrReg = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prcenter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        mPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), this);

        mPagerView = (ViewPagerCustom) findViewById(R.id.pager_profile);
        mPagerView.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mPagerView);

        mPagerView.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    }

    /**
     * Click handler; only btn_exit acts, closing the activity.
     */
    public void onClick(View v){
        int id = v.getId();
        if(id == R.id.btn_exit){
            finish();
        }
    }

    /**
     * Supplies the two pages and their titles; FragmentStatePagerAdapter may destroy and recreate
     * page fragments as the user swipes.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        Fragment_RegPr regFragment;
        Fragment_RptPr rptFragment;

        private Context mContext;

        int pageCnt = 2;
        /**
         * Tab title resources by position, so getPageTitle(1) returns the rpt_pr string.
         */
        private int[] mTabTitle = new int[]{R.string.reg_pr, R.string.rpt_pr};

        public FragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mTabTitle[position]);
        }

        @Override
        public int getCount() {
            return pageCnt;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new Fragment_RegPr();
                case 1:
                    return new Fragment_RptPr();
            }
            // Only positions 0 and 1 are requested because getCount returns pageCnt (2).
            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass hands back a restored fragment when one exists, so the fields below
            // track the live instance rather than only ones made by getItem.
            Fragment of_fragment = (Fragment)super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    regFragment = (Fragment_RegPr)of_fragment;
                    break;
                case 1:
                    rptFragment = (Fragment_RptPr)of_fragment;
                    break;
            }
            return of_fragment;
        }
    }
}

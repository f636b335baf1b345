/*
 * Shows a three-page swipeable tutorial with a row of three dot images marking the current page.
 * The pager's adapter builds one fragment per page, and a page-change listener repaints the dots
 * through setDots whenever a page is selected. The screen can be left only through the search
 * button handler, which stores a flag under the "tutorial" key, opens the main activity's search
 * settings and finishes. The back key is swallowed, so it does not close the screen.
 */
package com.garderen.frendy2.Page_Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garderen.frendy2.Fragments.Fragment_Tutorial1;
import com.garderen.frendy2.Fragments.Fragment_Tutorial3;
import com.garderen.frendy2.Fragments.Fragment_Tutorial4;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.util.SharedPref;

public class TutorialActivity extends BaseActivity {
    TutorialActivity mActivity = this;
    FragmentAdapter mPagerAdapter;
    ViewPagerCustom mPagerTutorial;
    ImageView mImgDot1, mImgDot2, mImgDot3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mImgDot1 = (ImageView) findViewById(R.id.img_pagedot_1);
        mImgDot2 = (ImageView) findViewById(R.id.img_pagedot_2);
        mImgDot3 = (ImageView) findViewById(R.id.img_pagedot_3);
        mPagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        mPagerTutorial = (ViewPagerCustom)findViewById(R.id.pager_tutorial);
        mPagerTutorial.setAdapter(mPagerAdapter);
        // Only onPageSelected does any work; scroll progress and scroll-state changes are ignored,
        // so the dots change once a page settles rather than during a drag.
        mPagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                setDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Resets all three dots to the normal image first, so only one can ever show as selected, then
     * marks the one matching position. For example, setDots(1) leaves dots 1 and 3 normal and
     * selects dot 2. Any position outside 0 to 2 falls back to selecting the first dot.
     */
    private void setDots(int position){
        mImgDot1.setBackgroundResource(R.drawable.img_page_normal);
        mImgDot2.setBackgroundResource(R.drawable.img_page_normal);
        mImgDot3.setBackgroundResource(R.drawable.img_page_normal);
        switch (position){
            case 0:
                mImgDot1.setBackgroundResource(R.drawable.img_page_selected);
                break;
            case 1:
                mImgDot2.setBackgroundResource(R.drawable.img_page_selected);
                break;
            case 2:
                mImgDot3.setBackgroundResource(R.drawable.img_page_selected);
                break;
            default:
                mImgDot1.setBackgroundResource(R.drawable.img_page_selected);
                break;
        }
    }
    /**
     * Left empty so the back key does nothing and the tutorial cannot be dismissed that way.
     */
    @Override
    public void onBackPressed() {

    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:
                // Stores 1 under the "tutorial" key before leaving, so code reading that key sees
                // the tutorial as completed.
                SharedPref.put("tutorial", 1);
                staticMainActivity.onSearchSettingFragment();
                finish();
                break;
            default: break;
        }
    }
    /**
     * Supplies the three tutorial pages in the order Fragment_Tutorial1, Fragment_Tutorial3,
     * Fragment_Tutorial4. The count is fixed at pageCnt, which must match the number of cases in
     * getItem.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        Fragment_Tutorial1 tutorial1Fragment;
        Fragment_Tutorial3 tutorial3Fragment;
        Fragment_Tutorial4 tutorial4Fragment;
        final int pageCnt = 3;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch(position){
                case 0:
                    fragment = new Fragment_Tutorial1();
                    break;
                case 1:
                    fragment = new Fragment_Tutorial3();
                    break;
                case 2:
                    fragment = new Fragment_Tutorial4();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() { return pageCnt; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = null;
            fragment = (Fragment) super.instantiateItem(container, position);

            switch(position) {
                case 0:
                    tutorial1Fragment = (Fragment_Tutorial1) fragment;
                    break;

                case 1:
                    tutorial3Fragment = (Fragment_Tutorial3) fragment;
                    break;
                case 2:
                    tutorial4Fragment = (Fragment_Tutorial4) fragment;
                    break;
                default:

                    break;
            }
            return fragment;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts as consumed: every action other than ACTION_OUTSIDE returns true, so the activity
        // claims any touch its views did not handle.
        boolean ret = true;
        int action = event.getAction();

        // Touches outside the window are not consumed
        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
                ret = false;
                break;
        }
        return ret;
    }
}

/*
 * Shows a two-page tab screen: the first page is built by Fragment_ReqFrdList and the second by
 * Fragment_FrdList. A FragmentStatePagerAdapter creates those pages through this fragment's child
 * fragment manager, and its instantiateItem keeps a reference to whichever fragment ends up on
 * each page. The tabs and the pager are linked both ways, so a swipe moves the tab indicator and a
 * tap on a tab moves the pager. The host activity's mFrdList field picks the page that opens
 * first.
 */
package com.garderen.frendy2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;

public class Fragment_Frd extends BaseFragment {
    MainActivity mActivity;
    ViewPagerCustom mPagerView;
    TabLayout mTabLayout;
    FragmentAdapter mPagerAdapter;
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mActivity is already set when it is passed to the
        // adapter below. The cast throws ClassCastException if the host is not a MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        // The fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_frd, null);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tabs);

        // The child fragment manager makes both pages nested fragments whose lifecycle follows
        // this fragment.
        mPagerAdapter = new FragmentAdapter(getChildFragmentManager(), mActivity);
        mPagerView = (ViewPagerCustom) mView.findViewById(R.id.pager_frd);
        mPagerView.setAdapter(mPagerAdapter);

        // Builds one tab per adapter page and takes each tab's label from getPageTitle.
        mTabLayout.setupWithViewPager(mPagerView);
        mPagerView.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPagerView.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A value of 1 opens the second page. Any other value leaves the pager on page 0.
        if(mActivity.mFrdList == 1)
            mPagerView.setCurrentItem(1);

        return  mView;
    }

    class FragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixes the page count. It must match the length of mTabTitle and the cases in getItem.
         */
        final int pageCnt = 2;
        private int[] mTabTitle = {R.string.reqfrd, R.string.friend};
        private Context mContext;
        Fragment_ReqFrdList reqFrdListFragment;
        Fragment_FrdList frdListFragment;

        public FragmentAdapter (FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public int getCount() {
            return pageCnt;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes mTabTitle by position. This is only valid for 0 and 1, which getCount
            // guarantees.
            return mContext.getString(mTabTitle[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter only calls this when it has no saved fragment for the position, so
            // each call returns a new instance. The default case is out of the range that getCount
            // allows.
            switch (position) {
                case 0 : {
                    return new Fragment_ReqFrdList();
                }

                case 1 : {
                    return new Fragment_FrdList();
                }

                default:
                    return null;
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment restored from saved state instead of one
            // from getItem, so references are captured here rather than in getItem. The casts rely
            // on the position order matching getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0 : {
                    reqFrdListFragment = (Fragment_ReqFrdList) fragment;
                    break;
                }
                case 1 : {
                    frdListFragment = (Fragment_FrdList) fragment;
                    break;
                }
                default: break;
            }
            return fragment;
        }
    }
}

/*
 * Shows a member's profile photos in a full-screen swipeable pager. onCreate reads the profile and
 * a start index from the launching Intent and wires the pager to an adapter backed by the shared
 * mDataSet list. It then requests the photo list over HTTP; the callback parses a JSON "photo"
 * array into ViewPagerItem entries, refreshes the adapter and jumps to the start index. A counter
 * such as "2/5" is shown only when there are two or more photos, and it is updated on each page
 * selection. onClick finishes the activity when the clicked view is the exit button.
 */
package com.garderen.frendy2.Page_Profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.util.DataThreadWorker;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MbrPhotoViewActivity extends BaseActivity {
    MbrPhotoViewActivity mActivity = MbrPhotoViewActivity.this;
    ViewPagerCustom mViewPager;
    ImageAdapter mAdapter;
    DataObjects.ProfileInfo mData;
    ArrayList<ViewPagerItem> mDataSet = new ArrayList<>();

    /**
     * Stays 0 until the server result arrives, so the page listener leaves the counter text
     * untouched before then.
     */
    private int mPhotoCnt = 0;
    /**
     * Zero-based index taken from the "position" extra, defaulting to 0; it is shown one-based, so
     * an index of 2 appears as "3/...".
     */
    private int mStartPosition = 0;
    private LinearLayout mLayoutPhotoCnt;
    private TextView mTvPhotoCnt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mbrphotoview);
        // mData must be non-null with mbrsid set, because setImageViewPager reads it without a
        // check.
        mData = (DataObjects.ProfileInfo) getIntent().getSerializableExtra("data");
        mStartPosition = getIntent().getIntExtra("position", 0);

        mLayoutPhotoCnt = (LinearLayout) findViewById(R.id.layout_photocnt);
        mTvPhotoCnt = (TextView) findViewById(R.id.txt_photocnt);

        mViewPager = (ViewPagerCustom) findViewById(R.id.pager_photo);
        mAdapter = new ImageAdapter(mActivity);
        // The adapter is attached while mDataSet is still empty, so getCount returns 0 until the
        // callback fills the list and calls notifyDataSetChanged.
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // For example, selecting index 1 of 4 photos shows "2/4".
                if (mPhotoCnt > 1)
                    mTvPhotoCnt.setText((i + 1) + "/" + mDataSet.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });


        // Runs last so that the listener and the adapter exist before any data can arrive.
        setImageViewPager();
    }

    private void setImageViewPager() {
        String url = "http://web.app-server.example/android50/mbr_pagerphotolist.jsp?MBRSID=" + mData.mbrsid;
        Logs.Debug("mbr_pagerphotolist.jsp==> " + url);
        new DataThreadWorker(mActivity)
                .setUrl(url)
                .setCallBack(new DataThreadWorker.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        // A null result leaves the pager empty and the counter as laid out.
                        if (result != null) {
                            Logs.Debug("mbr_pagerphotolist_result==> " + result);
                            try {
                                JSONObject json = new JSONObject(result);
                                JSONArray items = json.getJSONArray("photo");
                                if (items.length() > 0) {
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject jOBJItem = items.getJSONObject(i);
                                        ViewPagerItem pagerItem = new ViewPagerItem();
                                        // A missing "sid" or "imgurl" key throws here, which jumps
                                        // to the catch so the count, the counter and the adapter
                                        // refresh below do not run.
                                        pagerItem.sid = jOBJItem.getInt("sid");
                                        pagerItem.imgurl = jOBJItem.getString("imgurl");
                                        mDataSet.add(pagerItem);
                                    }
                                }

                                mPhotoCnt = mDataSet.size();

                                // With 0 or 1 photo the counter layout is hidden; with 3 photos
                                // and a start index of 0 it reads "1/3".
                                if (mPhotoCnt < 2) {
                                    mLayoutPhotoCnt.setVisibility(View.GONE);
                                } else {
                                    mTvPhotoCnt.setText((mStartPosition + 1) + "/" + mDataSet.size());
                                }

                                mAdapter.notifyDataSetChanged();
                                // Called after notifyDataSetChanged so the pager already knows the
                                // new page count when moving to the start page.
                                mViewPager.setCurrentItem(mStartPosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).excuteThread();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_exit)
            finish();
    }

    class ImageAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater inflater;

        private ImageAdapter(Context context) {
            mContext = context;
            inflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mDataSet.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own inflated LinearLayout, which instantiateItem returns
            // as the key object.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and then added to the container by hand below, because the
            // pager only shows views that instantiateItem adds itself.
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.viewpager_item, null);

            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageview);

            // Default photo URLs are shown with the bundled placeholder image
            if (mDataSet.get(position).imgurl.contains("img_photo_default"))
                Glide.with(mActivity).load(R.drawable.img_photo_default_bg).fitCenter().into(imageView);
            else
                Glide.with(mActivity).load(mDataSet.get(position).imgurl).fitCenter().into(imageView);

            container.addView(linearLayout);
            return linearLayout;
        }

        /**
         * Removes the layout that instantiateItem added; the cast assumes the container is a
         * ViewPager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    /**
     * One photo entry parsed from the server's "photo" array; only imgurl is read for display,
     * while sid is just stored.
     */
    class ViewPagerItem {
        public int sid;
        public String imgurl;
    }
}

/*
 * Shows the member's photos in a full-screen swipe pager and can delete the one on screen.
 * onCreate reads the start index from the "position" extra, attaches an adapter over the still
 * empty mDataSet, and calls setImageViewPager to fetch the list. The adapter, the page listener
 * and the delete action all share mDataSet. A "current/total" counter is shown only when there are
 * two or more photos. Delete sends the sid of the visible page to the server and then closes the
 * activity.
 */
package com.garderen.frendy2.Page_MyProfile;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DataThreadWorker;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoListViewActivity extends BaseActivity{

    /**
     * Set to this in the constructor so that anonymous callbacks and the inner adapter can refer
     * to the activity.
     */
    MyPhotoListViewActivity mActivity;

    ViewPagerCustom mViewPager;
    ImageAdapter mAdapter;

    /**
     * Backing list for the adapter, whose getCount reads its size, so notifyDataSetChanged must
     * follow any change.
     */
    ArrayList<ViewPagerItem> mDataSet = new ArrayList<ViewPagerItem>();

    private LinearLayout mLayoutPhotoCnt;
    private TextView mTvPhotoCnt;
    /**
     * Stays 0 until the fetch completes, which keeps page selections from writing counter text
     * before then.
     */
    private int mPhotoCnt = 0;
    private int mStartPosition = 0;
    /**
     * Index of the page on screen, used by the delete button; it starts at the requested position
     * and follows onPageSelected.
     */
    private int mViewPosition = 0;

    public MyPhotoListViewActivity() {
        mActivity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myphotolistview);
        // Both the start and current index come from the "position" extra and default to 0 when it
        // is absent.
        mViewPosition = mStartPosition = getIntent().getIntExtra("position", 0);

        mLayoutPhotoCnt = (LinearLayout) findViewById(R.id.layout_photocnt);
        mTvPhotoCnt = (TextView) findViewById(R.id.txt_photocnt);

        mViewPager = (ViewPagerCustom)findViewById(R.id.pager_photo);
        mAdapter = new ImageAdapter(mActivity);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mViewPosition = position;

                Logs.Debug("postion ==========================> " + mViewPosition);

                if(mPhotoCnt > 1) {
                    // Converts the 0-based page to a 1-based count, e.g. position 2 of 5 photos
                    // shows "3/5".
                    mTvPhotoCnt.setText(position + 1 + "/" + mDataSet.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setImageViewPager();
    }

    private void setImageViewPager() {

        String url = "http://web.photoapp.example/android50/mbr_pagerphotolist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid();

        Logs.Debug("mbr_pagerphotolist.jsp==> " + url);

        new DataThreadWorker(mActivity).setUrl(url).setCallBack(new DataThreadWorker.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                if (result != null) {
                    Logs.Debug("mbr_pagerphotolist_result==> " + result);

                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray MbrPhoto = json.getJSONArray("photo");

                        // An empty array skips the loop, leaving the count at 0, so the counter is
                        // hidden and the pager has no pages.
                        if (MbrPhoto.length() > 0) {

                            for (int i = 0; i < MbrPhoto.length(); i++) {
                                JSONObject photo = MbrPhoto.getJSONObject(i);

                                ViewPagerItem pagerItem = new ViewPagerItem();

                                int photoSid = photo.getInt("sid");
                                String photoUrl = photo.getString("imgurl");

                                pagerItem.sid = photoSid;
                                pagerItem.imgurl = photoUrl;

                                mDataSet.add(pagerItem);
                            }
                        }

                        mPhotoCnt = mDataSet.size();

                        // With fewer than two photos the counter is hidden. Otherwise the first
                        // text is written here from the start index, e.g. start 0 with 4 photos
                        // shows "1/4"; onPageSelected keeps it current after that.
                        if(mPhotoCnt < 2) {
                            mLayoutPhotoCnt.setVisibility(View.GONE);
                        } else {
                            mTvPhotoCnt.setText((mStartPosition + 1) + "/" + mDataSet.size());
                        }

                        // The adapter is notified before moving the pager, so the pager knows the
                        // new item count when mStartPosition is selected.
                        mAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(mStartPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error discards any items already added and hides the counter
                        // before the toast.
                        mDataSet.clear();
                        mLayoutPhotoCnt.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).excuteThread();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_delete:
                // Ignores delete when the index is past the end of the list, e.g. while the list
                // is empty or not yet loaded.
                if (mViewPosition < mDataSet.size()) {
                    onDeletePhoto(mViewPosition);
                }
                break;
        }
    }

    /**
     * Deletes by the sid stored for that page. Any parsed result closes the activity, with a toast
     * unless the result is positive; a parse error only shows the toast and leaves the pager open.
     */
    private void onDeletePhoto(int position) {

        String url = "http://web.photoapp.example/android50/del_photomst.jsp?PSID=" + mDataSet.get(position).sid;

        Logs.Log("del_photomst.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                if(result != null) {
                    Logs.Debug("del_photomst_result==> " + result);

                    try {
                        JSONObject json = new JSONObject(result);

                        int isRemoved = json.getInt("result");

                        if (isRemoved > 0) {
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.common_server_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).excute();
    }

    /**
     * Inflates one page per position and returns the page view itself as the key, so
     * isViewFromObject is a plain identity check and destroyItem removes that same view.
     */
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
        public boolean isViewFromObject(View v, Object obj) {
            return v == ((LinearLayout)obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.viewpager_item, null);

            final ImageView imageview = (ImageView)view.findViewById(R.id.imageview);

            // Placeholder URLs get the bundled drawable, as on the profile screen.
            if (mDataSet.get(position).imgurl.contains("img_photo_default")) {
                Glide.with(mActivity)
                        .load(R.drawable.img_photo_default_bg)
                        .fitCenter()
                        .into(imageview);
            } else {
                Glide.with(mActivity)
                        .load(mDataSet.get(position).imgurl)
                        .fitCenter()
                        .into(imageview);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    /**
     * One pager entry: the sid is sent when deleting and the imgurl is loaded for display.
     */
    class ViewPagerItem {
        public int sid;
        public String imgurl;
    }
}

/*
 * Shows another member's profile: a circular avatar, nickname, a gender/age/country line,
 * greeting, an optional score badge and a swipeable square photo gallery. All of it is read from
 * the host PagerProfileActivity's mData and mScore. onCreate captures the host, then onCreateView
 * binds and fills the views and calls setImageViewPager, which fetches the member's photo list
 * into mDataSet, the list ImageAdapter pages over. The page listener and the counter read that
 * same list and mPhotoCnt, and the greeting, gradient and score overlay show only on the first
 * photo. One button sends either a friend request or an acceptance depending on mData.exext, and
 * the server's result code decides the next screen state.
 */
package com.garderen.frendy2.Page_Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.FriendsActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DataThreadWorker;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose every method reads member data through the host activity, so it can only be
 * attached to a PagerProfileActivity.
 */
public class Fragment_Profile1 extends Fragment {

    /**
     * Set in onCreate by casting getActivity(); a host of any other type fails there with
     * ClassCastException before any view is built.
     */
    PagerProfileActivity mActivity;
    private View mView;
    LinearLayout mViewProf;
    LinearLayout mViewResult;
    LinearLayout mLayoutGreeting;
    View mViewGradient;
    ViewPagerCustom mViewPager;
    ImageAdapter mAdapter;
    RelativeLayout mLayoutPhoto;
    LinearLayout mLayoutPhotoCnt;
    TextView mTxtPhotoCnt;
    LinearLayout mLayoutScore;
    TextView mTxtScore;

    private ImageView mImgMbrPhoto;
    private ImageView mImgProf;
    private TextView mTextNick;
    private TextView mTextInfo;
    private TextView mTextGreeting;
    private Button mBtnAddFrd;

    /**
     * Starts empty, so the pager shows no pages until the photo fetch appends items and notifies
     * the adapter.
     */
    ArrayList<ViewPagerItem> mDataSet = new ArrayList<>();
    /**
     * Stays -1 unless a fetched photo URL equals the profile image URL; -1 is what triggers
     * appending the profile image as an extra page.
     */
    private int mStartPosition = -1;
    /**
     * Remains 0 until the fetch finishes, which keeps the page listener from writing the counter
     * text before the list is known.
     */
    private int mPhotoCnt = 0;
    DisplayMetrics display;
    String strGender;
    ScrollView mLayoutScroll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (PagerProfileActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile1, null);

        display = getResources().getDisplayMetrics();
        mLayoutScroll = (ScrollView) mView.findViewById(R.id.layout_scroll);
        mViewProf = (LinearLayout) mView.findViewById(R.id.layout_prof);
        mViewResult = (LinearLayout) mView.findViewById(R.id.layout_result);
        mLayoutGreeting = (LinearLayout) mView.findViewById(R.id.layout_greeting);
        mViewGradient = mView.findViewById(R.id.view_gradient);
        mLayoutPhoto = (RelativeLayout) mView.findViewById(R.id.layout_photo);
        mLayoutPhotoCnt = (LinearLayout) mView.findViewById(R.id.layout_photocnt);
        mTxtPhotoCnt = (TextView) mView.findViewById(R.id.txt_photocnt);
        mLayoutScore = (LinearLayout) mView.findViewById(R.id.layout_score);
        mTxtScore = (TextView) mView.findViewById(R.id.txt_score);

        mImgMbrPhoto = (ImageView) mView.findViewById(R.id.img_mbrphoto);
        mImgProf = (ImageView) mView.findViewById(R.id.img_prof);
        mTextNick = (TextView) mView.findViewById(R.id.text_nick);
        mTextInfo = (TextView) mView.findViewById(R.id.text_info);
        mTextGreeting = (TextView) mView.findViewById(R.id.text_greeting);
        mBtnAddFrd = (Button) mView.findViewById(R.id.btn_addfrd);

        // Sets the photo area's height to the screen width, making it square; on a 1080-pixel-wide
        // screen it becomes 1080 pixels tall.
        mLayoutPhoto.getLayoutParams().height = display.widthPixels;
        mViewPager = (ViewPagerCustom) mView.findViewById(R.id.pager_photo);
        mAdapter = new ImageAdapter(mActivity);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is hidden when there are fewer than two photos, so it is only
                // rewritten when there is more than one; swiping to the third of four photos shows
                // "3/4".
                if (mPhotoCnt > 1) {
                    mTxtPhotoCnt.setText(String.valueOf(position + 1) + "/" + mDataSet.size());
                }
                // The overlay belongs to the first page only and is hidden on every other page.
                if (position == 0) {
                    mLayoutGreeting.setVisibility(View.VISIBLE);
                    mViewGradient.setVisibility(View.VISIBLE);
                    // Repeats the positive-score check made when the view is built, so swiping
                    // back to the first page never shows an empty score badge.
                    if (mActivity.mScore > 0) {
                        mLayoutScore.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLayoutGreeting.setVisibility(View.GONE);
                    mViewGradient.setVisibility(View.GONE);
                    mLayoutScore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        });

        // Posting defers the scroll until after layout; called directly, the ScrollView would have
        // no measured content height to scroll to the bottom of.
        mLayoutScroll.post(new Runnable() {
            @Override
            public void run() {
                mLayoutScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });


        // exext picks the button state: 1 shows the actfrd text, 2 hides the button, and any other
        // value shows the reqfrd text.
        if (mActivity.mData.exext == 1) mBtnAddFrd.setText(getResources().getString(R.string.actfrd));
        else if (mActivity.mData.exext == 2) mBtnAddFrd.setVisibility(View.GONE);
        else mBtnAddFrd.setText(getResources().getString(R.string.reqfrd));

        if (mActivity.mScore > 0) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutGreeting.getLayoutParams();
            // Converts 90 dp to pixels by scaling with densityDpi over the 160 baseline; at 480
            // dpi that is 3.0 * 90 = 270 pixels, which keeps the greeting clear of the score
            // badge.
            layoutParams.setMarginEnd((int) (display.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 90));
            mLayoutGreeting.setLayoutParams(layoutParams);

            mLayoutScore.setVisibility(View.VISIBLE);
            mTxtScore.setText(String.valueOf(mActivity.mScore));

        }
        mBtnAddFrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the viewed member is the signed-in member, only a toast is shown and no
                // request is sent; otherwise exext 1 accepts and every other value sends a
                // request.
                if (MemberData.getInstance().getMbrSid() == mActivity.mData.mbrsid)
                    Toast.makeText(mActivity, R.string.cannot_menu, Toast.LENGTH_SHORT).show();
                else if (mActivity.mData.exext == 1) {
                    acceptFrd();
                } else {
                    addFrd();
                }
            }
        });

        // A profile image path containing the default-photo marker is drawn from the bundled
        // drawable rather than loaded as a URL; both avatar views get the same circular crop.
        if (mActivity.mData.profimg.contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        } else {
            Glide.with(mActivity).load(mActivity.mData.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
            Glide.with(mActivity).load(mActivity.mData.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgMbrPhoto);
        }
        mTextNick.setText(mActivity.mData.nick);

        // sex 0 selects the male label, and every other value selects the female label.
        if (mActivity.mData.sex == 0) {
            strGender = getResources().getString(R.string.choice3_list_male_btn);
        } else {
            strGender = getResources().getString(R.string.choice3_list_female_btn);
        }

        // Joins gender, age and country name with single spaces, for example the male label, then
        // 25, then the name that CountryCode returns for mData.country.
        mTextInfo.setText(strGender + " " + mActivity.mData.age + " " + CountryCode.getCountrynameFromIsocode(mActivity.mData.country));
        mTextGreeting.setText(mActivity.mData.greeting);


        setImageViewPager();

        return mView;
    }

    private void setImageViewPager() {

        // The member id is appended unencoded as the only query parameter.
        final String strUrl = "http://api.service.example/android50/mbr_pagerphotolist.jsp?MBRSID=" + mActivity.mData.mbrsid;

        Logs.Debug("mbr_pagerphotolist.jsp==> " + strUrl);

        // A null result is ignored, which leaves mDataSet empty and the pager with no pages.
        new DataThreadWorker(mActivity)
                .setUrl(strUrl)
                .setCallBack(new DataThreadWorker.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        if (result != null) {
                            Logs.Debug("mbr_pagerphotolist_result==> " + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray resultArray = jsonObject.getJSONArray("photo");

                                if (resultArray.length() > 0) {
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        JSONObject obj = resultArray.getJSONObject(i);
                                        ViewPagerItem item = new ViewPagerItem();
                                        item.sid = obj.getInt("sid");
                                        item.imgurl = obj.getString("imgurl");
                                        // If several photos match the profile image, the last
                                        // matching index is kept.
                                        if (item.imgurl.equals(mActivity.mData.profimg)) mStartPosition = i;
                                        mDataSet.add(item);
                                    }
                                    // Append the profile image when the photo list does not contain it
                                    if (mStartPosition == -1 && !mActivity.mData.profimg.contains("img_photo_default")) {
                                        // sid 0 is given to entries that do not come from the
                                        // server list.
                                        ViewPagerItem item = new ViewPagerItem();
                                        item.sid = 0;
                                        item.imgurl = mActivity.mData.profimg;
                                        mDataSet.add(item);
                                    }

                                } else {
                                    // An empty list still yields one page built from the profile
                                    // image; if that is the default marker, the adapter shows the
                                    // default background drawable.
                                    ViewPagerItem item = new ViewPagerItem();
                                    item.sid = 0;
                                    item.imgurl = mActivity.mData.profimg;
                                    mDataSet.add(item);
                                }
                                // Counts every page, including any appended profile image; three
                                // fetched photos with no match give 4, so the counter starts at
                                // "1/4".
                                mPhotoCnt = mDataSet.size();
                                if (mPhotoCnt < 2) {
                                    mLayoutPhotoCnt.setVisibility(View.GONE);
                                } else {
                                    mTxtPhotoCnt.setText("1/" + mDataSet.size());
                                }

                                mAdapter.notifyDataSetChanged();
                                // Always starts on the first page, where the greeting overlay is
                                // visible.
                                mViewPager.setCurrentItem(0);

                            } catch (Exception e) {
                                // A malformed response is only printed; items added before the
                                // failure stay in mDataSet, and the adapter is not notified.
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .excuteThread();

    }

    /**
     * Sends a friend request from the signed-in member to the viewed member and updates the screen
     * from the returned code.
     */
    private void addFrd() {
        // The signed-in nickname is URL-encoded because it can contain characters not allowed in a
        // query; both ids are appended as they are.
        String strUrl = "http://api.service.example/android50/add_frd.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&FRDSID=" + mActivity.mData.mbrsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());

        Logs.Debug("add_frd.jsp==> " + strUrl);
        new DataThreadFetcher.Builder(mActivity, strUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("add_frd_result==> " + result);
                        if (result != null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                int returnCode = object.getInt("result");
                                // Codes 1 and 2 count as success; -2 shows the rejected toast and
                                // every other code shows the generic failure toast.
                                if (returnCode != 1 && returnCode != 2) {
                                    if (returnCode == -2) {
                                        Toast.makeText(mActivity, R.string.add_frd_reject, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, R.string.add_frd_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // On success the profile block is replaced by the result block, so
                                // the button cannot be pressed again from this view.
                                if (returnCode == 1 || returnCode == 2) {
                                    mViewProf.setVisibility(View.GONE);
                                    mViewResult.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();
    }


    /**
     * Accepts a pending request from the viewed member; the outcome either opens the friends
     * screen or returns a result to the caller.
     */
    private void acceptFrd() {

        String strUrl = "http://api.service.example/android50/accept_frd.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&FRDSID=" + mActivity.mData.mbrsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());

        Logs.Debug("accept_frd.jsp==> " + strUrl);
        new DataThreadFetcher.Builder(mActivity, strUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        // A null result does nothing, so the activity stays open with no message.
                        if (result != null) {
                            Logs.Debug("accept_frd_result==> " + result);
                            try {
                                JSONObject obj = new JSONObject(result);
                                // Result 1 starts FriendsActivity with the member data, also
                                // returns that intent as RESULT_OK, and closes this screen.
                                if (obj.getInt("result") == 1) {
                                    Intent intent = new Intent(mActivity, FriendsActivity.class);
                                    intent.putExtra("data", mActivity.mData);
                                    startActivity(intent);
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                } else if (obj.getInt("result") == 2) {
                                    Intent intent = new Intent();
                                    intent.putExtra("curkey", mActivity.mData.regdt);
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                } else AppHelper.showNetworErrorToast(mActivity);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).excute();

    }

    /**
     * Pages over mDataSet directly, so its count changes only when the fragment calls
     * notifyDataSetChanged after changing the list.
     */
    class ImageAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater inflater;

        public ImageAdapter(Context context) {
            mContext = context;
            // The inflater comes from the host activity rather than from the context argument.
            inflater = mActivity.getLayoutInflater();
        }


        @Override
        public int getCount() {
            return mDataSet.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the inflated layout itself as the page key, so identity
            // comparison is enough.
            return v == ((LinearLayout) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.viewpager_item, null);
            ImageView imgview = (ImageView) layout.findViewById(R.id.imageview);
            // Each page image is as tall as the screen is wide, matching the square photo area set
            // in onCreateView.
            imgview.getLayoutParams().height = display.widthPixels;
            // The default-photo marker shows the default background drawable instead of loading a
            // URL.
            if (mDataSet.get(position).imgurl.contains("img_photo_default")) {
                Glide.with(mActivity).load(R.drawable.img_photo_default_bg).fitCenter().into(imgview);
            } else {
                Glide.with(mActivity).load(mDataSet.get(position).imgurl).fitCenter().into(imgview);
            }
            // The same layout must be added to the container and returned, so that
            // isViewFromObject matches it and destroyItem can remove it later.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

    }

    /**
     * Holds one pager entry: the photo id from the server, or 0, and the image URL or default
     * marker.
     */
    class ViewPagerItem {
        public int sid;
        public String imgurl;
    }
}

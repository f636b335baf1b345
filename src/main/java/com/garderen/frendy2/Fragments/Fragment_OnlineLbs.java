/*
 * Shows a paged grid of member profiles from either a location-based or a region-based search,
 * plus an auto-rotating pager of promoted profiles and an optional free-point dialog. onCreateView
 * wires the views and starts four flows: updateData fills mDataSet page by page, getPrData fills
 * mPrSet, setPrDataAuto advances the promo pager every three seconds, and checkFreePoint may offer
 * a point reward. Both adapters read the fragment's lists directly, so each network callback only
 * has to add to the list and call notifyDataSetChanged. Tapping a grid item opens the profile
 * screen for a result, and a RESULT_OK reply removes that item from the grid.
 */
package com.garderen.frendy2.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Pr.PrCenterActivity;
import com.garderen.frendy2.Page_Pr.PrListActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_OnlineLbs extends BaseFragment {

    /**
     * Column count of the profile grid; the holder's image-width formula divides the screen by 3
     * on its own, so the two must be changed together.
     */
    private static final int SPAN_COUNT = 3;

    MainActivity mActivity;

    private View mView;
    private RecyclerViewAdapter mAdapter;
    Button mBtnMorePr, mBtnRptPr;

    Dialog mProgress;

    /**
     * Paging cursor from the server's "nextkey". It stays null for the first request, so no CURKEY
     * parameter is sent; a null value at an empty reply also means the very first page came back
     * empty.
     */
    private String mCurKey = null;
    /**
     * Page size sent as LISTCNT. A reply holding at least this many rows is taken as a sign that
     * more pages exist.
     */
    private int mListCnt = 30;
    /**
     * Gate for loading the next page. updateData clears it before each request, so scroll events
     * during a request cannot start a second one. Only a full page sets it again.
     */
    private boolean mCanUpdateList = false;

    /**
     * The same list instance is handed to RecyclerViewAdapter, so rows added here by updateData
     * are what the grid shows.
     */
    private ArrayList<DataObjects.ProfileInfo> mDataSet = new ArrayList<>();
    private ArrayList<DataObjects.ProfileInfo> mPrSet = new ArrayList<>();
    String[] mRegions = null;
    /**
     * mProfPosition holds the grid index of the profile opened last, for removal in
     * onActivityResult. mSearchType is reloaded on each updateData and decides how
     * onBindViewHolder fills the info line.
     */
    private int mProfPosition = 0, mSearchType = 0;
    /**
     * Search-radius values indexed by the member's search-distance setting; for example setting 2
     * sends SC=50.
     */
    private String[] mScope = {"5", "10", "50", "100", "500", "1000"};

    // PR 관련다-------------------
    private ViewPagerCustom mPrViewPager;
    private PrAdapter mPrAdapter;
    /**
     * Current promo page. The swipe listener and the auto-advance handler both write it, so manual
     * swipes and timed advances continue from the same place.
     */
    private int mPrViewPagerIndex = 0;
    private Handler mHandler;
    private Thread mThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host to MainActivity; the scroll listener and several callbacks use its
        // bottom-menu helper and result views.
        mActivity = (MainActivity) getActivity();
        mRegions = getResources().getStringArray(R.array.region);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float densityDpi = metrics.densityDpi;
        // Turns 20 dp into pixels for the progress spinner; at 480 dpi this is 20 * (480 / 160) =
        // 60 px.
        float iconSize = 20f * (densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        mProgress = new Dialog(getActivity(), R.style.NewDialog);
        ProgressBar v = new ProgressBar(getActivity());
        mProgress.addContentView(v, new FrameLayout.LayoutParams((int) iconSize, (int) iconSize));
        // The spinner dialog can be cancelled, so the user can dismiss it while a list request is
        // still running.
        mProgress.setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole layout is kept in mView, because setNoPrLayout and setNodataLayout look up
        // their views in it later.
        mView = inflater.inflate(R.layout.fragment_onlinelbs, null);

        mBtnMorePr = (Button) mView.findViewById(R.id.btn_morepr);
        mBtnRptPr = (Button) mView.findViewById(R.id.btn_rptpr);

        mBtnMorePr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PrListActivity.class);
                startActivity(intent);
            }
        });

        mBtnRptPr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PrCenterActivity.class);
                startActivity(intent);
            }
        });


        mPrViewPager = (ViewPagerCustom) mView.findViewById(R.id.pager_mbrpr);
        mPrAdapter = new PrAdapter(mActivity);
        mPrViewPager.setAdapter(mPrAdapter);
        // Restores the saved promo index, so a recreated view starts at the page that was showing
        // last.
        mPrViewPager.setCurrentItem(mPrViewPagerIndex);
        mPrViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPrViewPagerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        GridLayoutManager manager = new GridLayoutManager(mActivity, SPAN_COUNT);
        RecyclerView view = (RecyclerView) mView.findViewById(R.id.recyclerview);
        mAdapter = new RecyclerViewAdapter(mDataSet);
        view.setLayoutManager(manager);
        view.setAdapter(mAdapter);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Loads the next page only when the last item is fully visible and mCanUpdateList
                // allows it. For example, with 30 rows, position 29 must be completely on screen.
                GridLayoutManager lm = (GridLayoutManager) view.getLayoutManager();

                if(lm.findLastCompletelyVisibleItemPosition() == view.getAdapter().getItemCount() -1) {
                    if(mCanUpdateList) {
                        updateData();
                    }
                }

                // Scrolling down (dy > 0) hides the bottom menu; any other scroll, including dy ==
                // 0, shows it again.
                if(dy > 0) {
                    mActivity.mBottomMenuMovementHelper.hideMenuView();
                } else {
                    mActivity.mBottomMenuMovementHelper.showMenuView();
                }
            }
        });

        // The grid request runs first and shows the progress dialog; the promo request, the pager
        // timer and the free-point check follow without waiting for it.
        updateData();
        getPrData();
        setPrDataAuto();
        checkFreePoint();

        return mView;
    }

    /**
     * Binds ProfileInfo rows to grid cells. Rows come from updateData, where "distance" is stored
     * in type and "match" in exext; binding reads these fields back in that sense.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

        private ArrayList<DataObjects.ProfileInfo> DataSet;

        public RecyclerViewAdapter(ArrayList<DataObjects.ProfileInfo> data) {
            DataSet = data;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_onlinelbs, parent, false);
            return new RecyclerViewHolders(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolders holder, int position) {

            // Profiles that still use the default photo get the local logo with larger rounded
            // corners. Other photos load a resized variant, for example ".../a.jpg" becomes
            // ".../a_45x45.jpg".
            if (DataSet.get(position).profimg.contains("img_photo_default")) {
                Glide.with(mActivity).load(R.drawable.img_photo_logo).fitCenter().bitmapTransform(new RoundedCornersTransformation(mActivity, 20, 0)).into(holder.imgProf);
            } else {
                Glide.with(mActivity).load(DataSet.get(position).profimg.replaceAll(".jpg", "_45x45.jpg")).fitCenter().bitmapTransform(new RoundedCornersTransformation(mActivity, 5, 0)).into(holder.imgProf);
            }

            // The match score is shown only when the profile's sex differs from the member's own
            // gender value.
            if (MemberData.getInstance().getMbrGender() != DataSet.get(position).sex) {
                holder.layoutScore.setVisibility(View.VISIBLE);
                holder.txtScore.setText(String.valueOf(DataSet.get(position).exext));
            } else {
                holder.layoutScore.setVisibility(View.GONE);
            }

            holder.txtNick.setText(DataSet.get(position).nick);
            // In search type 1 (location search) the flag is hidden and the info line shows the
            // distance. An empty string from getDistanceKm leaves the info line blank.
            if (mSearchType == 1) {
                holder.imgNational.setVisibility(View.GONE);
                if (DataConversion.getDistanceKm(DataSet.get(position).type).equals("")) {
                    holder.txtInfo.setText("");
                } else {
                    holder.txtInfo.setText(String.format(getString(R.string.distance), DataConversion.getDistance(DataSet.get(position).type)));
                }
            } else {
                Glide.with(mActivity).load(DataSet.get(position).national).fitCenter().into(holder.imgNational);
                holder.imgNational.setVisibility(View.VISIBLE);

                String gender = "";
                if (DataSet.get(position).sex == 0) {
                    gender = getResources().getString(R.string.choice3_list_male_btn);
                } else {
                    gender = getResources().getString(R.string.choice3_list_female_btn);
                }

                // The region name appears only when both the member and the profile have country
                // "KR". ext is then used as an index into the region string array.
                if (MemberData.getInstance().getMbrCountry().equals("KR") && DataSet.get(position).country.equals("KR")) {
                    holder.txtInfo.setText(mRegions[DataSet.get(position).ext] + " " + gender + " " + DataSet.get(position).age);
                } else {
                    holder.txtInfo.setText(gender + " " + DataSet.get(position).age);
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.DataSet.size();
        }

        public void removeAll() {
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes a row from mDataSet, the list this adapter displays. Index errors are caught and
         * logged, so a stale position leaves the grid as it is.
         */
        public void delete(int position) {
            try {
                notifyItemRemoved(position);
                mDataSet.remove(position);
                notifyItemChanged(position, mListCnt - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            private RelativeLayout layoutItem;
            private ImageView imgProf;
            private LinearLayout layoutScore;
            private ImageView imgNational;
            private TextView txtScore, txtNick, txtInfo;
            /**
             * Read when the holder is constructed, to size the square photo to the screen width.
             */
            DisplayMetrics display = getResources().getDisplayMetrics();

            private RecyclerViewHolders(View itemView) {
                super(itemView);

                layoutItem = (RelativeLayout) itemView.findViewById(R.id.layout_item);
                imgProf = (ImageView) itemView.findViewById(R.id.img_photo);
                // Photo side in pixels: (screen width - 10 dp) / 3 - 17 dp. For example, at 1080
                // px wide and 480 dpi (3x), (1080 - 30) / 3 - 35 = 315 px, used for both width and
                // height.
                int imgWidth = ((display.widthPixels - (int) ((float) display.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 10)) / 3) - (int) ((float) display.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 17);
                imgProf.getLayoutParams().width = imgWidth;
                imgProf.getLayoutParams().height = imgWidth;
                layoutScore = (LinearLayout) itemView.findViewById(R.id.layout_score);
                imgNational = (ImageView) itemView.findViewById(R.id.img_national);
                txtScore = (TextView) itemView.findViewById(R.id.txt_score);
                txtNick = (TextView) itemView.findViewById(R.id.txt_nick);
                txtInfo = (TextView) itemView.findViewById(R.id.txt_info);

                layoutItem.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_item:
                        // getAdapterPosition can be NO_POSITION (-1) while the layout is changing;
                        // onProfileView rejects it.
                        onProfileView(getAdapterPosition());
                        break;
                }
            }
        }

        /**
         * Each position gets its own view type, so the RecyclerView pools holders per position and
         * recycles a holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Asks the server to grant free points. A positive result is the new point balance, which is
     * stored and celebrated with the result overlay, a sound and a looping animation. -1 shows the
     * limit message, and any other value shows the ended message.
     */
    private void setFreeCoin() {
        String url = "http://web.datingsvc.example/android50/" + "set_freepoint2.jsp?MBRSID=" + MemberData.getInstance().getMbrSid();
        Logs.Debug("set_freepoint2.jsp==> "+url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("set_freepoint2_result==> " + result);

                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int freeCoin = jsonObject.getInt("result");

                                if (freeCoin > 0) {
                                    mActivity.mView_Result.setVisibility(View.VISIBLE);
                                    // The local check-in count goes up by one, so the next
                                    // checkFreePoint dialog shows the next step, for example 3/10
                                    // after two check-ins.
                                    MemberData.getInstance().setCheckIn(MemberData.getInstance().getCheckIn() + 1);
                                    MemberData.getInstance().setPoint(freeCoin);

                                    Uri notification = Uri.parse("android.resource://com.garderen.frendy2/" + R.raw.notification);
                                    Ringtone r = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), notification);
                                    r.play();

                                    LottieAnimationView animationView = (LottieAnimationView) mActivity.findViewById(R.id.animation_view);
                                    animationView.setAnimation("heart_with_particles.json");
                                    animationView.loop(true);
                                    animationView.playAnimation();

                                    // The message is formatted with a fixed 150, the same
                                    // threshold checkFreePoint uses.
                                    mActivity.mText_Result.setText(String.format(getString(R.string.event_msg), 150));
                                } else if (freeCoin == -1) {
                                    Toast.makeText(mActivity, R.string.free_coin_limit, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, R.string.free_coin_end, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A reply that cannot be parsed is only logged, and the member's
                                // points stay as they are.
                                e.printStackTrace();
                            }
                        }

                    }
                })
                .setProgressUsage(false)
                .excute();

    }

    /**
     * Offers the free-point dialog only when the member has fewer than 150 points. The counter
     * shows the next check-in out of 10; for example a check-in count of 4 displays "5/10".
     */
    private void checkFreePoint() {
        if(MemberData.getInstance().getPoint() < 150) {
            LayoutInflater inflaterEvent = mActivity.getLayoutInflater();
            View dialogEvent = inflaterEvent.inflate(R.layout.dialog_free_point, null);
            TextView content = (TextView) dialogEvent.findViewById(R.id.txt_content);
            TextView txtTimes = (TextView) dialogEvent.findViewById(R.id.txt_times);
            Button btnFreePoint = (Button) dialogEvent.findViewById(R.id.btn_freepoint);
            content.setText(R.string.free_coin2);
            txtTimes.setText((MemberData.getInstance().getCheckIn() + 1) + "/10");
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            // A transparent window background lets the custom layout draw its own shape without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            btnFreePoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent and the dialog closes at once; the result arrives later
                    // through setFreeCoin's callback.
                    setFreeCoin();
                    dialog.dismiss();
                }
            });
            dialog.setView(dialogEvent);
            dialog.show();
        }
    }

    /**
     * Auto-advances the promo pager. A background thread sleeps three seconds and posts a message,
     * and a main-looper handler moves the pager, because only the UI thread may change views.
     */
    private void setPrDataAuto() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // While the user is touching the pager, the tick is skipped so it does not fight a
                // manual swipe.
                if (mPrViewPager.isTouched()) {
                    return;
                }

                mPrViewPagerIndex += 1;
                // Wraps to the first page after the last; with four items, index 3 + 1 = 4 > 3
                // resets to 0. With an empty mPrSet the bound is -1, so the index always goes back
                // to 0.
                if (mPrViewPagerIndex > mPrSet.size() - 1) {
                    mPrViewPagerIndex = 0;
                }
                mPrViewPager.setCurrentItem(mPrViewPagerIndex);
            }
        };

        mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs until interrupted; onDestroyView's interrupt wakes sleep with
                // InterruptedException, and the break ends the thread.
                while (true) {
                    try {
                        Thread.sleep(3000);     // 3초에 한번 씩 핸들러에 메세지를 보냄
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        mThread.start();
    }

    /**
     * Stops the pager timer before the view is torn down, so no later tick reaches a pager that no
     * longer exists.
     */
    @Override
    public void onDestroyView() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        if (mHandler != null) {
            // Drops ticks that are already queued, because the thread may have posted one just
            // before it was interrupted.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Request code for the profile screen; onActivityResult matches it to decide whether to remove
     * the opened grid item.
     */
    final int ACT_RESULT_PROFILE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACT_RESULT_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from the profile screen removes the grid item at mProfPosition, the
                // index saved when that profile was opened.
                mAdapter.delete(mProfPosition);
            }
        }
    }

    /**
     * Loads the promoted profiles for the promo pager, sending the member's id, gender and age.
     */
    private void getPrData() {
        String url = "http://web.datingsvc.example/android50/" + "mbrpr_rdlist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&SE=" + MemberData.getInstance().getMbrGender() + "&AG=" + MemberData.getInstance().getMbrAge();
        Logs.Debug("mbrpr_rdlist.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("mbrpr_rdlist_result==> " + result);

                        if (result != null) {
                            try {
                                JSONObject jObj = new JSONObject(result);
                                JSONArray jAry = jObj.getJSONArray("profile");
                                // mPrSet is replaced only when the reply has rows, so an empty
                                // reply keeps any earlier items and shows the placeholder instead.
                                if (jAry.length() > 0) {
                                    mPrSet.clear();
                                    for (int i = 0; i < jAry.length(); i++) {
                                        DataObjects.ProfileInfo prItem = new DataObjects.ProfileInfo();
                                        JSONObject jResultObj = jAry.getJSONObject(i);

                                        // The promotion's own id is kept in type and its request
                                        // count in exext. PrAdapter passes type to onPrProfileView
                                        // as the promotion id.
                                        prItem.type = jResultObj.getInt("sid");
                                        prItem.mbrsid = jResultObj.getInt("mbrsid");
                                        prItem.profimg = jResultObj.getString("profimg");
                                        prItem.sex = jResultObj.getInt("sex");
                                        prItem.birth = jResultObj.getString("birth");
                                        prItem.nick = jResultObj.getString("nick");
                                        prItem.age = jResultObj.getInt("age");
                                        prItem.ext = jResultObj.getInt("region");
                                        prItem.country = jResultObj.getString("country");
                                        prItem.national = jResultObj.getString("national");
                                        prItem.greeting = jResultObj.getString("greeting");
                                        prItem.chatsetting = jResultObj.getInt("chatsetting");
                                        prItem.exext = jResultObj.getInt("reqcnt");
                                        mPrSet.add(prItem);
                                    }
                                    mPrAdapter.notifyDataSetChanged();
                                } else {
                                    setNoPrLayout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On a parse failure the placeholder appears only if nothing was
                                // loaded before, so earlier promo pages stay visible.
                                if (mPrSet.isEmpty()) {
                                    setNoPrLayout();
                                }
                            }
                        }
                    }
                })
                .excute();
    }

    /**
     * Shows a banner in place of the empty promo pager. Its image depends on whether the member's
     * country is "KR", and tapping it opens the PR center.
     */
    private void setNoPrLayout() {
        RelativeLayout layoutNoPr = (RelativeLayout) mView.findViewById(R.id.layout_nopr);
        ImageView imgNoPr = (ImageView) mView.findViewById(R.id.img_nopr);

        if (MemberData.getInstance().getMbrCountry().equals("KR")) {
            imgNoPr.setImageResource(R.drawable.pr_ad_big_1);
        } else {
            imgNoPr.setImageResource(R.drawable.pr_ad_big_en_1);
        }

        layoutNoPr.setVisibility(View.VISIBLE);
        layoutNoPr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PrCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests one page of search results and appends it to mDataSet. Search type 1 calls the
     * location search with base64 coordinates and a radius; any other type calls the region search
     * with country code and region. Both send CURKEY once a cursor exists, and LISTCNT.
     */
    private void updateData() {
        mCanUpdateList = false;
        // Read on each request and also by onBindViewHolder, so cells are formatted for the search
        // type of the latest request.
        mSearchType = MemberData.getInstance().getMbrSearchType();

        StringBuffer sb = new StringBuffer();

        if (mSearchType == 1) {
            sb.append("http://web.datingsvc.example/android50/");
            sb.append("search_lbslist.jsp");
            sb.append("?MBRSID=");
            sb.append(MemberData.getInstance().getMbrSid());
            sb.append("&WSE=");
            sb.append(MemberData.getInstance().getMbrSearchGender());
            sb.append("&WSA=");
            sb.append(MemberData.getInstance().getMbrSerchAgeStart());
            sb.append("&WEA=");
            sb.append(MemberData.getInstance().getMbrSerchAgeEnd());
            sb.append("&PO=");
            sb.append(MemberData.getInstance().getMbrSearchPhoto());
            sb.append("&LONG=");
            sb.append(Encoder.base64Encode(SharedPref.getString("lng")));
            sb.append("&LAT=");
            sb.append(Encoder.base64Encode(SharedPref.getString("lat")));
            sb.append("&SC=");
            // The distance setting is used as an index into mScope, so it has to lie between 0 and
            // 5.
            sb.append(mScope[MemberData.getInstance().getMbrSearchDistance()]);

            if (mCurKey != null) {
                sb.append("&CURKEY=");
                sb.append(Encoder.urlEncode(mCurKey));
            }

            sb.append("&LISTCNT=");
            sb.append(mListCnt);

        } else {
            sb.append("http://web.datingsvc.example/android50/");
            sb.append("search_conlist.jsp");
            sb.append("?MBRSID=");
            sb.append(MemberData.getInstance().getMbrSid());
            sb.append("&WSE=");
            sb.append(MemberData.getInstance().getMbrSearchGender());
            sb.append("&WSA=");
            sb.append(MemberData.getInstance().getMbrSerchAgeStart());
            sb.append("&WEA=");
            sb.append(MemberData.getInstance().getMbrSerchAgeEnd());
            sb.append("&PO=");
            sb.append(MemberData.getInstance().getMbrSearchPhoto());
            sb.append("&ISO=");
            sb.append(MemberData.getInstance().getSearchIsoCode());
            sb.append("&RE=");
            sb.append(MemberData.getInstance().getMbrSearchRegion());

            if (mCurKey != null) {
                sb.append("&CURKEY=");
                sb.append(Encoder.urlEncode(mCurKey));
            }

            sb.append("&LISTCNT=");
            sb.append(mListCnt);
        }

        // Every path of the callback below dismisses this dialog: normal parsing, a parse
        // exception and a null result.
        mProgress.show();

        Logs.Debug("Fragment_OnlineLbs ==> " + sb.toString());
        new DataThreadFetcher.Builder(mActivity, sb.toString())
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        if (result != null) {
                            Logs.Debug("Fragment_OnlineLbs_result==> " + result);
                            try {
                                JSONObject jObj = new JSONObject(result);
                                JSONArray jAry = jObj.getJSONArray("profile");

                                if (jAry.length() > 0) {
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jResultObj = jAry.getJSONObject(i);

                                        DataObjects.ProfileInfo profInfo = new DataObjects.ProfileInfo();
                                        profInfo.mbrsid = jResultObj.getInt("mbrsid");
                                        profInfo.profimg = jResultObj.getString("profimg");
                                        profInfo.sex = jResultObj.getInt("sex");
                                        profInfo.birth = jResultObj.getString("birth");
                                        profInfo.nick = jResultObj.getString("nick");
                                        profInfo.age = jResultObj.getInt("age");
                                        profInfo.country = jResultObj.getString("country");
                                        profInfo.ext = jResultObj.getInt("region");
                                        profInfo.national = jResultObj.getString("national");
                                        profInfo.greeting = jResultObj.getString("greeting");
                                        profInfo.chatsetting = jResultObj.getInt("chatsetting");
                                        // For this list, type holds the distance and exext holds
                                        // the match score, which onBindViewHolder shows as
                                        // distance and score.
                                        profInfo.type = jResultObj.getInt("distance");
                                        profInfo.regdt = jResultObj.getString("joindt");
                                        profInfo.exext = jResultObj.getInt("match");
                                        mDataSet.add(profInfo);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    // A full page (30 of 30) stores the next cursor and re-enables
                                    // paging. A short page, for example 12, leaves paging off for
                                    // good.
                                    if (jAry.length() >= mListCnt) {
                                        mCanUpdateList = true;
                                        mCurKey = jObj.getString("nextkey");
                                    } else {
                                        mCanUpdateList = false;
                                    }
                                } else {
                                    // An empty reply shows the no-data layout only for the first
                                    // request. An empty later page just ends paging, because
                                    // mCanUpdateList stays false.
                                    if (mCurKey == null) {
                                        setNodataLayout();
                                    }
                                }

                                mProgress.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgress.dismiss();
                            }
                        } else {
                            mProgress.dismiss();
                        }
                    }
                }).excute();
    }

    /**
     * Shows the empty-search layout with its message, hides the logo, and makes its button open
     * the search settings through MainActivity.
     */
    private void setNodataLayout() {
        LinearLayout layoutNosearch = (LinearLayout) mView.findViewById(R.id.layout_nosearch);
        ImageView imgLogo = (ImageView) mView.findViewById(R.id.img_logo);
        TextView txtNodata = (TextView) mView.findViewById(R.id.txt_nosearch);
        Button btnSetting = (Button) mView.findViewById(R.id.btn_search);

        layoutNosearch.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);
        txtNodata.setText(mActivity.getResources().getString(R.string.msg_nodata_searchlist));

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onSearchSettingFragment();
            }
        });
    }

    /**
     * Rejects positions outside mDataSet, including -1 from a holder that is no longer bound.
     */
    private void onProfileView(int position) {
        if(mDataSet.size() <= position || position <= -1)
            return;

        mProfPosition = position;
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", (DataObjects.ProfileInfo) mDataSet.get(position));

        // The score extra is added only for profiles whose sex differs from the member's gender,
        // the same rule the grid uses to show it.
        if (MemberData.getInstance().getMbrGender() != mDataSet.get(position).sex) {
            intent.putExtra("score", mDataSet.get(position).exext);
        }

        // Started for a result so onActivityResult can remove this profile from the grid.
        startActivityForResult(intent, ACT_RESULT_PROFILE);
    }

    /**
     * Opens a promoted profile. The member's own promotion only shows a toast. For any other, a
     * click report goes to the server, and the profile screen opens without waiting for the reply.
     */
    private void onPrProfileView(int position, int prsid) {

        if (MemberData.getInstance().getMbrSid() == mPrSet.get(position).mbrsid) {
            Toast.makeText(mActivity, R.string.msg_mypr, Toast.LENGTH_SHORT).show();
            return;
        }

        // The member's nickname is URL-encoded because it is free text placed in the query string.
        String url = "http://web.datingsvc.example/android50/" + "mbrpr_clickcnt.jsp?PRSID=" + prsid + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" +
                mPrSet.get(position).mbrsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());

        Logs.Debug("mbrpr_clickcnt.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {

                        // The click-report reply is only logged; nothing in this screen depends on
                        // it.
                        Logs.Debug("mbrpr_clickcnt_result==> " + result);
                    }
                }).setProgressUsage(false).excute();

        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", (DataObjects.ProfileInfo) mPrSet.get(position));
        // The "pr" extra of 1 marks that the profile was opened from the promo pager rather than
        // the grid.
        intent.putExtra("pr", 1);
        startActivity(intent);
    }

    /**
     * Builds one page per promoted profile in mPrSet. Each page is inflated when needed, bound
     * from mPrSet by position, and added to the container.
     */
    class PrAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater inflater;

        public PrAdapter(Context _context) {
            mContext = _context;
            inflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mPrSet.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Page objects are the inflated LinearLayouts themselves, so matching is a plain
            // identity check.
            return v == (LinearLayout) o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.viewpager_mbrpr, null);

            LinearLayout layoutPr = (LinearLayout) view.findViewById(R.id.layout_mbrpr);
            ImageView imgMbrPr = (ImageView) view.findViewById(R.id.img_photo);
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_nick);
            TextView txtGreeting = (TextView) view.findViewById(R.id.txt_greeting);
            TextView txtGender = (TextView) view.findViewById(R.id.txt_gender);
            TextView txtAge = (TextView) view.findViewById(R.id.txt_age);
            TextView txtNation = (TextView) view.findViewById(R.id.txt_nation);
            TextView txtReqcnt = (TextView) view.findViewById(R.id.txt_reqcnt);

            layoutPr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured when the page is built, so the click opens
                    // whichever profile sat at that index in mPrSet when the page was created.
                    onPrProfileView(position, mPrSet.get(position).type);
                }
            });

            if (mPrSet.get(position).profimg.contains("img_photo_default")) {
                Glide.with(mActivity).load(R.drawable.img_photo_default_bg).fitCenter().into(imgMbrPr);
            } else {
                Glide.with(mActivity).load(mPrSet.get(position).profimg).fitCenter().into(imgMbrPr);
            }

            txtTitle.setText(mPrSet.get(position).nick);
            txtGreeting.setText(mPrSet.get(position).greeting);
            txtGender.setText(mPrSet.get(position).sex == 0 ? getResources().getString(R.string.choice3_list_male_btn) : getResources().getString(R.string.choice3_list_female_btn));
            txtAge.setText(String.format(getString(R.string.profile_age), mPrSet.get(position).age));
            txtNation.setText(CountryCode.getCountrynameFromIsocode(mPrSet.get(position).country));
            // exext holds the promotion's request count here, which getPrData read from "reqcnt".
            txtReqcnt.setText(String.format(getString(R.string.reqcnt), mPrSet.get(position).exext));

            container.addView(view);
            return view;
        }

        /**
         * Removes the page view that instantiateItem added, using the object it returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }
}

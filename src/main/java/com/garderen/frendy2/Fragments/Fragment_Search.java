/*
 * Shows a paged list of nearby member profiles, filtered by the current member's search settings,
 * inside a pull-to-refresh list. updateData builds the list request from MemberData and the stored
 * location, parses the returned profile array into mDataSet, and the adapter redraws from that
 * list. mCurKey carries the server's next-page key between calls, and null means start from the
 * first page. Paging is driven by a footer button that shows an interstitial ad and fetches the
 * next page; the footer stays only while full pages keep coming back. Tapping a row opens the
 * profile pager, and scrolling hides or shows the activity's bottom menu.
 */
package com.garderen.frendy2.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.ProfPagerViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects.ProfileInfo;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DataThreadFetcher.DataThreadCB;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Search extends BaseFragment {
    MainActivity mActivity;
    private View mView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private View mFooterView;
    private ListAdapter mAdapter;
    /**
     * Server-supplied key of the next page. Null means the next request fetches the first page;
     * pull-to-refresh resets it to null.
     */
    private String mCurKey = null;

    /**
     * Page size sent as LISTCNT. A response with at least this many rows is taken to mean more
     * pages exist.
     */
    private int mListCnt = 20;
    private boolean mCanUpdateList = false;

    /**
     * Request code for the profile pager, matched again in onActivityResult.
     */
    final int ACT_RESULT_PROFILE = 0;
    private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;
    ArrayList<ProfileInfo> mDataSet = new ArrayList<>();
    /**
     * Region names indexed by a profile's region number, used only in the row text of KR profiles.
     * They are loaded in onCreate so they exist before any row is drawn.
     */
    String[] mRegions = null;
    /**
     * Stays 1 until the more button is first tapped, so the explanatory dialog appears once per
     * fragment instance.
     */
    private int mFirstMore = 1;

    public Fragment_Search() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast to MainActivity is needed because the scroll callbacks reach into its bottom
        // menu helper; hosting this fragment in another activity fails here.
        mActivity = (MainActivity)getActivity();
        mRegions = getResources().getStringArray(R.array.region);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search, null);

        // Up scrolling hides the activity's bottom menu and down scrolling shows it again.
        // Direction is decided by the determiner from the first visible position.
        mAbsListScrollDirectionDeterminer = new AbsListScrollDirectionDeterminer(mActivity , new AbsListScrollDirectionDeterminer.OnDetectScrollListener() {

            @Override
            public void onUpScrolling() {
                mActivity.mBottomMenuMovementHelper.hideMenuView();
            }

            @Override
            public void onDownScrolling() {
                mActivity.mBottomMenuMovementHelper.showMenuView();
            }
        });

        mFooterView = getFooterView();
        // The adapter is built over mDataSet itself, so rows appended to that list appear once
        // notifyDataSetChanged is called.
        mAdapter = new ListAdapter(mActivity, 0, mDataSet);

        mListView = (ListView) mView.findViewById(R.id.listview);
        // The footer is added before setAdapter because ListView on older platforms accepts
        // footers only before the adapter is set. Afterwards it is removed and re-added as paging
        // ends or continues.
        if (mFooterView != null) {
            mListView.addFooterView(mFooterView);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll event forwards the first visible position so the determiner can
                // compare it with the previous one.
                mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);

            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay the rows and the paging key are cleared, so updateData
                // loads the first page again. The spinner is stopped in updateData's callback, not
                // here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clear();
                        mDataSet.clear();
                        mCurKey = null;
                        updateData();
                    }
                }, 500);
            }
        });

        // The first page is requested as soon as the view exists.
        updateData();

        return mView;
    }

    private View getFooterView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_more_footer, null);

        LinearLayout btnMore = (LinearLayout)view.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap explains the ad in a dialog before showing it
                if (mFirstMore == 1) {
                    View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_moread, null);

                    final LinearLayout btnDone = (LinearLayout)dialogView.findViewById(R.id.btn_done);
                    final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();

                    btnDone.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            showTnkAd();
                        }
                    });

                    dialog.setView(dialogView);
                    dialog.show();
                } else {
                    showTnkAd();
                }
                // Cleared on every tap, including the first, whether or not the dialog's button is
                // pressed afterwards.
                mFirstMore = 0;
            }
        });

        return view;
    }

    private void showTnkAd() {
        // The ad is prepared under the placement name on_more and shown once it has loaded. A
        // failure is only logged with its error code.
        TnkSession.prepareInterstitialAd(mActivity, "on_more", new TnkAdListener() {
            @Override
            public void onLoad() {
                TnkSession.showInterstitialAd(mActivity, "on_more");
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onFailure(int errorCode) {
                Logs.Debug("on_more onFailure ===========================> " + errorCode);
            }

            @Override
            public void onClose(int closeType) {
            }
        });

        // The next page is requested right away, without waiting for the ad to load, show or
        // close, so paging goes on even when the ad fails.
        updateData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the profile pager resets the list. It then loads from the curkey
        // extra that activity returns; if that extra is absent, getStringExtra gives null and the
        // first page is loaded.
        if (requestCode == ACT_RESULT_PROFILE && resultCode == Activity.RESULT_OK) {
            mAdapter.clear();
            mDataSet.clear();

            mCurKey = data.getStringExtra("curkey");
            updateData();
        }
    }

    private void updateData() {
        mCanUpdateList = false;
        String httpurl = "";
        if(mCurKey == null) {
            // The filter values come from MemberData, and the stored longitude and latitude are
            // Base64-encoded before being put in the query. The two branches differ only in
            // CURKEY, which is sent while a page key is held. For example, with mCurKey null the
            // first 20 rows are requested; if 20 come back, nextkey becomes mCurKey and the next
            // call adds CURKEY.
            httpurl = "http://api.service.example/android50/online_lbslist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() +
                    "&WSE=" + MemberData.getInstance().getMbrSearchGender() +
                    "&WSA=" + MemberData.getInstance().getMbrSerchAgeStart() +
                    "&WEA=" + MemberData.getInstance().getMbrSerchAgeEnd() +
                    "&PO=" + MemberData.getInstance().getMbrSearchPhoto() +
                    "&ISO=" + MemberData.getInstance().getSearchIsoCode() +
                    "&RE=" + MemberData.getInstance().getMbrSearchRegion() +
                    "&LONG=" + Encoder.base64Encode(SharedPref.getString("lng")) +
                    "&LAT=" + Encoder.base64Encode(SharedPref.getString("lat")) +
                    "&ADDR=" + MemberData.getInstance().getMbrAddrEncoded() +
                    "&LISTCNT=" + mListCnt;
        } else {
            httpurl = "http://api.service.example/android50/online_lbslist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() +
                    "&WSE=" + MemberData.getInstance().getMbrSearchGender() +
                    "&WSA=" + MemberData.getInstance().getMbrSerchAgeStart() +
                    "&WEA=" + MemberData.getInstance().getMbrSerchAgeEnd() +
                    "&PO=" + MemberData.getInstance().getMbrSearchPhoto() +
                    "&ISO=" + MemberData.getInstance().getSearchIsoCode() +
                    "&RE=" + MemberData.getInstance().getMbrSearchRegion() +
                    "&LONG=" + Encoder.base64Encode(SharedPref.getString("lng")) +
                    "&LAT=" + Encoder.base64Encode(SharedPref.getString("lat")) +
                    "&ADDR=" + MemberData.getInstance().getMbrAddrEncoded() +
                    "&CURKEY=" + mCurKey +
                    "&LISTCNT=" + mListCnt;
        }
        Logs.Debug("online_lbslist.jsp==> " + httpurl);

        new DataThreadFetcher.Builder(mActivity, httpurl).setCallBack(new DataThreadCB() {
            @Override
            public void onHttpResult(String result) {

                // A null result only stops the refresh spinner; the rows and the key stay as they
                // were.
                if(result == null) {
                    // 데이타가 없습니다.
                    if(mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    Logs.Debug("online_lbslist_result==> " + result);
                    try {
                        JSONObject jObject = new JSONObject(result);

                        JSONArray array = jObject.getJSONArray("profile");

                        // Rows are appended, not replaced, so successive pages build one long
                        // list. Clearing happens only on refresh or on a profile result.
                        if(array.length() > 0) {
                            mView.findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                            for(int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                ProfileInfo data = new ProfileInfo();
                                data.mbrsid = object.getInt("mbrsid");
                                data.profimg = object.getString("profimg");
                                data.sex = object.getInt("sex");
                                data.birth = object.getString("birth");
                                data.nick = object.getString("nick");
                                data.age = object.getInt("age");
                                data.country = object.getString("country");
                                data.ext = object.getInt("region");
                                data.national = object.getString("national");
                                data.greeting = object.getString("greeting");
                                data.chatsetting = object.getInt("chatsetting");
                                // Several server fields go into ProfileInfo fields with other
                                // names: addr into mstimg, distance into type, region into ext and
                                // joindt into regdt. The adapter reads the distance from type and
                                // the region index from ext.
                                data.mstimg = object.getString("addr");
                                data.type = object.getInt("distance");
                                data.regdt = object.getString("joindt");

                                mDataSet.add(data);
                            }

                            mAdapter.notifyDataSetChanged();

                            // A full page means the server may have more, so the footer is kept or
                            // re-added and nextkey is saved. For example, 20 rows with mListCnt 20
                            // keeps the footer, while 7 rows removes it and ends paging.
                            if(array.length() >= mListCnt) {
                                mCanUpdateList = true;
                                if(mListView.getFooterViewsCount() == 0) {
                                    mListView.addFooterView(mFooterView);
                                }

                                mCurKey = jObject.getString("nextkey");
                            } else {
                                mCanUpdateList = false;
                                mListView.removeFooterView(mFooterView);
                            }

                            if(mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            // An empty array on the first page shows the no-data message and drops
                            // the footer. An empty later page leaves the list and the footer as
                            // they were.
                            if(mCurKey == null) {
                                setNodataLayout();
                                mListView.removeFooterView(mFooterView);

                                if(mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error, such as a missing field, is printed and the spinner is
                        // stopped. Rows added to mDataSet before the error stay there.
                        e.printStackTrace();
                        if(mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        }).excute();
    }

    private void setNodataLayout() {
        // updateData hides this same layout again as soon as a page with rows arrives.
        LinearLayout layoutNoData = (LinearLayout) mView.findViewById(R.id.layout_nodata);
        layoutNoData.setVisibility(View.VISIBLE);

        TextView noData = (TextView) mView.findViewById(R.id.txt_nodata);
        noData.setText(mActivity.getResources().getString(R.string.text_nodata_nearlist));
    }

    private void onProfileView(int position) {
        Intent intent = new Intent(mActivity, ProfPagerViewActivity.class);
        // The whole ProfileInfo is passed as the data extra, so its type must stay serializable or
        // parcelable for putExtra to accept it.
        intent.putExtra("data", mDataSet.get(position));
        startActivityForResult(intent, ACT_RESULT_PROFILE);
    }

    private void sendProfileView(int position) {
        String httpurl = "http://api.service.example/android50/profile_view.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() +
                "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
                "&PMBRSID=" + mDataSet.get(position).mbrsid;

        Logs.Debug("profile_view.jsp==> " + httpurl);

        new DataThreadFetcher.Builder(mActivity, httpurl).setCallBack(new DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("profile_view_result==> " + result);
            }
        }).excute();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public LinearLayout layoutItem;
        public LinearLayout layoutDistance;
        public ImageView imgProf;
        public TextView txtSex;
        public ImageView imgNational;
        public TextView txtNick;
        public TextView txtDistance;
        public TextView txtUnit;
        public TextView txtGreeting;
        public TextView txtAge;
        public TextView txtNational;
    }

    class ListAdapter extends ArrayAdapter<ProfileInfo> {
        LayoutInflater inflater;
        /**
         * This is the same list as mDataSet, since the fragment passes it in; getView reads rows
         * from it by position.
         */
        ArrayList<ProfileInfo> arItem;

        public ListAdapter(Context context, int id, ArrayList<ProfileInfo> arItem) {
            super(context, id, arItem);

            this.inflater = mActivity.getLayoutInflater();
            this.arItem = arItem;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;

            // A null v means no recycled row is available, so a new row is inflated and its holder
            // built. Otherwise the holder stored in the tag is reused.
            if (v == null) {
                holder = new ViewHolder();

                v = inflater.inflate(R.layout.listitem_search, parent, false);

                holder.layoutItem = (LinearLayout) v.findViewById(R.id.layout_item);
                holder.layoutDistance = (LinearLayout) v.findViewById(R.id.layout_distance);
                holder.imgProf = (ImageView)v.findViewById(R.id.img);
                holder.txtSex = (TextView)v.findViewById(R.id.txt_sex);
                holder.imgNational = (ImageView) v.findViewById(R.id.img_national);
                holder.txtNick = (TextView) v.findViewById(R.id.txt_nick);
                holder.txtDistance = (TextView) v.findViewById(R.id.txt_distance);
                holder.txtUnit = (TextView) v.findViewById(R.id.txt_unit);
                holder.txtGreeting = (TextView) v.findViewById(R.id.txt_greeting);
                holder.txtAge = (TextView) v.findViewById(R.id.txt_age);
                holder.txtNational = (TextView) v.findViewById(R.id.txt_national);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Any image path containing img_photo_default is replaced by the bundled logo drawable
            // instead of being loaded from the server.
            if(arItem.get(position).profimg.indexOf("img_photo_default") != -1) {
                Glide.with(mActivity).load(R.drawable.img_photo_logo).fitCenter().into(holder.imgProf);
            } else {
                Glide.with(mActivity).load(arItem.get(position).profimg).fitCenter().into(holder.imgProf);
            }

            // An empty distance string from DataConversion hides the whole distance block. Both
            // branches set visibility because a recycled row may still carry the other state.
            if (DataConversion.getDistanceKm(arItem.get(position).type).equals("")) {
                holder.layoutDistance.setVisibility(View.GONE);
            } else {
                holder.layoutDistance.setVisibility(View.VISIBLE);

                holder.txtDistance.setText(DataConversion.getDistanceKm(arItem.get(position).type));
                holder.txtDistance.setTextColor(Color.parseColor(DataConversion.getDistanceResColor(arItem.get(position).type)));
                holder.txtUnit.setText(DataConversion.getDistanceUnit(arItem.get(position).type));
                holder.txtUnit.setTextColor(Color.parseColor(DataConversion.getDistanceResColor(arItem.get(position).type)));
            }

            // sex 0 shows the male label, and any other value shows the female label.
            if(arItem.get(position).sex == 0) {
                holder.txtSex.setText(R.string.choice3_list_male_btn);
            } else {
                holder.txtSex.setText(R.string.choice3_list_female_btn);
            }

            Glide.with(mActivity).load(arItem.get(position).national).fitCenter().into(holder.imgNational);

            holder.txtNick.setText(arItem.get(position).nick);
            holder.txtAge.setText(Integer.toString(arItem.get(position).age));
            holder.txtGreeting.setText(arItem.get(position).greeting);
            // Only KR profiles get a region name appended, looked up in mRegions by the region
            // number stored in ext.
            if (arItem.get(position).country.equals("KR")) {
                holder.txtNational.setText(CountryCode.getCountrynameFromIsocode(arItem.get(position).country) + " " + mRegions[arItem.get(position).ext]);
            } else {
                holder.txtNational.setText(CountryCode.getCountrynameFromIsocode(arItem.get(position).country));
            }

            // The listener is replaced on each bind, so a recycled row opens the profile at its
            // current position, not the one it was first built for.
            holder.layoutItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileView(position);
                }
            });

            return v;
        }
    }
}

/*
 * Shows a paged list of nearby member profiles beneath a header row of menu buttons, and loads
 * each page from a server endpoint as JSON. onCreateView builds the list, hooks up scrolling and
 * pull-to-refresh, and starts the first load. updateData appends the parsed profiles to mDataSet,
 * which the adapter wraps directly, and remembers the key for the next page. Reaching the bottom
 * while mCanUpdateList is true loads the next page, and a refresh empties the list and resets the
 * key before loading the first page again. Tapping a row reports the view to the server and opens
 * a profile pager for that profile.
 */
package com.garderen.frendy2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.LocationHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Nearby extends BaseFragment {
    /**
     * Set by a cast in onCreate, so the host must be a MainActivity; the bottom menu helper,
     * permission request, search screen and mMenuId are all reached through it.
     */
    MainActivity mActivity;
    private View mView;

    private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;

    private ListView mListView;
    private ListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Null means the next request fetches the first page; otherwise it holds the "nextkey" from
     * the last full page and is sent as CURKEY.
     */
    private String mCurKey = null;
    /**
     * Sent as LISTCNT, and also used to decide whether more pages exist: a page with fewer items
     * than this is treated as the last.
     */
    private int mListCnt = 30;
    /**
     * True only after a full page has arrived; cleared at the start of every request, so scrolling
     * cannot start a second fetch while one is in flight.
     */
    private boolean mCanUpdateList = false;

    /**
     * The same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is how new rows appear.
     */
    ArrayList<DataObjects.ProfileInfo> mDataSet = new ArrayList<>();

    private View mHeaderView;
    ImageView mImgNearby, mImgStory;
    LinearLayout mBtnStory, mBtnPhoto, mBtnNearby, mBtnOnline, mBtnSearch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_nearbylist, null);

        // Scrolling up hides the activity's bottom menu and scrolling down shows it again; the
        // determiner is fed from onScroll below.
        mAbsListScrollDirectionDeterminer = new AbsListScrollDirectionDeterminer(mActivity, new AbsListScrollDirectionDeterminer.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
                mActivity.mBottomMenuMovementHelper.hideMenuView();
            }

            @Override
            public void onDownScrolling() {
                mActivity.mBottomMenuMovementHelper.showMenuView();
            }
        });

        // The resource id 0 is never used for layout because getView inflates its own row layout.
        mAdapter = new ListAdapter(mActivity, 0, mDataSet);

        mHeaderView = getHeaderView();

        mListView = (ListView) mView.findViewById(R.id.listview);

        // The header is added before setAdapter, which older ListView versions require, and it
        // then counts toward getCount().
        if (mHeaderView != null)
            mListView.addHeaderView(mHeaderView);

        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE) {
                    // getCount() includes the header, so with 1 header and 30 profiles the bottom
                    // is reached when the last visible position is 30.
                    if(mCanUpdateList && (mListView.getLastVisiblePosition() == mListView.getCount() - 1)) {
                        // list bottom
                        updateData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The reload runs 500 ms after the pull gesture, on the main thread that created
                // this Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing through the adapter empties mDataSet too, since both refer to
                        // the same list; the second clear is then a no-op.
                        mAdapter.clear();
                        mDataSet.clear();
                        // Resetting the key makes updateData build the first-page URL without
                        // CURKEY.
                        mCurKey = null;
                        updateData();
                    }
                }, 500);
            }
        });

        // Starts the first-page load each time the view is created.
        updateData();

        return mView;
    }

    private View getHeaderView() {
        View headerView = mActivity.getLayoutInflater().inflate(R.layout.layout_home_header, null);

        mImgNearby = (ImageView)headerView.findViewById(R.id.img_nearbybtn);
        mImgNearby.setImageResource(R.drawable.btn_menu_nearby_selected);

        mBtnStory = (LinearLayout)headerView.findViewById(R.id.btn_story);
        mBtnPhoto = (LinearLayout)headerView.findViewById(R.id.btn_photo);
        mBtnNearby = (LinearLayout)headerView.findViewById(R.id.btn_nearby);
        mBtnOnline = (LinearLayout)headerView.findViewById(R.id.btn_online);
        mBtnSearch = (LinearLayout)headerView.findViewById(R.id.btn_search);

        mImgStory = (ImageView)headerView.findViewById(R.id.img_story);


        // The own profile image is loaded, cropped to a circle, only when the URL is non-empty and
        // does not contain the default-photo marker; otherwise the layout's image stays.
        if(MemberData.getInstance().getMyProfImgUrl().indexOf("img_photo_default") == -1 && !MemberData.getInstance().getMyProfImgUrl().equals("")) {
            Glide.with(mActivity).load(MemberData.getInstance().getMyProfImgUrl()).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgStory);
        }

        mBtnStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.getPhotoPermission();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onSearchSettingFragment();
            }
        });

        return headerView;

    }

    class ListAdapter extends ArrayAdapter<DataObjects.ProfileInfo> {

        ArrayList<DataObjects.ProfileInfo> arItem;
        LayoutInflater inflater = mActivity.getLayoutInflater();

        public ListAdapter(Context context, int textViewResourceId, ArrayList<DataObjects.ProfileInfo> _arItem) {
            super(context, textViewResourceId, _arItem);
            this.arItem = _arItem;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;

            if (convertView == null) {
                holder = new ViewHolder();

                v = inflater.inflate(R.layout.listitem_nearby, parent, false);

                holder.layoutItem = (LinearLayout)v.findViewById(R.id.layout_item);

                holder.imgProf = (ImageView)v.findViewById(R.id.img);
                holder.imgSex = (ImageView)v.findViewById(R.id.img_sex);

                holder.txtNick = (TextView)v.findViewById(R.id.txt_nick);
                holder.txtDistance = (TextView)v.findViewById(R.id.txt_distance);
                holder.txtGreeting = (TextView)v.findViewById(R.id.txt_greeting);
                holder.txtAge = (TextView)v.findViewById(R.id.txt_age);
                holder.txtLocation = (TextView)v.findViewById(R.id.txt_location);

                v.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Profiles whose image URL contains the default-photo marker show the bundled logo
            // instead of loading the remote default.
            if(arItem.get(position).profimg.indexOf("img_photo_default") != -1) {
                Glide.with(mActivity).load(R.drawable.img_photo_logo).fitCenter().into(holder.imgProf);
            } else {
                Glide.with(mActivity).load(arItem.get(position).profimg).fitCenter().into(holder.imgProf);
            }

            // The type field holds the "distance" value parsed in updateData and is turned into a
            // kilometre string here.
            holder.txtDistance.setText(DataConversion.getDistanceKm(arItem.get(position).type));

            // A sex value of 0 shows the male icon; any other value shows the female icon.
            if(arItem.get(position).sex == 0) {
                holder.imgSex.setImageResource(R.drawable.icon_gender_male);
            } else{
                holder.imgSex.setImageResource(R.drawable.icon_gender_female);
            }

            holder.txtNick.setText(arItem.get(position).nick);
            holder.txtAge.setText(Integer.toString(arItem.get(position).age));
            holder.txtGreeting.setText(arItem.get(position).greeting);
            // mstimg holds the "addr" string from the server, which LocationHelper turns into a
            // city and country label.
            holder.txtLocation.setText(LocationHelper.getCityCountry(arItem.get(position).mstimg));

            // The listener is set again on every bind because rows are recycled, so it must
            // capture the current position, not the one the row was first built for.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProfileView(position);
                }
            });

            return v;
        }
    }

    class ViewHolder {
        public LinearLayout layoutItem;

        public ImageView imgProf;
        public ImageView imgSex;

        public TextView txtNick;
        public TextView txtDistance;
        public TextView txtGreeting;
        public TextView txtAge;
        public TextView txtLocation;
    }

    /**
     * Builds the request URL from the member id, menu scope, country, Base64-encoded longitude and
     * latitude, encoded address and page size, then parses the "profile" array asynchronously and
     * appends it to the list.
     */
    private void updateData() {

        mCanUpdateList = false;

        String url = "";

        // The two URLs differ only in CURKEY, which is omitted for the first page.
        if(mCurKey == null) {
            url = "http://web.app.example/android50/nearby_list.jsp?MBRSID="+ MemberData.getInstance().getMbrSid() +
                    "&SCOPE="+MainActivity.mMenuId +
                    "&ISO="+ SharedPref.getString("country") +
                    "&LONG="+ Encoder.base64Encode(SharedPref.getString("lng")) +
                    "&LAT="+Encoder.base64Encode(SharedPref.getString("lat"))+
                    "&ADDR="+MemberData.getInstance().getMbrAddrEncoded()+
                    "&LISTCNT="+mListCnt;
        } else {
            url = "http://web.app.example/android50/nearby_list.jsp?MBRSID="+ MemberData.getInstance().getMbrSid() +
                    "&SCOPE="+MainActivity.mMenuId +
                    "&ISO="+ SharedPref.getString("country") +
                    "&LONG="+ Encoder.base64Encode(SharedPref.getString("lng")) +
                    "&LAT="+Encoder.base64Encode(SharedPref.getString("lat"))+
                    "&ADDR="+MemberData.getInstance().getMbrAddrEncoded()+
                    "&CURKEY="+mCurKey+"&LISTCNT="+mListCnt;
        }

        Logs.Debug("nearby_list.jsp" + "==> " + url);

        new DataThreadFetcher.Builder(mActivity ,url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String httpResult) {
                if (httpResult != null) {
                    Logs.Debug("nearby_list_result" + "==> " + httpResult);

                    try {
                        JSONObject jObject = new JSONObject(httpResult);
                        JSONArray nearArray = jObject.getJSONArray("profile");

                        if(nearArray.length() > 0) {
                            // Hides the no-data panel, which an earlier empty first page may have
                            // shown.
                            mView.findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                            for (int i = 0; i < nearArray.length(); i++) {
                                JSONObject data = nearArray.getJSONObject(i);

                                DataObjects.ProfileInfo profile = new DataObjects.ProfileInfo();
                                profile.mbrsid = data.getInt("mbrsid");
                                profile.profimg = data.getString("profimg");
                                profile.sex = data.getInt("sex");
                                profile.birth = data.getString("birth");
                                profile.nick = data.getString("nick");
                                profile.age = data.getInt("age");
                                profile.country = data.getString("country");
                                profile.national = data.getString("national");
                                profile.greeting = data.getString("greeting");
                                profile.chatsetting = data.getInt("chatsetting");
                                // The "addr" value is stored in mstimg and "distance" in type; the
                                // adapter reads them from those fields.
                                profile.mstimg = data.getString("addr");
                                profile.type = data.getInt("distance");

                                mDataSet.add(profile);
                            }

                            mAdapter.notifyDataSetChanged();

                            // With mListCnt 30, a page of 30 enables another fetch and stores
                            // "nextkey"; a page of 12 ends paging.
                            if(nearArray.length() >= mListCnt) {
                                mCanUpdateList = true;
                                mCurKey = jObject.getString("nextkey");
                            } else {
                                mCanUpdateList = false;
                            }

                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                        } else {
                            //데이터가 없는 경우
                            if (mCurKey == null)  {
                                // The no-data panel is shown only when the first page is empty; an
                                // empty later page leaves the existing rows and keeps paging
                                // disabled.
                                setNodataLayout();

                                if (mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // On a JSON error the refresh indicator is stopped and mCanUpdateList
                        // stays false, so no further page is requested by scrolling.
                        e.printStackTrace();
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else if (mSwipeRefreshLayout != null) {
                    // A null result means no response body; only the refresh indicator is stopped.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }).excute();

    }

    /**
     * Shows the no-data panel and fills its text from the nearby-list string resource.
     */
    private void setNodataLayout() {

        LinearLayout layoutNodata = (LinearLayout)mView.findViewById(R.id.layout_nodata);
        layoutNodata.setVisibility(View.VISIBLE);

        TextView txtNoData = (TextView) mView.findViewById(R.id.txt_nodata);
        txtNoData.setText(mActivity.getResources().getString(R.string.text_nodata_nearlist));

    }

    /**
     * The position is an adapter position, so it indexes mDataSet directly, without a header
     * offset; the selected profile object is passed in the intent under "data".
     */
    private void onProfileView(final int position) {
        sendProfileView(position);

        Intent intent = new Intent(mActivity, ProfPagerViewActivity.class);
        DataObjects.ProfileInfo data = mDataSet.get(position);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * Tells the server which member viewed which profile, using the URL-encoded nickname; the
     * response is only logged, and the request runs without blocking the activity launch that
     * follows it.
     */
    private void sendProfileView(int index) {
        String url = "http://web.app.example/android50/profile_view.jsp?MBRSID="+ MemberData.getInstance().getMbrSid() +
                "&MBRNICK="+ Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
                "&PMBRSID="+mDataSet.get(index).mbrsid;

        Logs.Debug("profile_view.jsp" + "==> " + url);

        new DataThreadFetcher.Builder(mActivity ,url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String httpResult) {
                Logs.Debug("profile_view_result" + "==> " + httpResult);
            }
        }).excute();
    }
}

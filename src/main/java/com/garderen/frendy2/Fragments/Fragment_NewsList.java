/*
 * Shows a paged list of news entries for the current member, fetched as JSON from a server page
 * and appended to mDataSet, which the inner ListAdapter draws through a ViewHolder. onCreateView
 * wires the list, the scroll handling and pull-to-refresh, then requests the first page. A touch
 * scroll that starts with the last row visible fetches the next page, but only while
 * mCanUpdateList is set. Pull-to-refresh empties the list and reloads from key 0. Scrolling up or
 * down also hides or shows the host activity's bottom menu, and tapping a row or its avatar opens
 * a screen chosen by the entry's numeric type, with mProfPosition carrying the chosen row to
 * onProfileView.
 */
package com.garderen.frendy2.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import com.garderen.frendy2.Page_Pr.PrCenterActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_NewsList extends BaseFragment {

    /**
     * Host activity, cast in onCreate; the adapter, the bottom menu helper and the friend fragment
     * calls all use it, so onCreate must run before onCreateView, and a host that is not a
     * MainActivity makes the cast throw ClassCastException.
     */
    MainActivity mActivity;
    private View mView;
    private ListView mListView;
    /**
     * The same list instance is handed to the adapter, so rows appended here show up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<DataObjects.ProfileInfo> mDataSet = new ArrayList<>();
    private ListAdapter mAdapter;
    private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * mListCnt is the page size sent as LISTCNT. mCurKey is the CURKEY cursor: 0 means the first
     * page, and after each full page it is replaced by the server's nextkey.
     */
    private int mListCnt = 30, mCurKey = 0;
    /**
     * Paging gate. updateData clears it when a request starts, so more scrolling cannot send a
     * second request while one is in flight, and it is set again only after a full page arrives.
     */
    private boolean mCanUpdateList = false;

    public Fragment_NewsList() {
    }

    /**
     * Must run after mView is inflated, because it looks the list up inside that view.
     */
    private void bindView(){
        mListView = (ListView)mView.findViewById(R.id.listview_favor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a MainActivity so later code can reach its bottom menu helper and its friend
        // fragment methods without casting again.
        mActivity = (MainActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment container does not supply layout params for the
        // root view.
        mView = inflater.inflate(R.layout.fragment_favorlist, null);

        bindView();

        // Direction callbacks drive the host's bottom menu: scrolling up hides it and scrolling
        // down shows it.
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

        mAdapter = new ListAdapter(mActivity, 0, mDataSet);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next-page check runs only when a touch scroll begins and the last adapter
                // row is visible. For example, with 30 rows, a last visible position of 29 equals
                // getCount() - 1, so updateData runs.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if( mCanUpdateList )
                        if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1))
                            updateData();
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the first visible row to the determiner on every scroll callback; the
                // determiner decides whether the list is moving up or down.
                mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // The reset runs 500 ms later on a Handler tied to the calling thread's
                    // looper. Emptying the list and setting mCurKey back to 0 makes updateData
                    // fetch the first page again instead of the next one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.clear();
                            mDataSet.clear();
                            mCurKey = 0;//first

                            updateData();
                        }
                    }, 500);
                }
            }
        );

        // First load, using the current mCurKey, which is 0 when the fragment is first created.
        updateData();

        return  mView;
    }

    /**
     * Builds the request from the member sid, mCurKey and mListCnt and passes it to
     * DataThreadFetcher. The callback appends one ProfileInfo per element of the push array,
     * updates the paging state and always stops the refresh spinner except when a later page comes
     * back empty.
     */
    private void updateData(){
        // Cleared before the request goes out, so scroll events during the fetch cannot start
        // another one.
        mCanUpdateList = false;

        String url = "http://web.service.example/android50/push_list.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;

        Logs.Debug("push_list.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(final String result) {
                Logs.Debug("push_list_result==> " + result);
                if( result != null) {
                    try {
                        // The reply must be an object holding a push array, plus an integer
                        // nextkey when the page is full. A missing field or a wrong type throws,
                        // and the catch below only stops the spinner, which leaves paging off.
                        JSONObject jobj = new JSONObject(result);
                        JSONArray datarray = jobj.getJSONArray("push");

                        if(datarray.length() > 0){
                            for(int i = 0; i < datarray.length(); i++){
                                DataObjects.ProfileInfo temp = new DataObjects.ProfileInfo();
                                JSONObject data = datarray.getJSONObject(i);

                                temp.type           = data.getInt("type");
                                temp.ext            = data.getInt("extsid");
                                temp.regdt           = data.getString("pushdate");

                                // An mbrsid of 0 marks an entry with no member. The member fields
                                // then keep their defaults, and getView checks mbrsid before it
                                // uses them.
                                if(data.getInt("mbrsid") != 0){
                                    temp.mbrsid     = data.getInt("mbrsid");
                                    temp.profimg    = data.getString("profimg");
                                    temp.sex        = data.getInt("sex");
                                    temp.birth      = data.getString("birth");
                                    temp.nick       = data.getString("nick");
                                    temp.age        = data.getInt("age");
                                    temp.country    = data.getString("country");
                                    temp.national   = data.getString("national");
                                    temp.greeting   = data.getString("greeting");
                                    temp.chatsetting = data.getInt("chatsetting");
                                }

                                mDataSet.add(temp);
                            }

                            mAdapter.notifyDataSetChanged();

                            // A page shorter than mListCnt counts as the last page. For example,
                            // with 30 requested, 30 returned keeps paging on and stores nextkey,
                            // while 12 returned turns paging off.
                            if(datarray.length() >= mListCnt){
                                mCanUpdateList = true;
                                mCurKey = jobj.getInt("nextkey");
                            }
                            else
                                mCanUpdateList = false;

                            // Hides the no-data panel in case an earlier empty first page had
                            // shown it.
                            mView.findViewById(R.id.layout_nodata).setVisibility(View.GONE);

                            if(mSwipeRefreshLayout != null)
                                mSwipeRefreshLayout.setRefreshing(false);
                        }
                        else{
                            // An empty array counts as having no news only on the first page. An
                            // empty later page changes nothing on screen and leaves paging off.
                            if(mCurKey == 0){
                                setNodataLayout();

                                if(mSwipeRefreshLayout != null)
                                    mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                else if(mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }).excute();
    }

    /**
     * Shows the empty-state panel and fills its text with the text_nodata_chatlist string.
     */
    private void setNodataLayout(){
        LinearLayout layout_nodata = (LinearLayout)mView.findViewById(R.id.layout_nodata);
        TextView txt_nodata = (TextView)mView.findViewById(R.id.txt_nodata);

        layout_nodata.setVisibility(View.VISIBLE);
        txt_nodata.setText(mActivity.getResources().getString(R.string.text_nodata_chatlist));
    }

    /**
     * Works over the same list as mDataSet. The resource argument of 0 is not used for rows,
     * because getView inflates listitem_newslist itself.
     */
    public class ListAdapter extends ArrayAdapter<DataObjects.ProfileInfo> {
        ArrayList<DataObjects.ProfileInfo> dataSet;
        LayoutInflater inflater;

        public ListAdapter(Context context, int resource, ArrayList<DataObjects.ProfileInfo> objects) {
            super(context, resource, objects);
            this.dataSet = objects;
            this.inflater = mActivity.getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled. A new row looks up its child views once and stores them as the
            // row's tag, and a reused row takes them back from that tag.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_newslist, parent, false);

                viewHolder.imgProf      = (ImageView)convertView.findViewById(R.id.img_mbrphoto);    //mbr profile img
                viewHolder.txtNick      = (TextView)convertView.findViewById(R.id.txt_nick);         //mbr nick
                viewHolder.txtRegDt     = (TextView)convertView.findViewById(R.id.txt_regdate);      //register date to news
                viewHolder.layoutContent= (LinearLayout)convertView.findViewById(R.id.layout_content);   //Action news content layout

                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            if(viewHolder != null){
                // Picks the avatar. A member entry whose profimg contains img_photo_default loads
                // the bundled default photo, any other member entry loads profimg itself, and an
                // entry with no member shows the app icon. Every case is fit-centered and cropped
                // to a circle.
                if(dataSet.get(position).mbrsid != 0){
                    if(dataSet.get(position).profimg.contains("img_photo_default")){
                        Glide.with(mActivity)
                                .load(R.drawable.img_photo_default)
                                .fitCenter().bitmapTransform(new CropCircleTransformation(mActivity))
                                .into(viewHolder.imgProf);
                    }
                    else{
                        Glide.with(mActivity)
                                .load(dataSet.get(position).profimg)
                                .fitCenter().bitmapTransform(new CropCircleTransformation(mActivity))
                                .into(viewHolder.imgProf);
                    }
                }
                else{
                    Glide.with(mActivity)
                            .load(R.drawable.icon)
                            .fitCenter().bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(viewHolder.imgProf);
                }

                // setContent builds the headline from the entry's type, so this TextView carries
                // the whole message and not only a nickname.
                setContent(position, viewHolder.txtNick);

                // Shown as elapsed time, which DateHelper works out from regdt and the member's
                // country.
                viewHolder.txtRegDt.setText(DateHelper.getKorOffsetTimeLapseToStringEn(dataSet.get(position).regdt,
                        MemberData.getInstance().getMbrCountry()));

                if(dataSet.get(position).mbrsid != 0){//news without a member has no profile to open
                    // The listener is set on every bind, and the else branch clears it, because a
                    // recycled row would otherwise keep the handler of the entry it showed before.
                    viewHolder.imgProf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is stored in the shared mProfPosition so that onProfileView,
                            // which onActivityResult also calls, knows which entry to open.
                            mProfPosition = position;
                            onProfileView();
                        }
                    });
                }
                else
                    viewHolder.imgProf.setOnClickListener(null);

                // Dispatches on type. 300 opens the profile; 301 and 302 pass the member sid to
                // the host's friend request or friend fragment; 305 to 307 open PrCenterActivity;
                // 500 to 506 open ItemShopActivity. Any other type does nothing.
                viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = dataSet.get(position).type;
                        switch (type){
                            case 300://주변 프로필 방문
                                mProfPosition = position;
                                onProfileView();
                                break;
                            case 301://친구 신청
                                mActivity.onPushReqFrdFragment(dataSet.get(position).mbrsid);
                                break;
                            case 302://친구 수락
                                mActivity.onPushFrdFragment(dataSet.get(position).mbrsid);
                                break;
                            case 305://프로필사진 공개승인
                                startActivity(new Intent(mActivity, PrCenterActivity.class));
                                break;
                            case 306://프로필사진 공개중단
                                startActivity(new Intent(mActivity, PrCenterActivity.class));
                                break;
                            case 307://프로필사진 공개요청 거절
                                startActivity(new Intent(mActivity, PrCenterActivity.class));
                                break;
                            case 500://이벤트 참여
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                            case 501://감사장 수신
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                            case 502://프렌드됨
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                            case 503://프렌드활동
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                            case 504://포토응원
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                            case 505://특정 이벤트 사진 관리자
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                            case 506://무료코인 제공(이벤트)
                                startActivity(new Intent(mActivity, ItemShopActivity.class));
                                break;
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Fills the headline by type. 300 to 302 put the nickname into a format string, and 305 and
     * 306 use fixed strings. 307 shows the reject text when ext is 0 and the photo text otherwise.
     * 500 to 504 and 506 format ext into their string, while 505 and unknown types set empty text,
     * which also clears text left over in a recycled row.
     */
    private void setContent(int position, TextView txtNick){
        String nickname = mDataSet.get(position).nick;
        int ext = mDataSet.get(position).ext;
        int type = mDataSet.get(position).type;

        switch (type){
            case 300://주변 프로필 방문
                txtNick.setText(String.format(getString(R.string.visit_photo_msg), nickname));
                break;
            case 301://친구 신청
                txtNick.setText(String.format(getString(R.string.request_frd_msg), nickname));
                break;
            case 302://친구 수락
                txtNick.setText(String.format(getString(R.string.accept_frd_msg), nickname));
                break;
            case 305://프로필사진 공개승인
                txtNick.setText(R.string.news_pr_approved);
                break;
            case 306://프로필사진 공개중단
                txtNick.setText(R.string.news_pr_stop);
                break;
            case 307://프로필사진 공개요청 거절
                if(ext == 0)
                    txtNick.setText(R.string.news_pr_reject);
                else
                    txtNick.setText(R.string.news_pr_photo);
                break;
            case 500://이벤트 참여
                txtNick.setText(String.format(getString(R.string.event_join_msg), ext));
                break;
            case 501://감사장 수신
                txtNick.setText(String.format(getString(R.string.event_thanks_msg), ext));
                break;
            case 502://프렌드됨
                txtNick.setText(String.format(getString(R.string.event_frdreq_msg), ext));
                break;
            case 503://프렌드활동
                txtNick.setText(String.format(getString(R.string.event_frdact_msg), ext));
                break;
            case 504://포토응원
                txtNick.setText(String.format(getString(R.string.event_photo_msg), ext));
                break;
            case 505://특정 이벤트 사진 관리자
                txtNick.setText("");
                break;
            case 506://무료코인 제공
                txtNick.setText(String.format(getString(R.string.free_coin_news), ext));
                break;
            default:
                txtNick.setText("");
                break;
        }
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public class ViewHolder{
        public ImageView imgProf;//mbr profile img
        public TextView txtNick;//mbr nick
        public TextView txtRegDt;//register date to news
        public LinearLayout layoutContent;//Action news content layout
    }

    /**
     * When a request made with code ACT_INAPP_RESULT_POINT comes back RESULT_OK, the entry at the
     * stored mProfPosition is opened in the profile screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACT_INAPP_RESULT_POINT && resultCode == Activity.RESULT_OK) {
            onProfileView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Request code that onActivityResult matches, equal to 0.
     */
    final int ACT_INAPP_RESULT_POINT = 0;
    /**
     * Starts PagerProfileActivity with the ProfileInfo at mProfPosition as the data extra.
     * mProfPosition must still be a valid index in mDataSet when this runs.
     */
    private void onProfileView(){
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", mDataSet.get(mProfPosition));
        startActivity(intent);
    }

    /**
     * Row last chosen for the profile view; it is 0 until a tap sets it.
     */
    private int mProfPosition = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

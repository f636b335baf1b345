/*
 * Shows the signed-in member's incoming friend requests as a paged list with swipe-to-refresh,
 * where each row can be accepted, rejected or opened as a full profile. updateData fetches a page
 * keyed by mCurKey, appends the parsed profiles to mDataSet (the same list the adapter reads) and
 * decides whether another page may be requested. The scroll listener asks for the next page once
 * the last row is fully visible. Accepting, rejecting or an OK result from the profile screen
 * removes one row through the adapter's delete. An empty first page swaps the list for a
 * placeholder whose button opens the search settings.
 */
package com.garderen.frendy2.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_ReqFrdList extends BaseFragment {
    MainActivity mActivity;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mView;
    LinearLayout nodataLayout;
    DisplayMetrics display;

    private int mListCnt = 30;	//한번에 받는 개수
    private int mCurKey=0;		//다음에 가져올 키
    /**
     * Gate for loading the next page: it is cleared as soon as a request starts and set again only
     * after a full page arrives, so scroll events cannot start overlapping requests and paging
     * stops after a short page.
     */
    private boolean mCanUpdateList = false;
    private ArrayList<DataObjects.ProfileInfo> mDataSet = new ArrayList<DataObjects.ProfileInfo>();
    String[] mRegions = null;
    String[] mStars = null;
    /**
     * Row index of the profile opened by onProfileView, kept so onActivityResult knows which row
     * to remove.
     */
    private int mProfPosition = 0;
    /**
     * Request code that ties the profile screen's result back to this fragment in
     * onActivityResult.
     */
    final int ACT_RESULT_PROFILE = 1;

    public Fragment_ReqFrdList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be MainActivity, otherwise it throws ClassCastException;
        // the fragment later reads its bottom-menu helper, push member id and search-settings
        // method.
        mActivity = (MainActivity) getActivity();
        mRegions = getResources().getStringArray(R.array.region);
        mStars = getResources().getStringArray(R.array.star);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reqfrdlist, null);
        display = getResources().getDisplayMetrics();

        nodataLayout = (LinearLayout)mView.findViewById(R.id.layout_nosearch);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the mDataSet object itself, so rows added in updateData or removed
        // in delete are the rows the adapter shows once notified.
        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Uses the last completely visible row, so the next page is requested only when
                // the final row is fully on screen, e.g. position 29 when 30 rows are loaded.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                if (lastVisibleItem == totalItemCount-1 && mCanUpdateList == true) {
                    updateData();
                }

                // Positive dy means the content moved up as the user scrolled down, which hides
                // the bottom menu; zero or negative dy shows it.
                if (dy > 0) {
                    mActivity.mBottomMenuMovementHelper.hideMenuView();
                } else {
                    mActivity.mBottomMenuMovementHelper.showMenuView();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay the list is emptied and the key reset to 0, so the request
                // that follows reloads from the first page; removeAll and clear act on the same
                // list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.removeAll();
                        mDataSet.clear();
                        mCurKey = 0;
                        updateData();
                    }
                }, 500);
            }
        });

        // Initial load when the view is created, starting from whatever mCurKey currently holds.
        updateData();
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the profile screen removes the row at mProfPosition; cancelled or
        // other results leave the list unchanged.
        if (requestCode == ACT_RESULT_PROFILE && resultCode == Activity.RESULT_OK) {
            mAdapter.delete(mProfPosition);
        }
    }

    private void updateData() {
        // Disabled before the request goes out, so further scrolls to the bottom cannot trigger
        // another fetch while this one is pending.
        mCanUpdateList = false;

        nodataLayout.setVisibility(View.GONE);

        // CURKEY 0 asks for the first page, and later values come from the server's nextkey;
        // LISTCNT is the page size.
        String u = "http://web.server.example/android50/reqfrd_list.jsp?" + "MBRSID="+MemberData.getInstance().getMbrSid() + "&CURKEY="+ mCurKey + "&LISTCNT="+mListCnt;
        Logs.Debug("reqfrd_list.jsp==> " + u);
        new DataThreadFetcher.Builder(mActivity, u)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String s) {
                        Logs.Debug("reqfrd_list_result==> " + s);
                        if (s != null) {
                            try {
                                JSONObject jo = new JSONObject(s);
                                JSONArray ja = jo.getJSONArray("reqfrd");

                                int nPosition = 0;
                                if (ja.length() > 0) {
                                    for(int i=0; i<ja.length(); i++) {
                                        DataObjects.ProfileInfo data = new DataObjects.ProfileInfo();
                                        JSONObject j = ja.getJSONObject(i);
                                        data.regdt = j.getString("regdt");
                                        data.mbrsid = j.getInt("mbrsid");
                                        data.profimg = j.getString("profimg");
                                        data.sex = j.getInt("sex");
                                        data.birth = j.getString("birth");
                                        data.nick = j.getString("nick");
                                        data.age = j.getInt("age");
                                        data.country = j.getString("country");
                                        data.national = j.getString("national");
                                        data.greeting = j.getString("greeting");
                                        data.chatsetting = j.getInt("chatsetting");
                                        data.type = j.getInt("type");
                                        data.exext = 1;

                                        // When the activity holds a nonzero member id from a push,
                                        // the index that member will take is recorded as the list
                                        // size before adding. For example, with 30 rows loaded and
                                        // a match as the 5th item of the new page, nPosition
                                        // becomes 34.
                                        if(mActivity.mPushFrdSid != 0){
                                            if(mActivity.mPushFrdSid == data.mbrsid){
                                                nPosition = mDataSet.size();
                                            }
                                        }

                                        mDataSet.add(data);

                                    }

                                    // One full refresh after the loop, rather than per-item
                                    // notifications.
                                    mAdapter.notifyDataSetChanged();

                                    // Paging continues only after a full page: 30 rows store
                                    // nextkey and re-enable loading, while 12 rows leave it
                                    // disabled, which is treated as the end of the list.
                                    if (ja.length() >= mListCnt) {
                                        mCanUpdateList = true;
                                        mCurKey = jo.getInt("nextkey");
                                    }

                                    // A match at index 0 leaves the list where it is; otherwise
                                    // the matched row is scrolled to 20 px below the top.
                                    if(nPosition != 0){
                                        ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(nPosition, 20);
                                    }

                                    if(mSwipeRefreshLayout != null)
                                        mSwipeRefreshLayout.setRefreshing(false);

                                } else {
                                    // An empty page stops the spinner and shows the placeholder
                                    // only for the first page; an empty later page changes nothing
                                    // on screen and leaves paging off.
                                    if(mCurKey == 0){
                                        if(mSwipeRefreshLayout != null)
                                            mSwipeRefreshLayout.setRefreshing(false);

                                        setNodataLayout();
                                    }
                                }



                            } catch (Exception e) {
                                // Malformed JSON or a missing key lands here: the spinner stops,
                                // and the placeholder appears only if no rows were loaded before.
                                e.printStackTrace();
                                if(mSwipeRefreshLayout != null)
                                    mSwipeRefreshLayout.setRefreshing(false);
                                if(mDataSet.isEmpty())
                                    setNodataLayout();
                            }

                        } else if(mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).excute();
    }

    private void setNodataLayout(){

        // The placeholder's text and button are looked up on every call, and the button's click
        // listener is set again each time.
        TextView msgTxt = (TextView) mView.findViewById(R.id.txt_nosearch);
        Button findBtn = (Button) mView.findViewById(R.id.btn_search);

        nodataLayout.setVisibility(View.VISIBLE);
        msgTxt.setText(mActivity.getResources().getString(R.string.msg_nodata_reqfrdlst));
        findBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onSearchSettingFragment();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds rows from the fragment's shared list and forwards row clicks to the fragment's
     * profile, accept and reject methods.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {
        private ArrayList<DataObjects.ProfileInfo> DataSet;

        public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgProf;
            private TextView txtNick;
            private TextView txtInfo;
            private Button btnAccept;
            private Button btnReject;

            private RecyclerViewHolders(View itemView) {
                super(itemView);
                imgProf = (ImageView) itemView.findViewById(R.id.img_photo);
                txtNick = (TextView) itemView.findViewById(R.id.txt_nick);
                txtInfo = (TextView) itemView.findViewById(R.id.txt_info);
                btnAccept = (Button) itemView.findViewById(R.id.btn_accept);
                btnReject = (Button) itemView.findViewById(R.id.btn_reject);

                // Image height is the screen width minus 40 dp, e.g. 1080 px at density 3 gives
                // 1080 − 120 = 960 px.
                imgProf.getLayoutParams().height = display.widthPixels - (int)(display.density*40);

                imgProf.setOnClickListener(this);
                btnAccept.setOnClickListener(this);
                btnReject.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 when the holder is not tied to a current position,
                // for example while its row is being removed, and such clicks are ignored.
                switch (view.getId()) {
                    case R.id.img_photo:
                        if(getAdapterPosition() != -1)
                            onProfileView(getAdapterPosition());
                        break;
                    case R.id.btn_accept:
                        if(getAdapterPosition() != -1)
                            acceptFrd(getAdapterPosition());
                        break;
                    case R.id.btn_reject:
                        if(getAdapterPosition() != -1)
                            rejectFrd(getAdapterPosition());
                        break;
                }
            }
        }

        public RecyclerViewAdapter(ArrayList<DataObjects.ProfileInfo> dataSet) {
            DataSet = dataSet;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_reqfrdlist, parent, false);
            RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {

            // A profile image path containing the default-photo marker shows the bundled logo
            // instead of loading that path.
            if(DataSet.get(position).profimg.contains("img_photo_default")){
                Glide.with(mActivity)
                        .load(R.drawable.img_photo_logo).fitCenter()
                        .into(holder.imgProf);
            }else {
                Glide.with(mActivity)
                        .load(DataSet.get(position).profimg).fitCenter()
                        .into(holder.imgProf);
            }

            holder.txtNick.setText(DataSet.get(position).nick);
            String str = null;
            // sex 0 picks the male label and any other value the female label.
            if(DataSet.get(position).sex == 0) str = getResources().getString(R.string.choice3_list_male_btn); else str = getResources().getString(R.string.choice3_list_female_btn);

            // Info line is label, age and country name separated by spaces, the name looked up
            // from the ISO code.
            holder.txtInfo.setText(str + " " + DataSet.get(position).age + " " + CountryCode.getCountrynameFromIsocode(DataSet.get(position).country));
        }

        @Override
        public int getItemCount() {
            return DataSet.size();
        }

        /**
         * Clears the list shared with the fragment, so mDataSet is empty afterwards as well.
         */
        public void removeAll() {
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes the row from the shared list and notifies the view; an out-of-range position is
         * caught and printed, leaving the list as it was.
         */
        public void delete(int position) {
            try {
                notifyItemRemoved(position);
                mDataSet.remove(position);
                notifyItemChanged(position, mListCnt - 1);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each position reports its own view type, so RecyclerView reuses a holder only for
            // the same position.
            return position;
        }
    }

    /**
     * Records the position for onActivityResult and passes the row's ProfileInfo to the profile
     * screen under the key "data".
     */
    private void onProfileView(int position) {
        mProfPosition = position;
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", mDataSet.get(position));
        startActivityForResult(intent, ACT_RESULT_PROFILE);
    }

    private void acceptFrd(final int position) {
        // The profile object is captured so that, when the reply arrives, its current index is
        // looked up again; rows may have shifted through other deletions or a refresh in the
        // meantime.
        final DataObjects.ProfileInfo reqInfo = mDataSet.get(position);
        // The member nickname is URL-encoded before it goes into the query; the ids are numbers
        // and are added as they are.
        String u = "http://web.server.example/android50/accept_frd.jsp?" + "MBRSID="+MemberData.getInstance().getMbrSid()+"&FRDSID="+mDataSet.get(position).mbrsid + "&MBRNICK="+ Encoder.urlEncode(MemberData.getInstance().getMbrNick());
        Logs.Debug("accept_frd.jsp==> " + u);
        new DataThreadFetcher.Builder(mActivity, u)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String s) {
                        // A null reply does nothing at all: no toast is shown and the row stays.
                        if(s != null) {
                            Logs.Debug("accept_frd_result==> " + s);
                            try{
                                JSONObject jo = new JSONObject(s);
                                int n = jo.getInt("result");
                                // Only result 1 counts as accepted; it removes the row if it is
                                // still listed and sets a flag on MainActivity. Any other value
                                // shows the network error toast.
                                if(n == 1) {
                                    int idx = mDataSet.indexOf(reqInfo);
                                    if(idx >= 0) mAdapter.delete(idx);
                                    MainActivity.mAcceptFrdChange = 1;
                                }else{
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();


    }

    private void rejectFrd(final int position) {
        final DataObjects.ProfileInfo reqInfo = mDataSet.get(position);
        // Same request shape as accepting, with the requester's id as FRDSID but no nickname.
        String u = "http://web.server.example/android50/del_addfrd.jsp?" + "TYPE=0&MBRSID="+MemberData.getInstance().getMbrSid()+"&FRDSID="+mDataSet.get(position).mbrsid;
        Logs.Debug("del_addfrd.jsp==> " + u);
        new DataThreadFetcher.Builder(mActivity, u)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String s) {
                        if(s != null) {
                            Logs.Debug("del_addfrd_result==> " + s);
                            try{
                                JSONObject jo = new JSONObject(s);
                                int n = jo.getInt("result");  //(n==0: 삭제되지 않음, n>0 : 삭제됨)
                                if(n > 0) {
                                    // An index of -1 means the request was already removed, for
                                    // example by a refresh, so nothing is deleted.
                                    int idx = mDataSet.indexOf(reqInfo);
                                    if(idx >= 0) mAdapter.delete(idx);
                                }else{
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();


    }
}

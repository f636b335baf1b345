/*
 * Shows online members as a two-column grid and loads them from the server page by page.
 * updateData builds the request from the member's sid, a minor flag, the page size and, after the
 * first page, a cursor. Its callback appends each parsed ProfileInfo to mDataSet, which the
 * adapter reads directly, and then refreshes the grid. mCanUpdateList gates paging: it is cleared
 * before each request and set again only after a full page, so scrolling to the last item fires at
 * most one request per response. Tapping an item opens ProfPagerViewActivity for a result, and
 * RESULT_OK removes the tapped item from the grid.
 */
package com.garderen.frendy2.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.ProfPagerViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects.ProfileInfo;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Online extends BaseFragment{

    MainActivity mActivity;
    /**
     * This is null until a full page arrives, so the first request carries no CURKEY. After that
     * it holds the server's "nextkey".
     */
    private String    mCurKey = null;
    /**
     * Sent as LISTCNT. A response with at least this many entries is taken to mean more pages
     * follow.
     */
    private int         mListCnt = 30;
    /**
     * Stays false while a request is in flight and after the last page, which stops the scroll
     * listener from requesting.
     */
    private boolean mCanUpdateList = false;

    private View mView;

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final int SPAN_COUNT = 2;

    /**
     * The adapter keeps this same list object, so items appended here appear after
     * notifyDataSetChanged.
     */
    ArrayList<ProfileInfo> mDataSet = new ArrayList<>();

    String[] mRegions = null;
    String[] mStars = null;

    /**
     * Remembers which item was tapped, so onActivityResult knows which one to delete.
     */
    private int mProfPosition = 0;
    final int ACT_RESULT_PROFILE = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity)getActivity();
        Resources res = getResources();
        mRegions = res.getStringArray(R.array.region);
        mStars = res.getStringArray(R.array.star);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.fragment_onlinelbs, null);


        mLayoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 30 items loaded (indices 0 to 29), itemTotalCount is 29. Once item 29 is
                // fully visible and the flag is true, the next page is requested.
                int lastVisibleItemPosition =
                        ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int itemTotalCount = recyclerView.getAdapter().getItemCount()-1;
                // 현재 화면에 보이는 마지막 리스트 아이템의
                // (리스트 아이템의 갯수 - 1)과 일치할경우.. 마지막 차일드뷰를 보여준다는 의미가 된다.
                if (lastVisibleItemPosition == itemTotalCount && mCanUpdateList) {
                    // 불러온 총 갯수가 페이지에 보여지는 갯수보다 작을경우엔.. 요청하지 않는다.
                    // 리스트의 갯수가 0개 일때도 요청하지 않는다.
                    updateData();
                }
                // A positive dy means the content moved up (the user scrolled down the list),
                // which hides the main activity's bottom menu. Zero or negative dy shows it.
                if (dy > 0) {
                    mActivity.mBottomMenuMovementHelper.hideMenuView();
                }
                else {
                    mActivity.mBottomMenuMovementHelper.showMenuView();
                }
            }
        });
        // Requests the first page each time the view is created.
        updateData();

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ACT_RESULT_PROFILE:{
                // Only RESULT_OK from the profile screen removes the entry. Any other result
                // leaves the list unchanged.
                if(resultCode == Activity.RESULT_OK) {
                    mAdapter.delete(mProfPosition);
                }
                break;
            }
        }
    }

    private void updateData(){

        // Cleared up front, so scroll events during the fetch cannot start a duplicate request.
        mCanUpdateList = false;
        int minor = 0;
        //미성년 구분: 18세 이하
        if(MemberData.getInstance().getMbrAge() <= 18) minor = 1;
        String strUrl;
        if(mCurKey == null) {
            strUrl = "http://web.service.example/android50/online_list.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&MINOR=" + minor + "&LISTCNT=" + mListCnt;
        }else{
            strUrl = "http://web.service.example/android50/online_list.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()+ "&MINOR=" + minor + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        }
        Logs.Debug("online_list.jsp==> "+strUrl);

        DataThreadFetcher.Builder builder = new DataThreadFetcher.Builder(mActivity, strUrl);
        builder.setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String strVal) {
                // A null result changes nothing. The flag stays false, so scrolling will not
                // retry.
                if(strVal != null) {
                    Logs.Debug("online_list_result==> "+strVal);
                    try {
                        JSONObject jsonObject = new JSONObject(strVal);
                        JSONArray profArray = jsonObject.getJSONArray("profile");
                        if (profArray.length() > 0) {
                            ProfileInfo profileInfo;
                            for (int i = 0; i < profArray.length(); i++) {
                                JSONObject profObject = profArray.getJSONObject(i);
                                profileInfo = new ProfileInfo();
                                profileInfo.mbrsid = profObject.getInt("mbrsid");
                                profileInfo.profimg = profObject.getString("profimg");
                                profileInfo.sex = profObject.getInt("sex");
                                profileInfo.birth = profObject.getString("birth");
                                profileInfo.nick = profObject.getString("nick");
                                profileInfo.age = profObject.getInt("age");
                                profileInfo.country = profObject.getString("country");
                                // The server's "region" value is stored in ext.
                                profileInfo.ext = profObject.getInt("region");
                                profileInfo.national  = profObject.getString("national");
                                profileInfo.greeting  = profObject.getString("greeting");
                                profileInfo.chatsetting = profObject.getInt("chatsetting");
                                profileInfo.regdt  = profObject.getString("joindt");
                                mDataSet.add(profileInfo);
                            }

                            mAdapter.notifyDataSetChanged();

                            // With LISTCNT 30, a reply of 30 stores nextkey and re-enables paging.
                            // A reply of 12 is treated as the last page.
                            if(profArray.length() >= mListCnt){
                                mCanUpdateList = true;
                                mCurKey = jsonObject.getString("nextkey");
                            }else{
                                mCanUpdateList = false;
                            }
                        }else{
                            // The no-data layout appears only when the very first page is empty.
                            // An empty later page just leaves paging disabled.
                            if(mCurKey == null) {
                                setNodataLayout();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.excute();
    }

    /**
     * As an inner class, it reads mActivity for Glide and reaches mDataSet and mListCnt directly.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

        private ArrayList<ProfileInfo> DataSet;

        public RecyclerViewAdapter(ArrayList<ProfileInfo> items){
            DataSet = items;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_online, parent, false);
            RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {
            // Any profimg containing the default-photo marker shows the bundled logo instead of
            // loading the URL. Both branches round the corners with radius 10.
            if(DataSet.get(position).profimg.indexOf("img_photo_default") != -1){
                Glide.with(mActivity).load(R.drawable.img_photo_logo).fitCenter()
                        .bitmapTransform(new RoundedCornersTransformation(mActivity,10,0)).into(holder.imgProf);
            }else {
                Glide.with(mActivity).load(DataSet.get(position).profimg).fitCenter()
                        .bitmapTransform(new RoundedCornersTransformation(mActivity,10,0)).into(holder.imgProf);
            }

            holder.txtNick.setText(DataSet.get(position).nick);
        }

        @Override
        public int getItemCount() {
            return this.DataSet.size();
        }

        /**
         * Clears the list shared with the fragment, so mDataSet empties as well.
         */
        public void removeAll(){
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * DataSet and mDataSet are the same list. An out-of-range position is caught and only
         * logged.
         */
        public void delete(int p){
            try{
                this.notifyItemRemoved(p);
                mDataSet.remove(p);
                notifyItemChanged(p,mListCnt-1);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }

        public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout layoutItem;
            public ImageView imgProf;
            public TextView txtNick;

            public RecyclerViewHolders(View itemView) {
                super(itemView);

                layoutItem = (RelativeLayout)itemView.findViewById(R.id.layout_item);
                imgProf = (ImageView) itemView.findViewById(R.id.img_photo);
                txtNick = (TextView) itemView.findViewById(R.id.txt_nick);

                layoutItem.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.layout_item: {
                        // getAdapterPosition returns -1 while the holder is detached or its
                        // position is pending, and such a tap is ignored.
                        if(getAdapterPosition() != -1)
                            onProfileView(getAdapterPosition());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reveals the no-data panel held in the layout and sets its message from a string resource.
     */
    private void setNodataLayout(){
        LinearLayout noDataLayout = (LinearLayout)mView.findViewById(R.id.layout_nodata);
        noDataLayout.setVisibility(View.VISIBLE);
        TextView txt_nodata = (TextView) mView.findViewById(R.id.txt_nodata);
        txt_nodata.setText(mActivity.getResources().getString(R.string.text_nodata_nearlist));
    }

    /**
     * The profile goes to the viewer under the "data" extra. Storing the position first lets a
     * RESULT_OK reply delete the matching item.
     */
    private void onProfileView(int p){
        mProfPosition = p;
        Intent intent = new Intent(mActivity, ProfPagerViewActivity.class);
        intent.putExtra("data",mDataSet.get(mProfPosition));
        startActivityForResult(intent,ACT_RESULT_PROFILE);
    }
}

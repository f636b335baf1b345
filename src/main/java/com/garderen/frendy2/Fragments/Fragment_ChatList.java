/*
 * Lists the member's chat rooms from a server in pages and lets the user open or delete one. The
 * adapter is built on mDataSet itself, so parsed items are appended there and shown by
 * notifyDataSetChanged. onResume, pull-to-refresh and a successful delete reset the list and
 * mCurKey, then call updateData for the first page. Dragging at the end of the list requests the
 * next page when the last response was full. A chat id passed in the arguments opens that room
 * once it appears in the loaded data.
 */
package com.garderen.frendy2.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_ChatList extends BaseFragment implements View.OnClickListener {

    LinearLayout nodataLayout;
    MainActivity mActivity;
    private View mView;
    private ListView mListView;
    private ListAdapter mAdapter;
    private ArrayList<DataObjects.ChatInfoItem> mDataSet = new ArrayList<DataObjects.ChatInfoItem>();
    /**
     * Page size sent as LISTCNT; a response with at least this many rows means another page may
     * follow.
     */
    private int mListCnt = 15;
    /**
     * Key of the next page from the last full response; null means the next request fetches the
     * first page.
     */
    private String mCurKey = null;
    /**
     * True only after a full page has arrived, and cleared when a request starts, so scrolling
     * cannot start a second fetch while one is pending or after the last page.
     */
    private boolean mCanUpdateList = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;
    /**
     * Chat id to open automatically; 0 and -1 both mean none, since every check requires a value
     * above 0.
     */
    private int mPushChatSid = 0;


    private void bindView(){
        mListView = (ListView)mView.findViewById(R.id.listview);
        nodataLayout = (LinearLayout)mView.findViewById(R.id.layout_nosearch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity or this cast fails, and the bottom menu helper and
        // search calls below depend on it.
        mActivity = (MainActivity)getActivity();

        Bundle extras = getArguments();
        if(extras!=null) {
            // Defaults to -1 when the argument is missing.
            mPushChatSid = extras.getInt("mstsid",-1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chatlist,null);
        bindView();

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

        mAdapter = new ListAdapter(mActivity,0,mDataSet);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page when the user drags at the end of the list
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Example: with 15 rows loaded, the last visible position 14 equals
                    // getCount()-1, so a drag there loads the next page if the previous page was
                    // full.
                    if(mCanUpdateList && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                        updateData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);
            }

        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The reset runs 500 ms after the pull; the spinner keeps turning until
                // updateData's callback stops it.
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

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter and mDataSet wrap the same list, so it is emptied before the first page is
        // fetched again; clearing mCanUpdateList blocks paging until that page arrives.
        mAdapter.clear();
        mDataSet.clear();
        mCurKey = null;
        mCanUpdateList = false;
        updateData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mDataSet is a field, so it can still hold rows when the view is created again; in that
        // case the pending chat is opened from those rows.
        if(mPushChatSid>0 && mDataSet.size()>0){
            checkPushAction();
        }
    }

    private void deleteChatList(int pos){
        // Sends the room's mstsid, the URL-encoded nickname and the partner's mbrsid; pos indexes
        // mDataSet, so it must be a valid position there.
        String srvUrl = "http://service.example/android50/chat_out.jsp?MSTSID="+mDataSet.get(pos).mstsid+"&MBRNICK="+ Encoder.urlEncode(MemberData.getInstance().getMbrNick())+"&FRDSID="+mDataSet.get(pos).mProfInfo.mbrsid;
        Logs.Debug("chat_out.jsp==? "+srvUrl);
        new DataThreadFetcher.Builder(mActivity,srvUrl).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override

            public void onHttpResult(String jsonObjectStr) {

                if(jsonObjectStr!=null){
                    Logs.Debug("chat_out_resut==> "+jsonObjectStr);
                    try {

                        JSONObject jsonObject = new JSONObject(jsonObjectStr);
                        int nResult = jsonObject.getInt("result");
                        // Only result 1 reloads the list from the first page; any other result, a
                        // null response or a parse error leaves the list as it is.
                        if(nResult==1){
                            mAdapter.clear();
                            mDataSet.clear();
                            mCurKey = null;
                            mCanUpdateList = false;
                            updateData();
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }) .excute();


    }

    private void checkPushAction(){
        // Opens the first row whose mstsid matches, then zeroes mPushChatSid so the room is opened
        // only once.
        for(int i=0; i<mDataSet.size(); i++){
            if(mDataSet.get(i).mstsid == mPushChatSid){
                onChatView(i);
                mPushChatSid = 0;
                break;
            }
        }
    }

    private void onChatView(int pos){
        Intent intent = new Intent(mActivity, ChatViewActivity.class);
        // The whole item is passed as an extra, so ChatInfoItem must be Serializable or Parcelable
        // for putExtra to accept it.
        intent.putExtra("chatinfo",mDataSet.get(pos));

        startActivity(intent);
    }

    private void updateData() {

        // Cleared first so the scroll listener cannot request another page while this request is
        // pending.
        mCanUpdateList = false;
        nodataLayout.setVisibility(View.GONE);
        String srvUrl = null;
        // Without a key the first page is requested; otherwise CURKEY carries the key saved from
        // the previous full page.
        if(mCurKey==null){
            srvUrl = "http://service.example/android50/chat_list.jsp?MBRSID="+MemberData.getInstance().getMbrSid()+"&LISTCNT="+mListCnt;
        }else{
            srvUrl = "http://service.example/android50/chat_list.jsp?MBRSID="+MemberData.getInstance().getMbrSid()+"&CURKEY="+Encoder.urlEncode(mCurKey)+"&LISTCNT="+mListCnt;
        }

        Logs.Debug("chat_list.jsp==> "+srvUrl);
        new DataThreadFetcher.Builder(mActivity,srvUrl).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String jsonObjectStr) {


                Logs.Debug("chat_list_result==> "+jsonObjectStr);

                if(jsonObjectStr!=null){
                    try {

                        JSONObject  jsonObjectAll = new JSONObject(jsonObjectStr);
                        JSONArray jsonArray = jsonObjectAll.getJSONArray("chat");
                        // A missing or mistyped key in any row throws, and the catch below only
                        // stops the spinner.
                        if(jsonArray.length()>0) {

                            int nCount = jsonArray.length();
                            for(int i=0; i<nCount; i++){

                                DataObjects.ChatInfoItem item = new DataObjects.ChatInfoItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);


                                item.mstsid = jsonObject.getInt("mstsid");
                                item.owner = jsonObject.getInt("owner");
                                item.readflag = jsonObject.getInt("readflag");
                                item.lastmsg = jsonObject.getString("lastmsg");
                                item.msgutcdt = jsonObject.getString("msgutcdt");

                                item.mProfInfo.mbrsid = jsonObject.getInt("mbrsid");
                                item.mProfInfo.profimg = jsonObject.getString("profimg");
                                item.mProfInfo.sex = jsonObject.getInt("sex");
                                item.mProfInfo.birth = jsonObject.getString("birth");
                                item.mProfInfo.nick = jsonObject.getString("nick");
                                item.mProfInfo.age = jsonObject.getInt("age");
                                item.mProfInfo.country = jsonObject.getString("country");
                                item.mProfInfo.national = jsonObject.getString("national");
                                item.mProfInfo.greeting = jsonObject.getString("greeting");
                                item.mProfInfo.chatsetting = jsonObject.getInt("chatsetting");


                                mDataSet.add(item);

                            }

                            mAdapter.notifyDataSetChanged();
                            // The pending chat is searched after every page, so a room that is not
                            // on the first page is opened once its page loads.
                            if(mPushChatSid>0) checkPushAction();
                            // A full page means more items may follow
                            if(jsonArray.length()>= mListCnt ) {
                                // Example: with mListCnt 15, a page of 15 rows turns paging on and
                                // stores nextkey, while a page of 9 rows turns it off.
                                mCanUpdateList = true;
                                mCurKey = jsonObjectAll.getString("nextkey");
                            }else{
                                mCanUpdateList = false;
                            }

                            if(mSwipeRefreshLayout!=null) mSwipeRefreshLayout.setRefreshing(false);
                        }else{
                            // An empty response shows the empty-state view only for the first
                            // page; an empty later page just leaves paging off.
                            if(mCurKey==null){
                                if(mSwipeRefreshLayout!=null) mSwipeRefreshLayout.setRefreshing(false);
                                setNodataLayout();
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        if(mSwipeRefreshLayout!=null) mSwipeRefreshLayout.setRefreshing(false);
                    }

                }else{
                    if(mSwipeRefreshLayout!=null) mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }) .excute();


    }

    private void setNodataLayout(){
        TextView emptyText = (TextView) mView.findViewById(R.id.txt_nosearch);
        Button searchButton = (Button) mView.findViewById(R.id.btn_search);

        // Shows the empty-state message, wires its button to the activity's search settings screen
        // and calls riseOnRefreshPage on the bottom menu helper.
        nodataLayout.setVisibility(View.VISIBLE);
        emptyText.setText(mActivity.getResources().getString(R.string.msg_nodata_chatlist));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onSearchSettingFragment();
            }
        });

        mActivity.mBottomMenuMovementHelper.riseOnRefreshPage();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }


    public class ViewHolder {

        public RelativeLayout container;
        public TextView txtNick;
        public TextView txtMsg;
        public TextView txtRegDt;
        public ImageView imgProf;
        public TextView txtNew;
    }

    /**
     * Binds each ChatInfoItem to a row; dataSet is the same list handed to the superclass, which
     * is mDataSet.
     */
    public class ListAdapter extends ArrayAdapter<DataObjects.ChatInfoItem> {
        LayoutInflater inflater;
        ArrayList<DataObjects.ChatInfoItem> dataSet;

        public ListAdapter(Context context, int resource, ArrayList<DataObjects.ChatInfoItem> objects) {
            super(context, resource, objects);

            this.dataSet = objects;
            inflater = mActivity.getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; its ViewHolder is kept in
            // the tag so reused rows skip the findViewById lookups.
            if (rowView == null) {
                holder = new ViewHolder();

                rowView = inflater.inflate(R.layout.listitem_chatlist, parent, false);


                holder.container = (RelativeLayout)rowView.findViewById(R.id.layout_chatlistitem);
                holder.txtNick = (TextView)rowView.findViewById(R.id.txt_nick);
                holder.txtMsg = (TextView)rowView.findViewById(R.id.txt_msg);
                holder.txtRegDt = (TextView)rowView.findViewById(R.id.txt_regdt);
                holder.imgProf = (ImageView)rowView.findViewById(R.id.img);
                holder.txtNew = (TextView)rowView.findViewById(R.id.txt_new);

                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) rowView.getTag();

            }

            if (holder != null) {

                holder.txtNick.setText(dataSet.get(position).mProfInfo.nick);
                holder.txtMsg.setText(dataSet.get(position).lastmsg);
                // Shows msgutcdt as elapsed time, using the member's country from MemberData.
                holder.txtRegDt.setText(DateHelper.getUtcOffsetTimeLapseToStringEn(dataSet.get(position).msgutcdt, MemberData.getInstance().getMbrCountry()));


                // A profimg containing img_photo_default loads the bundled drawable instead of a
                // remote image; both are cropped to a circle.
                if (dataSet.get(position).mProfInfo.profimg.contains("img_photo_default")) {

                    Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(holder.imgProf);

                } else {

                    Glide.with(mActivity).load(dataSet.get(position).mProfInfo.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(holder.imgProf);
                }


                // readflag 0 shows the new badge and any other value hides it, which also resets a
                // recycled row that showed it.
                if(dataSet.get(position).readflag==0){
                    holder.txtNew.setVisibility(View.VISIBLE);
                }else{
                    holder.txtNew.setVisibility(View.GONE);
                }

                // Listeners are set on every bind so a recycled row captures its current position;
                // the size check skips positions that no longer exist after the list was cleared.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mDataSet.size() > position) {

                            onChatView(position);
                        }
                    }
                });

                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.wanna_delete_chatlist)
                                .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Checked again on confirm, since the list may have been
                                        // reloaded while the dialog was open.
                                        if ( mDataSet.size() > position)
                                            deleteChatList(position);
                                    }
                                }).setNegativeButton(R.string.common_dialog_cancel, null).show();
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });

            }

            return rowView;
        }
    }

}

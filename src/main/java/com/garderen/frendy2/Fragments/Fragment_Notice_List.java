/*
 * Lists notice titles in the member's language, fetched page by page as JSON and appended to
 * mDataSet, which the inner ListAdapter draws. Tapping a row stores that notice in the host's
 * mNotice and then switches the host to the common or the update detail fragment, so the detail
 * view can read it. A touch scroll requests the next page while mCanUpdateList is set. updateData
 * clears that flag at the start and sets it again only after a full page, moving mCurKey to the
 * server's nextkey.
 */
package com.garderen.frendy2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.NoticeViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Notice_List extends BaseFragment implements View.OnClickListener{

    NoticeViewActivity mActivity;
    private View mView;
    private ListView mListView;
    private ArrayList<DataObjects.NoticeList> mDataSet = new ArrayList<>();
    private ListAdapter mAdapter;

    /**
     * Page size. It is sent as LISTCNT and is also used to decide whether a reply was a full page.
     */
    private static final int DATASET_COUNT = 15;

    private int mListCnt = DATASET_COUNT, mCurKey = 0;
    private boolean mCanUpdateList = false;

    public Fragment_Notice_List() {
    }

    private void bindView(){
        mListView = (ListView)mView.findViewById(R.id.listview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (NoticeViewActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notice_list, null);

        bindView();

        mAdapter = new ListAdapter(mActivity, 0, mDataSet);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {

                // mNotice must be set before the switch, because the detail fragment reads it when
                // it builds its view. Type 0 goes to the common view and every other type goes to
                // the update view.
                mActivity.mNotice = mDataSet.get(position);

                if(mDataSet.get(position).type == 0){//공지
                    mActivity.switchFragment(new Fragment_Notice_Common());
                }
                else{//업데이트
                    mActivity.switchFragment(new Fragment_Notice_Update());
                }
           }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 1 is SCROLL_STATE_TOUCH_SCROLL. Unlike the news list, there is no last-row
                // check here, so any touch scroll loads the next page while paging is enabled.
                if( scrollState == 1 ){
                    if( mCanUpdateList )
                        updateData();
                }
            }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        updateData();

        return  mView;
    }

    /**
     * Appends DATASET_COUNT empty NoticeList entries to mDataSet and then refreshes the adapter.
     */
    private void initDataset() {
        for (int i = 0; i < DATASET_COUNT; i++) {
            DataObjects.NoticeList temp = new DataObjects.NoticeList();
            mDataSet.add(temp);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one page for the member's language, starting at mCurKey. Each element of the notice
     * array becomes a NoticeList appended to mDataSet.
     */
    private void updateData(){
        mCanUpdateList = false;

        String url = "http://web.service.example/android50/notice_list.jsp?LAN="
                + MemberData.getInstance().getMbrLanguage() + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;

        Logs.Debug("notice_list.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(final String result) {
                Logs.Debug("notice_list_result==> " + result);
                if( result != null) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        JSONArray datarray = jobj.getJSONArray("notice");

                        // An empty array adds nothing and leaves paging off. A parse error is only
                        // printed, which also leaves paging off as updateData set it.
                        if(datarray.length() > 0){
                            for(int i = 0; i < datarray.length(); i++){
                                DataObjects.NoticeList temp = new DataObjects.NoticeList();
                                JSONObject data = datarray.getJSONObject(i);

                                temp.sid         = data.getInt("sid");
                                temp.type        = data.getInt("type");
                                temp.title       = data.getString("title");
                                temp.content     = data.getString("content");
                                temp.imgurl      = data.getString("imgurl");
                                temp.regutcdt    = data.getString("regutcdt");

                                mDataSet.add(temp);
                            }

                            // For example, with 15 requested, 15 returned turns paging back on and
                            // stores nextkey, while 9 returned leaves it off.
                            if(datarray.length() >= mListCnt){
                                mCanUpdateList = true;
                                mCurKey = jobj.getInt("nextkey");
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Shares the mDataSet list and shows only each notice's title, with the title TextView cached
     * in a ViewHolder tag on recycled rows.
     */
    public class ListAdapter extends ArrayAdapter<DataObjects.NoticeList> {
        ArrayList<DataObjects.NoticeList> dataSet;
        LayoutInflater inflater;

        public ListAdapter(Context context, int resource, ArrayList<DataObjects.NoticeList> objects) {
            super(context, resource, objects);
            this.dataSet = objects;
            this.inflater = mActivity.getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_noticelist, parent, false);

                viewHolder.txtTitle     = (TextView)convertView.findViewById(R.id.txt_title);

                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.txtTitle.setText(dataSet.get(position).title);

            return convertView;
        }
    }

    public class ViewHolder{
        public TextView txtTitle, txtContent, txtRegdt;
        public ImageView img;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}

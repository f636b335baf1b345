/*
 * Shows notices from the server as a list that loads one page at a time. onCreateView points a
 * ListAdapter at the shared mDataSet list, opens NoticeViewActivity with the tapped notice, and
 * calls updateData for the first page. updateData requests mListCnt notices starting at the cursor
 * mCurKey, appends the parsed notices to mDataSet and refreshes the adapter. mCanUpdateList is
 * cleared at the start of each request and set again only when a full page arrives, so a touch
 * scroll starts the next request only after the previous one returned a full page.
 */
package com.garderen.frendy2.Page_MyProfile.SettingView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.BaseFragment;
import com.garderen.frendy2.Page_Activity.NoticeViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Setting_Notice extends BaseFragment implements View.OnClickListener{
	SettingViewActivity mActivity;
	
	private View mView;
	private ListView mListView;
	/**
	 * Backing list shared with ListAdapter, which holds the same reference; updateData appends to
	 * it before notifyDataSetChanged, and item clicks index into it by position.
	 */
	private ArrayList<DataObjects.NoticeList> mDataSet = new ArrayList<>();
    private static final int DATASET_COUNT = 15;
    /**
     * Page size sent as LISTCNT; a reply with at least this many notices is taken to mean more
     * pages may follow.
     */
    private int mListCnt = DATASET_COUNT;
    /**
     * Paging cursor sent as CURKEY; 0 marks the first request and is replaced by the server's
     * nextkey after each full page.
     */
    private int mCurKey = 0;
    /**
     * Gate for loading more on scroll: false until a full page has arrived, false while a request
     * is pending, and false after a short, empty or failed reply.
     */
    private boolean mCanUpdateList = false;
    private ListAdapter mAdapter;

	private void bindView() {
		mListView = (ListView) mView.findViewById(R.id.listview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SettingViewActivity or this cast throws ClassCastException; the
        // adapter and the fetcher both use this reference.
        mActivity = (SettingViewActivity) getActivity();
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_setting_noticelist, null);
		bindView();
		// The resource id 0 is never used for inflation because getView inflates
		// listitem_noticelist itself.
		mAdapter = new ListAdapter(mActivity, 0, mDataSet);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, NoticeViewActivity.class);
                // The tapped NoticeList goes to the detail screen as the "noticetop" extra; the
                // cast throws ClassCastException at run time if NoticeList is not Serializable.
                intent.putExtra("noticetop", (Serializable)mDataSet.get(position));
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //load the next page as soon as the user starts a touch scroll
                if (i == SCROLL_STATE_TOUCH_SCROLL && mCanUpdateList) {
                    updateData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // First page: mCurKey is 0 and mCanUpdateList is still false, so scrolling cannot start a
        // second request before this one answers.
        updateData();
		return mView;
	}

    /**
     * Appends DATASET_COUNT empty NoticeList entries and refreshes the list; mAdapter must already
     * exist, so this can only run after onCreateView.
     */
    private void initDataset() {
        for (int i = 0; i < DATASET_COUNT; i++) {
            DataObjects.NoticeList data = new DataObjects.NoticeList();
            mDataSet.add(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateData() {
        // Cleared before the request so touch scrolls start nothing while it is pending; it stays
        // false unless the reply is a full page.
        mCanUpdateList = false;
        // With mCurKey 0 and mListCnt 15 the query ends in CURKEY=0&LISTCNT=15, after LAN taken
        // from the member's language.
        final String httpurl = "http://api.chatapp.example/android50/notice_list.jsp?LAN=" + MemberData.getInstance().getMbrLanguage() + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt ;
        Logs.Debug("notice_list.jsp==> " + httpurl);
        new DataThreadFetcher.Builder(mActivity, httpurl).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String httpResult) {
                Logs.Debug("notice_list_result==> " + httpResult);
                // A null result changes nothing, and paging stops because mCanUpdateList stays
                // false.
                if (httpResult != null) {
                    try {
                        JSONObject dataObj = new JSONObject(httpResult);
                        // A missing "notice" array throws here and lands in the catch below.
                        JSONArray jsonArray = dataObj.getJSONArray("notice");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DataObjects.NoticeList data = new DataObjects.NoticeList();
                                JSONObject object = jsonArray.getJSONObject(i);
                                data.sid = object.getInt("sid");
                                data.type = object.getInt("type");
                                data.title = object.getString("title");
                                data.content = object.getString("content");
                                data.imgurl = object.getString("imgurl");
                                data.regutcdt = object.getString("regutcdt");
                                // If a later field lookup throws, entries appended before it stay
                                // in mDataSet, but notifyDataSetChanged below is skipped.
                                mDataSet.add(data);
                            }
                            // For example 15 notices with mListCnt 15 re-enable scrolling and move
                            // the cursor to nextkey; 9 notices leave the gate false, treating that
                            // page as the last.
                            if (jsonArray.length() >= mListCnt) {
                                mCanUpdateList = true;
                                mCurKey = dataObj.getInt("nextkey");
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty array shows the no-data panel only on the first request; an
                            // empty later page leaves the list as it is.
                            if (mCurKey == 0) {
                                setNodataLayout();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error is only printed, leaving mCanUpdateList false.
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Swaps the list for the layout_nodata panel and fills its text from text_nodata_nearlist.
     */
    private void setNodataLayout() {
        mListView.setVisibility(View.GONE);
        LinearLayout layout_nodata = (LinearLayout) mView.findViewById(R.id.layout_nodata);
        layout_nodata.setVisibility(View.VISIBLE);
        TextView txt_nodata = (TextView) mView.findViewById(R.id.txt_nodata);
        txt_nodata.setText(mActivity.getResources().getString(R.string.text_nodata_nearlist));
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

    /**
     * Holds a row's title view so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView txtTitle;
    }

    public class ListAdapter extends ArrayAdapter<DataObjects.NoticeList> {

        public ListAdapter(Context context, int resource, ArrayList<DataObjects.NoticeList> data) {
            super(context, resource, data);
            this.dataSet = data;
            // Uses the activity's inflater, so mActivity must be set in onCreate before
            // onCreateView builds this adapter.
            inflater = mActivity.getLayoutInflater();
        }

        ArrayList<DataObjects.NoticeList> dataSet;
        LayoutInflater inflater;

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and tagged with its holder; a recycled convertView brings its
            // holder back through getTag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                // attachToRoot is false because the ListView adds the returned row itself.
                convertView = inflater.inflate(R.layout.listitem_noticelist, parent, false);
                viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the title is bound to the row.
            viewHolder.txtTitle.setText(dataSet.get(position).title);

            return convertView;
        }
    }
}

/*
 * Shows the member's block list one page at a time and lets each entry be released. updateData
 * asks the server for one page from the cursor mCurKey and appends the rows to mDataSet. The
 * adapter shares mDataSet and redraws it after notifyDataSetChanged. A touch-scroll asks for the
 * next page only while mCanUpdateList is true. A row's release button calls releaseBlock, which on
 * success empties the list, resets the cursor to 0 and reloads from the first page.
 */
package com.garderen.frendy2.Page_MyProfile.SettingView;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Fragments.BaseFragment;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Setting_BlockedList extends BaseFragment implements View.OnClickListener{
	/**
	 * Set in onCreate and used as the context for the adapter, the fetcher, Glide and toasts, so
	 * it must be set before onCreateView runs.
	 */
	SettingViewActivity mActivity;

	private View mView;


	private ListView mListView;
	private ListAdapter mAdapter;
	/**
	 * The same list object is handed to ListAdapter, so rows appended here appear on screen once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<DataObjects.BlockList> mDataSet = new ArrayList<>();
	/**
	 * Page size, sent as LISTCNT; a response with at least this many rows counts as a full page.
	 */
	private int mListCnt = 15;
	/**
	 * Paging cursor sent as CURKEY; 0 means the first page, and after each full page it is
	 * replaced by the server's nextkey.
	 */
	private int mCurKey = 0;

	/**
	 * Allows the next scroll to load a page; true only after a full page has arrived.
	 */
	private boolean mCanUpdateList = false;

	private void bindView(){
		mListView = (ListView)mView.findViewById(R.id.listview);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = (SettingViewActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_setting_blockedlist, null);
		bindView();

		// A resource id of 0 is enough here because getView inflates listitem_blocklist itself.
		mAdapter = new ListAdapter(mActivity, 0, mDataSet);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger drag can load a page, not every onScroll callback,
				// and the scroll position is not checked.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (mCanUpdateList) {
						updateData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		// First load; mCurKey is 0 here unless an earlier page already moved it.
		updateData();

		return mView;
	}

	private void updateData(){
		// Cleared before the request so further drags cannot start a second request for the same
		// cursor while this one is in progress.
		mCanUpdateList = false;
		//rejectfrd_list.jsp?MBRSID=[회원SID]&CURKEY=[현재커서]&LISTCNT=[값]
		String url = "http://web.chatservice.example/android50/rejectfrd_list.jsp?MBRSID="
				+ MemberData.getInstance().getMbrSid()
				+ "&CURKEY=" + mCurKey
				+ "&LISTCNT=" + mListCnt;
		Logs.Debug("rejectfrd_list.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
			@Override
			public void onHttpResult(String result) {
				Logs.Debug("rejectfrd_listt_result==> " + result);
				if (result != null) {
					try {
						JSONObject resultObj = new JSONObject(result);
						JSONArray jsonArray = resultObj.getJSONArray("profile");

						// Each element must carry every key read below; getInt or getString throws
						// on a missing key and the catch drops the rest of the response.
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								DataObjects.BlockList tempData = new DataObjects.BlockList();
								JSONObject obj = jsonArray.getJSONObject(i);

								tempData.sid = obj.getInt("sid");
								tempData.mbrsid = obj.getInt("mbrsid");
								tempData.profimg = obj.getString("profimg");
								tempData.country = obj.getString("country");
								tempData.sex = obj.getInt("sex");
								tempData.birth = obj.getString("birth");
								tempData.nick = obj.getString("nick");
								tempData.age = obj.getInt("age");
								tempData.national = obj.getString("national");
								tempData.greeting = obj.getString("greeting");
								tempData.chatsetting = obj.getInt("chatsetting");

								mDataSet.add(tempData);
							}

							// a full page means more entries may follow
							if(jsonArray.length() >= mListCnt){
								mCanUpdateList = true;
								mCurKey = resultObj.getInt("nextkey");
							}

							mAdapter.notifyDataSetChanged();
						} else {
							// An empty response on the first page swaps the list for the no-data
							// message; an empty later page leaves the rows already shown.
							if (mCurKey == 0){
								setNodataLayout();
							}
						}
					} catch (Exception e) {
						// Malformed JSON or a missing key is only printed, and mCanUpdateList
						// stays false, so further scrolling does not retry.
						e.printStackTrace();
					}
				}
			}
		}).excute();
	}

	private void setNodataLayout() {
		mListView.setVisibility(View.GONE);
		((LinearLayout) mView.findViewById(R.id.layout_nodata)).setVisibility(View.VISIBLE);
		((TextView) mView.findViewById(R.id.txt_nodata))
				.setText(mActivity.getResources().getString(R.string.text_nodata_blocklist));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){

		}
	}

	/**
	 * Sends the row's sid as RJTSID, not its mbrsid; position comes from the row's bind in
	 * getView.
	 */
	private void releaseBlock(int position){
		//del_rejectfrd.jsp?RJTSID=[거부US테이블SID값]
		String url = "http://web.chatservice.example/android50/del_rejectfrd.jsp?RJTSID="
				+ mDataSet.get(position).sid;
		Logs.Debug("del_rejectfrd.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
			@Override
			public void onHttpResult(String result) {
				Logs.Debug("del_rejectfrd_result==> " + result);
				if (result != null) {
					try {
						JSONObject resultObject = new JSONObject(result);
						int resultCode = resultObject.getInt("result");

						// Result 1 means the block was released; any other value keeps the list
						// unchanged and shows the failure toast.
						if (resultCode == 1){
							Toast.makeText(mActivity, R.string.block_released_success, Toast.LENGTH_SHORT).show();
							// The adapter and mDataSet hold the same list, so both calls empty it;
							// with mCurKey set to 0, updateData then reloads from the first page
							// without the released entry.
							mAdapter.clear();
							mDataSet.clear();
							mCurKey = 0;
							updateData();
						} else {
							Toast.makeText(mActivity, R.string.block_released_failed, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).excute();
	}

	/**
	 * Binds each BlockList entry to a row showing its nick, a circular profile image and a release
	 * button.
	 */
	public class ListAdapter extends ArrayAdapter<DataObjects.BlockList> {
		LayoutInflater inflater;
		ArrayList<DataObjects.BlockList> dataSet;


		public ListAdapter(Context context, int resource, ArrayList<DataObjects.BlockList> objects) {
			super(context, resource, objects);

			dataSet = objects;
			// Uses the fragment's activity inflater, so mActivity must already be set when the
			// adapter is built.
			inflater = mActivity.getLayoutInflater();
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View returnView;
			// A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
			// reuses the cached views.
			if(convertView == null) {

				holder = new ViewHolder();
				returnView = inflater.inflate(R.layout.listitem_blocklist, parent, false);

				holder.txtNick = (TextView)returnView.findViewById(R.id.txt_nick);
				holder.img = (ImageView)returnView.findViewById(R.id.img);
				holder.btnRelease = (RelativeLayout) returnView.findViewById(R.id.btn_release);

				returnView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
				returnView = convertView;
			}

			holder.txtNick.setText(dataSet.get(position).nick);
			// Glide loads profimg into the row's image, fitted and cropped to a circle.
			Glide.with(mActivity).load(dataSet.get(position).profimg).fitCenter()
					.bitmapTransform(new CropCircleTransformation(mActivity))
					.into(holder.img);

			// The listener is set again on each bind because recycled rows would otherwise keep
			// the position of an earlier row.
			holder.btnRelease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Logs.Debug("btn Release");
					releaseBlock(position);
				}
			});

			return returnView;
		}
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView txtNick;
		public ImageView img;
		public RelativeLayout btnRelease;
	}
}

/*
 * Shows a paged two-column grid of photo posts below a header of shortcut buttons, loading each
 * page from a server list endpoint and appending it to mDataSet. updateData builds the request
 * from the member id, the cursor mCurKey and the page size mListCnt. Its callback parses the
 * "photo" array into ListItem objects, refreshes the adapter, and uses mCanUpdateList and the
 * returned "nextkey" to decide whether another page may load. Stopping a scroll at the last row
 * asks for the next page, while swipe-to-refresh resets the cursor and reloads from the start.
 * Tapping a post copies it and every later post into the static mViewDataSet and opens
 * MainListViewActivity with the paging state.
 */
package com.garderen.frendy2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.MainListViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PeriodTimeGenerator;
import com.garderen.frendy2.util.SharedPref;
import com.garderen.frendy2.util.WindowSizePixelDp;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Post extends BaseFragment {
	/* Ui */
	private View mView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mHeaderView;
	private GridViewWithHeaderAndFooter mGridView;
	LinearLayout mBtnStory;
	LinearLayout mBtnPhoto;
	LinearLayout mBtnOnline;
	LinearLayout mBtnNearby;
	LinearLayout mBtnSearch;
	ImageView mImgStory;
	/* 상세 화면(MainListViewActivity)에 넘길 데이터 셋 */
	public static ArrayList<DataObjects.ListItem> mViewDataSet = new ArrayList<DataObjects.ListItem>();
	/* GridView */
	private ListAdapter mAdapter;

	MainActivity mActivity;

	/**
	 * Paging cursor sent as CURKEY; 0 asks for the first page, a full page replaces it with the
	 * server's "nextkey", and swipe-to-refresh sets it back to 0.
	 */
	private int mCurKey = 0;
	/**
	 * Page size sent as LISTCNT; a reply with at least this many rows is taken to mean more pages
	 * exist.
	 */
	private int mListCnt = 30;
	/**
	 * Gate for loading more, cleared at the start of every request and after a short or empty
	 * page, so scroll-to-end does nothing until a full page arrives.
	 */
	private boolean mCanUpdateList = false;

	/**
	 * The same list instance is handed to ListAdapter, so adding here and calling
	 * notifyDataSetChanged updates the grid.
	 */
	ArrayList<DataObjects.ListItem> mDataSet = new ArrayList<DataObjects.ListItem>();

	/* DirectionDeterminer */
	private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;

	final int REQUEST_VIEW = 9;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the host is MainActivity; onCreateView and
		// every callback rely on mActivity being set here.
		mActivity = (MainActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_hotlist, null);

		/* DirectionDeterminer */
		mAbsListScrollDirectionDeterminer = new AbsListScrollDirectionDeterminer( mActivity, new AbsListScrollDirectionDeterminer.OnDetectScrollListener() {
			@Override
			public void onUpScrolling() {
				mActivity.mBottomMenuMovementHelper.hideMenuView();
			}

			@Override
			public void onDownScrolling() {
				mActivity.mBottomMenuMovementHelper.showMenuView();
			}
		});

		/* Gridview */
		mAdapter = new ListAdapter(mActivity, 0,  mDataSet);
		mHeaderView = getHeaderView();
		mGridView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gridview);
		if(mHeaderView != null) {
			mGridView.addHeaderView(mHeaderView);
		}
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position is used directly as an index into mDataSet by onViewActivity.
				onViewActivity(position);
			}
		});

		/* ScrollListener */
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle state; a new page is requested only when scrolling stops with the
				// last row visible, e.g. getCount() of 31 and getLastVisiblePosition() of 30.
				if(scrollState == 0) {//scroll_idle
					if(mCanUpdateList == true && mGridView.getLastVisiblePosition()+1 == mGridView.getCount()) {
						updateData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				/* DirectionDeterminer */
				mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);
			}
		});

		/* SwipeListener */
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a 500 ms delay the list is emptied and the cursor reset before fetching,
				// so the reply is not appended to stale rows.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapter.clear();
						mDataSet.clear();
						mCurKey = 0;
						updateData();
					}
				}, 500);
			}
		});

		// First page is requested as soon as the view is built.
		updateData();

		return mView;
	}

	/**
	 * Only the story button (photo permission via the activity) and the search button (search
	 * settings) get click listeners here.
	 */
	private View getHeaderView() {
		View headerView = mActivity.getLayoutInflater().inflate(R.layout.layout_home_header, null);
		mBtnStory = (LinearLayout) headerView.findViewById(R.id.btn_story);
		mBtnPhoto = (LinearLayout) headerView.findViewById(R.id.btn_photo);
		mBtnOnline = (LinearLayout) headerView.findViewById(R.id.btn_online);
		mBtnNearby = (LinearLayout) headerView.findViewById(R.id.btn_nearby);
		mBtnSearch = (LinearLayout) headerView.findViewById(R.id.btn_search);

		mImgStory = (ImageView) headerView.findViewById(R.id.img_story);
		// The profile image is loaded only when its URL is non-empty and does not contain
		// "img_photo_default"; otherwise the layout's own image stays.
		if (MemberData.getInstance().getMyProfImgUrl().indexOf("img_photo_default") == -1
				&& !MemberData.getInstance().getMyProfImgUrl().equals("")) {
			Glide.with(mActivity)
					.load(MemberData.getInstance().getMyProfImgUrl())
					.fitCenter()
					.bitmapTransform(new CropCircleTransformation(mActivity))
					.into(mImgStory);
		}

		mBtnStory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.getPhotoPermission();
			}
		});	// End mBtnStory.onClick

		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.onSearchSettingFragment();
			}
		});	// End mBtnSearch.onClick

		return headerView;
	}
	private void updateData() {
		// Cleared before the request so further scroll-to-end events cannot start a duplicate
		// fetch while this one is pending.
		mCanUpdateList = false;

		String strUrl;
		// The endpoint is chosen by the stored "intercnt" value being above zero; both endpoints
		// take the same three parameters.
		if(SharedPref.getInt("intercnt") > 0) {
			strUrl = "http://web.service.example/android50/intermbrs_list.jsp?"
					+ "MBRSID=" + MemberData.getInstance().getMbrSid()
					+ "&CURKEY=" + mCurKey
					+ "&LISTCNT=" + mListCnt;
			Logs.Debug("intermbrs_list.jsp==> " + strUrl);
		} else {
			strUrl = "http://web.service.example/android50/photomst_list.jsp?"
					+ "MBRSID=" + MemberData.getInstance().getMbrSid()
					+ "&CURKEY=" + mCurKey
					+ "&LISTCNT=" + mListCnt;
			Logs.Debug("photomst_list.jsp==> " + strUrl);
		}

		DataThreadFetcher.Builder placeTask = new DataThreadFetcher.Builder(mActivity, strUrl)
				.setCallBack(new DataThreadFetcher.DataThreadCB() {
					@Override
					public void onHttpResult(final String result) {
						// The refresh spinner stops whenever a reply arrives, even a null one.
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						if (result != null) {
							Logs.Debug("list_result==> " + result);

							try {
								JSONObject obj = new JSONObject(result);
								JSONArray ll = obj.getJSONArray("photo");
								// An empty array changes nothing and leaves mCanUpdateList false,
								// so paging stops until a refresh.
								if(ll.length() > 0) {
									for (int i = 0; i < ll.length(); i++) {
										JSONObject jo = ll.getJSONObject(i);
										DataObjects.ListItem item = new DataObjects.ListItem();
										item.sid = jo.getInt("sid"); // 피드 번호
										item.imgurl = jo.getString("imgurl"); // 피드 이미지
										item.title = jo.getString("title"); // 피드 타이틀
										item.pnational = jo.getString("pnational"); // 피드 나라
										item.isocode = jo.getString("isocode"); // 피드 지역
										item.addr = jo.getString("addr"); // 피드 주소
										item.cmtcnt = jo.getInt("cmtcnt"); // 카운트(댓글)
										item.pincnt = jo.getInt("pincnt"); // 카운트(공유)
										item.likecnt = jo.getInt("likecnt"); // 카운트(좋아요)
										item.regdt = jo.getString("regdt"); // 등록 날짜/시간
										item.mProfInfo.mbrsid = jo.getInt("mbrsid"); // 멤버 아이디
										item.mProfInfo.profimg = jo.getString("profimg"); // 프로필 이미지
										item.mProfInfo.sex = jo.getInt("sex"); // 성별
										item.mProfInfo.birth = jo.getString("birth"); // 생년월일
										item.mProfInfo.nick = jo.getString("nick"); // 닉네임
										item.mProfInfo.age = jo.getInt("age"); // 나이
										item.mProfInfo.country = jo.getString("country"); // 국가
										item.mProfInfo.national = jo.getString("national"); // 지역
										item.mProfInfo.greeting = jo.getString("greeting"); // 인사말
										item.mProfInfo.chatsetting = jo.getInt("chatsetting"); // 채팅설정

										// Comment rows are read only when cmtcnt is positive and
										// are kept in the order of the "photocmt" array.
										if (item.cmtcnt > 0) {
											JSONArray cmtll = jo.getJSONArray("photocmt");
											for (int j = 0; j < cmtll.length(); j++) {
												JSONObject cmtjo = cmtll.getJSONObject(j);
												DataObjects.PhotoCmt row = new DataObjects.PhotoCmt();
												row.sid = cmtjo.getInt("cmtsid"); // 댓글 피드번호
												row.comment = cmtjo.getString("comment"); // 댓글 내용
												row.mProfInfo.nick = cmtjo.getString("cmtprofnick"); // 댓글 작성자 이름
												row.mProfInfo.profimg = cmtjo.getString("cmtprofimg"); // 댓글 작성자 프로필이미지

												item.mPhotoCmtList.add(j, row);
											}
										}
										mDataSet.add(item);
									}
									mAdapter.notifyDataSetChanged();

									// With mListCnt 30, a reply of 30 rows keeps paging on and
									// moves the cursor to "nextkey", while 12 rows turns it off.
									if (ll.length() >= mListCnt) {
										mCanUpdateList = true;
										mCurKey = obj.getInt("nextkey");
									} else {
										mCanUpdateList = false;
									}

									if (mSwipeRefreshLayout != null) {
										mSwipeRefreshLayout.setRefreshing(false);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		placeTask.excute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity's bottom buttons are made visible again each time this fragment resumes.
		mActivity.mLayoutBottomBtns.setVisibility(View.VISIBLE);
	}

	/* View */
	private void onViewActivity(int pos) {
		if (mDataSet != null && mDataSet.size() > 0) {
			// photomst_view.jsp 접속
			sendPhotoView(pos);

			// Static list read by MainListViewActivity; it is rebuilt from the tapped post onward,
			// so the tapped post lands at index 0, e.g. tapping 5 of 40 passes 35 items.
			mViewDataSet.clear();
			// 보여줄 데이터 셋 구성
			for (int i=pos; i<mDataSet.size(); i++) {
				mViewDataSet.add(mDataSet.get(i));
			}

			Intent intent = new Intent(mActivity, MainListViewActivity.class);
			intent.putExtra("position", pos);
			// Cursor and paging flag are passed so the detail screen can keep loading from the
			// same point.
			intent.putExtra("curkey", mCurKey);
			intent.putExtra("canupdate", mCanUpdateList);
			startActivityForResult(intent, REQUEST_VIEW);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/* Send */
	private void sendPhotoView(int viewpos) {
		// The nickname is URL-encoded because it is free text, while both member ids are numbers.
		String strUrl = "http://web.service.example/android50/photomst_view.jsp?"
				+ "MBRSID=" + MemberData.getInstance().getMbrSid()
				+ "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
				+ "&PMBRSID=" + mDataSet.get(viewpos).mProfInfo.mbrsid;
		Logs.Debug("photomst_view.jsp==> " + strUrl);

		DataThreadFetcher.Builder placeTask = new DataThreadFetcher.Builder(mActivity, strUrl)
				.setCallBack(new DataThreadFetcher.DataThreadCB() {
					// The reply is only logged; nothing in this fragment changes.
					@Override
					public void onHttpResult(final String result) {
						Logs.Debug("photomst_view_result==> " + result);
					}
				});

		placeTask.excute();
	}

	/**
	 * Grid adapter that builds one post cell per item, reading from arItem, the same list as
	 * mDataSet.
	 */
	class ListAdapter extends ArrayAdapter<DataObjects.ListItem> {
		Context mContext;
		LayoutInflater inflater;
		int layout;
		ArrayList<DataObjects.ListItem> arItem;
		int mItemCoulmWidh;

		/* 생성자 */
		public ListAdapter(Context context, int alayout, ArrayList<DataObjects.ListItem> aarItem) {
			super(context, alayout, aarItem);
			this.mContext = context;
			this.inflater = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			this.layout = alayout;
			this.arItem = aarItem;

			Point point = new Point();
			mActivity.getWindowManager().getDefaultDisplay().getSize(point);

			int marginPx = (int) WindowSizePixelDp.convertDpToPixel(28, mActivity);
			// Column width is the screen width minus a 28 dp margin, split in two; e.g. 1080 px
			// wide at density 3 gives (1080 - 84) / 2 = 498 px.
			mItemCoulmWidh = (point.x - marginPx) / 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listitem_post, parent, false);

				holder.img = ((ImageView) convertView.findViewById(R.id.img));
				holder.txtNick = ((TextView) convertView.findViewById(R.id.txt_nick));
				holder.txtRegDate = ((TextView) convertView.findViewById(R.id.txt_regdate));
				holder.txtTitle = ((TextView) convertView.findViewById(R.id.txt_title));
				holder.txtCount = ((TextView) convertView.findViewById(R.id.txt_count));

				// The image is sized to a square only when the row is first inflated; recycled
				// rows keep that size.
				holder.img.setLayoutParams(new LinearLayout.LayoutParams(mItemCoulmWidh, mItemCoulmWidh));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Glide.with(mActivity)
					.load(arItem.get(position).imgurl)
					.fitCenter()
					.into(holder.img);

			holder.txtNick.setText(arItem.get(position).mProfInfo.nick);

			// Visibility is set in both branches because a recycled row may carry the state of an
			// earlier post.
			if(arItem.get(position).title.equals("")) {
				holder.txtTitle.setVisibility(View.GONE);
			} else {
				holder.txtTitle.setVisibility(View.VISIBLE);
				holder.txtTitle.setText(arItem.get(position).title);
			}

			// Shown count is a weighted score: comments × 5 + pins × 3 + likes × 2, e.g. 2, 1 and
			// 4 give 10 + 3 + 8 = 21.
			holder.txtCount.setText(""+(arItem.get(position).cmtcnt * 5 + arItem.get(position).pincnt * 3 + arItem.get(position).likecnt * 2));
			// If regdt cannot be parsed, the date text keeps whatever the reused row or the layout
			// already held.
			try {
				PeriodTimeGenerator period = new PeriodTimeGenerator(arItem.get(position).regdt);
				holder.txtRegDate.setText(period.toString());
			} catch (Exception ex) { }

			return convertView;
		}
	}
	/**
	 * Caches a row's child views in its tag so getView skips findViewById on reused rows.
	 */
	class ViewHolder {
		ImageView img;
		TextView txtNick;
		TextView txtRegDate;
		TextView txtTitle;
		TextView txtCount;
	}
}

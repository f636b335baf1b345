/*
 * Shows a scrolling list with two fixed header rows followed by one row per entry in mData. Row 0
 * is a transparent header whose space view can be shown or hidden, row 1 shows the member's city
 * and country with grid and list buttons, and rows from 2 up map to mData index position - 2. Each
 * holder records a position when bound, and a tap on any row reports that position through a
 * weakly held ItemClickListener. Taps on the grid and list buttons go to a separately set
 * MenuClickListener instead.
 */
package com.garderen.frendy2.MapLayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.LocationHelper;
import com.garderen.frendy2.util.Logs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HeaderListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_HEADER_LOCATION = 1;
	private static final int TYPE_ITEM = 2;

	/**
	 * Read when row 0 is bound. Only hideSpace and showSpace change it, and both rebind that row.
	 */
	private boolean mIsSpaceVisible = true;
	/**
	 * Read when row 1 is bound. setDataExistance changes it without notifying, so the change shows
	 * only when row 1 is next rebound.
	 */
	private boolean mIsDataExist = true;

	private LayoutInflater mLayoutInflater;
	private ArrayList<DataObjects.ListItem> mData;
	private Context mContext;
	/**
	 * The listener is held weakly, so once the caller's listener has been collected, row taps are
	 * silently ignored.
	 */
	private WeakReference<ItemClickListener> mCallbackRef;

	/**
	 * Held strongly and read at click time, so a listener set after binding still receives grid
	 * and list taps.
	 */
	private MenuClickListener menuClickListener;

	public interface ItemClickListener {
		void onItemClicked(int pos);
	}

	public interface MenuClickListener {
		void onMenu(int menu);
	}

	public void setMenuListner(MenuClickListener listner) {
		menuClickListener = listner;
	}

	class MyItem extends HeaderItem {
		public MyItem(View v) {
			super(v);
			imgProf = (ImageView) v.findViewById(R.id.img);
			txtNick = (TextView) v.findViewById(R.id.txt_nick);
			txtRegdate = (TextView) v.findViewById(R.id.txt_regdate);
			txtDistance = (TextView) v.findViewById(R.id.txt_distance);
			txtNoData = (TextView) v.findViewById(R.id.txt_nodata);
			layoutData = (LinearLayout) v.findViewById(R.id.layout_data);

			txtLikeCnt = (TextView) v.findViewById(R.id.txt_likecnt);
			txtPinCnt = (TextView) v.findViewById(R.id.txt_pincnt);
			txtCmtCnt = (TextView) v.findViewById(R.id.txt_cmtcnt);
		}

		public LinearLayout layoutData;
		public ImageView imgProf;
		public TextView txtNick;
		public TextView txtRegdate;
		public TextView txtDistance;

		public TextView txtLikeCnt;
		public TextView txtPinCnt;
		public TextView txtCmtCnt;

		public TextView txtNoData;

	}

	class LocationItem extends HeaderItem {
		public LocationItem(View v) {
			super(v);
			txtLocation = (TextView) v.findViewById(R.id.txt_location);
			btnGrid = (RelativeLayout) v.findViewById(R.id.btn_grid);
			btnList = (RelativeLayout) v.findViewById(R.id.btn_list);
			imgGrid = (ImageView) v.findViewById(R.id.img_grid);
			imgList = (ImageView) v.findViewById(R.id.img_list);
		}

		public TextView txtLocation;
		public RelativeLayout btnGrid;
		public RelativeLayout btnList;

		public ImageView imgGrid;
		public ImageView imgList;

	}

	/**
	 * Base holder for all three row types: every row's root view gets this click handler, and
	 * mPosition is whatever the last bind stored. Rows with real data report their data index, the
	 * location row reports -1, and row 0 and placeholder rows report -2.
	 */
	class HeaderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
		public HeaderItem(View v) {
			super(v);
			mSpaceView = v.findViewById(R.id.space);
			v.setOnClickListener(this);
		}

		View mSpaceView;
		int mPosition;

		@Override
		public void onClick(View v) {

			ItemClickListener l = null;
			if (mCallbackRef != null)
				l = mCallbackRef.get();
			if (l != null)
				l.onItemClicked(mPosition);

		}
	}

	public HeaderListViewAdapter(Context context, ArrayList<DataObjects.ListItem> data, ItemClickListener l) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mData = data;
		mCallbackRef = new WeakReference<ItemClickListener>(l);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		if (viewType == TYPE_ITEM) {
			// Inflating Layout
			View v = mLayoutInflater.inflate(R.layout.listitem_nearlist, viewGroup, false);
			MyItem item = new MyItem(v);
			return item;

		}
		else if (viewType == TYPE_HEADER_LOCATION) {
			View v = mLayoutInflater.inflate(R.layout.layout_nearheader, viewGroup, false);
			LocationItem item = new LocationItem(v);
			return item;
		} else if (viewType == TYPE_HEADER) {
			View v = mLayoutInflater.inflate(R.layout.transparent_header_view, viewGroup, false);
			HeaderItem item = new HeaderItem(v);
			return item;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The subclasses must be tested before HeaderItem, because MyItem and LocationItem are
		// also HeaderItems and would otherwise all fall into the last branch.
		if (viewHolder instanceof MyItem) {
			MyItem holder = (MyItem) viewHolder;
			// This converts the adapter position into an mData index (adapter position 5 becomes
			// index 3). The placeholder branches below overwrite it with -2 so taps on them report
			// no real entry.
			holder.mPosition = position - 2;

			DataObjects.ListItem data = getItem(position);
			if (data.isNoData == 1)	{	// 등록 된 친구 없을 경우
				((HeaderItem) viewHolder).mPosition = -2;
				holder.layoutData.setVisibility(View.GONE);
				holder.txtNoData.setVisibility(View.VISIBLE);
				holder.txtNoData.setText(R.string.text_nodata_nearlist);
			} else if (data.isNoData == 2) {
				((HeaderItem) viewHolder).mPosition = -2;
				holder.layoutData.setVisibility(View.GONE);
				holder.txtNoData.setVisibility(View.GONE);
			} else if (data.isNoData == 3) {	// 위치 정보 찾기 전... 기본 그리기
				((HeaderItem) viewHolder).mPosition = -2;
				holder.layoutData.setVisibility(View.GONE);
				holder.txtNoData.setVisibility(View.VISIBLE);
				holder.txtNoData.setText(R.string.searching_bef_now);
			} else {	// 정상 데이터 그리기
				holder.layoutData.setVisibility(View.VISIBLE);
				holder.txtNoData.setVisibility(View.GONE);
				Glide.with(mContext).load(data.imgurl).fitCenter().into(holder.imgProf);
				holder.txtNick.setText(data.mProfInfo.nick);
				String daysAgo = "@" + DateHelper.getKorOffsetTimeLapseToStringEn(data.regdt, MemberData.getInstance().getMbrCountry());
				holder.txtRegdate.setText(daysAgo);
				String dist = DataConversion.getDistanceKm(data.distance);
				holder.txtDistance.setText(dist);

				// Concatenating with "" makes the argument a String, so setText shows the number
				// rather than treating the int as a string resource id.
				holder.txtLikeCnt.setText("" + data.likecnt);
				holder.txtPinCnt.setText("" + data.pincnt);
				holder.txtCmtCnt.setText("" + data.cmtcnt);

			}
		} else if (viewHolder instanceof LocationItem) {
			LocationItem holder = (LocationItem) viewHolder;
			holder.mPosition = -1;
			
			String cur_loc = LocationHelper.getCityCountry(MemberData.getInstance().getMbrAddr());
			holder.txtLocation.setText(cur_loc);
			
			if (!mIsDataExist) {
				holder.btnGrid.setVisibility(View.GONE);
				holder.btnList.setVisibility(View.GONE);
			} else {
				holder.btnGrid.setVisibility(View.VISIBLE);
				holder.btnList.setVisibility(View.VISIBLE);
				// The icons are fixed on every bind, with list shown as selected, whichever button
				// was last tapped.
				holder.imgGrid.setBackgroundResource(R.drawable.icon_list_grid);
				holder.imgList.setBackgroundResource(R.drawable.icon_list_list_selected);
			}
			// Listeners are reattached on each bind because holders are recycled. Grid reports
			// menu code 1 and list reports 0.
			holder.btnGrid.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (menuClickListener != null)
						menuClickListener.onMenu(1);
				}
			});
			holder.btnList.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (menuClickListener != null)
						menuClickListener.onMenu(0);
				}
			});
		} else if (viewHolder instanceof HeaderItem) {
			Logs.Debug("onBind HeaderItem: " + position);
			HeaderItem holder = (HeaderItem) viewHolder;

			// Shows the space view inside row 0 only while mIsSpaceVisible is true.
			holder.mSpaceView.setVisibility(mIsSpaceVisible ? View.VISIBLE : View.GONE);
			holder.mPosition = -2;
		}

	}

	@Override
	public int getItemCount() {
		// The count includes the two header rows, so an empty mData still yields the transparent
		// header and the location header.
		return mData.size() + 2;
	}

	public void setDataExistance(boolean isExist) {
		mIsDataExist = isExist;
	}

	private DataObjects.ListItem getItem(int position) {
		// Valid only for positions 2 and above; position 2 maps to mData index 0.
		return mData.get(position - 2);
	}

	public void hideSpace() {
		mIsSpaceVisible = false;
		// Rebinds row 0 so the new visibility is applied immediately.
		notifyItemChanged(0);
	}

	public void showSpace() {
		mIsSpaceVisible = true;
		notifyItemChanged(0);
	}

	@Override
	public int getItemViewType(int position) {
		// Types depend only on position, so onCreateViewHolder inflates the transparent header for
		// row 0, the location header for row 1, and the list item layout for every other row.
		if (position == 0)
			return TYPE_HEADER;
		if (position == 1)
			return TYPE_HEADER_LOCATION;
		else
			return TYPE_ITEM;
	}


}

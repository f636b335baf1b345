/*
 * Feeds a RecyclerView whose first two positions are fixed headers and whose remaining positions
 * are rows of three photo slots. Position 0 is a transparent spacer whose space view can be hidden
 * or shown. Position 1 shows the member's city and country with grid and list buttons. Each
 * position n from 2 up binds mData.get(n - 2). Photo taps become a flat photo index sent to an
 * ItemClickListener held weakly, while the grid and list buttons report to a separate
 * MenuClickListener. The list passed in is stored as given and read at each bind and count, so
 * callers change it and then notify the adapter.
 */
package com.garderen.frendy2.MapLayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.LocationHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.WindowSizePixelDp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HeaderGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<DataObjects.ListItemHorArr> mData;

    /**
     * Held weakly so the adapter does not keep the listener alive; once the listener is collected,
     * clicks are dropped without error.
     */
    private WeakReference<ItemClickListener> mCallbackRef;
    private boolean mIsSpaceVisible = true;

    private int mSize;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HEADER_LOCATION = 1;
    private static final int TYPE_ITEM = 2;

    private MenuClickListener menuClickListener;

    public interface MenuClickListener {
        void onMenu(int nPosition);
    }

    public HeaderGridViewAdapter(Context context, ArrayList<DataObjects.ListItemHorArr> datas,
                                 ItemClickListener callback) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = datas;
        mCallbackRef = new WeakReference<>(callback);
        mSize = WindowSizePixelDp.getWindowSizeWidthDP(mContext)/3;   /* one third of the window width */
        // The integer division happens in dp before the conversion to pixels, so a 361 dp window
        // gives 120 dp.
        mSize = (int) WindowSizePixelDp.convertDpToPixel(mSize, mContext);
    }

    public void setMenuListner(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {

        if (i == TYPE_ITEM) {
            View v = mLayoutInflater.inflate(R.layout.listitem_nearimgs, viewGroup, false);
            return new MyItem(v);

        } else if (i == TYPE_HEADER_LOCATION) {
            View headerView = mLayoutInflater.inflate(R.layout.layout_nearheader, viewGroup, false);
            return new LocationItem(headerView);

        } else if (i == TYPE_HEADER) {
            View headerView = mLayoutInflater.inflate(R.layout.transparent_header_view, viewGroup, false);
            return new HeaderItem(headerView);
        }
        // getItemViewType yields only the three constants, so this null return is not reached.
        return null;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int potion) {

        if (holder instanceof MyItem) {
            MyItem item = (MyItem) holder;
            // Subtracting the two headers gives the row index; for example, adapter position 5 is
            // row 3.
            item.mPosition = potion - 2;

            DataObjects.ListItemHorArr data = getItem(potion);

            // mPhotoArr needs at least three slots. An empty slot loads an empty string, so a
            // recycled view gets a new request instead of keeping the previous row's photo.
            if (data.mPhotoArr[0] != null) {
                Glide.with(mContext).load(data.mPhotoArr[0].imgurl).fitCenter().into(item.img1);
            } else {
                Glide.with(mContext).load("").fitCenter().into(item.img1);
            }

            if (data.mPhotoArr[1] != null) {
                Glide.with(mContext).load(data.mPhotoArr[1].imgurl).fitCenter().into(item.img2);
            } else {
                Glide.with(mContext).load("").fitCenter().into(item.img2);
            }

            if (data.mPhotoArr[2] != null) {
                Glide.with(mContext).load(data.mPhotoArr[2].imgurl).fitCenter().into(item.img3);
            } else {
                Glide.with(mContext).load("").fitCenter().into(item.img3);
            }

            // each row holds three photos, so the photo index is row * 3 + column
            item.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // mPosition is read from the holder when the click happens, so the index
                    // follows whichever row the holder is bound to at that moment.
                    dispatchPosition(((MyItem) holder).mPosition * 3);
                }
            });

            item.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dispatchPosition((((MyItem) holder).mPosition * 3) + 1);
                }
            });

            item.img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Row 3, third image: 3 * 3 + 2 sends photo index 11.
                    dispatchPosition((((MyItem) holder).mPosition * 3) + 2);
                }
            });

        } else if(holder instanceof LocationItem) {  /*LocationItem*/
            LocationItem item = (LocationItem) holder;
            // -1 is what a tap on this header's root view sends to the item listener through
            // HeaderItem.onClick.
            item.mPosition = -1;

            item.txtLocation.setText(LocationHelper.getCityCountry(MemberData.getInstance().getMbrAddr()));
            // With no rows, the grid and list icons are hidden. Otherwise the grid icon is always
            // drawn as selected, whichever mode was chosen last.
            if(mData.size() < 1) {
                item.imgGrid.setVisibility(View.GONE);
                item.imgList.setVisibility(View.GONE);
            } else {
                item.imgGrid.setVisibility(View.VISIBLE);
                item.imgList.setVisibility(View.VISIBLE);
                item.imgGrid.setBackgroundResource(R.drawable.icon_list_grid_selected);
                item.imgList.setBackgroundResource(R.drawable.icon_list_list);
            }

            item.btnGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenu(1); // 1 == GRID
                    }
                }
            });

            item.btnList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenu(0); // 0 == LIST
                    }
                }
            });

        } else if(holder instanceof HeaderItem){
            HeaderItem item = (HeaderItem) holder;
            item.mSpaceView.setVisibility(mIsSpaceVisible ? View.VISIBLE : View.GONE);
            // -2 is what a tap on the spacer header reports to the item listener.
            item.mPosition = -2;
        }
    }

    private void dispatchPosition(int nPosition) {
        ItemClickListener callback = mCallbackRef != null ? mCallbackRef.get() : null;
        if (callback != null) {
            callback.onItemClicked(nPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + 2; // +2 is for the two header rows
    }

    private DataObjects.ListItemHorArr getItem(int position) {
        // Positions 0 and 1 would give -2 and -1 here, so only item rows may call this.
        position = position - 2; // remove headers
        Logs.Debug("getItem : " + position);
        return mData.get(position);
    }

    public void hideSpace() {
        mIsSpaceVisible = false;
        // Rebinds only position 0, where onBindViewHolder applies the new mIsSpaceVisible.
        notifyItemChanged(0); // headerview
    }

    public void showSpace() {
        mIsSpaceVisible = true;
        notifyItemChanged(0); // headerview
    }

    @Override
    public int getItemViewType(int position) {

        // Types depend on position alone, so exactly two headers always come before the rows.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_HEADER_LOCATION;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Base holder for all three view types. A tap on the root view reports the mPosition that the
     * last bind stored.
     */
    class HeaderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        int mPosition;
        View mSpaceView;

        public HeaderItem(View v) {
            super(v);
            mSpaceView = v.findViewById(R.id.space);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ItemClickListener callback = mCallbackRef != null ? mCallbackRef.get() : null;
            if (callback != null) {
                callback.onItemClicked(mPosition);
            }
        }
    }

    class LocationItem extends HeaderItem {
        public TextView txtLocation;
        public RelativeLayout btnGrid;
        public RelativeLayout btnList;

        public ImageView imgGrid;
        public ImageView imgList;

        public LocationItem(View v) {
            super(v);
            txtLocation = v.findViewById(R.id.txt_location);
            btnGrid = v.findViewById(R.id.btn_grid);
            btnList = v.findViewById(R.id.btn_list);
            imgGrid = v.findViewById(R.id.img_grid);
            imgList = v.findViewById(R.id.img_list);
        }
    }

    class MyItem extends HeaderItem {
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;

        public MyItem(View v) {
            super(v);
            img1 = v.findViewById(R.id.img);
            img2 = v.findViewById(R.id.img2);
            img3 = v.findViewById(R.id.img3);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(int nPosition);
    }
}

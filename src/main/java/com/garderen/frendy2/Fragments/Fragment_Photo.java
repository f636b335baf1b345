/*
 * Shows a three-column photo grid that loads from the server one page at a time, under a header
 * with the user's own story button and up to four friend shortcuts. onCreateView builds the header
 * and grid and then calls updateData. updateData appends each parsed page to mDataSet, the list
 * behind the adapter, and moves mCurKey forward only when a full page arrives. Scrolling to the
 * bottom while idle loads the next page, and pull-to-refresh loads from the start again.
 * getFrdData fills mFrdSet and the four header slots when its response arrives. Tapping a cell
 * records a view on the server, copies the tail of the list into the static mViewDataSet, and
 * opens the photo list screen with the paging state.
 */
package com.garderen.frendy2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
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
import com.garderen.frendy2.Page_Activity.PhotoListViewActivity;
import com.garderen.frendy2.Page_Activity.ProfPagerViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Photo extends BaseFragment {
    /**
     * Set by a cast in onCreate, so the host must be MainActivity or a ClassCastException is
     * thrown; its bottom menu helper, bottom button layout and getPhotoPermission are used below.
     */
    MainActivity mActivity;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListAdapter mAdapter;
    private View mView;
    private View mHeaderView;
    private GridViewWithHeaderAndFooter mGridView;
    private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;

    LinearLayout mBtnStory;
    LinearLayout mBtnFrd1;
    LinearLayout mBtnFrd2;
    LinearLayout mBtnFrd3;
    LinearLayout mBtnFrd4;
    ImageView mImgStory;
    ImageView mImgFrd1;
    ImageView mImgFrd2;
    ImageView mImgFrd3;
    ImageView mImgFrd4;
    TextView mTxtFrd1;
    TextView mTxtFrd2;
    TextView mTxtFrd3;
    TextView mTxtFrd4;

    /**
     * Paging cursor sent as CURKEY; 0 asks for the first page, and it is replaced by the server's
     * "nextkey" only after a full page.
     */
    private int mCurKey = 0;
    /**
     * Page size sent as LISTCNT, and also the threshold for the last page: a response with fewer
     * than 30 items stops further auto-loading.
     */
    private int mListCnt = 30;
    /**
     * Gate for scroll-to-bottom loading: updateData clears it before each request, and it is set
     * again only after a full page, so one request cannot start a duplicate.
     */
    private boolean mCanUpdateList = false;

    /**
     * Filled by getFrdData; indexes 0 to 3 map to header slots 1 to 4 and to their click handlers.
     */
    private ArrayList<DataObjects.ProfileInfo> mFrdSet = new ArrayList<>();
    /**
     * The same list object is handed to ListAdapter, so changes made through the fragment or
     * through the adapter both show in the grid.
     */
    private ArrayList<DataObjects.ListItem> mDataSet = new ArrayList<>();
    /**
     * Static hand-off to PhotoListViewActivity: it holds the tapped item and every item after it
     * instead of putting them in the Intent, and it is refilled on each tap.
     */
    public static ArrayList<DataObjects.ListItem> mViewDataSet = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, null);

        // The determiner compares successive first visible positions from onScroll; "up" hides the
        // activity's bottom menu and "down" shows it again.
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

        // Resource 0 is never inflated, because getView inflates listitem_imgs itself.
        mAdapter = new ListAdapter(mActivity, 0, mDataSet);

        mHeaderView = getHeaderView();

        mGridView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gridview);
        // The header is added before setAdapter so the grid wraps the adapter together with the
        // header.
        if (mHeaderView != null) {
            mGridView.addHeaderView(mHeaderView);
        }
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into mDataSet by onViewActivity.
                onViewActivity(position);
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (mCanUpdateList && mGridView.getLastVisiblePosition() + 1 == mGridView.getCount()) {
                            updateData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll event passes the first visible item, so the determiner can tell
                // direction from the change since the last call.
                mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay the list is emptied and the cursor reset to 0, so the
                // reload starts again from the first page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ArrayAdapter keeps the list it was given, so this clear already empties
                        // mDataSet and notifies the grid.
                        mAdapter.clear();
                        mDataSet.clear();
                        mCurKey = 0;
                        updateData();
                    }
                }, 500L);
            }
        });
        // First load when the view is created; mCurKey is still 0, so page one is fetched.
        updateData();

        return mView;
    }

    /**
     * Inflates the header and binds every slot view before calling getFrdData, because that
     * method's asynchronous callback writes into those views.
     */
    private View getHeaderView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_photo_header, null);
        mBtnStory = (LinearLayout) view.findViewById(R.id.btn_story);
        mBtnFrd1 = (LinearLayout) view.findViewById(R.id.btn_frd1);
        mBtnFrd2 = (LinearLayout) view.findViewById(R.id.btn_frd2);
        mBtnFrd3 = (LinearLayout) view.findViewById(R.id.btn_frd3);
        mBtnFrd4 = (LinearLayout) view.findViewById(R.id.btn_frd4);
        mImgStory = (ImageView) view.findViewById(R.id.img_story);
        mImgFrd1 = (ImageView) view.findViewById(R.id.img_frd1);
        mImgFrd2 = (ImageView) view.findViewById(R.id.img_frd2);
        mImgFrd3 = (ImageView) view.findViewById(R.id.img_frd3);
        mImgFrd4 = (ImageView) view.findViewById(R.id.img_frd4);
        mTxtFrd1 = (TextView) view.findViewById(R.id.txt_frd1);
        mTxtFrd2 = (TextView) view.findViewById(R.id.txt_frd2);
        mTxtFrd3 = (TextView) view.findViewById(R.id.txt_frd3);
        mTxtFrd4 = (TextView) view.findViewById(R.id.txt_frd4);

        // The request finishes later; until then the friend slots show their layout defaults and
        // the slot buttons do nothing.
        getFrdData();

        // The user's own picture is loaded only when the URL is non-empty and does not contain
        // "img_photo_default"; otherwise the story image keeps whatever the layout set.
        if (MemberData.getInstance().getMyProfImgUrl().indexOf("img_photo_default") == -1 && !MemberData.getInstance().getMyProfImgUrl().equals("")) {
            Glide
                    .with(mActivity)
                    .load(MemberData.getInstance().getMyProfImgUrl())
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgStory);
        }

        mBtnStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taking a story goes through the activity, which asks for photo permission first.
                mActivity.getPhotoPermission();
            }
        });
        mBtnFrd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each slot opens a profile only when mFrdSet has an entry for it; slot 3, for
                // example, needs at least three friends.
                if (mFrdSet.size() > 0) {
                    onProfileView(mFrdSet.get(0));
                }
            }
        });
        mBtnFrd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFrdSet.size() > 1) {
                    onProfileView(mFrdSet.get(1));
                }
            }
        });
        mBtnFrd3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFrdSet.size() > 2) {
                    onProfileView(mFrdSet.get(2));
                }
            }
        });
        mBtnFrd4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFrdSet.size() > 3) {
                    onProfileView(mFrdSet.get(3));
                }
            }
        });

        return view;
    }

    private void getFrdData() {
        // The member id is the only query parameter; the response must be a JSON object with a
        // "frd" array.
        String url = "http://web.photoshare.example/android50/frd_photofrds.jsp?MBRSID=" + MemberData.getInstance().getMbrSid();
        Logs.Debug("frd_photofrds.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("frd_photofrds_result==> " + result);
                        // A null result is skipped, leaving the header slots as the layout drew
                        // them.
                        if (result != null) {
                            try {
                                JSONArray array = (new JSONObject(result)).getJSONArray("frd");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        DataObjects.ProfileInfo info = new DataObjects.ProfileInfo();
                                        JSONObject obj = array.getJSONObject(i);
                                        // Every friend object must have all ten keys; a missing
                                        // key throws JSONException, which ends the parsing and is
                                        // only printed by the catch below.
                                        info.mbrsid = obj.getInt("mbrsid");
                                        info.profimg = obj.getString("profimg");
                                        info.sex = obj.getInt("sex");
                                        info.birth = obj.getString("birth");
                                        info.nick = obj.getString("nick");
                                        info.age = obj.getInt("age");
                                        info.country = obj.getString("country");
                                        info.national = obj.getString("national");
                                        info.greeting = obj.getString("greeting");
                                        info.chatsetting = obj.getInt("chatsetting");
                                        mFrdSet.add(info);
                                    }

                                    // Slots beyond the friend count are made INVISIBLE rather than
                                    // GONE, so they keep their space and the filled slots do not
                                    // shift. With two friends, slots 1 and 2 are filled and slots
                                    // 3 and 4 are hidden.
                                    if (mFrdSet.size() > 0) {
                                        // A URL containing "img_photo_default" marks the
                                        // placeholder picture, so the bundled drawable is shown
                                        // instead of fetching it over the network.
                                        if (mFrdSet.get(0).profimg.indexOf("img_photo_default") != -1) {
                                            Glide
                                                    .with(mActivity)
                                                    .load(R.drawable.img_photo_default)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd1);
                                        } else {
                                            Glide
                                                    .with(mActivity)
                                                    .load(mFrdSet.get(0).profimg)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd1);
                                        }
                                        mTxtFrd1.setText(mFrdSet.get(0).nick);
                                    } else {
                                        mBtnFrd1.setVisibility(View.INVISIBLE);
                                    }
                                    if (mFrdSet.size() > 1) {
                                        if (mFrdSet.get(1).profimg.indexOf("img_photo_default") != -1) {
                                            Glide
                                                    .with(mActivity)
                                                    .load(R.drawable.img_photo_default)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd2);
                                        } else {
                                            Glide
                                                    .with(mActivity)
                                                    .load(mFrdSet.get(1).profimg)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd2);
                                        }
                                        mTxtFrd2.setText(mFrdSet.get(1).nick);
                                    } else {
                                        mBtnFrd2.setVisibility(View.INVISIBLE);
                                    }
                                    if (mFrdSet.size() > 2) {
                                        if (mFrdSet.get(2).profimg.indexOf("img_photo_default") != -1) {
                                            Glide
                                                    .with(mActivity)
                                                    .load(R.drawable.img_photo_default)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd3);
                                        } else {
                                            Glide
                                                    .with(mActivity)
                                                    .load(mFrdSet.get(2).profimg)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd3);
                                        }
                                        mTxtFrd3.setText(mFrdSet.get(2).nick);
                                    } else {
                                        mBtnFrd3.setVisibility(View.INVISIBLE);
                                    }
                                    if (mFrdSet.size() > 3) {
                                        if (mFrdSet.get(3).profimg.indexOf("img_photo_default") != -1) {
                                            Glide
                                                    .with(mActivity)
                                                    .load(R.drawable.img_photo_default)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd4);
                                        } else {
                                            Glide
                                                    .with(mActivity)
                                                    .load(mFrdSet.get(3).profimg)
                                                    .fitCenter()
                                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                                    .into(mImgFrd4);
                                        }
                                        mTxtFrd4.setText(mFrdSet.get(3).nick);
                                    } else {
                                        mBtnFrd4.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }).excute();
    }

    private void updateData() {
        // The gate is closed at the start of each request; only a full page opens it again.
        mCanUpdateList = false;
        // The first call sends CURKEY=0&LISTCNT=30, and later calls send the server's last
        // nextkey.
        String url = "http://web.photoshare.example/android50/frd_photolist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("frd_photolist.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        // The refresh spinner stops on every response, including a null one.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (result != null) {
                            Logs.Debug("frd_photolist_result==> " + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONArray array = object.getJSONArray("photo");
                                // An empty page skips the block, so the gate stays closed and
                                // scrolling to the bottom loads nothing more.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        DataObjects.ListItem item = new DataObjects.ListItem();
                                        item.sid = obj.getInt("sid");
                                        item.imgurl = obj.getString("imgurl");
                                        item.title = obj.getString("title");
                                        item.pnational = obj.getString("pnational");
                                        item.isocode = obj.getString("isocode");
                                        item.addr = obj.getString("addr");
                                        item.cmtcnt = obj.getInt("cmtcnt");
                                        item.pincnt = obj.getInt("pincnt");
                                        item.likecnt = obj.getInt("likecnt");
                                        item.regdt = obj.getString("regdt");
                                        item.mProfInfo.mbrsid = obj.getInt("mbrsid");
                                        item.mProfInfo.profimg = obj.getString("profimg");
                                        item.mProfInfo.sex = obj.getInt("sex");
                                        item.mProfInfo.birth = obj.getString("birth");
                                        item.mProfInfo.nick = obj.getString("nick");
                                        item.mProfInfo.age = obj.getInt("age");
                                        item.mProfInfo.country = obj.getString("country");
                                        item.mProfInfo.national = obj.getString("national");
                                        item.mProfInfo.greeting = obj.getString("greeting");
                                        item.mProfInfo.chatsetting = obj.getInt("chatsetting");
                                        // The "photocmt" array is read only when cmtcnt is above
                                        // zero.
                                        if (item.cmtcnt > 0) {
                                            JSONArray cmtarray = obj.getJSONArray("photocmt");
                                            for (int j = 0; j < cmtarray.length(); j++) {
                                                JSONObject cmtObj = cmtarray.getJSONObject(j);
                                                DataObjects.PhotoCmt photoCmt = new DataObjects.PhotoCmt();
                                                photoCmt.sid = cmtObj.getInt("cmtsid");
                                                photoCmt.comment = cmtObj.getString("comment");
                                                photoCmt.mProfInfo.nick = cmtObj.getString("cmtprofnick");
                                                photoCmt.mProfInfo.profimg = cmtObj.getString("cmtprofimg");
                                                item.mPhotoCmtList.add(j, photoCmt);
                                            }
                                        }
                                        mDataSet.add(item);
                                    }
                                    // One redraw for the whole page, after all its items have been
                                    // appended.
                                    mAdapter.notifyDataSetChanged();

                                    // With 30 items the page is full, so more may load from
                                    // "nextkey". With 12 items it is the last page, and the gate
                                    // stays closed.
                                    if (array.length() >= mListCnt) {
                                        mCanUpdateList = true;
                                        mCurKey = object.getInt("nextkey");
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
                }).excute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom buttons are shown again whenever this fragment returns to the foreground.
        mActivity.mLayoutBottomBtns.setVisibility(View.VISIBLE);
    }

    /**
     * Grid adapter that draws each item as a square image whose side is a third of the screen
     * width.
     */
    class ListAdapter extends ArrayAdapter<DataObjects.ListItem> {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<DataObjects.ListItem> arItem;
        int layout;
        int mItemCoulmWidh;

        public ListAdapter(Context context, int resource, ArrayList<DataObjects.ListItem> objects) {
            super(context, resource, objects);
            mContext = context;
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = resource;
            arItem = objects;

            // three square cells per row
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Integer division of the screen width: 1080 px gives 360 px cells, and any remainder
            // pixels are dropped.
            mItemCoulmWidh = point.x / 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh view is inflated and sized only when nothing is recycled; recycled views
            // keep their holder and square size.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_imgs, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img.setLayoutParams(new LinearLayout.LayoutParams(mItemCoulmWidh, mItemCoulmWidh));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // strip the thumbnail suffix to load the full image
            Glide.with(mActivity).load(arItem.get(position).imgurl.replaceAll("_45x45", "")).fitCenter().into(holder.img);

            return convertView;
        }
    }

    /**
     * Caches the cell's ImageView so recycled views skip findViewById.
     */
    class ViewHolder {
        ImageView img;
    }

    private void onProfileView(DataObjects.ProfileInfo info) {
        Intent intent = new Intent(mActivity, ProfPagerViewActivity.class);
        // The ProfileInfo goes under the "data" extra, which compiles only if ProfileInfo is
        // Serializable or Parcelable.
        intent.putExtra("data", info);
        startActivity(intent);
    }

    /**
     * Does nothing while mDataSet is empty.
     */
    private void onViewActivity(int position) {
        if (mDataSet != null && mDataSet.size() > 0) {
            // The argument is the list index, not a photo sid; sendPhotoView uses it to find the
            // photo's owner.
            sendPhotoView(position);

            mViewDataSet.clear();
            // With 30 items and a tap at 5, the copy holds 25 items, and the tapped photo is at
            // index 0.
            for (int i=position; i<mDataSet.size(); i++) {
                mViewDataSet.add(mDataSet.get(i));
            }
            Intent intent = new Intent(mActivity, PhotoListViewActivity.class);
            // Passes the cursor and the gate so the next screen can keep paging from where this
            // grid stopped.
            intent.putExtra("position", position);
            intent.putExtra("curkey", mCurKey);
            intent.putExtra("canupdate", mCanUpdateList);
            startActivity(intent);
        }
    }

    private void sendPhotoView(int photoSid) {
        // The viewer's nickname is URL-encoded because it is free text in the query, and PMBRSID
        // is the member id of the photo's owner.
        String url = "http://web.photoshare.example/android50/photomst_view.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())+ "&PMBRSID=" + mDataSet.get(photoSid).mProfInfo.mbrsid;
        Logs.Debug("photomst_view.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        // The response is only logged; the grid does not wait for this request or
                        // depend on its result.
                        Logs.Debug("photomst_view_result==> " + result);
                    }
                }).excute();
    }
}

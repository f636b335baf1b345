/*
 * Shows the user's friend list, fetched from the server in pages and parsed from JSON into the
 * shared mDataSet list that ListAdapter displays. updateData sends the cursor mCurKey and the page
 * size mListCnt. It appends the returned rows, then decides from the row count whether a later
 * scroll may load the next page, tracked by the mCanUpdateList gate. Pull-to-refresh, a successful
 * friend deletion and a visibility change flagged by the activity all reset the list and cursor
 * before reloading. Scroll direction shows or hides the activity's bottom menu. Tapping a row
 * checks for an existing chat before opening it, tapping the photo opens the profile, and a long
 * press asks before deleting the friend.
 */
package com.garderen.frendy2.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AbsListScrollDirectionDeterminer;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_FrdList extends BaseFragment {
    MainActivity mActivity;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mView;

    /**
     * This is the same list instance handed to ListAdapter, so rows added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<DataObjects.ProfileInfo> mDataSet = new ArrayList<>();
    private ListAdapter mAdapter;
    private AbsListScrollDirectionDeterminer mAbsListScrollDirectionDeterminer;

    /**
     * The page size sent as LISTCNT. A response with at least this many rows is taken to mean more
     * pages exist.
     */
    private int mListCnt = 30;
    /**
     * The paging cursor: 0 requests the first page, and later values come from the response's
     * nextkey.
     */
    private int mCurKey = 0;
    /**
     * The gate for loading the next page. It is closed while a request runs and after a short
     * page, so scrolling cannot start a second load.
     */
    private boolean mCanUpdateList = false;

    LinearLayout nodataLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_frdlist, null);

        bindView();

        // Turns list scroll events into a direction. Scrolling up hides the activity's sliding
        // bottom menu and scrolling down shows it, while the bottom button layout stays visible
        // either way.
        mAbsListScrollDirectionDeterminer = new AbsListScrollDirectionDeterminer(
                mActivity,
                new AbsListScrollDirectionDeterminer.OnDetectScrollListener() {
                    @Override
                    public void onUpScrolling() {
                        mActivity.mBottomMenuMovementHelper.hideMenuView();
                        mActivity.mLayoutBottomBtns.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDownScrolling() {
                        mActivity.mBottomMenuMovementHelper.showMenuView();
                        mActivity.mLayoutBottomBtns.setVisibility(View.VISIBLE);
                    }
                }
        );
        // The resource id 0 is never used because getView inflates its own row layout.
        mAdapter = new ListAdapter(mActivity, 0, mDataSet);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when a touch scroll starts while the last row is
                // already visible and the gate is open. For example, with 30 rows, getCount is 30
                // and the last visible position must be 29.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mCanUpdateList && mListView.getLastVisiblePosition() == (mListView.getCount() -1))
                    updateData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback is forwarded so the helper can compare the first visible
                // position between calls.
                mAbsListScrollDirectionDeterminer.onDetectedListScroll(view, firstVisibleItem);
            }
        });

        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset runs 500 ms later on this thread's Handler. It empties the list and
                // sets the cursor back to 0, so updateData fetches the first page again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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

        // Each time the view is created, loading starts again from the current cursor.
        updateData();
        return mView;
    }

    private void bindView() {
        mListView = (ListView) mView.findViewById(R.id.listview_favor);
        nodataLayout = (LinearLayout) mView.findViewById(R.id.layout_nosearch);
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        // The pager calls this when the page becomes visible. MainActivity.mAcceptFrdChange is a
        // static flag: when it is 1, the list reloads from the first page and the flag drops back
        // to 0, so only one visibility change reloads. A null mAdapter means the view has not been
        // built yet.
        if(isVisibleToUser && MainActivity.mAcceptFrdChange == 1 && mAdapter != null) {    // 화면 전이면 onCreateView 가 새로 읽는다
            mAdapter.clear();
            mDataSet.clear();
            mCurKey = 0;
            updateData();
            MainActivity.mAcceptFrdChange = 0;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void updateData() {
        // The gate closes before the request so the scroll listener cannot start another fetch
        // while this one is in flight.
        mCanUpdateList = false;
        nodataLayout.setVisibility(View.GONE);
        // The query carries the current member id, the cursor and the page size.
        String szGetFrdListUrl = "http://web.appserver.example/android50/chat_frdlist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("chat_frdlist.jsp" + "==> " + szGetFrdListUrl);

        new DataThreadFetcher
                .Builder(mActivity, szGetFrdListUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String szResult) {
                            Logs.Debug("chat_frdlist_result" + "==> " + szResult);
                        if (szResult != null) {
                            try {
                                // The response must hold a "frd" array and, for a full page, a
                                // "nextkey" int. A missing key or a wrong type throws
                                // JSONException, which the catch below reports as a network error
                                // toast.
                                JSONObject obj = new JSONObject(szResult);
                                JSONArray Items = obj.getJSONArray("frd");
                                if (Items.length() > 0) {
                                    int pushPosition = 0;
                                    for (int i=0; i<Items.length(); i++) {
                                        DataObjects.ProfileInfo item = new DataObjects.ProfileInfo();
                                        JSONObject itemData = Items.getJSONObject(i);
                                        item.regdt = itemData.getString("regdt");
                                        item.ext = itemData.getInt("daycnt");
                                        item.mbrsid = itemData.getInt("mbrsid");
                                        item.profimg = itemData.getString("profimg");
                                        item.sex = itemData.getInt("sex");
                                        item.birth = itemData.getString("birth");
                                        item.nick = itemData.getString("nick");
                                        item.age = itemData.getInt("age");
                                        item.country = itemData.getString("country");
                                        item.national = itemData.getString("national");
                                        item.greeting = itemData.getString("greeting");
                                        item.chatsetting = itemData.getInt("chatsetting");
                                        // Every row gets the fixed value 2 here, whatever the
                                        // server sent.
                                        item.exext = 2;

                                        // Records where the friend matching mPushFrdSid lands.
                                        // mDataSet.size() is read before the add, so the index
                                        // counts across every page loaded so far. Because 0 also
                                        // means no match, setSelection below only runs for a match
                                        // at index 1 or later.
                                        if (mActivity.mPushFrdSid != 0 && mActivity.mPushFrdSid == item.mbrsid) {
                                            pushPosition = mDataSet.size();
                                        }

                                        mDataSet.add(item);
                                    }

                                    mAdapter.notifyDataSetChanged();
                                    if(pushPosition != 0) { mListView.setSelection(pushPosition); }

                                    // A full page, for example 30 rows when mListCnt is 30,
                                    // reopens the gate and advances the cursor to nextkey. A
                                    // shorter page, for example 12 rows, keeps the gate closed, so
                                    // no further page is requested.
                                    if (Items.length() >= mListCnt) {
                                        mCanUpdateList = true;
                                        mCurKey = obj.getInt("nextkey");
                                    } else {
                                        mCanUpdateList = false;
                                    }

                                    if(mSwipeRefreshLayout != null) {mSwipeRefreshLayout.setRefreshing(false);}
                                } else {
                                    // An empty array only shows the no-data screen for the first
                                    // page. An empty later page leaves the rows already loaded as
                                    // they are, with the gate still closed.
                                    if (mCurKey==0) {
                                        if(mSwipeRefreshLayout != null) {mSwipeRefreshLayout.setRefreshing(false);}
                                        setNodataLayout();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(mSwipeRefreshLayout != null) {mSwipeRefreshLayout.setRefreshing(false);}
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        } else {
                            // A null result only stops the refresh spinner. The gate stays closed
                            // until a refresh or a reload resets it.
                            if(mSwipeRefreshLayout != null) {mSwipeRefreshLayout.setRefreshing(false);}
                        }
                    }
                }).excute();
    }

    /**
     * Shows the empty-state layout with a message and a button that opens the activity's search
     * settings, then tells the bottom menu helper through riseOnRefreshPage.
     */
    private void setNodataLayout() {
        TextView txt_nosearch = (TextView) mView.findViewById(R.id.txt_nosearch);
        Button btn_search = (Button) mView.findViewById(R.id.btn_search);

        nodataLayout.setVisibility(View.VISIBLE);
        txt_nosearch.setText(mActivity.getResources().getString(R.string.msg_nodata_frdlist));
        btn_search.setOnClickListener(new View.OnClickListener() {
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

    private void onProfileView(int position) {
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        // putExtra takes the whole ProfileInfo, so it must be Serializable or Parcelable.
        intent.putExtra("data", mDataSet.get(position));
        startActivity(intent);
    }

    private void checkChat(int position) {
        // When the row's member id is the logged-in member's own id, a toast is shown instead of
        // opening a chat.
        if(mDataSet.get(position).mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
        } else {
            goChat(position);
        }
    }

    private void goChat(final int pos) {
        // Asks the server whether a chat already exists between the current member and this
        // friend.
        String szUrl = "http://web.appserver.example/android50/chat_check.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mDataSet.get(pos).mbrsid;
        Logs.Debug("chat_check.jsp" + "==> " +szUrl);
        new DataThreadFetcher
                .Builder(mActivity, szUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String szResult) {
                        Logs.Debug("chat_check_result" + "==> " + szResult);
                        if(szResult != null) {
                            try {
                                JSONObject obj = new JSONObject(szResult);
                                DataObjects.ChatInfoItem chatInfo = new DataObjects.ChatInfoItem();
                                chatInfo.mstsid = obj.getInt("mstsid");
                                chatInfo.owner = obj.getInt("owner");
                                chatInfo.readflag = obj.getInt("readflag");
                                chatInfo.lastmsg = obj.getString("lastmsg");
                                chatInfo.msgutcdt = obj.getString("msgutcdt");

                                // A mstsid of 0 means the server returned no existing chat, so the
                                // partner's profile is copied from the list row. chatsetting is
                                // not copied in this branch. Otherwise every profile field comes
                                // from the response.
                                if(chatInfo.mstsid == 0) {
                                    chatInfo.mProfInfo.mbrsid = mDataSet.get(pos).mbrsid;
                                    chatInfo.mProfInfo.profimg = mDataSet.get(pos).profimg;
                                    chatInfo.mProfInfo.sex = mDataSet.get(pos).sex;
                                    chatInfo.mProfInfo.birth = mDataSet.get(pos).birth;
                                    chatInfo.mProfInfo.nick = mDataSet.get(pos).nick;
                                    chatInfo.mProfInfo.age = mDataSet.get(pos).age;
                                    chatInfo.mProfInfo.country = mDataSet.get(pos).country;
                                    chatInfo.mProfInfo.national = mDataSet.get(pos).national;
                                    chatInfo.mProfInfo.greeting = mDataSet.get(pos).greeting;
                                } else {
                                    chatInfo.mProfInfo.mbrsid = obj.getInt("mbrsid");
                                    chatInfo.mProfInfo.profimg = obj.getString("profimg");
                                    chatInfo.mProfInfo.sex = obj.getInt("sex");
                                    chatInfo.mProfInfo.birth = obj.getString("birth");
                                    chatInfo.mProfInfo.nick = obj.getString("nick");
                                    chatInfo.mProfInfo.age = obj.getInt("age");
                                    chatInfo.mProfInfo.country = obj.getString("country");
                                    chatInfo.mProfInfo.national = obj.getString("national");
                                    chatInfo.mProfInfo.greeting = obj.getString("greeting");
                                    chatInfo.mProfInfo.chatsetting = obj.getInt("chatsetting");
                                }

                                // Opens the chat screen with the assembled ChatInfoItem under the
                                // "chatinfo" key.
                                Intent intent = new Intent(mActivity, ChatViewActivity.class);
                                intent.putExtra("chatinfo",  chatInfo);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        }
                    }
                })
                .excute();
    }

    private void onDelFrd(int position) {
        // Sends TYPE=1 with both member ids to the delete endpoint.
        String szDelFrdUrl = "http://web.appserver.example/android50/del_addfrd.jsp?TYPE=1&MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mDataSet.get(position).mbrsid;
        Logs.Debug("del_addfrd.jsp" + "==> " + szDelFrdUrl);

        new DataThreadFetcher
                .Builder(mActivity, szDelFrdUrl)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String szResult) {
                        if (szResult != null) {
                            Logs.Debug("del_addfrd_result" + "==> " + szResult);
                            try {
                                JSONObject obj = new JSONObject(szResult);
                                int iResult = obj.getInt("result");
                                // A result above 0 counts as success and reloads the whole list
                                // from the first page. Zero or a negative value shows the error
                                // toast. A null response does nothing.
                                if(iResult > 0) {
                                    mAdapter.clear();
                                    mDataSet.clear();
                                    mCurKey = 0;
                                    updateData();
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        }
                    }
                }).excute();
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public LinearLayout layoutListItem;
        public ImageView imgProf;
        public TextView txtNick, txtRegDt, txtAge, txtGreeting;
    }

    public class ListAdapter extends ArrayAdapter<DataObjects.ProfileInfo> {
        LayoutInflater inflater;
        /**
         * The same list instance as mDataSet, so indexes match those used by onProfileView,
         * checkChat and onDelFrd.
         */
        ArrayList<DataObjects.ProfileInfo> dataSet;

        public ListAdapter(Context _context, int _resId, ArrayList<DataObjects.ProfileInfo> _data){
            super(_context, _resId, _data);
            dataSet = _data;
            inflater = mActivity.getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView (final int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            View view;
            // A null convertView means a new row is inflated and its holder stored. Otherwise the
            // recycled row's holder is reused.
            if(convertView == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.listitem_frdlist, parent, false);
                holder.layoutListItem = (LinearLayout) view.findViewById(R.id.layout_listitem);
                holder.imgProf = (ImageView) view.findViewById(R.id.img_mbrphoto);
                holder.txtNick = (TextView) view.findViewById(R.id.txt_nick);
                holder.txtRegDt = (TextView) view.findViewById(R.id.txt_regdate);
                holder.txtAge = (TextView) view.findViewById(R.id.txt_age);
                holder.txtGreeting = (TextView) view.findViewById(R.id.txt_greeting);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            if(holder != null){
                // Both branches set a color because rows are recycled. Without the else branch, a
                // highlighted row could leave its grey background on another friend.
                if(mActivity.mPushFrdSid != 0 && mActivity.mPushFrdSid == dataSet.get(position).mbrsid) {
                    holder.layoutListItem.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    holder.layoutListItem.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // A profile image path containing "img_photo_default" loads the bundled drawable
                // instead of a URL. Both paths crop the image to a circle.
                if (dataSet.get(position).profimg.contains("img_photo_default")) {
                    Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter()
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(holder.imgProf);
                } else {
                    Glide.with(mActivity).load(dataSet.get(position).profimg).fitCenter()
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(holder.imgProf);
                }
                holder.txtNick.setText(dataSet.get(position).nick);
                // The registration date passes through DateHelper, then its dashes become dots
                // after the "Since " prefix.
                holder.txtRegDt.setText("Since " + DateHelper.getCurrentTimeZoneOffsetYYYYMMDD4Kor(dataSet.get(position).regdt).replace('-', '.'));
                // Shows the age, a comma, and the country name that CountryCode gives for the
                // stored ISO code, for example 25 followed by that name.
                holder.txtAge.setText(dataSet.get(position).age + "," + CountryCode.getCountrynameFromIsocode(dataSet.get(position).country));
                holder.txtGreeting.setText(dataSet.get(position).greeting);
                // The listeners are set again on every bind so the captured position always
                // matches the row now shown. A recycled view would otherwise act on the wrong
                // friend.
                holder.imgProf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileView(position);
                    }
                });
                holder.layoutListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkChat(position);
                    }
                });
                holder.layoutListItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press asks for confirmation before deleting. Returning true
                        // consumes the event so the row's click listener does not also open a
                        // chat.
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.wanna_delete_frd)
                                .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDelFrd(position);
                                    }
                                }).setNegativeButton(R.string.common_dialog_cancel, null)
                                .show();
                        return true;
                    }
                });
            }
            return view;
        }
    }

}

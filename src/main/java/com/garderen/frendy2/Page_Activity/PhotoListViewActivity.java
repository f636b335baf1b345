/*
 * Shows a scrolling feed of photo posts held in the static list Fragment_Photo.mViewDataSet, with
 * a title header above, and loads further pages from the server when the user starts a drag while
 * the last row is visible. The launching screen supplies the paging cursor and whether more pages
 * exist. updateData appends parsed items to the shared list, and the adapter, which wraps that
 * same list, redraws them. ListAdapter binds each row through a ViewHolder and wires its buttons
 * to sendPhotoLike, onProfileView, onPhotoCmtList and a Report for the row. The shared list is
 * expected to be set before this activity starts; it is cleared when the activity finishes, and
 * the activity finishes itself if the list is null on resume.
 */
package com.garderen.frendy2.Page_Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Fragments.Fragment_Photo;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.Report;
import com.garderen.frendy2.model.SentSuccessAction;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.LocationHelper;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoListViewActivity extends BaseActivity {

    /**
     * Holds this activity so inner classes and callbacks can pass it as a Context without writing
     * PhotoListViewActivity.this.
     */
    PhotoListViewActivity mActivity = this;

    private ListView mListView;
    private ListAdapter mAdapter;
    private View mHeaderView;
    /**
     * Page size sent as LISTCNT; a response with at least this many rows is taken as a sign that
     * another page may exist.
     */
    private int mListCnt = 30; // 리스트 한번의 가져오는 양
    /**
     * Paging cursor sent as CURKEY; it starts from the launching screen's "curkey" extra and is
     * replaced by the server's "nextkey" after each full page.
     */
    private int mCurKey = 0;   // 서버 업데이트용
    /**
     * Gate for updateData: cleared while a request is in flight and after a short or empty page,
     * so repeated scroll events cannot start duplicate requests. Its initial true is overwritten
     * in onCreate by the "canupdate" extra, which defaults to false.
     */
    private boolean mCanUpdateList = true; // 리스트 아이템 업데이트 가능 여부 , 목록을 읽어 올때 false

    @Override
    protected void onResume() {
        super.onResume();

        // The shared list is static and can be null when this activity resumes; finishing here
        // avoids binding rows against a null list.
        if (Fragment_Photo.mViewDataSet == null) finish(); //액티비티 종료
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only when the activity is really finishing, not on a configuration change, so a
        // recreated activity still finds its rows. The list is the static field owned by
        // Fragment_Photo, so the clear empties it for every reader of that field.
        if (isFinishing() && Fragment_Photo.mViewDataSet != null)  Fragment_Photo.mViewDataSet.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mbrphotoview);

        mHeaderView = getHeaderView();
        // ListView
        mListView = (ListView) findViewById(R.id.listview);
        // The adapter wraps the shared list itself, so items appended to
        // Fragment_Photo.mViewDataSet in updateData appear after notifyDataSetChanged. The
        // resource id 0 is never inflated because getView inflates its own layout.
        mAdapter = new ListAdapter(mActivity, 0, Fragment_Photo.mViewDataSet);
        // On older platform versions ListView throws if a header is added after setAdapter. The
        // header counts toward getCount, so the scroll check below compares against the true last
        // row, while getView still receives data indices starting at 0.
        mListView.addHeaderView(mHeaderView);  // Header 를 먼저 추가
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading starts only when a drag begins, not on a fling or on merely reaching the
                // end. With 31 rows (header plus 30 items) the check fires when position 30 is
                // visible as the user touches to scroll.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                    if(mCanUpdateList) {
                        if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                            updateData();
                        }
                    }
                }
            }

            // Left empty; all paging logic lives in onScrollStateChanged.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        Intent intent = getIntent();
        // The "position" extra is only logged and is not used to scroll the list.
        Logs.Debug("position : " + intent.getIntExtra("position", 0));

        // Cursor and paging flag come from the launching screen, so the next request continues
        // where that screen's loading stopped.
        mCurKey = intent.getIntExtra("curkey", 0);
        mCanUpdateList = intent.getBooleanExtra("canupdate",false);
    }

    private View getHeaderView(){
        // Inflated with a null parent, so root layout params in the header XML are not applied.
        View header = mActivity.getLayoutInflater().inflate(R.layout.layout_title_header, null);
        TextView txtListTitle = (TextView) header.findViewById(R.id.txt_list_title);
        txtListTitle.setText(getResources().getString(R.string.story));
        return header;
    }

    // 목록을 마지막까지 스크롤 했을 때 호출하는 함수
    private void updateData(){
        // Closed before the request so further drags at the bottom are ignored until the callback
        // decides whether another page exists.
        mCanUpdateList = false;
        // Query carries the logged-in member sid, the cursor and the page size.
        String _url = "http://web.photoapp.example/android50/frd_photolist.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("frd_photolist.jsp==> " + _url);

        DataThreadFetcher.Builder m_Req = new DataThreadFetcher.Builder(mActivity, _url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    public void onHttpResult(final String result) {

                        // A null result reopens the gate so the next drag retries with the same
                        // cursor.
                        if(result == null) {
                            mCanUpdateList = true;
                            return;
                        }

                        Logs.Debug("frd_photolist_result==> " + result);
                        // Size before parsing, used by the catch block to tell whether any item of
                        // this page was already appended.
                        int before = Fragment_Photo.mViewDataSet.size();
                        try {
                            JSONObject job = new JSONObject(result);
                            JSONArray jsonArray = job.getJSONArray("photo");

                            // An empty page leaves the gate closed (it was cleared above) and
                            // mCurKey unchanged, so paging stops.
                            if(jsonArray.length() > 0){
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    // Each getInt/getString below throws if its key is missing,
                                    // sending control to the catch block with the items parsed so
                                    // far already in the shared list.
                                    DataObjects.ListItem item = new DataObjects.ListItem();

                                    item.sid = data.getInt("sid");
                                    item.imgurl = data.getString("imgurl");
                                    item.title = data.getString("title"); //한줄 제목
                                    item.pnational = data.getString("pnational");
                                    item.isocode = data.getString("isocode");
                                    item.addr = data.getString("addr");
                                    item.cmtcnt = data.getInt("cmtcnt"); //사진 코멘트수
                                    item.pincnt = data.getInt("pincnt");  //사진 핀수
                                    item.likecnt = data.getInt("likecnt");  //사진 좋아요 수
                                    item.regdt = data.getString("regdt");

                                    item.mProfInfo.mbrsid = data.getInt("mbrsid");
                                    item.mProfInfo.profimg = data.getString("profimg");
                                    item.mProfInfo.sex = data.getInt("sex");
                                    item.mProfInfo.birth = data.getString("birth");
                                    item.mProfInfo.nick = data.getString("nick");
                                    item.mProfInfo.age = data.getInt("age");
                                    item.mProfInfo.country = data.getString("country");
                                    item.mProfInfo.national = data.getString("national");
                                    item.mProfInfo.greeting = data.getString("greeting");
                                    item.mProfInfo.chatsetting = data.getInt("chatsetting");

                                    // The photocmt array is read only when cmtcnt is positive, so
                                    // a photo with zero comments needs no such key.
                                    if(item.cmtcnt > 0) {
                                        JSONArray jsonArray1 = data.getJSONArray("photocmt");
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            JSONObject data1 = jsonArray1.getJSONObject(j);
                                            DataObjects.PhotoCmt mPhotoCmt = new DataObjects.PhotoCmt();

                                            mPhotoCmt.sid = data1.getInt("cmtsid");
                                            mPhotoCmt.comment = data1.getString("comment");
                                            mPhotoCmt.mProfInfo.nick = data1.getString("cmtprofnick");
                                            mPhotoCmt.mProfInfo.profimg = data1.getString("cmtprofimg");

                                            // Inserting at index j while j counts up from 0 keeps
                                            // comments in server order, so indices 0 and 1 are the
                                            // two previews getView shows.
                                            item.mPhotoCmtList.add(j, mPhotoCmt);
                                        }
                                    }
                                    Fragment_Photo.mViewDataSet.add(item);
                                }
                                // Redraws once after the whole page is appended rather than per
                                // item.
                                mAdapter.notifyDataSetChanged();

                                // 읽어들인 데이터가 요청한 양보다 같거나 크면 추가적으로 업데이트 가능
                                if(jsonArray.length() >= mListCnt){
                                    mCanUpdateList = true;
                                    mCurKey = job.getInt("nextkey");
                                }else{
                                    mCanUpdateList = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reopens the gate only if the failure came before any item was
                            // appended; once part of a page is in the list, further paging stays
                            // off.
                            mCanUpdateList = Fragment_Photo.mViewDataSet.size() == before;
                        }
                    }
                });
        // Starts the request; the callback above handles its result.
        m_Req.excute();
    }

    /**
     * Only btn_back is handled; other ids fall through without action.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Binds each photo row from the shared list; listeners are reattached on every bind so they
     * capture the position the row currently shows.
     */
    public class ListAdapter extends ArrayAdapter<DataObjects.ListItem> {
        LayoutInflater inflater;
        /**
         * Same list object as Fragment_Photo.mViewDataSet, so dataSet.get(position) and the static
         * list index the same item.
         */
        ArrayList<DataObjects.ListItem> dataSet;

        public ListAdapter(Context context, int resource, ArrayList<DataObjects.ListItem> dataSet) {
            super(context, resource, dataSet);
            this.dataSet = dataSet;
            inflater = mActivity.getLayoutInflater();
        }

        @Override
        public @NonNull View getView(final int position, final View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;

            // A fresh row inflates the layout and caches its views in a ViewHolder stored as the
            // tag; a recycled row reuses that holder, so every bind below sets each visibility and
            // image explicitly or the previous row's state would stay visible.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.layout_mbrphotolist, parent, false);

                holder.imgProf = (ImageView) view.findViewById(R.id.img_prof);
                holder.layoutProf = (LinearLayout)view.findViewById(R.id.layout_prof);
                holder.layoutLocation = (RelativeLayout) view.findViewById(R.id.layout_location);
                holder.txtNick = (TextView) view.findViewById(R.id.txt_nick);
                holder.layoutLikeCnt = (LinearLayout)view.findViewById(R.id.layout_likecnt);
                holder.txtLikeCnt = (TextView) view.findViewById(R.id.txt_likecnt);
                holder.txtLocation = (TextView) view.findViewById(R.id.txt_location);
                holder.imgFlag = (ImageView) view.findViewById(R.id.img_flag);
                holder.photo = (ImageView) view.findViewById(R.id.img);
                holder.txtGreeting = (TextView) view.findViewById(R.id.txt_greeting);
                holder.txtRegDt = (TextView) view.findViewById(R.id.txt_regdt);

                holder.txtCmtCnt = (TextView) view.findViewById(R.id.txt_cmtcnt);
                holder.btnFavor = (ImageButton) view.findViewById(R.id.btn_favorite);
                holder.btnComment = (ImageButton) view.findViewById(R.id.btn_comment);

                holder.layoutComment = (LinearLayout) view.findViewById(R.id.layout_comment);
                holder.layoutLike = (LinearLayout) view.findViewById(R.id.layout_like);
                holder.btnLikeGood = (ImageView) view.findViewById(R.id.btn_good);
                holder.btnLikeGroovy = (ImageView) view.findViewById(R.id.btn_groovy);
                holder.btnLikeSexy = (ImageView) view.findViewById(R.id.btn_sexy);
                holder.btnLikeCute = (ImageView) view.findViewById(R.id.btn_cute);
                holder.btnReport = (RelativeLayout) view.findViewById(R.id.btn_report);

                holder.layoutCmt2 = (LinearLayout) view.findViewById(R.id.layout_cmt2);
                holder.txtCmtNick1 = (TextView) view.findViewById(R.id.txt_cmtnick1);
                holder.txtCmtNick2 = (TextView) view.findViewById(R.id.txt_cmtnick2);
                holder.txtComment1 = (TextView) view.findViewById(R.id.txt_comment1);
                holder.txtComment2 = (TextView) view.findViewById(R.id.txt_comment2);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (holder != null) {

                // The like picker is hidden on every bind so a recycled row never opens with it
                // showing.
                holder.layoutLike.setVisibility(View.GONE);

                // A profile image URL containing "img_photo_default" loads the bundled drawable
                // instead of a remote file; both paths crop to a circle.
                if(dataSet.get(position).mProfInfo.profimg.indexOf("img_photo_default") != -1) {
                    Glide.with(mActivity)
                            .load(R.drawable.img_photo_default)
                            .fitCenter()
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(holder.imgProf);
                }else{
                    Glide.with(mActivity)
                            .load(dataSet.get(position).mProfInfo.profimg)
                            .fitCenter()
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(holder.imgProf);
                }

                holder.txtNick.setText(dataSet.get(position).mProfInfo.nick);
                holder.txtRegDt.setText(
                        DateHelper.getKorOffsetTimeLapseToStringEn(dataSet.get(position).regdt,
                                MemberData.getInstance().getMbrCountry()));

                // The like counter row appears only for a positive count, formatted with the
                // likecnt string.
                if(dataSet.get(position).likecnt > 0) {
                    holder.layoutLikeCnt.setVisibility(View.VISIBLE);
                    holder.txtLikeCnt.setText(String.format(getString(R.string.likecnt), dataSet.get(position).likecnt));
                }else
                    holder.layoutLikeCnt.setVisibility(View.GONE);

                // An empty address hides the whole location row; otherwise the city and country
                // text and, when pnational is set, the flag image are shown. Glide.clear keeps a
                // recycled row from showing the previous row's flag.
                if(dataSet.get(position).addr.equals(""))
                    holder.layoutLocation.setVisibility(View.GONE);
                else {
                    holder.layoutLocation.setVisibility(View.VISIBLE);
                    holder.txtLocation.setText(LocationHelper.getCityCountry(dataSet.get(position).addr));

                    if (dataSet.get(position).pnational != null && !dataSet.get(position).pnational.isEmpty()) {
                        Glide.with(mActivity)
                                .load(dataSet.get(position).pnational)
                                .fitCenter()
                                .into(holder.imgFlag);
                    } else {
                        Glide.clear(holder.imgFlag);
                    }
                }

                // Strips "_45x45" from the photo URL before loading, so "a_45x45.jpg" loads as
                // "a.jpg"; an empty URL clears the view instead.
                if(!dataSet.get(position).imgurl.equals("")) {
                    Glide.with(mActivity)
                            .load(dataSet.get(position).imgurl.replaceAll("_45x45",""))
                            .fitCenter()
                            .into(holder.photo);
                } else {
                    Glide.clear(holder.photo);
                }

                // Shows the total as cmt_front + " " + count + cmt_back and previews at most the
                // first two loaded comments; with exactly one, the second line is hidden.
                if(dataSet.get(position).cmtcnt > 0) {
                    holder.layoutComment.setVisibility(View.VISIBLE);

                    holder.txtCmtCnt.setText(getResources().getString(R.string.cmt_front)
                            + " " + dataSet.get(position).cmtcnt
                            + getResources().getString(R.string.cmt_back));

                    if (dataSet.get(position).mPhotoCmtList.size() >= 2) {
                        holder.layoutCmt2.setVisibility(View.VISIBLE);
                        holder.txtCmtNick1.setText(dataSet.get(position).mPhotoCmtList.get(0).mProfInfo.nick);
                        holder.txtCmtNick2.setText(dataSet.get(position).mPhotoCmtList.get(1).mProfInfo.nick);

                        holder.txtComment1.setText(dataSet.get(position).mPhotoCmtList.get(0).comment);
                        holder.txtComment2.setText(dataSet.get(position).mPhotoCmtList.get(1).comment);
                    }else if(dataSet.get(position).mPhotoCmtList.size() == 1){
                        holder.layoutCmt2.setVisibility(View.GONE);
                        holder.txtCmtNick1.setText(dataSet.get(position).mPhotoCmtList.get(0).mProfInfo.nick);
                        holder.txtComment1.setText(dataSet.get(position).mPhotoCmtList.get(0).comment);
                    }
                } else
                    holder.layoutComment.setVisibility(View.GONE);

                // The button background reflects isLiked, which sendPhotoLike sets after a
                // successful like.
                if(dataSet.get(position).isLiked)
                    holder.btnFavor.setBackgroundResource(R.drawable.icon_menu_favorite_action);
                else
                    holder.btnFavor.setBackgroundResource(R.drawable.icon_menu_favorite_ready);

                final ViewHolder finalHolder = holder;
                // The favorite button only toggles the picker of four like kinds; the request is
                // sent when one of them is tapped.
                holder.btnFavor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (finalHolder.layoutLike.getVisibility() == View.VISIBLE) {
                            finalHolder.layoutLike.setVisibility(View.GONE);
                        } else {
                            // 좋아요 리스트 생성
                            finalHolder.layoutLike.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // The comment button opens the comment screen with the keypad flag set; the photo
                // and the comment area below open it with the flag cleared.
                holder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoCmtList(position, true);
                    }
                });

                // 한줄 인사 셋팅
                setGreeting(position, holder.txtGreeting);

                holder.layoutProf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileView(position);
                    }
                });
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPhotoCmtList(position, false);
                    }
                });
                holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoCmtList(position, false);
                    }
                });

                // Captured so the like callbacks can pass this row's button to sendPhotoLike.
                final View favor = holder.btnFavor;

                // Each like kind hides the picker and sends its own INTER code from 0 to 3, in the
                // order listed inside sendPhotoLike.
                holder.btnLikeGood.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, finalHolder.layoutLikeCnt, finalHolder.txtLikeCnt, 0);
                    }
                });
                holder.btnLikeGroovy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, finalHolder.layoutLikeCnt, finalHolder.txtLikeCnt, 1);
                    }
                });
                holder.btnLikeSexy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, finalHolder.layoutLikeCnt, finalHolder.txtLikeCnt, 2);
                    }
                });
                holder.btnLikeCute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, finalHolder.layoutLikeCnt, finalHolder.txtLikeCnt, 3);
                    }
                });

                // Hooks the report button to this row's member sid and photo sid; a new Report is
                // built on every bind.
                new Report(mActivity, holder.btnReport, Fragment_Photo.mViewDataSet.get(position).mProfInfo.mbrsid, Fragment_Photo.mViewDataSet.get(position).sid, 2); //사진 신고 2
            }
            return view;
        }

    }

    /**
     * Cache of one row's child views, created once per inflated row and kept as its tag so getView
     * skips repeated findViewById calls.
     */
    public class ViewHolder {
        public ImageView imgProf;
        public LinearLayout layoutProf;
        public RelativeLayout layoutLocation;
        public TextView txtNick;
        public LinearLayout layoutLikeCnt;
        public TextView txtLikeCnt;
        public TextView txtLocation;
        public ImageView imgFlag;
        public ImageView photo;
        public TextView txtGreeting;
        public TextView txtRegDt;
        public TextView txtCmtCnt;
        public ImageButton btnFavor;
        public ImageButton btnComment;
        public LinearLayout layoutComment;
        public LinearLayout layoutLike;
        public ImageView btnLikeGood;
        public ImageView btnLikeGroovy;
        public ImageView btnLikeSexy;
        public ImageView btnLikeCute;
        public RelativeLayout btnReport;

        /**
         * Second comment preview line, hidden when only one comment is loaded.
         */
        public LinearLayout layoutCmt2;
        public TextView txtCmtNick1;
        public TextView txtCmtNick2;
        public TextView txtComment1;
        public TextView txtComment2;
    }

    /**
     * Writes "Good Friend" into the shared item when the nick is empty, so later screens reading
     * this item see the replacement too.
     */
    private void setGreeting(int position, TextView txtGreeting){
        if(Fragment_Photo.mViewDataSet.get(position).mProfInfo.nick.equals(""))
            Fragment_Photo.mViewDataSet.get(position).mProfInfo.nick = "Good Friend";

        // Example: nick "Kim" and title "Hi" give "Kim Hi", greet " Hi" and start 3; bold covers 0
        // to 3 and the 14dp size (dip flag true) covers 3 to 6. start is where greet first occurs
        // in the combined text.
        final String nickName = Fragment_Photo.mViewDataSet.get(position).mProfInfo.nick;
        final String greet = " " + Fragment_Photo.mViewDataSet.get(position).title;
        final String totalGreeting = nickName + greet;
        final int start = totalGreeting.indexOf(greet);
        Spannable spannableGreeting = new SpannableString(totalGreeting);
        spannableGreeting.setSpan(new StyleSpan(Typeface.BOLD), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableGreeting.setSpan(new AbsoluteSizeSpan(14, true), start, start + greet.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtGreeting.setText(spannableGreeting);
    }

    /**
     * Sends a like of kind inter for the item at position and, on success, updates the passed row
     * views. Those views belong to whichever row holds them when the answer arrives, while the
     * data change always uses position.
     */
    private void sendPhotoLike(final int position, final View favor, final LinearLayout layoutLikeCnt, final TextView txtLikeCnt, int inter){

        // Liking one's own photo is refused locally with a toast and no request.
        if(Fragment_Photo.mViewDataSet.get(position).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()){
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        final int finalInter = inter;
        // The sender's nick is URL-encoded because it is free text; the numeric ids go in as they
        // are.
        String _url = "http://web.photoapp.example/android50/like_photo.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
                + "&PMBRSID=" + Fragment_Photo.mViewDataSet.get(position).mProfInfo.mbrsid
                + "&PSID=" + Fragment_Photo.mViewDataSet.get(position).sid
                + "&INTER=" + inter;
        Logs.Debug("like_photo.jsp==> " + _url);

        DataThreadFetcher.Builder m_Req = new DataThreadFetcher.Builder(mActivity, _url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    public void onHttpResult(final String result) {
                        Logs.Debug("like_photo_result==> " + result);

                        if (result != null) {
                            try {
                                String resultMessage = "";
                                JSONObject job = new JSONObject(result);
                                // Results 1 and 2 both count as success and mark the item liked;
                                // only result 1 raises the like count below. Any other value shows
                                // the network error toast, and a null result shows nothing.
                                if (job.getInt("result") == 1 || job.getInt("result") == 2) {

                                    Fragment_Photo.mViewDataSet.get(position).isLiked = true;

                                    //좋아요 종류 0 : good, 1 : groovy, 2 : sexy, 3 : cute
                                    resultMessage = getResources().getString(R.string.thanks_good);
                                    // The good message set before the switch stays for any inter
                                    // outside 0 to 3.
                                    switch (finalInter) {
                                        case 0:
                                            resultMessage = getResources().getString(R.string.thanks_good);
                                            break;
                                        case 1:
                                            resultMessage = getResources().getString(R.string.thanks_groovy);
                                            break;
                                        case 2:
                                            resultMessage = getResources().getString(R.string.thanks_sexy);
                                            break;
                                        case 3:
                                            resultMessage = getResources().getString(R.string.thanks_cute);
                                            break;
                                    }

                                    Fragment_Photo.mViewDataSet.get(position).isLiked = true;
                                    SentSuccessAction.sentFavoriteSuccess(favor);
                                    // Example: likecnt 4 with result 1 becomes 5 in the shared
                                    // item and the row text; the pre-increment stores the new
                                    // value before it is formatted.
                                    if(job.getInt("result") == 1) {
                                        layoutLikeCnt.setVisibility(View.VISIBLE);
                                        txtLikeCnt.setText(String.format(getString(R.string.likecnt), ++Fragment_Photo.mViewDataSet.get(position).likecnt));
                                    }

                                    Toast.makeText(mActivity, resultMessage, Toast.LENGTH_SHORT).show();
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        m_Req.setProgressUsage(false).excute();
    }

    /**
     * Opens the profile pager with the row's profile object as the "data" extra.
     */
    private void onProfileView(int position){
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", Fragment_Photo.mViewDataSet.get(position).mProfInfo);
        startActivity(intent);
    }

    private void onPhotoCmtList(int position, boolean iskeypadUp){
        Logs.Debug("onPhotoCmtList: " + position);
        // Equivalent to assigning iskeypadUp; the flag is stored on the shared item and travels
        // with it in the "data" extra to PhotoCmtActivity.
        if(iskeypadUp)
            Fragment_Photo.mViewDataSet.get(position).isKeyPadUp = true;
        else
            Fragment_Photo.mViewDataSet.get(position).isKeyPadUp = false;

        Intent intent = new Intent(mActivity, PhotoCmtActivity.class);
        intent.putExtra("data", Fragment_Photo.mViewDataSet.get(position));
        startActivity(intent);
    }
}

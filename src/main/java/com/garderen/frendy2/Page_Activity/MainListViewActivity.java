/*
 * Shows a scrollable feed of photo posts backed by the static list Fragment_Post.mViewDataSet,
 * which the adapter and this activity's handlers both read and change. ListAdapter binds each post
 * into a recycled row and wires its buttons to onProfileView, onPhotoCmtList and sendPhotoLike.
 * Those methods either hand the chosen item to another activity or send a like to the server.
 * Touch-scrolling to the last row calls updateData, which fetches the next page keyed by mCurKey,
 * appends it to the shared list and refreshes the adapter. The shared list is expected to be set
 * before onCreate; onResume finishes when it is null, and onDestroy clears it once the activity is
 * finishing.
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
import com.garderen.frendy2.Fragments.Fragment_Post;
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

/**
 * Activity that pages through photo posts held in the shared static list. Paging state lives in
 * mCurKey and mCanUpdateList.
 */
public class MainListViewActivity extends BaseActivity {

    /**
     * Kept so the inner adapter and the anonymous listeners and callbacks can reach the activity
     * as a Context.
     */
    MainListViewActivity                    mActivity = this;
    private ListAdapter                     mAdapter;
    private View                            mHeaderView;
    private ListView                        mListView;
    /**
     * Page size, sent as LISTCNT. A page returning fewer rows than this is treated as the last
     * one.
     */
    private int                             mListCnt = 30;          //LIST 30개까지
    /**
     * Paging cursor sent as CURKEY. It starts from the "curkey" intent extra and is replaced by
     * the server's nextkey after each full page.
     */
    private int                             mCurKey = 0;
    /**
     * Gate for paging. It is cleared while a request is in flight and after the last page, which
     * stops repeated scroll events from firing duplicate fetches.
     */
    private boolean                         mCanUpdateList = true;

    /**
     * Caches a row's child views so that a recycled row skips its findViewById lookups. It is
     * stored as the row view's tag.
     */
    public class ViewHolder {
        public LinearLayout                 layoutProf;
        public LinearLayout                 layoutLikeCnt, layoutComment, layoutCmt2, layoutLike;
        public RelativeLayout               layoutLocation, btnReport;

        public ImageView                    imgProf, imgFlag, photo;
        public TextView                     txtGreeting, txtRegDt, txtCmtCnt;
        public TextView                     txtCmtNick1, txtCmtNick2, txtComment1, txtComment2;
        public TextView                     txtNick, txtLikeCnt, txtLocation;
        public ImageView                    btnLikeGood, btnLikeGroovy, btnLikeSexy, btnLikeCute;
        public ImageButton                  btnFavor, btnComment;
    }

    /**
     * Binds posts into rows. It wraps the same list object as Fragment_Post.mViewDataSet, so items
     * appended there show up after notifyDataSetChanged.
     */
    public class ListAdapter extends ArrayAdapter<DataObjects.ListItem> {
        ArrayList<DataObjects.ListItem>     dataSet;
        LayoutInflater                      inflater;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<DataObjects.ListItem> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the reference to the list passed in, not a copy, so dataSet and
            // Fragment_Post.mViewDataSet are one list.
            this.dataSet = objects;
            inflater = mActivity.getLayoutInflater();
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The ListView wraps this adapter to add the header, and it passes positions already
            // offset past the header. That lets position index dataSet directly.
            ViewHolder holder = null;
            View view = convertView;
            // A new row is inflated and its holder filled only when there is no recycled view;
            // otherwise the holder is read back from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.layout_mbrphotolist, parent, false);

                holder.imgProf = (ImageView)view.findViewById(R.id.img_prof);
                holder.layoutProf = (LinearLayout)view.findViewById(R.id.layout_prof);
                holder.layoutLocation = (RelativeLayout)view.findViewById(R.id.layout_location);
                holder.txtNick = (TextView)view.findViewById(R.id.txt_nick);
                holder.layoutLikeCnt = (LinearLayout)view.findViewById(R.id.layout_likecnt);
                holder.txtLikeCnt = (TextView)view.findViewById(R.id.txt_likecnt);
                holder.txtLocation = (TextView)view.findViewById(R.id.txt_location);

                holder.imgFlag = (ImageView)view.findViewById(R.id.img_flag);
                holder.photo = (ImageView)view.findViewById(R.id.img);
                holder.txtGreeting = (TextView)view.findViewById(R.id.txt_greeting);
                holder.txtRegDt = (TextView)view.findViewById(R.id.txt_regdt);

                holder.txtCmtCnt = (TextView)view.findViewById(R.id.txt_cmtcnt);
                holder.btnFavor = (ImageButton)view.findViewById(R.id.btn_favorite);
                holder.btnComment = (ImageButton)view.findViewById(R.id.btn_comment);

                holder.layoutComment = (LinearLayout)view.findViewById(R.id.layout_comment);
                holder.layoutLike = (LinearLayout)view.findViewById(R.id.layout_like);
                holder.btnLikeGood = (ImageView)view.findViewById(R.id.btn_good);
                holder.btnLikeGroovy = (ImageView)view.findViewById(R.id.btn_groovy);
                holder.btnLikeSexy = (ImageView)view.findViewById(R.id.btn_sexy);
                holder.btnLikeCute = (ImageView)view.findViewById(R.id.btn_cute);

                holder.btnReport = (RelativeLayout)view.findViewById(R.id.btn_report);
                holder.layoutCmt2 = (LinearLayout)view.findViewById(R.id.layout_cmt2);
                holder.txtCmtNick1 = (TextView)view.findViewById(R.id.txt_cmtnick1);
                holder.txtCmtNick2 = (TextView)view.findViewById(R.id.txt_cmtnick2);
                holder.txtComment1 = (TextView)view.findViewById(R.id.txt_comment1);
                holder.txtComment2 = (TextView)view.findViewById(R.id.txt_comment2);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // Every visibility, text and image below is set on each bind, because a recycled view
            // still shows the previous post's state.
            if (holder != null) {
                // The reaction picker always starts closed, so an open picker from a recycled row
                // does not carry over.
                holder.layoutLike.setVisibility(View.GONE);
                //프로필포토
                if (dataSet.get(position).mProfInfo.profimg.indexOf("img_photo_default") != -1) {
                    // A profile image path containing "img_photo_default" loads the bundled
                    // drawable instead of a URL. Both branches crop the image to a circle.
                    Glide.with(mActivity)
                            .load(R.drawable.img_photo_default)
                            .fitCenter()
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(holder.imgProf);
                } else {
                    Glide.with(mActivity)
                            .load(dataSet.get(position).mProfInfo.profimg)
                            .fitCenter()
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(holder.imgProf);
                }

                //닉네임
                holder.txtNick.setText(dataSet.get(position).mProfInfo.nick);
                //등록시간
                holder.txtRegDt.setText(DateHelper.getKorOffsetTimeLapseToStringEn(dataSet.get(position).regdt, MemberData.getInstance().getMbrCountry()));

                // The like count row appears only for a count above zero, formatted through
                // R.string.likecnt.
                if (dataSet.get(position).likecnt > 0) {
                    holder.layoutLikeCnt.setVisibility(View.VISIBLE);
                    holder.txtLikeCnt.setText(String.format(getString(R.string.likecnt), dataSet.get(position).likecnt));
                } else {
                    holder.layoutLikeCnt.setVisibility(View.GONE);
                }

                //위치, 국기
                if (dataSet.get(position).addr.equals("")) {
                    // An empty address hides the whole location block, flag included.
                    holder.layoutLocation.setVisibility(View.GONE);
                } else {
                    holder.layoutLocation.setVisibility(View.VISIBLE);

                    holder.txtLocation.setText(LocationHelper.getCityCountry(dataSet.get(position).addr));

                    // The flag loads only from a non-empty pnational. Otherwise the ImageView is
                    // cleared so a recycled row does not keep another post's flag.
                    if (dataSet.get(position).pnational != null && !dataSet.get(position).pnational.isEmpty()) {
                        Glide.with(mActivity)
                                .load(dataSet.get(position).pnational)
                                .fitCenter()
                                .into(holder.imgFlag);
                    } else {
                        Glide.clear(holder.imgFlag);
                    }
                }

                //이미지
                if (!dataSet.get(position).imgurl.equals("")) {
                    // The post photo loads from imgurl; an empty URL clears the view so a recycled
                    // image is not shown.
                    Glide.with(mActivity)
                            .load(dataSet.get(position).imgurl)
                            .fitCenter()
                            .into(holder.photo);
                } else {
                    Glide.clear(holder.photo);
                }

                //댓글수
                if (dataSet.get(position).cmtcnt > 0) {
                    holder.layoutComment.setVisibility(View.VISIBLE);
                    // Shows the count between the cmt_front and cmt_back strings, with a space
                    // before the number.
                    holder.txtCmtCnt.setText(getResources().getString(R.string.cmt_front) + " " + dataSet.get(position).cmtcnt + getResources().getString(R.string.cmt_back));

                    //댓글2개 표시
                    if (dataSet.get(position).mPhotoCmtList.size() >= 2) {
                        // With two or more comments loaded, only the first two entries are shown.
                        // A single comment hides the second line.
                        holder.layoutCmt2.setVisibility(View.VISIBLE);
                        holder.txtCmtNick1.setText(dataSet.get(position).mPhotoCmtList.get(0).mProfInfo.nick);
                        holder.txtCmtNick2.setText(dataSet.get(position).mPhotoCmtList.get(1).mProfInfo.nick);
                        holder.txtComment1.setText(dataSet.get(position).mPhotoCmtList.get(0).comment);
                        holder.txtComment2.setText(dataSet.get(position).mPhotoCmtList.get(1).comment);
                    } else if (dataSet.get(position).mPhotoCmtList.size() == 1) {
                        holder.layoutCmt2.setVisibility(View.GONE);
                        holder.txtCmtNick1.setText(dataSet.get(position).mPhotoCmtList.get(0).mProfInfo.nick);
                        holder.txtComment1.setText(dataSet.get(position).mPhotoCmtList.get(0).comment);
                    }

                } else {
                    holder.layoutComment.setVisibility(View.GONE);
                }
                //좋아요
                if (dataSet.get(position).isLiked) {
                    holder.btnFavor.setBackgroundResource(R.drawable.icon_menu_favorite_action);
                } else {
                    holder.btnFavor.setBackgroundResource(R.drawable.icon_menu_favorite_ready);
                }

                // holder is reassigned above and so cannot be captured by the anonymous listeners.
                // This final copy is what they capture.
                final ViewHolder holderRef = holder;

                //좋아요 버튼 클릭
                holder.btnFavor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The favorite button does not send anything itself; it toggles the picker
                        // of four reactions.
                        if (holderRef.layoutLike.getVisibility() == View.VISIBLE) {
                            holderRef.layoutLike.setVisibility(View.GONE);
                        } else  {
                            holderRef.layoutLike.setVisibility(View.VISIBLE);
                        }
                    }
                });

                //댓글 버튼 클릭
                holder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment button opens the comment screen with the keypad flag set to
                        // true. The photo and the comment area pass false.
                        onPhotoCmtList(position, true);
                    }
                });

                //인사말
                setGreeting(position, holder.txtGreeting);

                holder.layoutProf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProfileView(position);
                    }
                });

                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoCmtList(position, false);
                    }
                });

                holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPhotoCmtList(position, false);
                    }
                });

                // Captured so a successful like can update this row's favorite button.
                final View favor = holder.btnFavor;

                //좋아요 - good
                holder.btnLikeGood.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holderRef.layoutLike.setVisibility(View.GONE);
                        // Each reaction closes the picker and sends its own index. Good is 0,
                        // groovy 1, sexy 2 and cute 3, and sendPhotoLike also uses this index to
                        // pick its thank-you text.
                        sendPhotoLike(position, favor, holderRef.layoutLikeCnt, holderRef.txtLikeCnt, 0);
                    }
                });
                //좋아요 - groovy
                holder.btnLikeGroovy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holderRef.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, holderRef.layoutLikeCnt, holderRef.txtLikeCnt, 1);
                    }
                });
                //좋아요 - sexy
                holder.btnLikeSexy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holderRef.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, holderRef.layoutLikeCnt, holderRef.txtLikeCnt, 2);
                    }
                });
                //좋아요 - cute
                holder.btnLikeCute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holderRef.layoutLike.setVisibility(View.GONE);
                        sendPhotoLike(position, favor, holderRef.layoutLikeCnt, holderRef.txtLikeCnt, 3);
                    }
                });

                // Attaches a Report to the row's report button with the post owner's member sid,
                // the post sid and the value 2.
                new Report(mActivity, holder.btnReport, Fragment_Post.mViewDataSet.get(position).mProfInfo.mbrsid, Fragment_Post.mViewDataSet.get(position).sid, 2);
            }
            return view;
        }
    }

    //프로필 화면
    private void onProfileView(int position) {
        // Passes the post's profile object as the "data" extra to the profile pager.
        Intent intent = new Intent(mActivity, PagerProfileActivity.class);
        intent.putExtra("data", Fragment_Post.mViewDataSet.get(position).mProfInfo);
        startActivity(intent);
    }

    //댓글 리스트
    private void onPhotoCmtList(int position, boolean isKeyPadUp) {

        Logs.Debug("onPhotoCmtList: " + position);

        if (isKeyPadUp) {
            // The flag is written onto the shared item before that item is sent as the "data"
            // extra, so PhotoCmtActivity receives it with the item.
            Fragment_Post.mViewDataSet.get(position).isKeyPadUp = true;
        } else {
            Fragment_Post.mViewDataSet.get(position).isKeyPadUp = false;
        }

        Intent intent = new Intent(mActivity, PhotoCmtActivity.class);
        intent.putExtra("data", Fragment_Post.mViewDataSet.get(position));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning with the shared list gone leaves nothing to bind, so the activity closes.
        if (Fragment_Post.mViewDataSet == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The list is cleared only on a real finish. When the activity is destroyed without
        // finishing, for example on a configuration change, the recreated activity still finds the
        // data.
        if(isFinishing() && Fragment_Post.mViewDataSet != null) {
            Fragment_Post.mViewDataSet.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbrphotoview);

        // On older Android versions a header has to be added before setAdapter, so it is built
        // here first.
        mHeaderView = getHeaderView();

        mListView = (ListView)findViewById(R.id.listview);

        //리스트 어댑터
        mAdapter = new ListAdapter(mActivity, 0, Fragment_Post.mViewDataSet);

        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Paging is checked only when the user starts a touch scroll. The last visible
                // position is compared with getCount() - 1, a count that includes the header. For
                // example, with a header and 30 posts, the count is 31 and the check matches at
                // position 30.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (mCanUpdateList) {
                        if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                            updateData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        Intent intent = getIntent();
        // The position extra is only logged.
        int pos = intent.getIntExtra("position", 0);
        Logs.Debug("position : " + pos);
        mCurKey = intent.getIntExtra("curkey", 0);
        // Without this extra the default is false, so no further pages are fetched.
        mCanUpdateList = intent.getBooleanExtra("canupdate", false);
    }

    /**
     * Inflated with no parent, then given the menu_post title.
     */
    private View getHeaderView() {
        //상단 타이틀
        View header = mActivity.getLayoutInflater().inflate(R.layout.layout_title_header, null);
        ((TextView) header.findViewById(R.id.txt_list_title)).setText(R.string.menu_post);

        return header;
    }

    /**
     * Appends the next page of posts to the shared list and updates the paging state. With
     * mListCnt 30, a reply of 30 rows re-enables paging and stores nextkey; a reply of 12 rows
     * turns paging off.
     */
    private void updateData() {
        // Cleared before the request starts, so scrolls during the fetch cannot start a second
        // one.
        mCanUpdateList = false;
        // The request carries the member sid, the current cursor and the page size as query
        // parameters.
        String url = "http://web.photoapp.example/android50/photomst_list.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("photomst_list.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                if (result != null) {
                    Logs.Debug("photomst_list_result==> " + result);
                    // The size before parsing lets the error path tell whether any items were
                    // appended.
                    int before = Fragment_Post.mViewDataSet.size();
                    try {
                        JSONObject jobj = new JSONObject(result);
                        JSONArray jarr = jobj.getJSONArray("photo");

                        // An empty array changes nothing and leaves paging off, since it was
                        // cleared before the request.
                        if (jarr.length() > 0) {

                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject jo = jarr.getJSONObject(i);
                                DataObjects.ListItem item = new DataObjects.ListItem();
                                // Each getInt or getString throws if a key is missing. Such a
                                // throw skips to the catch after earlier items in this loop have
                                // already been appended.
                                item.sid = jo.getInt("sid");
                                item.imgurl = jo.getString("imgurl");
                                item.title = jo.getString("title");
                                item.pnational = jo.getString("pnational");
                                item.isocode = jo.getString("isocode");
                                item.addr = jo.getString("addr");
                                item.cmtcnt = jo.getInt("cmtcnt");
                                item.pincnt = jo.getInt("pincnt");
                                item.likecnt = jo.getInt("likecnt");
                                item.regdt = jo.getString("regdt");
                                item.mProfInfo.mbrsid = jo.getInt("mbrsid");
                                item.mProfInfo.profimg = jo.getString("profimg");
                                item.mProfInfo.sex = jo.getInt("sex");
                                item.mProfInfo.birth = jo.getString("birth");
                                item.mProfInfo.nick = jo.getString("nick");
                                item.mProfInfo.age = jo.getInt("age");
                                item.mProfInfo.country = jo.getString("country");
                                item.mProfInfo.national = jo.getString("national");
                                item.mProfInfo.greeting = jo.getString("greeting");
                                item.mProfInfo.chatsetting = jo.getInt("chatsetting");

                                // The photocmt array is read only when the comment count is above
                                // zero. Each comment carries only its sid, text and the
                                // commenter's nick and image.
                                if (item.cmtcnt > 0) {
                                    JSONArray arr = jo.getJSONArray("photocmt");

                                    for (int j = 0; j < arr.length(); j++) {
                                        JSONObject cmtObj = arr.getJSONObject(j);
                                        DataObjects.PhotoCmt cmt = new DataObjects.PhotoCmt();
                                        cmt.sid = cmtObj.getInt("cmtsid");
                                        cmt.comment = cmtObj.getString("comment");
                                        cmt.mProfInfo.nick = cmtObj.getString("cmtprofnick");
                                        cmt.mProfInfo.profimg = cmtObj.getString("cmtprofimg");
                                        item.mPhotoCmtList.add(j, cmt);
                                    }
                                }

                                Fragment_Post.mViewDataSet.add(item);
                            }

                            // Refreshes the adapter once after all items are appended, not once
                            // per item.
                            mAdapter.notifyDataSetChanged();

                            //가져온 개수가 mListCnt 이상이면 다음 리스트 있음, 미만이면 마지막
                            if (jarr.length() >= mListCnt) {
                                // Paging is set to true before nextkey is read. If that read
                                // throws, the catch recomputes the flag.
                                mCanUpdateList = true;
                                mCurKey = jobj.getInt("nextkey");
                            } else {
                                mCanUpdateList = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Paging is re-enabled only when nothing was appended. For example, a
                        // failure on the first item allows a retry, while a failure after three
                        // appended items leaves paging off.
                        mCanUpdateList = Fragment_Post.mViewDataSet.size() == before;
                    }
                } else {
                    // A null result means the request produced nothing, so paging is allowed again
                    // for the next scroll.
                    mCanUpdateList = true;
                }
            }
        }).excute();

    }

    /**
     * Of the views routed here, only btn_back acts, and it closes the screen.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Builds "nick title" with the nick in bold and the title at 14 dp. For example, nick "abc"
     * and title "hi" give "abc hi", with bold over [0,3) and size over [3,6).
     */
    private void setGreeting(int position, TextView txtGreeting) {
        //닉네임
        if (Fragment_Post.mViewDataSet.get(position).mProfInfo.nick.equals("")) {
            // An empty nick is replaced in the shared item itself, so later reads of that item see
            // the replacement.
            Fragment_Post.mViewDataSet.get(position).mProfInfo.nick = "Good Friend";
        }
        String profNick = Fragment_Post.mViewDataSet.get(position).mProfInfo.nick;
        String textTwo = " " + Fragment_Post.mViewDataSet.get(position).title;
        String greeting = profNick + textTwo;
        // textTwo starts with the separating space, so the size span covers the space as well as
        // the title.
        int index = greeting.indexOf(textTwo);
        // Initialize a new spannable string instance
        Spannable ss = new SpannableString(greeting);

        // Apply bold style to the nickname
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, profNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Apply text size to the title
        ss.setSpan(new AbsoluteSizeSpan(14, true), index, index + textTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtGreeting.setText(ss);
    }

    /**
     * Sends one reaction for a post and, on success, updates the row passed in and the shared
     * item. likeIdx is 0 to 3, as set by the reaction buttons.
     */
    private void sendPhotoLike(int pos, View btnFavorite, LinearLayout layoutLikeCnt, TextView txtLikeCnt, int likeIdx) {

        // Liking one's own post is refused with a toast, and no request is sent.
        if (Fragment_Post.mViewDataSet.get(pos).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // The nick is URL-encoded because it is free text; the numeric ids and the reaction index
        // go in as they are.
        String url = "http://web.photoapp.example/android50/like_photo.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&MBRNICK=" +
                Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&PMBRSID=" + Fragment_Post.mViewDataSet.get(pos).mProfInfo.mbrsid + "&PSID=" + Fragment_Post.mViewDataSet.get(pos).sid + "&INTER=" + likeIdx;

        Logs.Debug("like_photo.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String result) {
                Logs.Debug("like_photo_result==> " + result);
                if (result != null) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // Results 1 and 2 both count as success and mark the post liked. Any other
                        // value shows the network error toast.
                        if (jobj.getInt("result") == 1 || jobj.getInt("result") == 2) {
                            Fragment_Post.mViewDataSet.get(pos).isLiked = true;
                            String msg = getResources().getString(R.string.thanks_good);
                            // The message defaults to the good text, and each index from 0 to 3
                            // picks its own thank-you string.
                            switch (likeIdx) {
                                case 0:
                                    msg = getResources().getString(R.string.thanks_good);
                                    break;
                                case 1:
                                    msg = getResources().getString(R.string.thanks_groovy);
                                    break;
                                case 2:
                                    msg = getResources().getString(R.string.thanks_sexy);
                                    break;
                                case 3:
                                    msg = getResources().getString(R.string.thanks_cute);
                                    break;
                            }

                            Fragment_Post.mViewDataSet.get(pos).isLiked = true;

                            SentSuccessAction.sentFavoriteSuccess(btnFavorite);
                            // Only result 1 raises the stored count and shows it; result 2 leaves
                            // the count unchanged. For example, a likecnt of 4 becomes 5 and is
                            // shown as 5.
                            if (jobj.getInt("result") == 1) {
                                layoutLikeCnt.setVisibility(View.VISIBLE);
                                txtLikeCnt.setText(String.format(getString(R.string.likecnt), ++Fragment_Post.mViewDataSet.get(pos).likecnt));
                            }
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setProgressUsage(false).excute();
    }


}

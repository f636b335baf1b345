/*
 * Shows the signed-in member's conversation list, loaded page by page from msg_list.jsp and drawn
 * by the nested RecyclerView adapter. Every resume and every pull-to-refresh clears the list and
 * reloads from the first page. Scrolling to the last fully visible row asks for the next page only
 * when the previous reply was a full page, following the server's nextkey cursor. Each row can
 * open a profile, open the conversation, delete it or start an inline reply, and a reply is posted
 * to msg_inputmsg.jsp, falling back to msg_sendmsg.jsp when the server answers result -1. The
 * adapter holds the same list object as mDataSet, so a change made through either is seen by both.
 */
package com.garderen.frendy2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.MsgViewActivity;
import com.garderen.frendy2.Page_Activity.ProfPagerViewActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.CustomEditText;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.ByteLengthFilter;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity: onCreate casts the host, and the scroll listener, reply bar and
 * empty state all drive its mBottomMenuMovementHelper.
 */
public class Fragment_MsgList extends BaseFragment {
    private View mView;
    MainActivity mActivity;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page size sent as LISTCNT; a reply with at least this many rows is taken to mean another
     * page exists.
     */
    private int mListCnt = 30;
    /**
     * Cursor for the next page; null means the first page is requested without CURKEY, and
     * updateData sets it from the server's nextkey only after a full page.
     */
    private String mCurKey = null;
    /**
     * Gate for paging on scroll: cleared whenever a list request starts and set again only after a
     * full page arrives, so repeated scroll callbacks at the bottom start one request, not many.
     */
    private boolean mCanUpdateList = false;
    /**
     * Incremented by every updateData call, and a response whose captured id no longer matches is
     * dropped. Example: a refresh issues request 4 while request 3 is still pending, so the rows
     * of request 3 are never appended to the cleared list.
     */
    private int mListRequestId = 0;
    /**
     * Backing list of the rows; this same instance is handed to the adapter, so adding here and
     * then notifying the adapter updates the screen.
     */
    private ArrayList<DataObjects.ChatInfoItem> mDataSet = new ArrayList<>();
    /**
     * Row index chosen by the last reply tap; inputReply, sendMessage and sendFirstMsg all read
     * the row at this index, so it must still point at the intended conversation when Send is
     * pressed.
     */
    private int mMsgPosition = 0;
    /**
     * Trimmed text of the reply box, refreshed on every edit and sent as the MSG parameter.
     */
    private String mChatMsg = "";
    private ImageView mImgMsgProf;
    private TextView mTxtMsgNick;
    /**
     * Static, so it is shared by every instance and outlives a single view; onDestroy sets it to
     * null and the delayed hide tasks check for that.
     */
    public static LinearLayout mLayoutMsgInputMsg;
    public CustomEditText mEditChatMsg;
    private Button mBtnSend;
    InputMethodManager mImm;

    /**
     * Request code for the conversation screen; onActivityResult only logs it.
     */
    final int REQUEST_CHATVIEWACTIVITY = 9;

    public Fragment_MsgList(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting here means a host other than MainActivity fails when the fragment is created,
        // not later on first use.
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_msglist, null);

        mLayoutMsgInputMsg = (LinearLayout)mView.findViewById(R.id.layout_inputreply);
        mEditChatMsg = (CustomEditText)mView.findViewById(R.id.edit_chatmsg);
        mBtnSend = (Button)mView.findViewById(R.id.btn_sendmsg);
        mImgMsgProf = (ImageView)mView.findViewById(R.id.img_msgprof);
        mTxtMsgNick = (TextView)mView.findViewById(R.id.txt_msgnick);

        mImm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Limits the reply to 200 bytes as counted by ByteLengthFilter with the KSC5601 charset,
        // so the limit is in bytes of that encoding, not in characters.
        final ByteLengthFilter byteLengthFilter= new ByteLengthFilter(200, "KSC5601");
        mEditChatMsg.setFilters(new InputFilter[] {byteLengthFilter});

        mEditChatMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(byteLengthFilter.getByteLength(mEditChatMsg.getText().toString())>0){
                    mBtnSend.setBackgroundResource(R.drawable.btn_send_msg2);
                }else{
                    mBtnSend.setBackgroundResource(R.drawable.btn_send_msg3);
                }
                mChatMsg = s.toString().trim();
                // Text at the 200-byte limit shows a warning toast on each change; mChatMsg was
                // already set above, so both branches leave it holding the trimmed text.
                if (byteLengthFilter.getByteLength(mEditChatMsg.getText().toString()) >= 200) {

                    Toast.makeText(FacebookSdk.getApplicationContext(), "200byte 이상 입력하실수 없어요^^", Toast.LENGTH_SHORT).show();
                }else{
                    mChatMsg = s.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        }
        );

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // check if last item reached
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition()
                        == recyclerView.getAdapter().getItemCount() - 1) {

                    // mCanUpdateList is false while a list request is pending or after a short
                    // page, so reaching the bottom then does nothing.
                    if (mCanUpdateList) {
                        updateData();
                    }
                }
                // Scrolling down (positive dy) hides the bottom menu. Scrolling up, or a callback
                // with zero dy, shows it again unless the reply bar is visible, in which case the
                // menu stays hidden.
                if (dy > 0)
                    mActivity.mBottomMenuMovementHelper.hideMenuView();
                else {
                    if(mLayoutMsgInputMsg.getVisibility()==View.VISIBLE){
                        mActivity.mBottomMenuMovementHelper.hideMenuView();
                    }else{
                        mActivity.mBottomMenuMovementHelper.showMenuView();
                    }

                }
            }
        });

        // refresh layout events
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the 500 ms delay. Clearing through the adapter also empties
                        // mDataSet, since both name one list, and resetting mCurKey makes
                        // updateData fetch the first page.
                        mAdapter.removeAll();
                        mDataSet.clear();
                        mCurKey = null;
                        updateData();
                    }
                }, 500);
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume, including a return from the conversation or profile screen, drops the
        // loaded rows and reloads from page one with paging switched off until a full page
        // arrives.
        mAdapter.removeAll();
        mDataSet.clear();
        mCurKey = null;
        mCanUpdateList = false;

        updateData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the reply bar for the row at mMsgPosition, which the holder's reply tap sets just
     * before this call. A profile image string containing img_photo_default is replaced by the
     * bundled drawable, and any other value is loaded as given; both are cropped to a circle.
     * Focusing the box and calling showSoftInput brings up the keyboard, with suggestions turned
     * off by the input type.
     */
    private void inputReply(){
        mActivity.mBottomMenuMovementHelper.hideMenuView();
        mLayoutMsgInputMsg.setVisibility(View.VISIBLE);

        if(mDataSet.get(mMsgPosition).mProfInfo.profimg.indexOf("img_photo_default")!=-1){
            Glide.with(mActivity)
                    .load(R.drawable.img_photo_default)
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgMsgProf);
        }else{
            Glide.with(mActivity)
                    .load(mDataSet.get(mMsgPosition).mProfInfo.profimg)
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(mImgMsgProf);
        }
        mTxtMsgNick.setText(mDataSet.get(mMsgPosition).mProfInfo.nick);

        mEditChatMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditChatMsg.requestFocus();
        mImm.showSoftInput(mEditChatMsg, 0);

    }
    /**
     * Posts mChatMsg to the conversation at mMsgPosition, sending the conversation id, the
     * member's own id and URL-encoded nick, the owner value, the partner's member id and the
     * encoded text. A result of -1 hands off to sendFirstMsg; any other result counts as sent, so
     * the keyboard is hidden, the bar is hidden 100 ms later, a toast confirms and the box is
     * cleared. A null response does nothing, and unparsable JSON or a missing result field shows
     * the network error toast.
     */
    private void sendMessage(){
        String url = "http://web.chatapp.example/android50/msg_inputmsg.jsp?MSTSID=" + mDataSet.get(mMsgPosition).mstsid + "&MBRSID=" + MemberData.getInstance().getMbrSid()
                +"&MBRNICK="+ Encoder.urlEncode(MemberData.getInstance().getMbrNick())+"&OWNER=" + mDataSet.get(mMsgPosition).owner + "&FRDSID=" + mDataSet.get(mMsgPosition).mProfInfo.mbrsid
                +"&MSG="+Encoder.urlEncode(mChatMsg);
        Logs.Debug("msg_inputmsg.jsp==> " + url);

        DataThreadFetcher.Builder fetcher = new DataThreadFetcher.Builder(mActivity,url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {

                    @Override
                    public void onHttpResult(String result) {
                        if(result != null) {
                            Logs.Debug("msg_inputmsg_result==> " + result);

                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                if(jsonObj.getInt("result")==-1){
                                    sendFirstMsg();
                                }else{
                                    mImm.hideSoftInputFromWindow(mEditChatMsg.getWindowToken(), 0);

                                    (new Handler()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The null check is needed because onDestroy may clear
                                            // the static bar reference within those 100 ms.
                                            if (mLayoutMsgInputMsg != null)
                                                mLayoutMsgInputMsg.setVisibility(View.GONE);
                                        }
                                    }, 100);
                                    Toast.makeText(mActivity,R.string.send_chatmsg,Toast.LENGTH_SHORT).show();
                                    mEditChatMsg.setText("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        }
                    }
                });
        fetcher.excute();

    }
    /**
     * Starts a new conversation with the same partner and text through msg_sendmsg.jsp, which
     * takes no conversation id. Success is judged by a positive mstsid in the reply; zero, a
     * negative value or a reply that fails to parse shows the network error toast and leaves the
     * bar open with the text still in place.
     */
    private void sendFirstMsg(){

        String url = "http://web.chatapp.example/android50/msg_sendmsg.jsp?MBRSID="+ MemberData.getInstance().getMbrSid() + "&FRDSID=" + mDataSet.get(mMsgPosition).mProfInfo.mbrsid
                +"&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())+"&MSG="+Encoder.urlEncode(mChatMsg);
        Logs.Debug("msg_sendmsg.jsp==> " + url);

        DataThreadFetcher.Builder fetcher = new DataThreadFetcher.Builder(mActivity,url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {

                    @Override
                    public void onHttpResult(String result) {
                        if(result != null) {
                            Logs.Debug("msg_sendmsg_result==> " + result);

                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                int msgid = jsonObj.getInt("mstsid");
                                if(msgid>0) {
                                    mImm.hideSoftInputFromWindow(mEditChatMsg.getWindowToken(), 0);

                                    (new Handler()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLayoutMsgInputMsg != null)
                                                mLayoutMsgInputMsg.setVisibility(View.GONE);
                                        }
                                    }, 100);
                                    Toast.makeText(mActivity,R.string.send_chatmsg,Toast.LENGTH_SHORT).show();
                                    mEditChatMsg.setText("");
                                }else{
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        }
                    }
                });
        fetcher.excute();
    }

    /**
     * Asks the server to leave the conversation at the tapped position. The row object is captured
     * now and looked up again when the reply arrives, because a refresh or another delete may
     * shift or clear the list meanwhile; if the row is gone, indexOf returns -1 and nothing is
     * removed. Only result 1 removes the row, and any other result or a parse failure changes
     * nothing on screen.
     */
    private void deleteMsgList(final int position){
        final DataObjects.ChatInfoItem item = mDataSet.get(position);
        String url = "http://web.chatapp.example/android50/msg_out.jsp?MSTSID=" + mDataSet.get(position).mstsid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
                + "&FRDSID=" + mDataSet.get(position).mProfInfo.mbrsid;

        Logs.Debug("msg_out.jsp==? "+url);
        DataThreadFetcher.Builder fetcher = new DataThreadFetcher.Builder(mActivity,url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {

                    @Override
                    public void onHttpResult(String result) {
                        if(result != null) {
                            Logs.Debug("msg_out_resut==> "+result);

                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                if(jsonObj.getInt("result") == 1) {
                                    int index = mDataSet.indexOf(item);
                                    if (index >= 0)
                                        mAdapter.delete(index);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        fetcher.excute();
    }


    /**
     * Opens the conversation screen with the whole row under the msginfo key, using
     * REQUEST_CHATVIEWACTIVITY so the return comes back through onActivityResult.
     */
    private void onChatView(int position){
        Intent intent = new Intent(mActivity,MsgViewActivity.class);
        intent.putExtra("msginfo",mDataSet.get(position));
        startActivityForResult(intent,REQUEST_CHATVIEWACTIVITY);
    }
    /**
     * Opens the profile pager with only the profile part of the row, under the data key.
     */
    private void onProfileView(int position){
        Intent intent = new Intent(mActivity, ProfPagerViewActivity.class);
        intent.putExtra("data",mDataSet.get(position).mProfInfo);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.Debug("Fragment_MsgList onActivityResult : requestCode ===> "+requestCode);

    }

    /**
     * Fetches one page for the current cursor and appends it to mDataSet. The request id is
     * captured before the call so that a late reply from an older request is ignored. A non-empty
     * page hides the empty-state view, appends every row and notifies the adapter.
     */
    private void updateData(){
        mCanUpdateList = false;
        final int requestId = ++mListRequestId;
        String url;
        if(mCurKey == null)
            url = "http://web.chatapp.example/android50/msg_list.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() +"&LISTCNT=" + mListCnt;
        else
            url = "http://web.chatapp.example/android50/msg_list.jsp?MBRSID="+ MemberData.getInstance().getMbrSid() +"&CURKEY=" + mCurKey +"&LISTCNT=" + mListCnt;

        Logs.Debug("msg_list.jsp==> " + url);

        DataThreadFetcher.Builder fetcher = new DataThreadFetcher.Builder(mActivity,url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {

                    @Override
                    public void onHttpResult(String result) {
                        if (requestId != mListRequestId)
                            return;
                        Logs.Debug("msg_list_result==> " + result);
                        if(result != null) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                JSONArray array = obj.getJSONArray("msg");

                                if(array.length()>0){
                                    mView.findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                                    for (int i = 0; i < array.length(); i++) {
                                        DataObjects.ChatInfoItem item = new DataObjects.ChatInfoItem();

                                        JSONObject subobj = array.getJSONObject(i);
                                        item.mstsid = subobj.getInt("mstsid");
                                        item.owner = subobj.getInt("owner");
                                        item.readflag = subobj.getInt("readflag");
                                        item.status = subobj.getInt("status");
                                        item.lastmsg = subobj.getString("lastmsg");
                                        item.msgutcdt = subobj.getString("msgutcdt");

                                        item.mProfInfo.mbrsid = subobj.getInt("mbrsid");
                                        item.mProfInfo.profimg = subobj.getString("profimg");
                                        item.mProfInfo.sex = subobj.getInt("sex");
                                        item.mProfInfo.birth = subobj.getString("birth");
                                        item.mProfInfo.nick = subobj.getString("nick");
                                        item.mProfInfo.age = subobj.getInt("age");
                                        item.mProfInfo.country = subobj.getString("country");
                                        item.mProfInfo.national = subobj.getString("national");
                                        item.mProfInfo.greeting = subobj.getString("greeting");
                                        item.mProfInfo.chatsetting = subobj.getInt("chatsetting");

                                        mDataSet.add(item);
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    // A page of at least mListCnt rows stores nextkey and turns
                                    // paging back on. With mListCnt 30, a 30-row reply allows
                                    // another fetch, while a 12-row reply leaves paging off.
                                    if (array.length() >= mListCnt) {
                                        mCanUpdateList = true;
                                        mCurKey = obj.getString("nextkey");
                                    } else {
                                        mCanUpdateList = false;
                                    }

                                    if (mSwipeRefreshLayout != null)
                                        mSwipeRefreshLayout.setRefreshing(false);
                                }else{
                                    // An empty page shows the empty state only when it was the
                                    // first page; an empty later page keeps the rows already shown
                                    // and paging stays off.
                                    if(mCurKey==null){
                                        setNodataLayout();

                                        if (mSwipeRefreshLayout != null)
                                            mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error or a missing field in any row stops the spinner
                                // and shows the network error toast; paging stays off because it
                                // was cleared when the request began.
                                e.printStackTrace();
                                if (mSwipeRefreshLayout != null)
                                    mSwipeRefreshLayout.setRefreshing(false);
                                AppHelper.showNetworErrorToast(mActivity);
                            }
                        }else{
                            // A null response only stops the spinner, so paging remains off until
                            // the next resume or refresh.
                            if (mSwipeRefreshLayout != null)
                                mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
        fetcher.excute();
    }
    /**
     * Called only for an empty first page: shows the empty-state view with the chat-list text and
     * raises the host's bottom menu through riseOnRefreshPage.
     */
    private void setNodataLayout(){

        LinearLayout layout = (LinearLayout)mView.findViewById(R.id.layout_nodata);
        layout.setVisibility(View.VISIBLE);

        TextView txtNoData = (TextView)mView.findViewById(R.id.txt_nodata);
        txtNoData.setText(mActivity.getResources().getString(R.string.text_nodata_chatlist));

        mActivity.mBottomMenuMovementHelper.riseOnRefreshPage();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets any pending delayed hide tasks see that the view is
        // gone.
        mLayoutMsgInputMsg = null;
    }

    /**
     * Binds rows from the list passed to its constructor, which here is mDataSet itself, so
     * removeAll and delete change the fragment's list.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders>{
        private ArrayList<DataObjects.ChatInfoItem> DataSet;

        public RecyclerViewAdapter(ArrayList<DataObjects.ChatInfoItem> myDataSet) {
            DataSet = myDataSet;
        }

        @Override
        public RecyclerViewAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_msglist, parent, false);
            RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {

            if(DataSet.get(position).status == 1) {
                holder.txtFromTo.setText("To.");
                holder.btnReply.setVisibility(View.GONE);
            }else{
                holder.txtFromTo.setText("From.");
                holder.btnReply.setVisibility(View.VISIBLE);
            }
            holder.txtNick.setText(DataSet.get(position).mProfInfo.nick);

            Glide.with(mActivity)
                    .load(DataSet.get(position).mProfInfo.national)
                    .fitCenter()
                    .into(holder.imgNational);
            String tempSex;
            if(DataSet.get(position).mProfInfo.sex == 0){
                tempSex = getResources().getString(R.string.choice3_list_male_btn);
            }else{
                tempSex = getResources().getString(R.string.choice3_list_female_btn);
            }

            // Joins the country name looked up from the ISO code, the sex label and the age with
            // single spaces; for example, age 25 with the male label gives "<country name> <male
            // label> 25".
            holder.txtSexAge.setText(CountryCode.getCountrynameFromIsocode(DataSet.get(position).mProfInfo.country)+" "+tempSex+" "+DataSet.get(position).mProfInfo.age);
            holder.txtMsg.setText(DataSet.get(position).lastmsg);
            // The time text is built from the row's UTC time string and the signed-in member's
            // country.
            holder.txtRegDt.setText(DateHelper.getUtcOffsetTimeLapseToStringEn(DataSet.get(position).msgutcdt,MemberData.getInstance().getMbrCountry()));

            // Same default-image rule as in inputReply, but drawn with rounded corners of radius
            // 10 instead of a circle crop.
            if(DataSet.get(position).mProfInfo.profimg.indexOf("img_photo_default")!=-1){
                Glide.with(mActivity)
                        .load(R.drawable.img_photo_default)
                        .fitCenter()
                        .bitmapTransform(new RoundedCornersTransformation(mActivity,10,0))
                        .into(holder.imgProf);
            }else{
                Glide.with(mActivity)
                        .load(DataSet.get(position).mProfInfo.profimg)
                        .fitCenter()
                        .bitmapTransform(new RoundedCornersTransformation(mActivity,10,0))
                        .into(holder.imgProf);
            }

            // readflag 0 shows the new marker; any other value hides it.
            if(DataSet.get(position).readflag == 0) {
                holder.txtNew.setVisibility(View.VISIBLE);
            }else{
                holder.txtNew.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return this.DataSet.size();
        }
        public void removeAll(){
            DataSet.clear();
            notifyDataSetChanged();
        }
        /**
         * Notifies the removal, removes the row from mDataSet, then sends a change notification
         * for the same index with mListCnt - 1 as its payload. An out-of-range index is caught and
         * only printed.
         */
        public void delete(final int position) {
            try{
                notifyItemRemoved(position);
                mDataSet.remove(position);
                notifyItemChanged(position, mListCnt -1);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds the views of one row and routes taps on the profile image, message text, delete
         * button and reply button to the fragment by view id.
         */
        public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView txtFromTo;
            public TextView txtNick;
            public TextView txtSexAge;
            public TextView txtMsg;
            public TextView txtRegDt;
            public ImageView imgProf;
            public ImageView imgNational;
            public TextView txtNew;
            public LinearLayout btnReply;
            public ImageButton btnDel;

            public RecyclerViewHolders(View itemView) {
                super(itemView);
                btnDel = (ImageButton)itemView.findViewById(R.id.btn_del);
                txtFromTo = (TextView)itemView.findViewById(R.id.txt_fromto);
                txtNick = (TextView)itemView.findViewById(R.id.txt_nick);
                txtSexAge = (TextView)itemView.findViewById(R.id.txt_sexage);
                txtMsg = (TextView)itemView.findViewById(R.id.txt_msg);
                txtRegDt = (TextView)itemView.findViewById(R.id.txt_regdt);
                imgProf = (ImageView)itemView.findViewById(R.id.img);
                imgNational = (ImageView)itemView.findViewById(R.id.img_national);
                txtNew = (TextView)itemView.findViewById(R.id.txt_new);
                btnReply = (LinearLayout)itemView.findViewById(R.id.btn_reply);


                btnReply.setOnClickListener(this);
                btnDel.setOnClickListener(this);
                imgProf.setOnClickListener(this);
                txtMsg.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 when the holder has no current position, for
                // example while it is being removed, so such taps are ignored.
                if(getAdapterPosition() == -1)
                    return;
                switch (view.getId()){
                    case R.id.img:
                        onProfileView(getAdapterPosition());
                        break;
                    case R.id.txt_msg:
                        onChatView(getAdapterPosition());
                        break;
                    case R.id.btn_del:
                        deleteMsgList(getAdapterPosition());
                        break;
                    case R.id.btn_reply:
                        // The position is stored before inputReply, which reads the row through
                        // mMsgPosition, and a later send uses the same index.
                        mMsgPosition = getAdapterPosition();
                        inputReply();
                        break;
                }
            }
        }
    }
}

/*
 * Lists other members' PR entries in a RecyclerView, loading them from the PR list endpoint
 * filtered by the signed-in member's id, gender and age. onCreate sets up the list and requests
 * the first page, whose rows are appended to mDataSet, which the adapter reads by reference. When
 * the first page is empty or unreadable, a panel linking to PrCenterActivity is shown instead.
 * Tapping a row records a click on the server and opens that member's profile. The member's own
 * entry only shows a toast.
 */
package com.garderen.frendy2.Page_Pr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************************************************************
 *
 * Title : PrListActivity
 *
 * Description : 광고 페이지
 *
 ******************************************************************************/
public class PrListActivity extends BaseActivity {

    /**
     * Self reference used where inner classes and callbacks need this activity as a Context.
     */
    PrListActivity mActivity = this;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    /**
     * Page size sent as LISTCNT; a reply with at least this many rows counts as a full page.
     */
    private int mListCnt = 30;
    /**
     * Paging cursor sent as CURKEY, starting at 0 and replaced by the server's nextkey after a
     * full page.
     */
    private int mCurKey = 0;
    /**
     * Cleared while a request is pending and set only after a full page arrives.
     */
    private boolean mCanUpdateList = false;
    private ArrayList<DataObjects.ProfileInfo> mDataSet = new ArrayList<>();
    String[] mRegions = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prlist);
        mRegions = getResources().getStringArray(R.array.region);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setAdapter(mAdapter);

        updateData();
    }

    /**
     * Layout click handler: btn_close finishes, and btn_prcenter opens the PR center and finishes
     * this screen, so back does not return here.
     */
    public void onClick(View v){
        int id = v.getId();
        switch (id) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_prcenter:
                Intent intent = new Intent(mActivity, PrCenterActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Requests one page of PR entries. The URL carries member id, gender (SE), age (AG), cursor
     * and page size, and the callback parses the "profile" array into ProfileInfo rows.
     */
    private void updateData() {
        mCanUpdateList = false;
        String url = "http://web.example/android50/mbrpr_list.jsp";
        url += "?MBRSID="+MemberData.getInstance().getMbrSid();
        url += "&SE=" + MemberData.getInstance().getMbrGender();
        url += "&AG=" + MemberData.getInstance().getMbrAge();
        url += "&CURKEY=" + mCurKey;
        url += "&LISTCNT=" + mListCnt;

        Logs.Debug("mbrpr_list.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String data) {

                Logs.Debug("mbrpr_list_result==> " + data);

                // A null reply leaves the list unchanged and paging off.
                if(data != null) {
                    try {
                        JSONObject mainObject = new JSONObject(data);
                        JSONArray profileObject = mainObject.getJSONArray("profile");

                        if(profileObject.length() > 0) {
                            for (int i = 0; i < profileObject.length(); i++) {
                                DataObjects.ProfileInfo profileData = new DataObjects.ProfileInfo();
                                JSONObject object = profileObject.getJSONObject(i);

                                // The PR entry id is kept in type; onPrProfileView later sends it
                                // as PRSID.
                                profileData.type = object.getInt("sid");
                                profileData.mbrsid = object.getInt("mbrsid");
                                profileData.profimg = object.getString("profimg");
                                profileData.sex = object.getInt("sex");
                                profileData.birth = object.getString("birth");
                                profileData.nick = object.getString("nick");
                                profileData.age = object.getInt("age");
                                // region goes into ext, and reqcnt goes into exext below; exext is
                                // what the row shows as the request count.
                                profileData.ext = object.getInt("region");
                                profileData.country = object.getString("country");
                                profileData.national = object.getString("national");
                                profileData.greeting = object.getString("greeting");
                                profileData.chatsetting = object.getInt("chatsetting");
                                profileData.exext = object.getInt("reqcnt");

                                mDataSet.add(profileData);
                            }

                            // Example: 30 rows with mListCnt 30 count as a full page, so mCurKey
                            // moves to nextkey; 29 or fewer leave paging off.
                            if(profileObject.length() >= mListCnt) {
                                mCanUpdateList = true;
                                mCurKey = mainObject.getInt("nextkey");
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            // An empty first page shows the empty-list panel; an empty later page
                            // changes nothing.
                            if(mCurKey == 0) {
                                setNoPrLayout();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a parse error the panel appears only if nothing is loaded yet;
                        // rows parsed before the failing object stay in the list.
                        if(mCurKey == 0 && mDataSet.isEmpty()) {
                            setNoPrLayout();
                        }
                    }
                }
            }
        }).excute();
    }

    /**
     * Shows the empty-list panel and picks its image by the member's country code: exactly "KR"
     * gives pr_ad_big_1, and anything else gives pr_ad_big_en_1.
     */
    private void setNoPrLayout() {

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_nopr);
        ImageView image = (ImageView) findViewById(R.id.img_nopr);

        if(MemberData.getInstance().getMbrCountry().equals("KR")) {
            image.setImageResource(R.drawable.pr_ad_big_1);
        }
        else {
            image.setImageResource(R.drawable.pr_ad_big_en_1);
        }
        layout.setVisibility(View.VISIBLE);
        // Tapping the panel opens the PR center but, unlike btn_prcenter, keeps this activity on
        // the back stack.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PrCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

        private ArrayList<DataObjects.ProfileInfo> DataSet;

        /**
         * Holds one row's views and forwards taps on layout_mbrpr to onPrProfileView with the
         * holder's current adapter position.
         */
        public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
            private LinearLayout layoutMbrPr;
            private ImageView imgPhoto;
            private TextView txtNick, txtGreeting, txtGender, txtAge, txtNation, txtReqCnt;

            private RecyclerViewHolders(View itemView) {
                super(itemView);

                layoutMbrPr = (LinearLayout) itemView.findViewById(R.id.layout_mbrpr);
                imgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);
                txtNick = (TextView) itemView.findViewById(R.id.txt_nick);
                txtGreeting = (TextView) itemView.findViewById(R.id.txt_greeting);
                txtGender = (TextView) itemView.findViewById(R.id.txt_gender);
                txtAge = (TextView) itemView.findViewById(R.id.txt_age);
                txtNation = (TextView) itemView.findViewById(R.id.txt_nation);
                txtReqCnt = (TextView) itemView.findViewById(R.id.txt_reqcnt);

                layoutMbrPr.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_mbrpr:
                        // NO_POSITION means the holder is not bound to a position at the moment,
                        // for example while a data change is pending, so the tap is dropped.
                        if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                            break;
                        }
                        onPrProfileView(getAdapterPosition());
                        break;
                    default:
                        break;
                }
            }
        }

        public RecyclerViewAdapter(ArrayList<DataObjects.ProfileInfo> b) {
            DataSet = b;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_prlist, parent, false);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {

            // Any profimg containing "img_photo_default" gets the local placeholder drawable
            // instead of a network load.
            if(DataSet.get(position).profimg.contains("img_photo_default")) {
                Glide.with(mActivity).load(R.drawable.img_photo_default_bg).fitCenter().into(holder.imgPhoto);
            }
            else {
                Glide.with(mActivity).load(DataSet.get(position).profimg).fitCenter().into(holder.imgPhoto);
            }

            holder.txtNick.setText(DataSet.get(position).nick);
            holder.txtGreeting.setText(DataSet.get(position).greeting);

            // sex 0 shows the male label; every other value shows the female label.
            String gender = DataSet.get(position).sex == 0 ? getResources().getString(R.string.choice3_list_male_btn) : getResources().getString(R.string.choice3_list_female_btn);
            holder.txtGender.setText(gender);
            holder.txtAge.setText(String.format(getString(R.string.profile_age), DataSet.get(position).age));
            // country holds an ISO code that CountryCode turns into a display name.
            holder.txtNation.setText(CountryCode.getCountrynameFromIsocode(DataSet.get(position).country));
            holder.txtReqCnt.setText(String.format(getString(R.string.reqcnt), DataSet.get(position).exext));
        }

        @Override
        public int getItemCount() {
            return this.DataSet.size();
        }

        public void removeAll() {
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes a row from mDataSet, the list this adapter shares, after announcing the removal;
         * an out-of-range position is caught and only logged.
         */
        public void delete(int position) {

            try {
                notifyItemRemoved(position);
                mDataSet.remove(position);

                notifyItemChanged(position, mListCnt-1);

            } catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }

        /**
         * Each position gets its own view type, so holders are reused only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Handles a row tap. For another member's entry it fires the click-count request with the PR
     * id, both member ids and the nickname, with no progress indicator. It then opens
     * PagerProfileActivity with the ProfileInfo as "data" and pr set to 1.
     */
    private void onPrProfileView(int position) {

        // The member's own entry is found by matching mbrsid against the signed-in id and gets
        // only the msg_mypr toast.
        if(MemberData.getInstance().getMbrSid() == mDataSet.get(position).mbrsid) {
            Toast.makeText(mActivity, R.string.msg_mypr, Toast.LENGTH_SHORT).show();
        }
        else {
            String url = "http://web.example/android50/mbrpr_clickcnt.jsp";
            url += "?PRSID="+mDataSet.get(position).type;
            url += "&MBRSID="+MemberData.getInstance().getMbrSid();
            url += "&FRDSID=" + mDataSet.get(position).mbrsid;
            // The nickname is free text placed in a query string, so it is URL-encoded.
            url += "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());

            Logs.Debug("mbrpr_clickcnt.jsp==> " + url);

            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                @Override
                public void onHttpResult(String data) {

                    Logs.Debug("mbrpr_clickcnt_result==> " + data);

               }
            }).setProgressUsage(false).excute();

            // The profile opens at once; nothing waits for the click-count reply, which is only
            // logged.
            Intent intent = new Intent(this, PagerProfileActivity.class);
            intent.putExtra("data", mDataSet.get(position));
            intent.putExtra("pr", 1);
            startActivity(intent);
        }
    }
}

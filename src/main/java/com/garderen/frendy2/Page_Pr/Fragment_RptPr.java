/*
 * Shows the signed-in member's PR reports as a paged list inside PrCenterActivity. updateData
 * fetches pages of JSON from the report list endpoint and appends each page to mDataSet, which the
 * adapter holds by reference. It advances mCurKey from the server's nextkey only when a full page
 * arrives. A scroll listener asks for the next page when the last row is fully visible and
 * mCanUpdateList allows it. setUserVisibleHint restarts the list from key 0 when the host
 * activity's mPrReg flag is 1.
 */
package com.garderen.frendy2.Page_Pr;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************************************************************
 *
 * Title : Fragment_RptPr
 *
 * Description : 광고(나의 리포트) 페이지
 *
 ******************************************************************************/
public class Fragment_RptPr extends Fragment {

    /**
     * Host activity, cast in onCreate; the fragment must run inside PrCenterActivity or that cast
     * throws ClassCastException.
     */
    PrCenterActivity mActivity;
    private View mView;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    /**
     * Page size sent as LISTCNT; a reply with at least this many rows is taken to mean more pages
     * exist.
     */
    private int mListCnt = 30;
    /**
     * Paging cursor sent as CURKEY; 0 means the first page, and it is later replaced by the
     * server's nextkey.
     */
    private int mCurKey = 0;
    /**
     * Gate for scroll-triggered loads: cleared when a request starts and set again only after a
     * full page, so a short last page stops paging.
     */
    private boolean mCanUpdateList = false;
    /**
     * Backing list shared with mAdapter, which keeps this same reference and reads it directly.
     */
    private ArrayList<DataObjects.PrReport> mDataSet = new ArrayList<>();
    /**
     * Status labels from R.array.pr_status, indexed by each report's status value.
     */
    String[] mPrStatus = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (PrCenterActivity) getActivity();

        mPrStatus = getResources().getStringArray(R.array.pr_status);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_rptpr, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The end is reached when the last fully visible position equals itemCount - 1;
                // with 30 rows that is position 29.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    //스크롤이 끝까지 내려왔을때 동작
                    if(mCanUpdateList) {
                        updateData();
                    }
                }
            }
        });

        // Requests a page with the current mCurKey and appends the reply to whatever mDataSet
        // already holds.
        updateData();

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean visible){

        // When the tab becomes visible with mPrReg at 1, the list is emptied, the cursor reset to
        // 0 and the first page refetched; clearing mPrReg afterwards makes this happen once each
        // time the flag is raised.
        if (visible) {
            if(mActivity.mPrReg == 1) {
                mAdapter.removeAll();
                mDataSet.clear();
                mCurKey = 0;
                updateData();
                mActivity.mPrReg = 0;
            }
        }
        super.setUserVisibleHint(visible);
    }

    /**
     * Builds the report list GET URL from member id, cursor and page size, then parses the reply
     * in the callback. Each report object must carry sid, day, startdt, enddt, regdt, status,
     * viewcnt and clickcnt; a missing key throws into the catch, and rows added before it stay in
     * the list.
     */
    private void updateData() {
        // Blocks further scroll loads until this reply decides whether another page exists.
        mCanUpdateList = false;
        String url = "http://web.example/android50/mbrpr_rptlist.jsp";
        url += "?MBRSID="+MemberData.getInstance().getMbrSid();
        url += "&CURKEY=" + mCurKey;
        url += "&LISTCNT=" + mListCnt;

        Logs.Debug("mbrpr_rptlist.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String data) {
                Logs.Debug("mbrpr_rptlist_result==> " + data);

                // A null reply is ignored, which leaves mCanUpdateList false so scrolling requests
                // no further page.
                if(data != null) {
                    try {
                        JSONObject mainObject = new JSONObject(data);
                        JSONArray reportObject = mainObject.getJSONArray("report");

                        // Any rows hide the no-data panel and are appended after the existing
                        // ones.
                        if(reportObject.length() > 0) {
                            mView.findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                            for (int i = 0; i < reportObject.length(); i++) {
                                DataObjects.PrReport prData = new DataObjects.PrReport();
                                JSONObject object = reportObject.getJSONObject(i);

                                prData.sid = object.getInt("sid");
                                prData.day = object.getInt("day");
                                prData.startdt = object.getString("startdt");
                                prData.enddt = object.getString("enddt");
                                prData.regdt = object.getString("regdt");
                                prData.status = object.getInt("status");
                                prData.viewcnt = object.getInt("viewcnt");
                                prData.clickcnt = object.getInt("clickcnt");

                                mDataSet.add(prData);
                            }

                            // Example: with mListCnt 30, a page of 30 rows enables paging and
                            // moves mCurKey to nextkey; a page of 12 leaves paging off, ending the
                            // list.
                            if(reportObject.length() >= mListCnt) {
                                mCanUpdateList = true;
                                mCurKey = mainObject.getInt("nextkey");
                            }

                            // Full refresh, since rows were appended past the old end.
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            // An empty first page shows the no-data panel; an empty later page
                            // just leaves paging off.
                            if(mCurKey == 0) {
                                setNodataLayout();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a parse failure the panel appears only if nothing has been loaded
                        // at all, so earlier rows stay on screen.
                        if(mCurKey == 0 && mDataSet.isEmpty()) {
                            setNodataLayout();
                        }
                    }
                }
            }
        }).excute();
    }

    /**
     * Shows the no-data panel with the report-list empty message.
     */
    private void setNodataLayout() {
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.layout_nodata);
        layout.setVisibility(View.VISIBLE);

        TextView text = (TextView) mView.findViewById(R.id.txt_nodata);
        text.setText(mActivity.getResources().getString(R.string.text_nodata_reqlist));
    }

    /**
     * Binds PrReport rows to listitem_rptpr views, reading the list passed to its constructor.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

        private ArrayList<DataObjects.PrReport> DataSet;

        public class RecyclerViewHolders extends RecyclerView.ViewHolder {
            private TextView txtPeriod, txtStatus, txtDay, txtViewCnt;
            private TextView txtStatusTitle, txtDayTitle, txtViewCntTitle;

            private RecyclerViewHolders(View itemView) {
                super(itemView);

                txtPeriod = (TextView) itemView.findViewById(R.id.txt_period);
                txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
                txtDay = (TextView) itemView.findViewById(R.id.txt_day);
                txtViewCnt = (TextView) itemView.findViewById(R.id.txt_viewcnt);

                txtStatusTitle = (TextView) itemView.findViewById(R.id.txt_status_title);
                txtDayTitle = (TextView) itemView.findViewById(R.id.txt_day_title);
                txtViewCntTitle = (TextView) itemView.findViewById(R.id.txt_viewcnt_title);

            }
        }

        public RecyclerViewAdapter(ArrayList<DataObjects.PrReport> b) {
            DataSet = b;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rptpr, parent, false);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {


            // Status 0 shows the registration date; any other status shows the run period as
            // "startdt ~ enddt".
            if(DataSet.get(position).status == 0) {
                holder.txtPeriod.setText(DataSet.get(position).regdt);
            }
            else {
                holder.txtPeriod.setText(DataSet.get(position).startdt + " ~ " + DataSet.get(position).enddt);
            }

            // Day count goes through the R.string.day format string.
            holder.txtDay.setText(String.format(getString(R.string.day), DataSet.get(position).day));
            holder.txtViewCnt.setText(String.valueOf(DataSet.get(position).viewcnt));
            // status must be a valid index into mPrStatus, or this throws
            // ArrayIndexOutOfBoundsException.
            holder.txtStatus.setText(mPrStatus[DataSet.get(position).status]);

            // Status 0 and 1 use the same colors for every view except the status text; every
            // other status uses a separate color set for all seven views.
            if(DataSet.get(position).status == 0) {
                holder.txtStatusTitle.setTextColor(Color.parseColor("#808080"));
                holder.txtDayTitle.setTextColor(Color.parseColor("#808080"));
                holder.txtViewCntTitle.setTextColor(Color.parseColor("#808080"));

                holder.txtPeriod.setTextColor(Color.parseColor("#101010"));
                holder.txtStatus.setTextColor(Color.parseColor("#0cb297"));
                holder.txtDay.setTextColor(Color.parseColor("#000000"));
                holder.txtViewCnt.setTextColor(Color.parseColor("#000000"));
            }
            else if(DataSet.get(position).status == 1) {
                holder.txtStatusTitle.setTextColor(Color.parseColor("#808080"));
                holder.txtDayTitle.setTextColor(Color.parseColor("#808080"));
                holder.txtViewCntTitle.setTextColor(Color.parseColor("#808080"));

                holder.txtPeriod.setTextColor(Color.parseColor("#101010"));
                holder.txtStatus.setTextColor(Color.parseColor("#000000"));
                holder.txtDay.setTextColor(Color.parseColor("#000000"));
                holder.txtViewCnt.setTextColor(Color.parseColor("#000000"));
            }
            else {
                holder.txtStatusTitle.setTextColor(Color.parseColor("#cccccc"));
                holder.txtDayTitle.setTextColor(Color.parseColor("#cccccc"));
                holder.txtViewCntTitle.setTextColor(Color.parseColor("#cccccc"));

                holder.txtPeriod.setTextColor(Color.parseColor("#808080"));
                holder.txtStatus.setTextColor(Color.parseColor("#808080"));
                holder.txtDay.setTextColor(Color.parseColor("#808080"));
                holder.txtViewCnt.setTextColor(Color.parseColor("#808080"));
            }

        }

        @Override
        public int getItemCount() {
            return this.DataSet.size();
        }

        /**
         * Clears the shared list, which is also mDataSet, and refreshes all rows.
         */
        public void removeAll() {
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes one row from mDataSet after announcing the removal, then passes mListCnt - 1
         * (29) as the change payload for the row now at that position; an out-of-range position is
         * caught and only logged.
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
         * Returning the position gives every row its own view type, so RecyclerView reuses a
         * holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}

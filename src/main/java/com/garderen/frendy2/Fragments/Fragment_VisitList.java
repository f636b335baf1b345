/*
 * Shows the signed-in member's received visit memos in a two-column staggered grid, loads them
 * page by page from a web endpoint, and lets the user reveal, open or delete each one.
 * onCreateView wires the list and starts the first fetch. The scroll listener calls updateData
 * again when the last item is fully visible and the previous page was full; mCurKey and
 * mCanUpdateList carry the paging state between requests. mDataSet is the same list object the
 * adapter holds, so each network callback changes it and then notifies the adapter. Tapping a
 * covered item calls readVisit, tapping an item calls viewVisitDialog, and a long press goes
 * through deleteVisitDialog to deleteVisit.
 */
package com.garderen.frendy2.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_VisitList extends BaseFragment {

    /**
     * Set in onCreate by casting the host activity, so this fragment only works inside
     * MainActivity; the scroll listener uses its bottom menu helper.
     */
    MainActivity mActivity;

    private View mView;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private static final int SPAN_COUNT = 2;
    /**
     * Page size sent as LISTCNT. A response with at least this many entries is taken to mean more
     * pages may follow.
     */
    private int mListCnt = 30;
    /**
     * Paging cursor sent as CURKEY. It starts at 0 for the first page and is replaced by the
     * response's "nextkey" after each full page.
     */
    private int mCurKey = 0;
    /**
     * Gate for loading more rows. It is cleared when a request starts and set again only after a
     * full page arrives, so scrolling cannot start a second request while one is pending.
     */
    private boolean mCanUpdateList = false;
    private ArrayList<DataObjects.VisitList> mDataSet = new ArrayList<>();

    /**
     * Two vertical columns. The scroll listener asks it for one last-visible position per column.
     */
    StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound to the shared mDataSet, so rows already loaded are shown again when the
        // view is recreated.
        mView = inflater.inflate(R.layout.fragment_visitlist, null);

        mRecyclerView = mView.findViewById(R.id.recyclerview);
        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pastVisibleItems;

                int[] firstVisibleItems;
                // Takes the last completely visible position in each column and keeps the largest.
                // For example, columns ending at 28 and 29 give 29, the last index of a 30-row
                // list.
                firstVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPositions(new int[gridLayoutManager.getSpanCount()]);
                pastVisibleItems = firstVisibleItems[0];
                for (int i = 1; i < firstVisibleItems.length; i++) {
                    if (firstVisibleItems[i] >= pastVisibleItems) {
                        pastVisibleItems = firstVisibleItems[i];
                    }
                }

                // Loads the next page only when the very last row is fully on screen and the
                // previous page was full.
                if (pastVisibleItems == recyclerView.getAdapter().getItemCount() - 1) {
                    if (mCanUpdateList) {
                        updateData();
                    }
                }

                // Positive dy means the content moved up. Both zero and negative dy show the
                // bottom menu.
                if (dy > 0) {
                    mActivity.mBottomMenuMovementHelper.hideMenuView();
                } else {
                    mActivity.mBottomMenuMovementHelper.showMenuView();
                }
            }
        });

        // Fetches only the first time. On later view creations the list is already filled, and a
        // new request would append duplicate rows.
        if (mDataSet.isEmpty()) {
            updateData();
        }

        return mView;
    }

    private void updateData() {
        // Cleared before the request is sent, so if the response is null or fails to parse, paging
        // stays stopped.
        mCanUpdateList = false;

        // The member id comes from the MemberData singleton. CURKEY and LISTCNT select the page.
        String url = "http://api.memoapp.example/android50/visitmst_list.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("visitmst_list.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String responseString) {
                Logs.Debug("visitmst_list_result==> " + responseString);
                if (responseString != null) {
                    try {
                        JSONObject jobj = new JSONObject(responseString);
                        JSONArray jarrVisit = jobj.getJSONArray("visit");
                        // Each element supplies both the memo fields and the sender's profile
                        // fields. Any missing key throws, and the exception ends the parse.
                        if (jarrVisit.length() > 0) {

                            for (int i=0; i<jarrVisit.length(); i++) {
                                DataObjects.VisitList data = new DataObjects.VisitList();
                                JSONObject json = jarrVisit.getJSONObject(i);
                                data.sid = json.getInt("sid");
                                data.msg = json.getString("msg");
                                data.img = json.getInt("img");
                                data.read = json.getInt("read");
                                data.regdt = json.getString("regdt");

                                data.mProfInfo.mbrsid = json.getInt("mbrsid");
                                data.mProfInfo.profimg = json.getString("profimg");
                                data.mProfInfo.sex = json.getInt("sex");
                                data.mProfInfo.birth = json.getString("birth");
                                data.mProfInfo.nick = json.getString("nick");
                                data.mProfInfo.age = json.getInt("age");
                                data.mProfInfo.country = json.getString("country");
                                data.mProfInfo.national = json.getString("national");
                                data.mProfInfo.greeting = json.getString("greeting");

                                mDataSet.add(data);
                            }

                            // With mListCnt 30, a page of 30 entries keeps paging on and advances
                            // mCurKey. A page of 12 entries turns paging off for good.
                            if (jarrVisit.length() >= mListCnt) {
                                mCanUpdateList = true;
                                mCurKey = jobj.getInt("nextkey");
                            }
                            else {
                                mCanUpdateList = false;
                            }
                        }
                        else {
                            // An empty first page adds one local row with sid 0 and read 1. That
                            // row shows uncovered, gets no profile button, and is skipped by
                            // readVisit and onProfileView.
                            if (mCurKey == 0) {
                                DataObjects.VisitList data = new DataObjects.VisitList();
                                data.sid = 0;
                                data.msg = "안녕하세요.";
                                data.read = 1;
                                data.mProfInfo.nick = "친구만들기";
                                mDataSet.add(data);
                            }
                        }
                        // One full refresh covers both the appended page and the single local row.
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    private void readVisit(int nPosition) {
        // Runs only for server rows (sid not 0) that are still unread. read is set to 1 before the
        // request, so repeated taps send nothing and a rebind keeps the row uncovered even if the
        // request fails.
        if (mDataSet.get(nPosition).sid != 0 && mDataSet.get(nPosition).read == 0) {
            mDataSet.get(nPosition).read = 1;
            // Sends the memo id, the memo sender's member id, and the current member's id and
            // nickname. The nickname is passed through Encoder.urlEncode because it is placed in
            // the query string.
            String url = "http://api.memoapp.example/android50/read_visitmst.jsp?MSTSID=" + mDataSet.get(nPosition).sid + "&MBRSID=" + mDataSet.get(nPosition).mProfInfo.mbrsid + "&FRDSID=" + MemberData.getInstance().getMbrSid() + "&FRDNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
            Logs.Debug("read_visitmst.jsp==>" + url);
            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                @Override
                public void onHttpResult(String responseString) {
                    if (responseString != null) {
                        Logs.Debug("read_visitmst_result==> " + responseString);
                        try {
                            JSONObject jobj = new JSONObject(responseString);
                            jobj.getInt("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).excute();
        }
    }

    /**
     * Builds a custom-layout dialog showing the full memo and sender nickname for the row at
     * nPosition.
     */
    private void viewVisitDialog(int nPosition) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_viewvisit, null);

        RelativeLayout layoutMemoView = dialogLayout.findViewById(R.id.layout_memo);
        TextView txtMemo = dialogLayout.findViewById(R.id.txt_memo);
        TextView txtNick = dialogLayout.findViewById(R.id.txt_nick);
        Button btnClose = dialogLayout.findViewById(R.id.btn_close);
        Button btnProfile = dialogLayout.findViewById(R.id.btn_profile);

        // img values 0 to 5 choose one of six memo backgrounds. Any other value keeps the layout's
        // own background.
        switch (mDataSet.get(nPosition).img) {
            case 0:
                layoutMemoView.setBackgroundResource(R.drawable.box_memo_1);
                break;
            case 1:
                layoutMemoView.setBackgroundResource(R.drawable.box_memo_2);
                break;
            case 2:
                layoutMemoView.setBackgroundResource(R.drawable.box_memo_3);
                break;
            case 3:
                layoutMemoView.setBackgroundResource(R.drawable.box_memo_4);
                break;
            case 4:
                layoutMemoView.setBackgroundResource(R.drawable.box_memo_5);
                break;
            case 5:
                layoutMemoView.setBackgroundResource(R.drawable.box_memo_6);
                break;
        }

        // Rows with sid 0 have no real sender, so there is no profile to open.
        if (mDataSet.get(nPosition).sid == 0) {
            btnProfile.setVisibility(View.GONE);
        }

        txtMemo.setText(mDataSet.get(nPosition).msg);
        txtNick.setText(mDataSet.get(nPosition).mProfInfo.nick);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        // A transparent window background lets the memo drawable set the visible shape of the
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile first, then dismisses the dialog. Both use the position
                // captured when the dialog was built.
                onProfileView(nPosition);
                dialog.dismiss();
            }
        });

        dialog.setView(dialogLayout);
        dialog.show();
    }

    /**
     * Asks for confirmation with the del_memo text. Only the OK button calls deleteVisit; cancel
     * just closes the dialog.
     */
    private void deleteVisitDialog(int nPosition) {
        new AlertDialog.Builder(mActivity).setMessage(R.string.del_memo).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVisit(nPosition);
            }
        }).setNegativeButton(R.string.common_dialog_cancel, null).show();
    }

    private void deleteVisit(int nPosition) {
        // Keeps the row object rather than its index, because rows may be added or removed before
        // the server replies.
        final DataObjects.VisitList delData = mDataSet.get(nPosition);
        String url = "http://api.memoapp.example/android50/del_visitmst.jsp?MSTSID=" + delData.sid;
        Logs.Debug("del_visitmst.jsp==> " + url);

        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String responseString) {
                if (responseString != null) {
                    Logs.Debug("del_visitmst_result==> " + responseString);
                    try {
                        JSONObject jobj = new JSONObject(responseString);
                        int nRet = jobj.getInt("result");
                        // Looks up the row's current index when the reply arrives. It is removed
                        // only if the server result is positive and the row is still in the list.
                        int nIdx = mDataSet.indexOf(delData);
                        if (nRet > 0 && nIdx > -1) {
                            mAdapter.delete(nIdx);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    private void onProfileView(int nPosition) {
        // Checks the index range first because the position comes from a dialog that may have been
        // opened before the list changed.
        if (mDataSet.size() > nPosition && nPosition > -1) {
            if (mDataSet.get(nPosition).sid != 0) {
                Intent intent = new Intent(mActivity, PagerProfileActivity.class);
                // Passes the row's profile object as the "data" extra, so its type must be
                // storable in an Intent.
                intent.putExtra("data", mDataSet.get(nPosition).mProfInfo);
                startActivity(intent);
            }
        }
    }

    /**
     * Binds visit rows to grid cells. Each cell has a memo background, a covering layer for unread
     * rows, and the message and nickname texts.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

        /**
         * This is the same list object as the fragment's mDataSet, so changes made through either
         * name are seen by both.
         */
        private ArrayList<DataObjects.VisitList> DataSet;

        public RecyclerViewAdapter(ArrayList<DataObjects.VisitList> list) {
            this.DataSet = list;
        }

        @NonNull
        @Override
        public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_visitlist, parent, false);
            RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolders holder, final int position) {
            // The row background and the covering layer use the same img-to-drawable mapping, so
            // the cover matches the memo it hides.
            switch (DataSet.get(position).img) {
                case 0:
                    holder.layoutVisitMst.setBackgroundResource(R.drawable.box_memo_1);
                    break;
                case 1:
                    holder.layoutVisitMst.setBackgroundResource(R.drawable.box_memo_2);
                    break;
                case 2:
                    holder.layoutVisitMst.setBackgroundResource(R.drawable.box_memo_3);
                    break;
                case 3:
                    holder.layoutVisitMst.setBackgroundResource(R.drawable.box_memo_4);
                    break;
                case 4:
                    holder.layoutVisitMst.setBackgroundResource(R.drawable.box_memo_5);
                    break;
                case 5:
                    holder.layoutVisitMst.setBackgroundResource(R.drawable.box_memo_6);
                    break;
            }

            switch (DataSet.get(position).img) {
                case 0:
                    holder.layoutBlind.setBackgroundResource(R.drawable.box_memo_1);
                    break;
                case 1:
                    holder.layoutBlind.setBackgroundResource(R.drawable.box_memo_2);
                    break;
                case 2:
                    holder.layoutBlind.setBackgroundResource(R.drawable.box_memo_3);
                    break;
                case 3:
                    holder.layoutBlind.setBackgroundResource(R.drawable.box_memo_4);
                    break;
                case 4:
                    holder.layoutBlind.setBackgroundResource(R.drawable.box_memo_5);
                    break;
                case 5:
                    holder.layoutBlind.setBackgroundResource(R.drawable.box_memo_6);
                    break;
            }

            // Only read == 1 uncovers a row. Every other value shows the covering layer, and since
            // views are reused, both branches must set visibility.
            if (DataSet.get(position).read == 1) {
                holder.layoutBlind.setVisibility(View.GONE);
            }
            else {
                holder.layoutBlind.setVisibility(View.VISIBLE);
            }

            holder.txtMsg.setText(DataSet.get(position).msg);
            holder.txtNick.setText(DataSet.get(position).mProfInfo.nick);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        public int getItemCount() {
            return this.DataSet.size();
        }

        /**
         * Empties the shared list and refreshes the whole grid.
         */
        public void removeAll(){
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes the row at position from the shared list and sends the RecyclerView removal and
         * change notices. An IndexOutOfBoundsException is printed instead of thrown.
         */
        public void delete(int position) {

            try {
                notifyItemRemoved(position);
                mDataSet.remove(position);
                notifyItemChanged(position, mListCnt - 1);
            } catch ( IndexOutOfBoundsException ex ) {
                ex.printStackTrace();
            }

        }

        /**
         * Looks up its child views once and attaches click handlers. The handlers read the adapter
         * position when clicked, so they act on the row shown at that moment.
         */
        public class RecyclerViewHolders extends RecyclerView.ViewHolder {

            private FrameLayout layoutItem;
            private RelativeLayout layoutBlind;
            private LinearLayout layoutVisitMst;
            private TextView txtMsg;
            private TextView txtNick;

            private RecyclerViewHolders(View itemView) {
                super(itemView);

                layoutItem = itemView.findViewById(R.id.layout_listitem);
                layoutBlind = itemView.findViewById(R.id.layout_blind);
                layoutVisitMst = itemView.findViewById(R.id.layout_visitmst);
                txtMsg = itemView.findViewById(R.id.txt_msg);
                txtNick = itemView.findViewById(R.id.txt_nick);

                // Tapping the cover marks the row read and hides the cover right away. -1 is
                // RecyclerView's no-position value, used while an item is being removed or has not
                // been laid out yet.
                layoutBlind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() != -1) {
                            readVisit(getAdapterPosition());
                            layoutBlind.setVisibility(View.GONE);
                        }
                    }
                });

                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() != -1) {
                            viewVisitDialog(getAdapterPosition());
                        }
                    }
                });

                // Returns true to consume the long press, so the normal click that opens the memo
                // dialog does not also fire.
                layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (getAdapterPosition() != -1) {
                            deleteVisitDialog(getAdapterPosition());
                        }
                        return true;
                    }
                });
            }
        }
    }
}

/*
 * Shows a member's visit-memo board as a three-column grid that is loaded from a server one page
 * at a time, and lets the current user post and delete memos. onCreateView sets up the grid, its
 * scroll listener and the floating button, then calls updateData for the first page. Later pages
 * load when the last item is fully visible and mCanUpdateList is open. Posting is gated by points:
 * with 30 or more the memo dialog opens, otherwise a dialog offers the shop, and an OK result from
 * the shop opens the memo dialog. regVisit, updateData and deleteVisit send HTTP requests through
 * DataThreadFetcher and, on success, edit mDataSet; the inner adapter holds that same list, so
 * every change is followed by an adapter notify.
 */
package com.garderen.frendy2.Page_Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects.VisitList;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Profile2 extends Fragment {

    /**
     * Number of columns in the grid.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * Page size sent as LISTCNT. A reply with at least this many rows is taken to mean that more
     * rows may follow.
     */
    private int mListCnt = 30;
    /**
     * Paging cursor sent as CURKEY. 0 asks for the first page, and after each full page it is
     * replaced by the reply's nextkey.
     */
    private int mCurKey = 0;
    /**
     * Gate for scroll-triggered loading. It is cleared when a request starts and set again only
     * after a full page arrives, so only one page request runs at a time and a short page stops
     * further loading.
     */
    private boolean mCanUpdateList = false;
    /**
     * Backing list, the same instance the adapter holds. New memos are inserted at index 0 and
     * fetched pages are appended at the end.
     */
    private ArrayList<VisitList> mDataSet = new ArrayList<>();
    /**
     * Text taken from the dialog's edit box by the Done button just before regVisit runs; regVisit
     * and its reply callback both read it.
     */
    private String mVisitMsg = "";
    /**
     * Memo look index, 0 to 5, chosen in the dialog. It is sent as IMG and stored on the new item.
     */
    private int mVisitImg = 0;

    /**
     * Used to hide the soft keyboard when the memo dialog closes.
     */
    InputMethodManager mImm;
    /**
     * Host activity, cast in onCreate. Its mData.mbrsid identifies whose board is shown and is
     * sent with every request.
     */
    PagerProfileActivity mActivity;

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;

    private View mView;

    private FloatingActionButton mFabReg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the fragment is attached to any other activity type. mActivity must
        // be set here because onCreateView uses it.
        mActivity = (PagerProfileActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout params declared on the root element of the layout
        // are not applied.
        mView = inflater.inflate(R.layout.fragment_profile2, null);

        mImm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        mFabReg = (FloatingActionButton)mView.findViewById(R.id.fab_reg);
        mFabReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posting needs at least 30 points, the same amount the toast in regVisit reports
                // as used. Below that, the shop prompt is shown instead.
                if (MemberData.getInstance().getPoint() >= 30) {

                    regVisitDialog();

                } else {
                    onReqPointDialog();
                }
            }
        });

        // GridLayoutManager extends LinearLayoutManager, which is why the cast in the scroll
        // listener below succeeds.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview);
        mAdapter = new RecyclerViewAdapter(mDataSet);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 30 items loaded, item 29 becoming fully visible while the gate is
                // open calls updateData. updateData closes the gate at once, so later scroll
                // events do not send duplicate requests.
                if((((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) && mCanUpdateList == true) {
                    updateData();
                }

                // Scrolling down hides the button. Scrolling up, or an event with zero dy, shows
                // it.
                if(dy > 0) {
                    mFabReg.hide();
                } else {
                    mFabReg.show();
                }
            }
        });
        // Requests the first page with mCurKey still 0.
        updateData();

        return mView;
    }

    // 인앱 결제 페이지
    final int ACT_INAPP_RESULT_POINT = 10;

    /**
     * When the shop returns RESULT_OK, the memo dialog opens directly and the point balance is not
     * checked again. Any other request code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACT_INAPP_RESULT_POINT:
                if (resultCode == Activity.RESULT_OK) {
                    regVisitDialog();
                }
                break;
        }
    }

    /**
     * Shown when the user has fewer than 30 points. The shop button starts ItemShopActivity for a
     * result only when the member sid is positive, and it closes the dialog in every case.
     */
    private void onReqPointDialog() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_request_point, null);

        TextView tvTitle = (TextView)dialogView.findViewById(R.id.tv_point_title);
        TextView tvContent = (TextView)dialogView.findViewById(R.id.tv_point_content);
        LinearLayout btnUse = (LinearLayout)dialogView.findViewById(R.id.btn_shop);

        tvTitle.setText(R.string.about);
        tvContent.setText(R.string.req_point);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The dialog is created before the listener is attached so that the listener can dismiss
        // this same instance.
        final AlertDialog dialog = builder.create();

        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MemberData.getInstance().getMbrSid() > 0) {
                    startActivityForResult(new Intent(mActivity, ItemShopActivity.class), ACT_INAPP_RESULT_POINT);
                }
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Builds the memo-writing dialog. It has six look buttons, one of them preselected at random.
     * Tapping a button marks it selected, resets the other five and changes the memo box
     * background. Done stores the text and calls regVisit; Cancel only closes the dialog.
     */
    private void regVisitDialog() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_regvisit, null);

        final RelativeLayout layoutMemo = (RelativeLayout) dialogView.findViewById(R.id.layout_memo);
        final EditText editVisit = (EditText)dialogView.findViewById(R.id.edit_visit);
        final Button btnMemo0 = (Button)dialogView.findViewById(R.id.btn_memo_0);
        final Button btnMemo1 = (Button)dialogView.findViewById(R.id.btn_memo_1);
        final Button btnMemo2 = (Button)dialogView.findViewById(R.id.btn_memo_2);
        final Button btnMemo3 = (Button)dialogView.findViewById(R.id.btn_memo_3);
        final Button btnMemo4 = (Button)dialogView.findViewById(R.id.btn_memo_4);
        final Button btnMemo5 = (Button)dialogView.findViewById(R.id.btn_memo_5);
        Button btnDone = (Button)dialogView.findViewById(R.id.btn_done);
        Button btnCancel = (Button)dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own drawables show at the edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // nextInt(6) returns a value from 0 to 5, one per button, so exactly one case runs.
        // Example: 3 highlights btnMemo3 and sets box_memo_write_4, because the drawable names
        // count from 1.
        mVisitImg = (new Random()).nextInt(6);
        switch (mVisitImg) {
            case 0:
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_1);
                break;
            case 1:
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_2);
                break;
            case 2:
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_3);
                break;
            case 3:
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_4);
                break;
            case 4:
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_5);
                break;
            case 5:
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_6);
                break;
        }

        // Each of the six handlers follows the same pattern. It stores its index in mVisitImg,
        // gives its own button the selected drawable, gives the other five the plain drawable and
        // sets the matching box background.
        btnMemo0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisitImg = 0;
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1_selected);
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2);
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3);
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4);
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5);
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_1);
            }
        });

        btnMemo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisitImg = 1;
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1);
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2_selected);
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3);
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4);
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5);
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_2);
            }
        });

        btnMemo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisitImg = 2;
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1);
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2);
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3_selected);
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4);
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5);
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_3);
            }
        });

        btnMemo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisitImg = 3;
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1);
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2);
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3);
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4_selected);
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5);
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_4);
            }
        });

        btnMemo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisitImg = 4;
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1);
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2);
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3);
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4);
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5_selected);
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_5);
            }
        });

        btnMemo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisitImg = 5;
                btnMemo0.setBackgroundResource(R.drawable.btn_memo_write_1);
                btnMemo1.setBackgroundResource(R.drawable.btn_memo_write_2);
                btnMemo2.setBackgroundResource(R.drawable.btn_memo_write_3);
                btnMemo3.setBackgroundResource(R.drawable.btn_memo_write_4);
                btnMemo4.setBackgroundResource(R.drawable.btn_memo_write_5);
                btnMemo5.setBackgroundResource(R.drawable.btn_memo_write_6_selected);
                layoutMemo.setBackgroundResource(R.drawable.box_memo_write_6);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text must be stored in the field before regVisit runs, because regVisit
                // builds its URL from mVisitMsg.
                mVisitMsg = editVisit.getText().toString();
                regVisit();

                editVisit.setText("");

                // Hides the keyboard before the dialog is dismissed, so it does not stay open over
                // the grid.
                mImm.hideSoftInputFromWindow(editVisit.getWindowToken(),0);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mImm.hideSoftInputFromWindow(editVisit.getWindowToken(),0);
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Posts a memo to the board owner mActivity.mData.mbrsid, with the current member sent as
     * FRDSID. The nick and the message are URL-encoded through Encoder. If the JSON reply has a
     * positive result, that value becomes the sid of a new local item placed at the top of the
     * grid.
     */
    private void regVisit() {

        String urlString = "http://web.service.example/android50/reg_visitmst.jsp?MBRSID="
                + mActivity.mData.mbrsid + "&FRDSID=" + MemberData.getInstance().getMbrSid()
                + "&IMG=" + mVisitImg + "&FRDNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())
                + "&MSG=" + Encoder.urlEncode(mVisitMsg);
        Logs.Debug("reg_visitmst.jsp==> " + urlString);

        new DataThreadFetcher.Builder(mActivity, urlString)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        // A null result does nothing. Parse errors are printed and leave the list
                        // unchanged.
                        if (result != null) {
                            Logs.Debug("reg_visitmst_result==> " + result);

                            try {
                                JSONObject obj = new JSONObject(result);
                                int iSid = obj.getInt("result");

                                if (iSid > 0) {
                                    VisitList item = new VisitList();
                                    item.sid = iSid;
                                    // img and msg are read from the fields when the reply arrives,
                                    // not when the request was sent.
                                    item.img = mVisitImg;
                                    item.msg = mVisitMsg;
                                    item.mProfInfo.nick = MemberData.getInstance().getMbrNick();
                                    item.mProfInfo.mbrsid = MemberData.getInstance().getMbrSid();

                                    mDataSet.add(0, item);
                                    // A single inserted notification is enough, because only index
                                    // 0 changed.
                                    mAdapter.notifyItemInserted(0);

                                    mActivity.setPoint(22);

                                    // The toast fills the used_point format string with 30.
                                    Toast.makeText(mActivity,
                                            String.format(getString(R.string.used_point), 30),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();
    }

    /**
     * Fetches one page for the board owner, starting at mCurKey with up to mListCnt rows. Rows are
     * appended to mDataSet and the adapter is refreshed. The gate is closed before the request is
     * sent and reopens only after a full page.
     */
    private void updateData() {
        mCanUpdateList = false;

        String urlString = "http://web.service.example/android50/visitmst_list.jsp?MBRSID=" + mActivity.mData.mbrsid
                + "&CURKEY=" + mCurKey + "&LISTCNT=" + mListCnt;
        Logs.Debug("visitmst_list.jsp==> " + urlString);

        new DataThreadFetcher.Builder(mActivity, urlString)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("visitmst_list_result==> " + result);

                        if (result != null) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // If the reply has no "visit" array, a JSONException is thrown and
                                // caught below, and the gate stays closed.
                                JSONArray jsonArray = obj.getJSONArray("visit");

                                if (jsonArray.length() > 0) {

                                    // Every key read here is required, because getInt and
                                    // getString throw when a key is absent. A missing key ends the
                                    // loop, and rows added before it stay in mDataSet.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        VisitList item = new VisitList();

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        item.sid = jsonObject.getInt("sid");
                                        item.msg = jsonObject.getString("msg");
                                        item.img = jsonObject.getInt("img");
                                        item.regdt = jsonObject.getString("regdt");
                                        item.mProfInfo.mbrsid = jsonObject.getInt("mbrsid");
                                        item.mProfInfo.profimg = jsonObject.getString("profimg");
                                        item.mProfInfo.sex = jsonObject.getInt("sex");
                                        item.mProfInfo.birth = jsonObject.getString("birth");
                                        item.mProfInfo.nick = jsonObject.getString("nick");
                                        item.mProfInfo.age = jsonObject.getInt("age");
                                        item.mProfInfo.country = jsonObject.getString("country");
                                        item.mProfInfo.national = jsonObject.getString("national");
                                        item.mProfInfo.greeting = jsonObject.getString("greeting");

                                        mDataSet.add(item);
                                    }

                                    // Example: with mListCnt at 30, a 30-row reply reopens the
                                    // gate and moves the cursor to nextkey. A 12-row reply leaves
                                    // the gate closed, so no more pages are requested.
                                    if (jsonArray.length() >= mListCnt) {
                                        mCanUpdateList = true;
                                        mCurKey = obj.getInt("nextkey");
                                    }
                                } else if (mCurKey == 0) {
                                    VisitList item = new VisitList();
                                    item.sid = 0;
                                    item.msg = "안녕하세요.";
                                    item.img = 0;
                                    item.mProfInfo.nick = "친구만들기";

                                    mDataSet.add(item);
                                }

                                // A full refresh is used because rows were appended in a batch.
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();
    }

    /**
     * Only the memo's writer, where the item's mbrsid equals the current member sid, gets the
     * confirm dialog that leads to deleteVisit. Anyone else sees a toast and nothing is deleted.
     */
    private void deleteVisitDialog(final int nPosition) {

        if (mDataSet.get(nPosition).mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {

            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.del_memo)
                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteVisit(nPosition);
                        }
                    }).setNegativeButton(R.string.common_dialog_cancel, null).show();
        } else {
            Toast.makeText(mActivity, R.string.del_memo_not, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteVisit(final int nPosition) {
        // The item object is kept instead of the position. When the reply arrives, indexOf finds
        // where the item is now, even if a new memo was inserted at the top in the meantime, and
        // returns -1 if it is gone.
        final VisitList delData = mDataSet.get(nPosition);
        String urlString = "http://web.service.example/android50/del_visitmst.jsp?MSTSID=" + delData.sid;
        Logs.Debug("del_visitmst.jsp==> " + urlString);

        new DataThreadFetcher.Builder(mActivity, urlString)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        if (result != null) {
                            Logs.Debug("del_visitmst_result==> " + result);

                            try {
                                JSONObject obj = new JSONObject(result);
                                int iRes = obj.getInt("result");

                                int nIdx = mDataSet.indexOf(delData);
                                // The item is removed locally only when the server result is
                                // positive and the item is still in the list.
                                if (iRes > 0 && nIdx > -1) {
                                    mAdapter.delete(nIdx);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).excute();
    }

    /**
     * Binds the shared memo list to grid cells. Each cell shows the first character of the trimmed
     * message, the writer's nick and a background chosen by img.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

        private ArrayList<VisitList> DataSet;

        public RecyclerViewAdapter(ArrayList<VisitList> dataSet) {
            // Keeps the list by reference. In this fragment it is mDataSet, so changes made
            // through either name are the same change.
            DataSet = dataSet;
        }

        @NonNull
        @Override
        public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View layoutView = inflater.inflate(R.layout.listitem_profile2, parent, false);

            RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int position) {

            // Only the first character of the trimmed message is shown. An empty or blank message
            // leaves the text view unchanged.
            if (DataSet.get(position).msg.trim().length() >= 1) {
                holder.txtMsg.setText(DataSet.get(position).msg.trim().substring(0,1));
            }

            holder.txtNick.setText(DataSet.get(position).mProfInfo.nick);

            // img values outside 0 to 5 leave the background unchanged.
            switch (DataSet.get(position).img) {
                case 0:
                    holder.layoutItem.setBackgroundResource(R.drawable.box_memo_1);
                    break;
                case 1:
                    holder.layoutItem.setBackgroundResource(R.drawable.box_memo_2);
                    break;
                case 2:
                    holder.layoutItem.setBackgroundResource(R.drawable.box_memo_3);
                    break;
                case 3:
                    holder.layoutItem.setBackgroundResource(R.drawable.box_memo_4);
                    break;
                case 4:
                    holder.layoutItem.setBackgroundResource(R.drawable.box_memo_5);
                    break;
                case 5:
                    holder.layoutItem.setBackgroundResource(R.drawable.box_memo_6);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return DataSet.size();
        }

        /**
         * Clears the shared list, which empties mDataSet as well, and redraws the grid.
         */
        public void removeAll() {
            DataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Sends the removal notice, then removes the row from mDataSet, then notifies a change at
         * the same index. The second argument is a payload object, here the boxed value mListCnt -
         * 1, which is 29 with the defaults. An out-of-range index is caught and printed.
         */
        public void delete(final int nPosition) {
            try {
                notifyItemRemoved(nPosition);
                mDataSet.remove(nPosition);
                notifyItemChanged(nPosition, mListCnt - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every position gets its own view type, so holders are not shared between positions and a
         * new holder is created for each new position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Finds the cell's views once. A tap only logs the position, and a long press opens the
         * delete flow for the item at the holder's current position.
         */
        public class RecyclerViewHolders extends RecyclerView.ViewHolder {

            private RelativeLayout layoutItem;
            private TextView txtMsg;
            private TextView txtNick;

            private RecyclerViewHolders(View itemView) {
                super(itemView);

                layoutItem = (RelativeLayout)itemView.findViewById(R.id.layout_listitem);
                txtMsg = (TextView)itemView.findViewById(R.id.txt_msg);
                txtNick = (TextView)itemView.findViewById(R.id.txt_nick);

                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logs.Debug("Click Position ====> " + getAdapterPosition());
                    }
                });
                layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // -1 is RecyclerView.NO_POSITION, returned when the holder has no current
                        // position, for example while it is being removed. Returning true consumes
                        // the long press.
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

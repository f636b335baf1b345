/*
 * Lets the user edit member search conditions: age range, gender, photo-only, and country with an
 * optional region or distance. Each choice is staged as a pending "new*" preference, and the Save
 * button then hands off to the host MainActivity. initData seeds those pending keys from the
 * stored settings and MemberData, builds a 17–55 age seek bar and fills the labels. The country
 * button fetches a list from the server, fills mDataIso and opens a picker, which leads to a
 * region list for "KR" or a distance list for "DT". A shop activity returning RESULT_OK triggers a
 * point request that, on success, also merges the settings and goes home.
 */
package com.garderen.frendy2.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.RangeSeekBar;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.TranslateParsingCodeUtil;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_SearchSetting extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreate; the cast throws ClassCastException if the fragment is
     * hosted by anything other than MainActivity.
     */
    MainActivity mActivity;
    View view;
    TextView mText_Range_Age;
    String strMinAge;
    String strMaxAge;
    LinearLayout mLayout_SetAge;
    /**
     * Private "SaveState" preferences; the saved age range is read from here, and pending ages are
     * written through the single editor mEdit.
     */
    SharedPreferences mPref;
    SharedPreferences.Editor mEdit;

    /**
     * Current age bounds, kept within the seek bar's 17–55 range and updated live by its listener.
     */
    private int mMinAge;
    private int mMaxAge;
    /**
     * Gender choice: 0 male, 1 female, 2 everyone, as set in onClick.
     */
    private int mSex;
    /**
     * Index into mRegions, shown with "KR" searches.
     */
    private int mRegion;
    /**
     * Photo switch: 0 is off, any other value shows as on.
     */
    private int mPhoto;
    /**
     * Chosen ISO code: "" for the World entry, "DT" for search by distance, otherwise a country
     * code from the server list.
     */
    private String mSearchIso = "";

    ImageView mBtn_Female;
    ImageView mBtn_Male;
    ImageView mBtn_Everyone;
    ImageView mBtn_Photo;
    TextView mTxtCountry;

    /**
     * Both arrays are loaded from the same resources the region and distance dialogs list, so a
     * picked index matches an entry here.
     */
    String[] mRegions = null;
    String[] mDistance = null;

    /**
     * Request code used when opening ItemShopActivity and checked in onActivityResult.
     */
    final int ACT_INAPP_RESULT_POINT = 0;
    /**
     * Rows of the country picker; getCountry replaces this list with a newly built one after each
     * successful fetch.
     */
    ArrayList<IsoListItem> mDataIso = new ArrayList<>();
    TranslateParsingCodeUtil mTransUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTransUtils = new TranslateParsingCodeUtil();
        mPref = getActivity().getSharedPreferences("SaveState", Activity.MODE_PRIVATE);
        mEdit = mPref.edit();
        mEdit.commit();
        mActivity = (MainActivity)getActivity();
        // Labels indexed by stored region and distance values when building the country text.
        mRegions = getResources().getStringArray(R.array.region_set);
        mDistance = getResources().getStringArray(R.array.distance_set);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_setting, container, false);

        mText_Range_Age = (TextView)view.findViewById(R.id.text_range_age);
        mBtn_Female = (ImageView)view.findViewById(R.id.btn_female);
        mBtn_Female.setOnClickListener(this);
        mBtn_Male = (ImageView)view.findViewById(R.id.btn_male);
        mBtn_Male.setOnClickListener(this);
        mBtn_Everyone = (ImageView)view.findViewById(R.id.btn_every);
        mBtn_Everyone.setOnClickListener(this);
        mBtn_Photo = (ImageView)view.findViewById(R.id.btn_photo);
        mBtn_Photo.setOnClickListener(this);

        mTxtCountry = (TextView)view.findViewById(R.id.txt_country);
        mLayout_SetAge = (LinearLayout)view.findViewById(R.id.layout_setage);
        LinearLayout btnSearchCountry = (LinearLayout)view.findViewById(R.id.btn_search_country);
        btnSearchCountry.setOnClickListener(this);

        LinearLayout btnMerge = (LinearLayout)view.findViewById(R.id.btn_save);
        btnMerge.setOnClickListener(this);

        // Must run after the views above are found, since it sets switch images and label text on
        // them.
        initData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void initData()
    {
        // Defaults 17 and 55 match the seek bar bounds, so a first-time user starts with the full
        // range.
        mMinAge = mPref.getInt("setminage", 17);
        mMaxAge = mPref.getInt("setmaxage", 55);
        mSex = MemberData.getInstance().getMbrSearchGender();
        mRegion = MemberData.getInstance().getMbrSearchRegion();
        mPhoto = MemberData.getInstance().getMbrSearchPhoto();
        // Both helpers also write newsetsex and newsetphoto, so the pending gender and photo keys
        // are seeded here.
        setGenderBtns();
        setPhotoBtns();

        mSearchIso = MemberData.getInstance().getSearchIsoCode();
        // 저장(merge)할 new* 값은 지금 설정에서 시작한다: 건드리지 않은 항목이 0 이나 지난 선택으로 저장되지 않게
        mEdit.putInt("newsetminage", mMinAge).putInt("newsetmaxage", mMaxAge).commit();
        SharedPref.put("newsearchiso", mSearchIso);
        SharedPref.put("newsetsearchtype", MemberData.getInstance().getMbrSearchType());
        SharedPref.put("newsetregion", mRegion);
        SharedPref.put("newsetdistance", MemberData.getInstance().getMbrSearchDistance());
        // An empty code (World) leaves the country label as the layout defines it.
        if (!mSearchIso.isEmpty()) {
            if(mSearchIso.equals("KR")) {
                // The stored region must be a valid index into region_set, or the lookup throws.
                mTxtCountry.setText(CountryCode.getCountrynameFromIsocode(mSearchIso) + " - " + mRegions[mRegion]);
            } else {
                if(mSearchIso.equals("DT")) {
                    // Shows the by-distance label followed by the stored distance entry, e.g. the
                    // label text, " - ", and distance_set[stored index].
                    mTxtCountry.setText(getResources().getString(R.string.by_distance) + " - " + mDistance[MemberData.getInstance().getMbrSearchDistance()]);
                } else {
                    mTxtCountry.setText(CountryCode.getCountrynameFromIsocode(mSearchIso));
                }
            }
        }

        // The seek bar is built in code with fixed bounds 17 and 55 and added to the
        // view_range_age container below.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(17, 55, mActivity);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                // Every drag writes the pending ages immediately, so Save picks up the last
                // position without any further step.
                mMinAge = minValue;
                mMaxAge = maxValue;
                mEdit.putInt("newsetminage", mMinAge);
                mEdit.putInt("newsetmaxage", mMaxAge);
                mEdit.commit();

                strMinAge = String.valueOf(mMinAge);
                strMaxAge = String.valueOf(mMaxAge);

                // At the top bound the label is open-ended, e.g. 20 and 55 show "20~55+".
                if(mMaxAge >= 55)
                    strMaxAge += "+";

                mText_Range_Age.setText(strMinAge + "~" + strMaxAge);
            }
        });
        seekBar.setSelectedMinValue(mMinAge);
        seekBar.setSelectedMaxValue(mMaxAge);
        seekBar.setSelectedLineColor(AppHelper.getColor(mActivity, R.color.pink));
        seekBar.setDefaultLineColor(Color.GRAY);
        seekBar.setLineThickness(5);

        ViewGroup layout = (ViewGroup)view.findViewById(R.id.view_range_age);
        layout.addView(seekBar);

        // The first label uses the same format as the listener, e.g. the defaults 17 and 55 give
        // "17~55+".
        strMinAge = String.valueOf(mMinAge);
        strMaxAge = String.valueOf(mMaxAge);

        if(mMaxAge >= 55)
            strMaxAge += "+";

        mText_Range_Age.setText(strMinAge + "~" + strMaxAge);
    }

    /**
     * Stages the gender as newsetsex on every call, then turns exactly one switch on: 0 male, 1
     * female, any other value everyone.
     */
    private void setGenderBtns() {

        SharedPref.put("newsetsex", mSex);

        if(mSex == 0) {
            mBtn_Male.setImageResource(R.drawable.btn_settings_switch_on);
            mBtn_Female.setImageResource(R.drawable.btn_settings_switch_off);
            mBtn_Everyone.setImageResource(R.drawable.btn_settings_switch_off);
        } else if(mSex == 1) {
            mBtn_Male.setImageResource(R.drawable.btn_settings_switch_off);
            mBtn_Female.setImageResource(R.drawable.btn_settings_switch_on);
            mBtn_Everyone.setImageResource(R.drawable.btn_settings_switch_off);
        } else {
            mBtn_Male.setImageResource(R.drawable.btn_settings_switch_off);
            mBtn_Female.setImageResource(R.drawable.btn_settings_switch_off);
            mBtn_Everyone.setImageResource(R.drawable.btn_settings_switch_on);
        }
    }

    /**
     * Stages newsetphoto, then shows the switch off only for 0.
     */
    private void setPhotoBtns() {

        SharedPref.put("newsetphoto", mPhoto);

        if(mPhoto == 0) {
            mBtn_Photo.setImageResource(R.drawable.btn_settings_switch_off);
        } else {
            mBtn_Photo.setImageResource(R.drawable.btn_settings_switch_on);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_every:
                mSex = 2;
                setGenderBtns();
                break;

            case R.id.btn_female:
                mSex = 1;
                setGenderBtns();
                break;

            case R.id.btn_male:
                mSex = 0;
                setGenderBtns();
                break;

            case R.id.btn_photo:
                // Toggles between 0 and 1; any stored nonzero value counts as on and becomes 0.
                if(mPhoto == 0) {
                    mPhoto = 1;
                }else {
                    mPhoto = 0;
                }
                setPhotoBtns();
                break;

            case R.id.btn_search_country:
                getCountry();
                break;

            case R.id.btn_save:
                // Merging happens before the switch to the home fragment, and the staged "new*"
                // values are already written by then.
                mActivity.mergeSearchCondition();
                mActivity.onHomeFragment();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the shop launched with ACT_INAPP_RESULT_POINT triggers the
        // point request.
        if (requestCode == ACT_INAPP_RESULT_POINT && resultCode == Activity.RESULT_OK) {
            // Passes 11, which onPointSearch sends as the TYPE query parameter.
            onPointSearch(11);
        }
    }

    /**
     * Builds a custom dialog whose shop button opens ItemShopActivity for a result; the dialog
     * closes on that button either way.
     */
    private void onReqPointDialog() {
        LayoutInflater li = mActivity.getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_request_point, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_point_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_point_content);
        LinearLayout btn_shop = (LinearLayout) dialogView.findViewById(R.id.btn_shop);

        tv_title.setText(R.string.about);
        tv_content.setText(R.string.req_point);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        btn_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop opens only for a member with a positive sid.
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
     * Sends the member sid and the given value as TYPE in a GET request; a non-negative "result"
     * becomes the new point total, and the flow then merges and goes home as Save does.
     */
    private void onPointSearch(int remain)
    {
        int sid = MemberData.getInstance().getMbrSid();
        String url = "http://web.sample-host.example/android50/set_mbrpoint.jsp?MBRSID=" + sid + "&TYPE=" + remain;
        Logs.Debug("set_mbrpoint.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String data)
                    {
                        Logs.Debug("set_mbrpoint_result==> " + data);
                        // A null response, or JSON without an integer "result", changes nothing;
                        // the exception is only printed.
                        if (data != null) {
                            try {
                                JSONObject object = new JSONObject(data);
                                int point = object.getInt("result");
                                // A negative result leaves the points and settings untouched and
                                // shows the network error toast.
                                if (point > -1) {
                                    MemberData.getInstance().setPoint(point);
                                    Logs.Debug("포인트 차감 완료 ================== 남은포인트 : " +MemberData.getInstance().getPoint());
                                    mActivity.mergeSearchCondition();
                                    mActivity.onHomeFragment();
                                }
                                else
                                    AppHelper.showNetworErrorToast(mActivity);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setProgressUsage(false)
                .excute();
    }

    private void getCountry() {
        if (mDataIso != null) {
            // The old rows are cleared before the asynchronous fetch, and the picker opens only
            // from the callback.
            mDataIso.clear();
            String url = "http://web.sample-host.example/android50/get_countrylist.jsp";
            new DataThreadFetcher.Builder(mActivity, url)
                    .setCallBack(new DataThreadFetcher.DataThreadCB() {
                        @Override
                        public void onHttpResult(String data) {
                            Logs.Debug("get_countrylist_result==> " + data);

                            if (data != null) {
                                try {

                                    JSONObject obj = new JSONObject(data);
                                    JSONArray jArr = obj.getJSONArray("isocode");

                                    // An empty "isocode" array, or a failed parse, shows no picker
                                    // at all.
                                    if (jArr.length() > 0) {
                                        mDataIso = new ArrayList<>();
                                        // The World entry is always first and carries an empty
                                        // code, the same value initData treats as having no
                                        // country to label.
                                        IsoListItem item = new IsoListItem();
                                        item.strIso = "";
                                        item.strNation = getResources().getString(R.string.world);
                                        mDataIso.add(item);

                                        // The by-distance entry appears only when a stored "lng"
                                        // exists; with it and two server codes, positions are 0
                                        // World, 1 by distance, 2 and 3 the codes.
                                        if(SharedPref.getString("lng")!=null) {

                                            IsoListItem item000 = new IsoListItem();
                                            item000.strIso = "DT";
                                            item000.strNation = getResources().getString(R.string.by_distance);
                                            mDataIso.add(item000);
                                        }


                                        for (int idx = 0; idx < jArr.length(); idx++) {

                                            JSONObject jObj = jArr.getJSONObject(idx);
                                            IsoListItem item1 = new IsoListItem();
                                            item1.strIso = jObj.getString("code");
                                            // The displayed name comes from CountryCode, while the
                                            // raw code is what gets staged.
                                            item1.strNation = CountryCode.getCountrynameFromIsocode(jObj.getString("code"));
                                            mDataIso.add(item1);
                                        }

                                        setNationDialog();

                                        AppHelper.setAppLanguage(mActivity, SharedPref.getString("language"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).excute();
        }
    }

    /**
     * Shows mDataIso in a list dialog; picking a row stages newsearchiso and newsetsearchtype,
     * which is 1 for "DT" and 0 otherwise.
     */
    private void setNationDialog() {
        LayoutInflater li = mActivity.getLayoutInflater();
        View dialogView = li.inflate(R.layout.layout_nation, null);
        ListView listView = (ListView)dialogView.findViewById(R.id.listview);

        ListAdapter mListAdapter = new ListAdapter(mActivity,0, mDataIso);
        listView.setAdapter(mListAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The choice is staged and labelled before any follow-up dialog, so closing that
                // dialog still keeps the country; earlier staged region or distance values are not
                // reset here.
                mSearchIso = mDataIso.get(position).strIso;
                SharedPref.put("newsearchiso", mDataIso.get(position).strIso);

                mTxtCountry.setText(mDataIso.get(position).strNation);
                dialog.dismiss();

                if(mSearchIso.equals("KR")) {
                    SharedPref.put("newsetsearchtype", 0);
                    // Passes the row position so the follow-up label can show the picked entry's
                    // name.
                    setRegionDialog(position);
                } else {
                    if(mSearchIso.equals("DT")) {
                        SharedPref.put("newsetsearchtype", 1);
                        setDistanceDialog(position);
                    }else {
                        SharedPref.put("newsetsearchtype", 0);
                    }
                }
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Stages the chosen region index as newsetregion and labels it as "country - region".
     */
    private void setRegionDialog(final int pos) {

        new AlertDialog.Builder(mActivity).
                setItems(R.array.region_set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPref.put("newsetregion", item);
                        mTxtCountry.setText(mDataIso.get(pos).strNation + " - " + mRegions[item]);
                    }
                })
                .show();
    }

    /**
     * Stages the chosen distance index as newsetdistance and labels it as "by distance -
     * distance".
     */
    private void setDistanceDialog(final int pos) {

        new AlertDialog.Builder(mActivity).setItems(R.array.distance_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SharedPref.put("newsetdistance", item);
                mTxtCountry.setText(mDataIso.get(pos).strNation + " - " + mDistance[item]);
            }
        })
        .show();
    }

    /**
     * getView inflates listitem_nation itself, so the resource id given to the super constructor
     * does not draw the rows.
     */
    public class ListAdapter extends ArrayAdapter<IsoListItem> {
        ArrayList<IsoListItem> dataSet;
        LayoutInflater inflater;

        public ListAdapter(Context context, int resource, ArrayList<IsoListItem> dataSet) {
            super(context, resource, dataSet);
            this.dataSet = dataSet;
            inflater = mActivity.getLayoutInflater();
        }

        @NonNull
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            ViewHolder holder = null;
            // New rows store a ViewHolder as their tag; recycled rows reuse it instead of calling
            // findViewById again.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.listitem_nation, parent, false);
                holder.txtNation = (TextView) rowView.findViewById(R.id.txt_nation);
                rowView.setTag(holder);
            }
            else {
                holder = (ViewHolder) rowView.getTag();
            }

            holder.txtNation.setText(dataSet.get(position).strNation);
            return rowView;
        }
    }

    static class ViewHolder {
        TextView txtNation;
    }


    /**
     * One picker row: strIso is the staged code, strNation the displayed name.
     */
    class IsoListItem {
        public String strIso;
        public String strNation;
    }
}

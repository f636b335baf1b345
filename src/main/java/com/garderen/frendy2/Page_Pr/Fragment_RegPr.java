/*
 * Shows the member's own profile summary from the MemberData singleton and lets the member
 * register a profile promotion for 1, 3, 5, 7 or 20 days, paid with points. Choosing a duration in
 * the bottom sheet calls regPr, which checks the cached point balance and asks reg_mbrpr to
 * register the promotion. On a positive reply, setPoint asks set_mbrpoint to deduct points and
 * stores the returned balance. A balance that is too low opens a dialog leading to the item shop.
 * A three-page image banner advances every three seconds through a background thread that posts to
 * a main-thread Handler, and both are stopped in onDestroyView. getReqCnt fetches a count once per
 * view creation and writes it into mTxtReqCnt.
 */
package com.garderen.frendy2.Page_Pr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_MyProfile.MyProfileSettingActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.ViewPagerCustom;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_RegPr extends Fragment {
    /**
     * This is cast from getActivity() in onCreate, so the fragment only works when hosted by
     * PrCenterActivity. It also serves as the Context for dialogs, Glide and the network requests.
     */
    PrCenterActivity mActivity;
    private View mView;

    String[] mRegions = null;
    //이미지_슬라이딩
    final int NUM_IMGPAGER = 3;
    /**
     * Filled by setViewPageImages and handed to ImageAdapter, which shows these same ImageView
     * objects as its pages.
     */
    ArrayList<ImageView> mImgData;
    private ImageAdapter mImgAdapter;
    private ViewPagerCustom mImgViewPager;
    private Handler mHandler;
    private Thread mThread;
    /**
     * The current banner page. While auto-sliding it is changed only by the Handler on the main
     * thread, so the timer thread never reads or writes it.
     */
    private int mImgPagerIndex = 0;

    private ImageView mImgPhoto;
    private TextView mTxtNick, mTxtGreeting, mTxtGender, mTxtAge, mTxtNation, mTxtReqCnt;
    private LinearLayout mBtnProfEdit, mBtnRegPr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (PrCenterActivity) getActivity();

    }

    // This event is triggered soon after onCreate().
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout attributes on the root element of fragment_regpr are not
        // turned into layout params here.
        mView = inflater.inflate(R.layout.fragment_regpr, null);
        mRegions = getResources().getStringArray(R.array.region);

        mImgPhoto = (ImageView)mView.findViewById(R.id.img_photo);

        mTxtNick = (TextView)mView.findViewById(R.id.txt_nick);
        mTxtNick.setText(MemberData.getInstance().getMbrNick());

        mTxtGreeting = (TextView)mView.findViewById(R.id.txt_greeting);
        mTxtGreeting.setText(MemberData.getInstance().getMbrIntro());

        mTxtGender = (TextView)mView.findViewById(R.id.txt_gender);
        String gender = "";
        // Gender 0 shows the male label, and every other value shows the female label.
        if(MemberData.getInstance().getMbrGender()==0){
            gender = getResources().getString(R.string.choice3_list_male_btn);
        }else{
            gender = getResources().getString(R.string.choice3_list_female_btn);
        }
        mTxtGender.setText(gender);

        mTxtAge = (TextView)mView.findViewById(R.id.txt_age);

        // The member's age fills the placeholder of the profile_age format string.
        mTxtAge.setText(String.format(getString(R.string.profile_age),MemberData.getInstance().getMbrAge()));

        mTxtNation = (TextView)mView.findViewById(R.id.txt_nation);

        // The stored country is an ISO code, which CountryCode turns into a display name.
        mTxtNation.setText(CountryCode.getCountrynameFromIsocode(MemberData.getInstance().getMbrCountry()));

        mTxtReqCnt = (TextView)mView.findViewById(R.id.txt_reqcnt);

        mBtnProfEdit = (LinearLayout)mView.findViewById(R.id.btn_profedit);
        mBtnProfEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, MyProfileSettingActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);

            }
        });

        mBtnRegPr = (LinearLayout)mView.findViewById(R.id.btn_regpr);
        mBtnRegPr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = null;
                // A new bottom sheet is built on each press of btn_regpr, and its button listeners
                // capture this instance so each one can dismiss it.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mActivity);
                view = mActivity.getLayoutInflater().inflate(R.layout.dialog_regpr, null);
                LinearLayout btn_close = (LinearLayout)view.findViewById(R.id.btn_close);
                Button btn_20day = (Button)view.findViewById(R.id.btn_20day);
                Button btn_7day = (Button)view.findViewById(R.id.btn_7day);
                Button btn_5day = (Button)view.findViewById(R.id.btn_5day);
                Button btn_3day = (Button)view.findViewById(R.id.btn_3day);
                Button btn_1day = (Button)view.findViewById(R.id.btn_1day);

                bottomSheetDialog.setContentView(view);
                bottomSheetDialog.show();

                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bottomSheetDialog.dismiss();

                    }
                });

                // Each duration button passes its day count to regPr and then closes the sheet,
                // whether or not the registration goes ahead.
                btn_20day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        regPr(20);

                        bottomSheetDialog.dismiss();

                    }
                });

                btn_7day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        regPr(7);

                        bottomSheetDialog.dismiss();

                    }
                });

                btn_5day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        regPr(5);

                        bottomSheetDialog.dismiss();

                    }
                });

                btn_3day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        regPr(3);

                        bottomSheetDialog.dismiss();

                    }
                });

                btn_1day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        regPr(1);

                        bottomSheetDialog.dismiss();

                    }
                });

            }
        });

        //이미지_슬라이딩
        mImgData = new ArrayList<ImageView>();
        // The images are created before the adapter, so the list already holds its three pages
        // when setAdapter first asks the adapter for its count.
        setViewPageImages();
        mImgViewPager = (ViewPagerCustom) mView.findViewById(R.id.img_pager);
        mImgAdapter = new ImageAdapter(mActivity, mImgData);
        mImgViewPager.setAdapter(mImgAdapter);
        // mImgPagerIndex is 0 for a new fragment instance, and it keeps its last value if the view
        // is recreated for the same instance.
        mImgViewPager.setCurrentItem(mImgPagerIndex);

        // Each call to onCreateView starts a new timer thread, which is matched by the interrupt
        // in onDestroyView.
        setViewPagerAuto();

        // The request count is fetched only when the view is created, not on resume.
        getReqCnt();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An image URL containing "img_photo_default" loads the bundled default background instead
        // of loading the URL.
        if(MemberData.getInstance().getMyProfImgUrl().contains("img_photo_default")){
            Glide.with(mActivity)
                    .load(R.drawable.img_photo_default_bg)
                    .fitCenter()
                    .into(mImgPhoto);
        }else {
            Glide.with(mActivity)
                    .load(MemberData.getInstance().getMyProfImgUrl())
                    .fitCenter()
                    .into(mImgPhoto);
        }
        // The greeting is set again here, so the value MemberData holds when the fragment resumes
        // replaces the one set in onCreateView. The nickname, age and other fields are not
        // refreshed.
        mTxtGreeting.setText(MemberData.getInstance().getMbrIntro());
    }

    /**
     * The switch pairs each allowed day count with a minimum cached balance and a TYPE code that
     * is later sent to set_mbrpoint. 1 day needs 3300 and sends 20, 3 days need 6600 and send 19,
     * 5 days need 9900 and send 18, 7 days need 13200 and send 17, and 20 days need 49500 and send
     * 16. For example, with 7000 points regPr(3) passes, since 7000 is not below 6600, while
     * regPr(5) fails and shows the point dialog.
     */
    private void regPr(int day){
        int type = 0;
        boolean isReg = true;
        switch (day){
            case 1 :
                // The check uses the balance cached in MemberData, not a value fetched from the
                // server.
                if(MemberData.getInstance().getPoint()<3300){
                    isReg = false;
                }
                type = 20;
                break;
            case 3 :
                if(MemberData.getInstance().getPoint()<6600){
                    isReg = false;
                }
                type = 19;
                break;
            case 5 :
                if(MemberData.getInstance().getPoint()<9900){
                    isReg = false;
                }
                type = 18;
                break;
            case 7 :
                if(MemberData.getInstance().getPoint()<13200){
                    isReg = false;
                }
                type = 17;
                break;
            case 20 :
                if(MemberData.getInstance().getPoint()<49500){
                    isReg = false;
                }
                type = 16;
                break;
            // Any other day count is refused in the same way as a low balance, so it also ends in
            // onReqPointDialog.
            default :
                isReg = false;
                break;
        }

        if(isReg){
            // This is copied into a final local because the anonymous callback below can only
            // capture final or effectively final locals.
            final int pointType = type;
            // The nickname is URL-encoded because it is free text placed in a query string, while
            // the member id and day are numbers and go in as they are.
            String reg_mbrpr_url = "http://web.service.example/android50/reg_mbrpr.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                    + "&DAY=" + day + "&NICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());
            Logs.Debug("reg_mbrpr.jsp==> " + reg_mbrpr_url);
            new DataThreadFetcher.Builder(mActivity, reg_mbrpr_url)
                    .setCallBack(new DataThreadFetcher.DataThreadCB() {
                        @Override
                        public void onHttpResult(final String result) {

                            if (result != null) {
                                Logs.Debug("reg_mbrpr_result==> " + result);

                                try {

                                    JSONObject jsonObject = new JSONObject(result);
                                    // getInt throws JSONException if "result" is absent or not a
                                    // number, and the catch below only prints the stack trace.
                                    int responseValue = jsonObject.getInt("result");

                                    // Only a positive result counts as registered, so setPoint is
                                    // never called for a refused registration.
                                    if (responseValue > 0) {
                                        setPoint(pointType);
                                        // This flags the hosting PrCenterActivity through its
                                        // mPrReg field.
                                        mActivity.mPrReg = 1;
                                    } else {
                                        AppHelper.showNetworErrorToast(mActivity);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).excute();
        }else{
            onReqPointDialog();
        }
    }

    /**
     * Builds the not-enough-points dialog from dialog_request_point. Its shop button opens
     * ItemShopActivity only when the member id is above 0, and it closes the dialog in every case.
     */
    private void onReqPointDialog(){

        View view = null;
        AlertDialog dialog;
        view = mActivity.getLayoutInflater().inflate(R.layout.dialog_request_point, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_point_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_point_content);
        LinearLayout btn_shop = (LinearLayout) view.findViewById(R.id.btn_shop);

        tv_title.setText(R.string.about);
        tv_content.setText(R.string.req_point);


        dialog = new AlertDialog.Builder(mActivity).create();


        btn_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MemberData.getInstance().getMbrSid()>0) {
                    Intent intent = new Intent(mActivity, ItemShopActivity.class);
                    startActivity(intent);

                }

                dialog.dismiss();

            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Sends the TYPE code chosen in regPr to set_mbrpoint and takes the number it returns as the
     * new point balance.
     */
    private void setPoint(int point){
        String set_mbrpoin_url = "http://web.service.example/android50/set_mbrpoint.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&TYPE=" + point;
        Logs.Debug("set_mbrpoint.jsp==> " + set_mbrpoin_url);
        new DataThreadFetcher.Builder(mActivity, set_mbrpoin_url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(final String result)
                    {

                        Logs.Debug("set_mbrpoint_result==> " + result);
                        if(result!=null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int responseValue = jsonObject.getInt("result");

                                // Any result of 0 or more is stored as the balance, so a balance
                                // of exactly 0 is kept. A result of -1 or below shows the network
                                // error toast.
                                if (responseValue > -1) {
                                    MemberData.getInstance().setPoint(responseValue);
                                    Logs.Debug("포인트 차감 완료 ================== 남은포인트 : " + MemberData.getInstance().getPoint());
                                    Toast.makeText(mActivity, R.string.reg_pr_msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setProgressUsage(false).excute();
    }

    /**
     * Builds NUM_IMGPAGER ImageViews whose drawables depend on the member's country. "KR" loads
     * pr_ad_1 to pr_ad_3, and any other code loads pr_ad_en_1 to pr_ad_en_3.
     */
    private void setViewPageImages(){

        ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 1; i <= NUM_IMGPAGER; i++) {
            ImageView img = new ImageView(mActivity);
            img.setLayoutParams(imgParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String uri = null;
            // equals is called on the country value itself, so getMbrCountry must return a
            // non-null string here.
            if(MemberData.getInstance().getMbrCountry().equals("KR")) {
                uri = "@drawable/pr_ad_" + i;
            }else{
                uri = "@drawable/pr_ad_en_" + i;
            }
            // The drawable is looked up by name at run time with getIdentifier, which yields 0
            // when no resource matches. Glide.with(this) ties the load to this fragment's
            // lifecycle.
            Glide.with(this).load(getResources().getIdentifier(uri, "drawable", getActivity().getPackageName())).into(img);
            mImgData.add(img);
        }
    }

    /**
     * The timer thread only posts an empty message every 3000 ms, and the Handler on the main
     * looper does all the view work, because views may only be changed on the main thread.
     */
    private void setViewPagerAuto(){

        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {

                // While the pager reports a touch, the tick is dropped and the index is not
                // advanced, so the page does not move under the finger.
                if(mImgViewPager.isTouched()) {
                    return;
                }

                mImgPagerIndex++;

                // Wraps after the last page: with 3 pages, index 2 becomes 3 here and is reset to
                // 0.
                if(mImgPagerIndex > (NUM_IMGPAGER-1))
                    mImgPagerIndex = 0;
                mImgViewPager.setCurrentItem(mImgPagerIndex);

            }
        };

        mThread = new Thread(){
            @Override
            public void run() {
                super.run();
                // The loop runs until the thread is interrupted. An interrupt during sleep, or one
                // that is pending when sleep starts, raises InterruptedException, which ends the
                // loop through break.
                while(true){
                    try {
                        Thread.sleep(3000);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        mThread.start();

    }

    /**
     * interrupt ends the timer loop, and removeCallbacksAndMessages(null) drops any tick already
     * queued, so handleMessage does not run against a pager whose view is gone.
     */
    @Override
    public void onDestroyView() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Fetches a count for the member from get_yescnt and shows it in mTxtReqCnt through the reqcnt
     * format string.
     */
    private void getReqCnt(){
        String get_yescnt_url = "http://web.service.example/android50/get_yescnt.jsp?MBRSID=" + MemberData.getInstance().getMbrSid();
        Logs.Debug("get_yescnt.jsp==> " + get_yescnt_url);
        new DataThreadFetcher.Builder(mActivity, get_yescnt_url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(final String result)
                    {

                        if(result!=null) {
                            Logs.Debug("get_yescnt_result==> " + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int responseValue = jsonObject.getInt("result");

                                if (responseValue > 0) {
                                    mTxtReqCnt.setText(String.format(getString(R.string.reqcnt), responseValue));

                                } else {
                                    // A result of 0 or below is displayed as 1, so the text never
                                    // shows a count under 1. A null or unparsable reply leaves the
                                    // text unchanged.
                                    mTxtReqCnt.setText(String.format(getString(R.string.reqcnt), 1));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .excute();
    }
    //이미지_슬라이딩 Adapter
    class ImageAdapter extends PagerAdapter {
        Context mContext;
        ArrayList<ImageView> arrItem;

        /**
         * The constructor keeps a reference to the list passed in rather than a copy, so the pages
         * are exactly the ImageViews held in mImgData.
         */
        public ImageAdapter(Context context, ArrayList<ImageView> rScrollImgObj) {
            mContext = context;
            arrItem = rScrollImgObj;
        }

        @Override
        public int getCount() {
            return arrItem.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Pages are identified by the ImageView itself, which instantiateItem returns as its
            // key.
            return v == (ImageView) obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView object is reused each time its position is shown. This works only
            // because destroyItem removes it from the pager first, and a view cannot be added
            // while it still has a parent.
            ImageView img_event_temp = arrItem.get(position);
            ViewPager pager = (ViewPager) container;
            pager.addView(img_event_temp,0);

            return img_event_temp;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            pager.removeView((ImageView) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

    }
}

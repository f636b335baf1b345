/*
 * Runs the heart shop: a three-tab pager of shop fragments, a text list of past charges, and the
 * purchase flow. After each pager update setPackViews fills the tabs' static heart and price
 * TextViews and binds them to buyPack. buyPack starts a store purchase and, once paid, sends the
 * pack code to the server on an IabChargeThread. Both thread results come back through Handlers on
 * the main looper; a successful charge stores the new point total and closes with RESULT_OK.
 */
package com.garderen.frendy2.Page_Shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.thread.IabChargeThread;
import com.garderen.frendy2.thread.List_ChargeThread;

import billing.BillingStandIn;

/******************************************************************************
 *
 * Title : ItemShopActivity
 *
 * Description : 하트 상점. 무료/하트/패키지 탭과 결제 내역. 결제가 되면 iab_charge 로 기록하고 RESULT_OK 로 닫는다.
 *
 ******************************************************************************/
public class ItemShopActivity extends BaseActivity {

    /**
     * Lets the anonymous listeners and handlers pass the activity as a Context for toasts and
     * threads.
     */
    ItemShopActivity mActivity = this;
    TabLayout mTabLayout;
    ViewPager mPagerView;
    TextView mTxtChargeList;

    /** 하트 상품 (PCODE 1~8 순서): 숫자가 하트 수이자 원화 가격 */
    static final int[] HEART_PACKS = {2500, 3300, 6900, 9900, 5500, 25000, 44000, 99000};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemshop);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mPagerView = (ViewPager) findViewById(R.id.pager_shop);
        // With three tabs, a limit of two keeps every tab's fragment and its views alive once
        // created, while the user swipes between tabs.
        mPagerView.setOffscreenPageLimit(2);
        mPagerView.setAdapter(new FragmentAdapter(getSupportFragmentManager(), this));
        mTabLayout.setupWithViewPager(mPagerView);

        mTxtChargeList = (TextView) findViewById(R.id.txt_chargelist);
        new List_ChargeThread(mChargeListHandler, MemberData.getInstance().getMbrSid(), 0, 30, mJsonUtils).start();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    /** 만들어진 탭의 static TextView 에 하트 수와 가격을 넣고 누르면 구매한다 */
    private void setPackViews() {
        // Index i matches HEART_PACKS[i] and pack code i + 1: the first four views belong to the
        // heart tab, the last four to the package tab.
        TextView[] hearts = {Fragment_FruShop.mTxtHeart2500, Fragment_FruShop.mTxtHeart3300,
                Fragment_FruShop.mTxtHeart6900, Fragment_FruShop.mTxtHeart9900,
                Fragment_SubShop.mTxtHeart5500, Fragment_SubShop.mTxtHeart25000,
                Fragment_SubShop.mTxtHeart44000, Fragment_SubShop.mTxtHeart99000};
        TextView[] prices = {Fragment_FruShop.mTxtPriceHeart2500, Fragment_FruShop.mTxtPriceHeart3300,
                Fragment_FruShop.mTxtPriceHeart6900, Fragment_FruShop.mTxtPriceHeart9900,
                Fragment_SubShop.mTxtPriceHeart5500, Fragment_SubShop.mTxtPriceHeart25000,
                Fragment_SubShop.mTxtPriceHeart44000, Fragment_SubShop.mTxtPriceHeart99000};

        for (int i = 0; i < HEART_PACKS.length; i++) {
            if (hearts[i] == null) continue;    // 아직 만들어지지 않은 탭
            // Copied into a final local so each click listener keeps its own code; for i = 2 the
            // code is 3 and the pack is 6900.
            final int pcode = i + 1;
            hearts[i].setText(getString(R.string.shop_heart_cnt, HEART_PACKS[i]));
            prices[i].setText(getString(R.string.shop_price, HEART_PACKS[i]));
            View.OnClickListener buy = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyPack(pcode);
                }
            };
            hearts[i].setOnClickListener(buy);
            prices[i].setOnClickListener(buy);
        }
    }

    private void buyPack(final int pcode) {
        // For pack code 3 this reads HEART_PACKS[2], giving product id "heart_6900"; the price is
        // the same number formatted by shop_price and is sent to the server as that text.
        final String pid = "heart_" + HEART_PACKS[pcode - 1];
        final String price = getString(R.string.shop_price, HEART_PACKS[pcode - 1]);

        BillingStandIn.purchase(this, pid, new BillingStandIn.PurchaseListener() {
            @Override
            public void onPurchaseResult(int result, String productId) {
                // Any result other than paid only shows a toast; nothing reaches the server.
                if (result != BillingStandIn.RESULT_PAID) {
                    Toast.makeText(mActivity, R.string.shop_not_paid, Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is not cancelable, so it blocks the screen until the charge handler
                // dismisses it.
                mProgress.show();
                new IabChargeThread(mChargeHandler, mActivity, MemberData.getInstance().getMbrSid(),
                        MemberData.getInstance().getLoginEmail(), String.valueOf(pcode), pid, price, mJsonUtils).start();
            }
        });
    }

    /** iab_charge.jsp 결과: result 는 충전 후 하트 수 (0 이하는 실패) */
    Handler mChargeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 3:
                    // Codes 1 and 3 are both handled as a network failure.
                    mProgress.dismiss();
                    Toast.makeText(mActivity, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    mProgress.dismiss();
                    if (msg.arg1 > 0) {
                        // arg1 is stored as the new point total, replacing the old value rather
                        // than adding to it.
                        MemberData.getInstance().setPoint(msg.arg1);
                        Toast.makeText(mActivity, R.string.shop_paid, Toast.LENGTH_SHORT).show();
                        // Set before finish so the caller receives RESULT_OK in onActivityResult.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(mActivity, R.string.common_server_result_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /** iab_chargelist.jsp 결과: 결제 내역을 날짜, 하트 수, 가격으로 보여준다 */
    Handler mChargeListHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only code 4 with a parsed list is shown; any other result leaves the charge text
            // untouched.
            if (msg.what != 4 || mJsonUtils.mChargeList.JsonError) return;
            StringBuilder list = new StringBuilder();
            for (JsonParsingContainer.ChargeList.ChargeListData c : mJsonUtils.mChargeList.mChargeListData) {
                // Each line uses the first ten characters of mRegutcdt, the heart count looked up
                // by pay code (pay code 1 reads 2500), and the stored price.
                list.append(getString(R.string.shop_charge_line, c.mRegutcdt.substring(0, 10), HEART_PACKS[c.mPayCode - 1], c.mPrice)).append('\n');
            }
            // trim drops the last newline; an empty list shows shop_no_charge instead.
            mTxtChargeList.setText(list.length() > 0 ? list.toString().trim() : getString(R.string.shop_no_charge));
        }
    };

    class FragmentAdapter extends FragmentStatePagerAdapter {

        private Context mContext;
        private int[] mTabTitle = new int[]{R.string.shop_tab_free, R.string.shop_tab_heart, R.string.shop_tab_package};

        public FragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes mTabTitle directly, so the titles and getItem must keep the same
            // order of free, heart, package.
            return mContext.getString(mTabTitle[position]);
        }

        @Override
        public int getCount() {
            return mTabTitle.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Fragment_FreeShop();
                case 1:
                    return new Fragment_FruShop();
                default:
                    // Position 2 and any higher position land here.
                    return new Fragment_SubShop();
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);  // 여기서 탭의 View 가 만들어진다
            // Runs after every pager update, so a tab created later still gets its texts and click
            // listeners, and tabs already filled are bound again.
            setPackViews();
        }
    }
}

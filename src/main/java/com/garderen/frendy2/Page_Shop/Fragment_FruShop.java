/*
 * Inflates a shop page with four heart labels and four price labels, and publishes those views
 * through static fields so other code can change their text. onCreate keeps a typed reference to
 * the host activity. onCreateView fills all eight fields from the new layout. onDestroyView clears
 * them only if they still belong to this fragment's layout. Reading the fields before any
 * onCreateView gives null.
 */
package com.garderen.frendy2.Page_Shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garderen.frendy2.R;

public class Fragment_FruShop extends Fragment {

    private View       mView;
    ItemShopActivity  mActivity;

    /**
     * Static so other classes can set text without a reference to this fragment; each onCreateView
     * call replaces them with views from the newest layout, until that layout's onDestroyView clears them.
     */
    public static TextView mTxtHeart3300;
    public static TextView mTxtHeart2500;
    public static TextView mTxtHeart9900;
    public static TextView mTxtHeart6900;

    public static TextView mTxtPriceHeart3300;
    public static TextView mTxtPriceHeart2500;
    public static TextView mTxtPriceHeart9900;
    public static TextView mTxtPriceHeart6900;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast fails with ClassCastException if the fragment sits in any other activity.
        mActivity    = (ItemShopActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing null as the parent skips the root's layout params, and the fragment manager
        // attaches the view itself.
        mView                        = inflater.inflate(R.layout.fragment_frushop, null);

        // All eight fields are set together here, so checking any one of them later tells which
        // layout they came from.
        mTxtHeart3300 = mView.findViewById(R.id.txt_heart_3300);
        mTxtHeart2500 = mView.findViewById(R.id.txt_heart_2500);
        mTxtHeart9900 = mView.findViewById(R.id.txt_heart_9900);
        mTxtHeart6900 = mView.findViewById(R.id.txt_heart_6900);

        mTxtPriceHeart3300 = mView.findViewById(R.id.txt_price_heart_3300);
        mTxtPriceHeart2500 = mView.findViewById(R.id.txt_price_heart_2500);
        mTxtPriceHeart9900 = mView.findViewById(R.id.txt_price_heart_9900);
        mTxtPriceHeart6900 = mView.findViewById(R.id.txt_price_heart_6900);

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Another instance may have inflated later and overwritten the statics, so this clears
        // them only while the first field still matches this fragment's view. Without the check,
        // an older fragment being destroyed would null the newer fragment's live views.
        if (mView != null && mTxtHeart3300 == mView.findViewById(R.id.txt_heart_3300)) {
            mTxtHeart3300 = null;
            mTxtHeart2500 = null;
            mTxtHeart9900 = null;
            mTxtHeart6900 = null;

            mTxtPriceHeart3300 = null;
            mTxtPriceHeart2500 = null;
            mTxtPriceHeart9900 = null;
            mTxtPriceHeart6900 = null;
        }
        // The statics are released before the framework tears down the view.
        super.onDestroyView();
    }
}

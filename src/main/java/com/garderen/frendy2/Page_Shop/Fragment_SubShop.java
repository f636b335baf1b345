/*
 * Inflates a second shop page with four heart labels and four price labels, and exposes all eight
 * through public static fields. onCreateView points the fields at the new layout. onDestroyView
 * drops them only while they still point into this fragment's own view. Code that uses the fields
 * must allow for null, both before the first inflate and after a matching destroy.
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

public class Fragment_SubShop extends Fragment {

    private View       mView;
    ItemShopActivity  mActivity;

    /**
     * Static so other classes can set them directly; they stay null until onCreateView runs, then
     * point at the newest inflated layout until that layout's onDestroyView clears them.
     */
    public static TextView mTxtHeart5500;
    public static TextView mTxtHeart44000;
    public static TextView mTxtHeart25000;
    public static TextView mTxtHeart99000;

    public static TextView mTxtPriceHeart5500;
    public static TextView mTxtPriceHeart44000;
    public static TextView mTxtPriceHeart25000;
    public static TextView mTxtPriceHeart99000;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This casts the host activity, so attaching the fragment anywhere but ItemShopActivity
        // throws ClassCastException.
        mActivity    = (ItemShopActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, so its root layout params are ignored. The
        // returned view is still what the framework attaches.
        mView                        = inflater.inflate(R.layout.fragment_subshop, null);

        // If an id is missing from the layout, findViewById returns null and that static stays
        // null.
        mTxtHeart5500  = mView.findViewById(R.id.txt_heart_5500);
        mTxtHeart44000  = mView.findViewById(R.id.txt_heart_44000);
        mTxtHeart25000  = mView.findViewById(R.id.txt_heart_25000);
        mTxtHeart99000  = mView.findViewById(R.id.txt_heart_99000);

        mTxtPriceHeart5500  = mView.findViewById(R.id.txt_price_heart_5500);
        mTxtPriceHeart44000  = mView.findViewById(R.id.txt_price_heart_44000);
        mTxtPriceHeart25000  = mView.findViewById(R.id.txt_price_heart_25000);
        mTxtPriceHeart99000  = mView.findViewById(R.id.txt_price_heart_99000);

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Two instances can overlap, for example when the page is recreated. The check on the
        // first field stands for all eight, because onCreateView assigns them as a group. If it
        // fails, a newer layout owns the fields and they are left as they are.
        if (mView != null && mTxtHeart5500 == mView.findViewById(R.id.txt_heart_5500)) {
            mTxtHeart5500  = null;
            mTxtHeart44000  = null;
            mTxtHeart25000  = null;
            mTxtHeart99000  = null;

            mTxtPriceHeart5500  = null;
            mTxtPriceHeart44000  = null;
            mTxtPriceHeart25000  = null;
            mTxtPriceHeart99000  = null;
        }
        // The fields are cleared first, then the base class finishes destroying the view.
        super.onDestroyView();
    }

}

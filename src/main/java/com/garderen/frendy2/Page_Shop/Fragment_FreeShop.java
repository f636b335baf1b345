/*
 * Inflates the free shop page and shows the member's check-in count out of 10 in one text view, so
 * a count of 3 reads "3/10".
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
import com.garderen.frendy2.model.MemberData;

public class Fragment_FreeShop extends Fragment {

    private View         mView;
    ItemShopActivity     mActivity;
    /**
     * This is static and this class never clears it, so it keeps the view from the latest
     * onCreateView even after that view is gone.
     */
    public static TextView mFreeDayCnt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws ClassCastException if the host is not an ItemShopActivity.
        mActivity    = (ItemShopActivity) getActivity();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null root, the layout params on the layout's root are not applied.
        mView                        = inflater.inflate(R.layout.fragment_freeshop, null);

        mFreeDayCnt = mView.findViewById(R.id.txt_freedaycnt);
        mFreeDayCnt.setText(MemberData.getInstance().getCheckIn() + "/10");

        return mView;
    }
}

/*
 * Tutorial page that only shows the fragment_tutorial2 layout and has no state or behaviour of its
 * own.
 */
package com.garderen.frendy2.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garderen.frendy2.R;

public class Fragment_Tutorial2 extends Fragment {
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in mView and returns it for the fragment manager to attach.
        mView = inflater.inflate(R.layout.fragment_tutorial2, null);
        return mView;
    }
}

/*
 * Abstract fragment base that requires page-selection and click handlers, with a back-key hook
 * that does nothing unless overridden.
 */
package com.garderen.frendy2.util;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
	public abstract void onPageSelected();
	public abstract void mOnClick(View view);
	public void onBackKeyPressed(){}
}

/*
 * Listens only to its own layout size and treats a height change larger than 100 dp, at an
 * unchanged width, as the keyboard opening or closing. It reports this through two optional
 * listeners.
 */
package com.garderen.frendy2.util;

import android.app.Activity;
import android.view.View;

/**
 * addContentView 로 화면 전체에 깔아 두는 투명 View.
 * 높이가 크게 줄면 키보드가 올라온 것, 다시 늘면 내려간 것으로 알린다. 터치는 받지 않는다.
 */
public class SoftKeyboardDectectorView extends View {

    private OnShownKeyboardListener mOnShownSoftKeyboard;
    private OnHiddenKeyboardListener mOnHiddenSoftKeyboard;

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    public SoftKeyboardDectectorView(Activity activity) {
        super(activity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            return;     // 처음 배치되었거나 회전
        }
        // Example: density 2.0 gives a 200 px threshold, so a drop from 1800 to 1000 px fires
        // show, while a 150 px change fires nothing.
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            // Each listener may be unset, and a callback runs only after its setter got a non-null
            // value.
            if (mOnShownSoftKeyboard != null) mOnShownSoftKeyboard.onShowSoftKeyboard();
        } else if (h - oldh > threshold) {
            if (mOnHiddenSoftKeyboard != null) mOnHiddenSoftKeyboard.onHiddenSoftKeyboard();
        }
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        mOnShownSoftKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        mOnHiddenSoftKeyboard = listener;
    }
}

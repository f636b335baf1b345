/*
 * Extends ViewPager with a flag that is true from the first finger down until the gesture ends,
 * which callers read through isTouched.
 */
package com.garderen.frendy2.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 손가락이 닿아 있는지 알려주는 ViewPager (자동 넘김이 사용자의 스와이프를 방해하지 않도록).
 */
public class ViewPagerCustom extends ViewPager {

    private boolean mIsTouched = false;

    public ViewPagerCustom(Context context) {
        super(context);
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracked before super so the flag updates even when a child view consumes the event;
        // extra fingers lifting do not clear it, only the final up or a cancel.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouched = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouched() {
        return mIsTouched;
    }
}

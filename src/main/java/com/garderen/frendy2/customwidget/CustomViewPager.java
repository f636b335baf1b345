package com.garderen.frendy2.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
* Class for "CustomViewPager" to block viewpager swipe by user
*/
public class CustomViewPager extends ViewPager {

	private boolean mIsScrollEnable = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * If enable is true, object can be swipe <br>
	 * If enable is false, object can't be swipe
	 * @param enable
	 */
	public void setPagingEnabled(boolean enable) {
		mIsScrollEnable = enable;
	}

	/**
	 * When paging is disabled, both touch methods return false. Drags then go to child views and
	 * never scroll the pager, while setCurrentItem still changes pages.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mIsScrollEnable) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsScrollEnable) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}
}

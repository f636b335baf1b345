/*
 * A grid view that, when its height is wrap_content, measures tall enough to show every row
 * instead of a scrolling viewport.
 */
package com.garderen.frendy2.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
* Class for "GridViewCustom" to override OnMeasure method
*/
public class GridViewCustom extends GridView {

	public GridViewCustom(Context context) {
		super(context);
	}
	
	public GridViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GridViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = heightMeasureSpec;
		
		if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// An AT_MOST spec with a huge size lets the grid report its full content height. The
			// shift keeps the value clear of the two top bits that MeasureSpec uses for the mode.
			expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
